/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a hardware reference of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.Objects;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.CoreSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceCoreSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.DeviceSdkDescriptor;

/**
 * One entry {@code device:deviceCore:core} of the SDK's {@code cores} attribute (an entry without ':' is a core id).
 */
public class HardwareSdkDescriptorImplementation implements DeviceSdkDescriptor, DeviceCoreSdkDescriptor, CoreSdkDescriptor {

	private final String sdkId;

	private final String deviceId;

	private final String deviceCoreId;

	private final String coreId;

	/** Reads one entry of {@code cores}. */
	public HardwareSdkDescriptorImplementation(String sdkId, String entry) {
		this.sdkId = sdkId;
		String[] parts = entry.trim().split(":", -1); //$NON-NLS-1$
		if (parts.length == 1) {
			deviceId = ""; //$NON-NLS-1$
			deviceCoreId = ""; //$NON-NLS-1$
			coreId = parts[0].trim();
		} else {
			deviceId = parts[0].trim();
			deviceCoreId = parts[1].trim();
			coreId = parts.length > 2 ? parts[2].trim() : ""; //$NON-NLS-1$
		}
	}

	@Override
	public String getSdkId() {
		return sdkId;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getDeviceCoreId() {
		return deviceCoreId;
	}

	@Override
	public String getCoreId() {
		return coreId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HardwareSdkDescriptorImplementation)) {
			return false;
		}
		HardwareSdkDescriptorImplementation other = (HardwareSdkDescriptorImplementation) obj;
		return sdkId.equals(other.sdkId) && deviceId.equals(other.deviceId) && deviceCoreId.equals(other.deviceCoreId)
				&& coreId.equals(other.coreId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sdkId, deviceId, deviceCoreId, coreId);
	}
}
