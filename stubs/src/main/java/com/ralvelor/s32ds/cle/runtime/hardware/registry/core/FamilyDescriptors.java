/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry.core): the registry of
 * device families (contents from HardwareRegistry).
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Registry of device families
 */
public final class FamilyDescriptors {

	private FamilyDescriptors() {
	}

	/**
	 * @param familyId the family id
	 * @return the devices of the family
	 */
	public static List<DeviceDescriptor> getDeviceDescriptors(String familyId) {
		return HardwareRegistry.view(HardwareRegistry.DEVICES).values().stream()
				.filter(d -> Objects.equals(familyId, d.getFamilyId())).collect(Collectors.toList());
	}
}
