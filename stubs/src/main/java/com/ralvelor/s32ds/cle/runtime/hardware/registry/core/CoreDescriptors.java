/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry.core): the registry of
 * core kinds (contents from HardwareRegistry).
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;

/**
 * Registry of core kinds
 */
public final class CoreDescriptors {

	private CoreDescriptors() {
	}

	/**
	 * @param coreId the core id
	 * @return the core, or null if unknown
	 */
	public static CoreDescriptor getCoreDescriptor(String coreId) {
		return coreId == null ? null : HardwareRegistry.view(HardwareRegistry.CORES).get(coreId);
	}
}
