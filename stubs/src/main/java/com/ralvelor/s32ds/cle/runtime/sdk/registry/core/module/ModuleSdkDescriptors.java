/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK modules.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;

/** The registered {@code <module>} of the SDKs. */
public final class ModuleSdkDescriptors {

	private static final SdkReferenceRegistry<ModuleSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private ModuleSdkDescriptors() {
	}

	/** @return every registered module */
	public static List<ModuleSdkDescriptor> getModuleSdkDescriptors() {
		return REGISTRY.getAll();
	}

	/** @return the modules declared by an SDK */
	public static List<ModuleSdkDescriptor> getModuleSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a module. */
	public static void addModuleSdkDescriptor(ModuleSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the modules of an SDK. */
	public static void removeModuleSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/** Writes a {@code <modules>} element (nothing when the SDK has none) into its {@code <sdk>} element. */
	public static void convertToXml(String sdkId, Document document, Element sdkElement) {
		List<ModuleSdkDescriptor> modules = REGISTRY.getBySdkId(sdkId);
		if (modules.isEmpty()) {
			return;
		}
		Element modulesElement = document.createElement("modules"); //$NON-NLS-1$
		sdkElement.appendChild(modulesElement);
		modules.forEach(m -> m.convertToXml(document, modulesElement));
	}
}
