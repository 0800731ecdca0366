/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry): a family of devices, read from the
 * extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Descriptor of a family of devices
 */
public class FamilyDescriptor implements EntityDescriptor {

	private final String id;

	/**
	 * @param id   the id
	 * @param name the display name
	 */
	public FamilyDescriptor(String id, String name) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
