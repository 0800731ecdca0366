/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a tool chain of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/**
 * A tool chain of an SDK: a {@code <toolchain id>} element, or a root tool chain (one per id of the SDK's
 * {@code toolchains} attribute, or a single one with the id "" when it is absent) holding the SDK's direct children.
 */
public interface ToolChainSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the tool chain id, "" for the root of an SDK without {@code toolchains} */
	String getToolChainId();

	/** @return whether it stands for the SDK root */
	boolean isRootToolChain();

	/**
	 * Writes a non-root tool chain as a {@code <toolchain>} element (with its symbols and resources) appended to
	 * {@code parent} and returns it; a root tool chain writes nothing and returns {@code parent}.
	 */
	Element convertToXml(Document document, Element parent);
}
