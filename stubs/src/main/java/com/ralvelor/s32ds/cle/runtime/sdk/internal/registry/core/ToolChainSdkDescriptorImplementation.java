/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a tool chain of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

/** A root tool chain of an SDK, or a {@code <toolchain id>} element. */
public class ToolChainSdkDescriptorImplementation extends ElementSdkDescriptor implements ToolChainSdkDescriptor {

	private final boolean root;

	private final String toolChainId;

	/** A root tool chain ("" when the SDK names none). */
	public ToolChainSdkDescriptorImplementation(String sdkId, String toolChainId) {
		super(sdkId, null, "toolchain", Collections.emptyMap()); //$NON-NLS-1$
		this.root = true;
		this.toolChainId = toolChainId != null ? toolChainId : ""; //$NON-NLS-1$
	}

	/** A {@code <toolchain>} element of an SDK. */
	public ToolChainSdkDescriptorImplementation(String sdkId, Element element) {
		super(sdkId, null, element);
		this.root = false;
		this.toolChainId = element.getAttribute("id").trim(); //$NON-NLS-1$
	}

	@Override
	public String getToolChainId() {
		return toolChainId;
	}

	@Override
	public boolean isRootToolChain() {
		return root;
	}

	@Override
	public Element convertToXml(Document document, Element parent) {
		if (root) {
			return parent;
		}
		Element element = super.convertToXml(document, parent);
		SymbolSdkDescriptors.convertToXml(getSdkId(), toolChainId, document, element);
		ResourceSdkDescriptors.convertToXml(getSdkId(), toolChainId, document, element);
		return element;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && root == ((ToolChainSdkDescriptorImplementation) obj).root
				&& toolChainId.equals(((ToolChainSdkDescriptorImplementation) obj).toolChainId);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + toolChainId.hashCode();
	}
}
