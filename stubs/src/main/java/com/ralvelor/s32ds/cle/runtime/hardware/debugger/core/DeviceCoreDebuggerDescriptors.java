/*
 * Stand-in for the hardware debugger bundle (com.ralvelor.s32ds.cle.runtime.hardware.debugger.core): the registry of
 * device core debuggers (contents from DebuggerContributions), queried for debugger ids.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger.core;

import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceCoreDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Registry of the debuggers of device cores
 */
public final class DeviceCoreDebuggerDescriptors {

	private DeviceCoreDebuggerDescriptors() {
	}

	/**
	 * @param deviceId    the device id
	 * @param toolChainId the tool chain id
	 * @param revisionId  the device revision
	 * @return the ids of the debuggers of the device's cores for the tool chain and the revision (or every revision)
	 */
	public static List<String> getDebuggersByDeviceRevisionConditions(String deviceId, String toolChainId,
			String revisionId) {
		return find(dc -> dc.getDeviceId().equals(deviceId), toolChainId, revisionId);
	}

	/**
	 * @param deviceId    the device id
	 * @param toolChainId the tool chain id
	 * @return the ids of the debuggers of the device's cores for the tool chain, any revision
	 */
	public static List<String> getDebuggersByDeviceToolchain(String deviceId, String toolChainId) {
		return find(dc -> dc.getDeviceId().equals(deviceId), toolChainId, null);
	}

	/**
	 * @param familyId     the family id
	 * @param toolChainId  the tool chain id
	 * @param coreId       the core id, null or empty for any
	 * @param revisionId   the device revision, null or empty for any
	 * @param deviceId     the device id, null or empty for any
	 * @param deviceCoreId the device core id, null or empty for any
	 * @return the ids of the debuggers of the matching cores of the family's devices
	 */
	public static List<String> getDebuggersByFamilyConditions(String familyId, String toolChainId, String coreId,
			String revisionId, String deviceId, String deviceCoreId) {
		return find(dc -> {
			DeviceDescriptor device = DeviceDescriptors.getDeviceDescriptor(dc.getDeviceId());
			return device != null && Objects.equals(familyId, device.getFamilyId())
					&& DebuggerContributions.matches(dc.getCoreId(), coreId)
					&& DebuggerContributions.matches(dc.getDeviceId(), deviceId)
					&& DebuggerContributions.matches(dc.getId(), deviceCoreId);
		}, toolChainId, revisionId);
	}

	private static List<String> find(Predicate<DeviceCoreDescriptor> deviceCoreFilter, String toolChainId,
			String revisionId) {
		return DebuggerContributions.getDeviceCoreDebuggers().stream()
				.filter(d -> DebuggerContributions.matchesToolChain(d.getToolChainId(), toolChainId))
				.filter(d -> DebuggerContributions.matchesRevision(d.getRevisionId(), revisionId))
				.filter(d -> {
					DeviceCoreDescriptor deviceCore = DeviceDescriptors.getDeviceCoreDescriptor(d.getDeviceCoreId());
					return deviceCore != null && deviceCoreFilter.test(deviceCore);
				})
				.map(DeviceCoreDebuggerDescriptor::getDebuggerId).distinct().collect(Collectors.toList());
	}
}
