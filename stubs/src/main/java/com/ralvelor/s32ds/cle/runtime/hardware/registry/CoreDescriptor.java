/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry): a processor core kind (e.g. cortex-m7), read from the
 * extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Descriptor of a processor core kind (e.g. cortex-m7)
 */
public class CoreDescriptor implements EntityDescriptor {

	private final String id;

	/**
	 * @param id   the id
	 * @param name the display name
	 */
	public CoreDescriptor(String id, String name) {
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
