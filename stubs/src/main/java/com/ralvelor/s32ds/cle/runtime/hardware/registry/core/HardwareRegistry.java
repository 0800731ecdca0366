/*
 * Stand-in for the hardware registry bundle (com.ralvelor.s32ds.cle.runtime.hardware.registry): reads the families,
 * cores, devices and device cores contributed to the extension point com.ralvelor.s32ds.cle.runtime.hardware.registry
 * (see stubs/plugin.xml) once, on first use. Elements of an extension:
 * <family id name/>, <core id name/>, <device id name familyId> with <deviceCore id coreId/> children.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.FamilyDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The hardware entities contributed to the hardware registry extension point
 */
public final class HardwareRegistry {

	/** Id of the extension point the hardware is contributed to */
	public static final String EXTENSION_POINT = "com.ralvelor.s32ds.cle.runtime.hardware.registry"; //$NON-NLS-1$

	static final Map<String, FamilyDescriptor> FAMILIES = new LinkedHashMap<>();
	static final Map<String, CoreDescriptor> CORES = new LinkedHashMap<>();
	static final Map<String, DeviceDescriptor> DEVICES = new LinkedHashMap<>();
	static final Map<String, DeviceCoreDescriptor> DEVICE_CORES = new LinkedHashMap<>();

	private static boolean loaded;

	private HardwareRegistry() {
	}

	/**
	 * @return the top-level elements contributed to the extension point (empty outside a running platform)
	 */
	public static IConfigurationElement[] getConfigurationElements() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		return registry == null ? new IConfigurationElement[0]
				: registry.getConfigurationElementsFor(EXTENSION_POINT);
	}

	/**
	 * Reads the contributions once
	 */
	static synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		for (IConfigurationElement element : getConfigurationElements()) {
			String id = element.getAttribute("id"); //$NON-NLS-1$
			if (id == null || id.isEmpty()) {
				continue;
			}
			switch (element.getName()) {
			case "family": //$NON-NLS-1$
				FAMILIES.put(id, new FamilyDescriptor(id, element.getAttribute("name"))); //$NON-NLS-1$
				break;
			case "core": //$NON-NLS-1$
				CORES.put(id, new CoreDescriptor(id, element.getAttribute("name"))); //$NON-NLS-1$
				break;
			case "device": //$NON-NLS-1$
				DEVICES.put(id, new DeviceDescriptor(id, element.getAttribute("name"), //$NON-NLS-1$
						element.getAttribute("familyId"))); //$NON-NLS-1$
				for (IConfigurationElement deviceCore : element.getChildren("deviceCore")) { //$NON-NLS-1$
					String deviceCoreId = deviceCore.getAttribute("id"); //$NON-NLS-1$
					if (deviceCoreId != null && !deviceCoreId.isEmpty()) {
						DEVICE_CORES.put(deviceCoreId,
								new DeviceCoreDescriptor(deviceCoreId, id, deviceCore.getAttribute("coreId"))); //$NON-NLS-1$
					}
				}
				break;
			default:
				break;
			}
		}
	}

	static <T> Map<String, T> view(Map<String, T> map) {
		ensureLoaded();
		return Collections.unmodifiableMap(map);
	}
}
