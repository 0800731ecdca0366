/*
 * Stand-in for the hardware debugger bundle (com.ralvelor.s32ds.cle.runtime.hardware.debugger.core): the registry of
 * device debuggers (contents from DebuggerContributions).
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger.core;

import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Registry of the debuggers of devices
 */
public final class DeviceDebuggerDescriptors {

	private DeviceDebuggerDescriptors() {
	}

	/**
	 * @param deviceId    the device id
	 * @param revisionId  the device revision
	 * @param toolChainId the tool chain id
	 * @return the debuggers of the device for the tool chain and the revision (or for every revision)
	 */
	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptors(String deviceId, String revisionId,
			String toolChainId) {
		return DebuggerContributions.getDeviceDebuggers().stream()
				.filter(d -> d.getDeviceId().equals(deviceId))
				.filter(d -> DebuggerContributions.matchesToolChain(d.getToolChainId(), toolChainId))
				.filter(d -> DebuggerContributions.matchesRevision(d.getRevisionId(), revisionId))
				.collect(Collectors.toList());
	}

	/**
	 * @param deviceId    the device id
	 * @param toolChainId the tool chain id
	 * @return the debuggers of the device for the tool chain, any revision
	 */
	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptors(String deviceId, String toolChainId) {
		return getDeviceDebuggerDescriptors(deviceId, null, toolChainId);
	}

	/**
	 * @param familyId    the family id
	 * @param toolChainId the tool chain id
	 * @return the debuggers of the devices of the family for the tool chain
	 */
	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptorByFamily(String familyId,
			String toolChainId) {
		Set<String> deviceIds = FamilyDescriptors.getDeviceDescriptors(familyId).stream()
				.map(DeviceDescriptor::getId).collect(Collectors.toSet());
		return DebuggerContributions.getDeviceDebuggers().stream()
				.filter(d -> deviceIds.contains(d.getDeviceId()))
				.filter(d -> DebuggerContributions.matchesToolChain(d.getToolChainId(), toolChainId))
				.collect(Collectors.toList());
	}
}
