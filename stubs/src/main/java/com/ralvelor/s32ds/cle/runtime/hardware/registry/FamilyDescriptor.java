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
	private final String name;

	/**
	 * @param id   the id
	 * @param name the display name
	 */
	public FamilyDescriptor(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	/** @return the display name */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return id;
	}
}
