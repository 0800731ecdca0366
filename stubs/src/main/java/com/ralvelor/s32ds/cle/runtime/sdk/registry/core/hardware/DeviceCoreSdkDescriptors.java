/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of the device core ids SDKs support.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware;

import java.util.List;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceCoreSdkDescriptor;

/** The registered device core ids of the SDKs' {@code cores} attributes. */
public final class DeviceCoreSdkDescriptors {

	private static final SdkReferenceRegistry<DeviceCoreSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private DeviceCoreSdkDescriptors() {
	}

	/** @return every registered reference */
	public static List<DeviceCoreSdkDescriptor> getDeviceCoreSdkDescriptors() {
		return REGISTRY.getAll();
	}

	/** @return the references to a device core id (one per SDK supporting it) */
	public static List<DeviceCoreSdkDescriptor> getDeviceCoreSdkDescriptorsByDeviceCoreId(String id) {
		return REGISTRY.get(d -> d.getDeviceCoreId().equals(id));
	}

	/** @return the references of an SDK */
	public static List<DeviceCoreSdkDescriptor> getDeviceCoreSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a reference. */
	public static void addDeviceCoreSdkDescriptor(DeviceCoreSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the references of an SDK. */
	public static void removeDeviceCoreSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}
}
