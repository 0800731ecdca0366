/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the environment variable of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.environment;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** The {@code <env name value isSystem/>} of an SDK. */
public interface EnvironmentSdkDescriptor extends SdkReferenceDescriptor {

	String getName();

	String getValue();

	boolean isSystem();
}
