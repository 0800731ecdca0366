/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK platforms.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.PlatformSdkDescriptor;

/** The registered {@code <platform target host/>} of the SDKs. */
public final class PlatformSdkDescriptors {

	/** Key of the target platform in {@link #getPlatformSdkDescriptorsIds(String)} */
	public static final String PLATFORM_TARGET_ID = "com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.target"; //$NON-NLS-1$

	/** Key of the host in {@link #getPlatformSdkDescriptorsIds(String)} */
	public static final String PLATFORM_HOST_ID = "com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.host"; //$NON-NLS-1$

	private static final SdkReferenceRegistry<PlatformSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private PlatformSdkDescriptors() {
	}

	/** @return the platform of an SDK, null when it declares none */
	public static PlatformSdkDescriptor getPlatformSdkDescriptorBySdkId(String sdkId) {
		return REGISTRY.getFirstBySdkId(sdkId);
	}

	/** @return a new map holding both keys, with "" for what the SDK does not declare */
	public static Map<String, String> getPlatformSdkDescriptorsIds(String sdkId) {
		PlatformSdkDescriptor platform = getPlatformSdkDescriptorBySdkId(sdkId);
		Map<String, String> result = new HashMap<>();
		result.put(PLATFORM_TARGET_ID, platform != null ? platform.getTarget() : ""); //$NON-NLS-1$
		result.put(PLATFORM_HOST_ID, platform != null ? platform.getHost() : ""); //$NON-NLS-1$
		return result;
	}

	/** Registers a platform. */
	public static void addPlatformSdkDescriptor(PlatformSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the platform of an SDK. */
	public static void removePlatformSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/** Writes the {@code <platform>} element (nothing when the SDK has none) into its {@code <sdk>} element. */
	public static void convertToXml(String sdkId, Document document, Element sdkElement) {
		PlatformSdkDescriptor platform = getPlatformSdkDescriptorBySdkId(sdkId);
		if (platform == null) {
			return;
		}
		Element element = document.createElement("platform"); //$NON-NLS-1$
		if (!platform.getTarget().isEmpty()) {
			element.setAttribute("target", platform.getTarget()); //$NON-NLS-1$
		}
		if (!platform.getHost().isEmpty()) {
			element.setAttribute("host", platform.getHost()); //$NON-NLS-1$
		}
		sdkElement.appendChild(element);
	}
}
