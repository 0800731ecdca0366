/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a device an SDK supports.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** A device id of the SDK's {@code cores} attribute. */
public interface DeviceSdkDescriptor extends SdkReferenceDescriptor {

	String getDeviceId();
}
