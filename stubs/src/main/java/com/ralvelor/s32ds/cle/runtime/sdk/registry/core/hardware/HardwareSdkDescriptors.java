/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the hardware an SDK supports.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.CoreSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceCoreSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceSdkDescriptor;

/** The hardware ids of an SDK: its device, device core and core references and its device revision. */
public final class HardwareSdkDescriptors {

	/** Key of the device ids */
	public static final String DEVICE_ID = "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"; //$NON-NLS-1$

	/** Key of the device core ids */
	public static final String DEVICE_CORE_ID = "com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"; //$NON-NLS-1$

	/** Key of the core ids */
	public static final String CORE_ID = "com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"; //$NON-NLS-1$

	/** Key of the device revision ids */
	public static final String DEVICE_REVISION_ID = "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"; //$NON-NLS-1$

	private static final Map<String, String> DEVICE_REVISIONS = new HashMap<>();

	private HardwareSdkDescriptors() {
	}

	/**
	 * @return a new map holding the four keys, each with a new mutable set (empty when the SDK declares nothing)
	 */
	public static Map<String, Set<String>> getHardwareSdkDescriptorsIds(String sdkId) {
		Map<String, Set<String>> result = new HashMap<>();
		result.put(DEVICE_ID, DeviceSdkDescriptors.getDeviceSdkDescriptorsBySdkId(sdkId).stream()
				.map(DeviceSdkDescriptor::getDeviceId).collect(Collectors.toCollection(LinkedHashSet::new)));
		result.put(DEVICE_CORE_ID, DeviceCoreSdkDescriptors.getDeviceCoreSdkDescriptorsBySdkId(sdkId).stream()
				.map(DeviceCoreSdkDescriptor::getDeviceCoreId).collect(Collectors.toCollection(LinkedHashSet::new)));
		result.put(CORE_ID, CoreSdkDescriptors.getCoreSdkDescriptorsBySdkId(sdkId).stream()
				.map(CoreSdkDescriptor::getCoreId).collect(Collectors.toCollection(LinkedHashSet::new)));
		Set<String> revisions = new LinkedHashSet<>();
		synchronized (DEVICE_REVISIONS) {
			String revision = DEVICE_REVISIONS.get(sdkId);
			if (revision != null) {
				revisions.add(revision);
			}
		}
		result.put(DEVICE_REVISION_ID, revisions);
		return result;
	}

	/** Records the device revision of an SDK. */
	public static void setDeviceRevisionId(String sdkId, String deviceRevisionId) {
		synchronized (DEVICE_REVISIONS) {
			DEVICE_REVISIONS.put(sdkId, deviceRevisionId);
		}
	}

	/** Removes the device, device core, core references and revision of an SDK. */
	public static void removeHardwareSdkDescriptors(String sdkId) {
		DeviceSdkDescriptors.removeDeviceSdkDescriptors(sdkId);
		DeviceCoreSdkDescriptors.removeDeviceCoreSdkDescriptors(sdkId);
		CoreSdkDescriptors.removeCoreSdkDescriptors(sdkId);
		synchronized (DEVICE_REVISIONS) {
			DEVICE_REVISIONS.remove(sdkId);
		}
	}
}
