/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry): a device (a chip of a
 * family), read from the extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Descriptor of a device
 */
public class DeviceDescriptor implements EntityDescriptor {

	private final String id;
	private final String familyId;

	/**
	 * @param id       the id of the device
	 * @param name     the display name
	 * @param familyId the id of the device's family
	 */
	public DeviceDescriptor(String id, String name, String familyId) {
		this.id = id;
		this.familyId = familyId;
	}

	@Override
	public String getId() {
		return id;
	}

	/** @return the id of the device's family */
	public String getFamilyId() {
		return familyId;
	}

	@Override
	public String toString() {
		return id;
	}
}
