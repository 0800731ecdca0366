/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry): a core of a device
 * (the device's n-th core of a core kind), read from the extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Descriptor of a core of a device
 */
public class DeviceCoreDescriptor implements EntityDescriptor {

	private final String id;
	private final String deviceId;
	private final String coreId;

	/**
	 * @param id       the id of the device core
	 * @param deviceId the id of its device
	 * @param coreId   the id of its core kind
	 */
	public DeviceCoreDescriptor(String id, String deviceId, String coreId) {
		this.id = id;
		this.deviceId = deviceId;
		this.coreId = coreId;
	}

	@Override
	public String getId() {
		return id;
	}

	/** @return the id of the device */
	public String getDeviceId() {
		return deviceId;
	}

	/** @return the id of the core kind */
	public String getCoreId() {
		return coreId;
	}

	@Override
	public String toString() {
		return id;
	}
}
