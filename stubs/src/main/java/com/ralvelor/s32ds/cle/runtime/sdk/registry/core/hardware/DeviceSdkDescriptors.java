/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of the device ids SDKs support.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware;

import java.util.List;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceSdkDescriptor;

/** The registered device ids of the SDKs' {@code cores} attributes. */
public final class DeviceSdkDescriptors {

	private static final SdkReferenceRegistry<DeviceSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private DeviceSdkDescriptors() {
	}

	/** @return the references to a device id (one per SDK supporting it) */
	public static List<DeviceSdkDescriptor> getDeviceSdkDescriptorsByDeviceId(String id) {
		return REGISTRY.get(d -> d.getDeviceId().equals(id));
	}

	/** @return the references of an SDK */
	public static List<DeviceSdkDescriptor> getDeviceSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a reference. */
	public static void addDeviceSdkDescriptor(DeviceSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the references of an SDK. */
	public static void removeDeviceSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}
}
