/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the platform of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.platform;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** The {@code <platform target host/>} of an SDK. */
public interface PlatformSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the target platform, "" when absent */
	String getTarget();

	/** @return the host operating system, "" when absent */
	String getHost();
}
