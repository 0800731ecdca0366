/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK resources.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

/**
 * The registered resources of the SDKs. A resource declared directly in the {@code <sdk>} has no tool chain id and is
 * found under null, "" or the id of any root tool chain of its SDK.
 */
public final class ResourceSdkDescriptors {

	private static final SdkReferenceRegistry<ResourceSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private ResourceSdkDescriptors() {
	}

	/** @return every resource of an SDK */
	public static List<ResourceSdkDescriptor> getResourceSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** @return the resources of an SDK held by a tool chain (the root ones for null, "" or a root tool chain id) */
	public static List<ResourceSdkDescriptor> getResourceSdkDescriptorsBySdkIdAndToolChainId(String sdkId, String toolChainId) {
		boolean isRoot = ToolChainSdkDescriptors.isRootToolChainId(sdkId, toolChainId);
		return REGISTRY.get(r -> r.getSdkId().equals(sdkId)
				&& (r.getToolChainId() == null ? isRoot : r.getToolChainId().equals(toolChainId)));
	}

	/**
	 * @param includeRoot whether the root resources of the SDK are added to the tool chain's ones
	 * @return the resources of an SDK held by a tool chain, without duplicates
	 */
	public static List<ResourceSdkDescriptor> getResourceSdkDescriptorsBySdkIdAndToolChainId(String sdkId, String toolChainId,
			boolean includeRoot) {
		Set<ResourceSdkDescriptor> result = new LinkedHashSet<>();
		if (includeRoot) {
			result.addAll(getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, null));
		}
		result.addAll(getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId));
		return new ArrayList<>(result);
	}

	/**
	 * @return the resources of {@link #getResourceSdkDescriptorsBySdkIdAndToolChainId(String, String, boolean)} by
	 *         group; groups without resources are absent
	 */
	public static Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> getResourceSdkDescriptors(String sdkId, String toolChainId,
			boolean includeRoot) {
		Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> result = new LinkedHashMap<>();
		for (ResourceSdkDescriptor resource : getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId, includeRoot)) {
			result.computeIfAbsent(ResourceSdkGroup.of(resource.getKind()), g -> new ArrayList<>()).add(resource);
		}
		return result;
	}

	/** Registers a resource. */
	public static void addResourceSdkDescriptor(ResourceSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the resources of an SDK. */
	public static void removeResourceSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/**
	 * Writes the resource elements held by a tool chain into {@code holder}. The root resources are written once: for
	 * null, "" or the first root tool chain id.
	 */
	public static void convertToXml(String sdkId, String toolChainId, Document document, Element holder) {
		for (ResourceSdkDescriptor resource : REGISTRY.getBySdkId(sdkId)) {
			if (resource.getToolChainId() == null ? isRootToWrite(sdkId, toolChainId) : resource.getToolChainId().equals(toolChainId)) {
				resource.convertToXml(document, holder);
			}
		}
	}

	/** @return whether the root descriptors are written for that tool chain id */
	public static boolean isRootToWrite(String sdkId, String toolChainId) {
		if (toolChainId == null || toolChainId.isEmpty()) {
			return true;
		}
		ToolChainSdkDescriptor root = ToolChainSdkDescriptors.getRootToolChainSdkDescriptor(sdkId);
		return root != null && root.getToolChainId().equals(toolChainId);
	}
}
