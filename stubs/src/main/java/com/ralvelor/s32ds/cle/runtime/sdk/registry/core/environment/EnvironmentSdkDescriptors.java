/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK environment variables.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

/** The registered {@code <env>} of the SDKs. */
public final class EnvironmentSdkDescriptors {

	private static final SdkReferenceRegistry<EnvironmentSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private EnvironmentSdkDescriptors() {
	}

	/** @return the environment of an SDK, null when none */
	public static EnvironmentSdkDescriptor getEnvironmentSdkDescriptorBySdkId(String sdkId) {
		return REGISTRY.getFirstBySdkId(sdkId);
	}

	/** @return the first environment with that variable name, null when none */
	public static EnvironmentSdkDescriptor getEnvironmentSdkDescriptorByName(String name) {
		List<EnvironmentSdkDescriptor> list = REGISTRY.get(e -> e.getName().equals(name));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Registers an environment. */
	public static void addEnvironmentSdkDescriptor(EnvironmentSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes one environment. */
	public static void removeEnvironmentSdkDescriptor(EnvironmentSdkDescriptor descriptor) {
		REGISTRY.remove(descriptor);
	}

	/** Removes the environments of an SDK. */
	public static void removeEnvironmentSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/** Writes the {@code <env>} elements of an SDK into its {@code <sdk>} element. */
	public static void convertToXml(String sdkId, Document document, Element sdkElement) {
		for (EnvironmentSdkDescriptor env : REGISTRY.getBySdkId(sdkId)) {
			Element element = document.createElement("env"); //$NON-NLS-1$
			element.setAttribute("name", env.getName()); //$NON-NLS-1$
			element.setAttribute("value", env.getValue()); //$NON-NLS-1$
			element.setAttribute("isSystem", Boolean.toString(env.isSystem())); //$NON-NLS-1$
			sdkElement.appendChild(element);
		}
	}
}
