/*
 * Stand-in for the hardware debugger bundle (com.ralvelor.s32ds.cle.runtime.hardware.debugger.core): reads, once, the
 * <debugger debuggerId toolChainId revisionId/> children of the <device> and <deviceCore> elements contributed to the
 * extension point com.ralvelor.s32ds.cle.runtime.hardware.registry, and the matching rules of the debugger registries.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger.core;

import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceCoreDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.HardwareRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The debuggers contributed to the hardware registry extension point
 */
final class DebuggerContributions {

	private static List<DeviceDebuggerDescriptor> deviceDebuggers;
	private static List<DeviceCoreDebuggerDescriptor> deviceCoreDebuggers;

	private DebuggerContributions() {
	}

	static synchronized List<DeviceDebuggerDescriptor> getDeviceDebuggers() {
		load();
		return deviceDebuggers;
	}

	static synchronized List<DeviceCoreDebuggerDescriptor> getDeviceCoreDebuggers() {
		load();
		return deviceCoreDebuggers;
	}

	/**
	 * @param value the value of a descriptor
	 * @param query the searched value, null or empty for any
	 * @return whether the value matches the query
	 */
	static boolean matches(String value, String query) {
		return query == null || query.isEmpty() || query.equals(value);
	}

	/**
	 * @param toolChainId the tool chain of a descriptor, null or empty for every tool chain
	 * @param query       the searched tool chain, null or empty for any
	 * @return whether the tool chain matches the query
	 */
	static boolean matchesToolChain(String toolChainId, String query) {
		return toolChainId == null || toolChainId.isEmpty() || matches(toolChainId, query);
	}

	/**
	 * @param revision the revision of a descriptor, empty for every revision
	 * @param query    the searched revision, null or empty for any
	 * @return whether the revision matches the query
	 */
	static boolean matchesRevision(String revision, String query) {
		return revision.isEmpty() || matches(revision, query);
	}

	private static void load() {
		if (deviceDebuggers != null) {
			return;
		}
		List<DeviceDebuggerDescriptor> devices = new ArrayList<>();
		List<DeviceCoreDebuggerDescriptor> deviceCores = new ArrayList<>();
		for (IConfigurationElement device : HardwareRegistry.getConfigurationElements()) {
			if (!"device".equals(device.getName())) { //$NON-NLS-1$
				continue;
			}
			String deviceId = device.getAttribute("id"); //$NON-NLS-1$
			for (IConfigurationElement debugger : device.getChildren("debugger")) { //$NON-NLS-1$
				devices.add(new DeviceDebuggerDescriptor(debugger.getAttribute("debuggerId"), deviceId, //$NON-NLS-1$
						debugger.getAttribute("toolChainId"), debugger.getAttribute("revisionId"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (IConfigurationElement deviceCore : device.getChildren("deviceCore")) { //$NON-NLS-1$
				String deviceCoreId = deviceCore.getAttribute("id"); //$NON-NLS-1$
				for (IConfigurationElement debugger : deviceCore.getChildren("debugger")) { //$NON-NLS-1$
					deviceCores.add(new DeviceCoreDebuggerDescriptor(debugger.getAttribute("debuggerId"), //$NON-NLS-1$
							deviceCoreId, debugger.getAttribute("toolChainId"), //$NON-NLS-1$
							debugger.getAttribute("revisionId"))); //$NON-NLS-1$
				}
			}
		}
		deviceDebuggers = Collections.unmodifiableList(devices);
		deviceCoreDebuggers = Collections.unmodifiableList(deviceCores);
	}
}
