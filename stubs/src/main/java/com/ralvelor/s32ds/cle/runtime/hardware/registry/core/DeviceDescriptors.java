/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry.core): the registry of
 * devices and device cores (contents from HardwareRegistry).
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Registry of devices and their cores
 */
public final class DeviceDescriptors {

	private DeviceDescriptors() {
	}

	/**
	 * @param deviceId the device id
	 * @return the device, or null if unknown
	 */
	public static DeviceDescriptor getDeviceDescriptor(String deviceId) {
		return deviceId == null ? null : HardwareRegistry.view(HardwareRegistry.DEVICES).get(deviceId);
	}

	/**
	 * @param deviceCoreId the device core id
	 * @return the device core, or null if unknown
	 */
	public static DeviceCoreDescriptor getDeviceCoreDescriptor(String deviceCoreId) {
		return deviceCoreId == null ? null : HardwareRegistry.view(HardwareRegistry.DEVICE_CORES).get(deviceCoreId);
	}

	/**
	 * @return every device core
	 */
	public static Collection<DeviceCoreDescriptor> getDeviceCoreDescriptors() {
		return HardwareRegistry.view(HardwareRegistry.DEVICE_CORES).values();
	}

	/**
	 * @param deviceId the device id
	 * @return the cores of the device
	 */
	public static List<DeviceCoreDescriptor> getDeviceCoreDescriptors(String deviceId) {
		return getDeviceCoreDescriptors().stream().filter(dc -> Objects.equals(deviceId, dc.getDeviceId()))
				.collect(Collectors.toList());
	}

	/**
	 * @param deviceId the device id
	 * @param coreId   the core id
	 * @return the cores of the device whose core kind is the given core
	 */
	public static List<DeviceCoreDescriptor> getDeviceCoreDescriptors(String deviceId, String coreId) {
		return getDeviceCoreDescriptors(deviceId).stream().filter(dc -> Objects.equals(coreId, dc.getCoreId()))
				.collect(Collectors.toList());
	}
}
