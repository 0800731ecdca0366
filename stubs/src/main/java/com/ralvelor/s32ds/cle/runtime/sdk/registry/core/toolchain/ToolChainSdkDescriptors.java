/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK tool chains.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain;

import java.util.List;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

/** The registered tool chains of the SDKs: root ones first, then the {@code <toolchain>} elements. */
public final class ToolChainSdkDescriptors {

	private static final SdkReferenceRegistry<ToolChainSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private ToolChainSdkDescriptors() {
	}

	/** @return the tool chains of an SDK, in registration order */
	public static List<ToolChainSdkDescriptor> getToolChainSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** @return the first root tool chain of an SDK, null when the SDK is unknown */
	public static ToolChainSdkDescriptor getRootToolChainSdkDescriptor(String sdkId) {
		List<ToolChainSdkDescriptor> roots = REGISTRY.get(t -> t.getSdkId().equals(sdkId) && t.isRootToolChain());
		return roots.isEmpty() ? null : roots.get(0);
	}

	/**
	 * @return whether {@code toolChainId} designates the root of the SDK: null, "" or the id of a root tool chain
	 */
	public static boolean isRootToolChainId(String sdkId, String toolChainId) {
		if (toolChainId == null || toolChainId.isEmpty()) {
			return true;
		}
		return !REGISTRY.get(t -> t.getSdkId().equals(sdkId) && t.isRootToolChain() && t.getToolChainId().equals(toolChainId))
				.isEmpty();
	}

	/** Registers a tool chain. */
	public static void addToolChainSdkDescriptor(ToolChainSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the tool chains of an SDK. */
	public static void removeToolChainSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}
}
