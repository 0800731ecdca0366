/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a binary resource of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.BinaryResourceSdkDescriptor;

/** A resource of the binary group; its {@code prefix} attribute tells whether the library is given by name. */
public class BinaryResourceSdkDescriptorImplementation extends ResourceSdkDescriptorImplementation
		implements BinaryResourceSdkDescriptor {

	/** @see ResourceSdkDescriptorImplementation#ResourceSdkDescriptorImplementation(String, String, Element, String, String) */
	public BinaryResourceSdkDescriptorImplementation(String sdkId, String toolChainId, Element element, String resolvedBasePath,
			String sdkLangs) {
		super(sdkId, toolChainId, element, resolvedBasePath, sdkLangs);
	}

	@Override
	public boolean hasPrefix() {
		return Boolean.parseBoolean(getAttribute("prefix")); //$NON-NLS-1$
	}
}
