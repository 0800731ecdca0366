/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of the core ids SDKs support.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware;

import java.util.List;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.hardware.CoreSdkDescriptor;

/** The registered core ids of the SDKs' {@code cores} attributes. */
public final class CoreSdkDescriptors {

	private static final SdkReferenceRegistry<CoreSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private CoreSdkDescriptors() {
	}

	/** @return the references to a core id (one per SDK supporting it) */
	public static List<CoreSdkDescriptor> getCoreSdkDescriptorsByCoreId(String id) {
		return REGISTRY.get(d -> d.getCoreId().equals(id));
	}

	/** @return the references of an SDK */
	public static List<CoreSdkDescriptor> getCoreSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a reference. */
	public static void addCoreSdkDescriptor(CoreSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the references of an SDK. */
	public static void removeCoreSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}
}
