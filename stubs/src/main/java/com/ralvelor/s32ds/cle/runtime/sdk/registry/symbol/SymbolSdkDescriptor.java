/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a preprocessor symbol of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** A {@code <symbol name type lang configurations/>} of an SDK. */
public interface SymbolSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the tool chain holding it, null for the SDK root */
	String getToolChainId();

	String getName();

	SymbolSdkKind getKind();

	/** @return the {@code lang} attribute, else the SDK's {@code langs}, else "" */
	String getLangId();

	/** @return the {@code configurations} (comma list), empty when absent */
	Set<String> getConfigurations();

	/** Writes the {@code <symbol>} element appended to {@code parent}. */
	Element convertToXml(Document document, Element parent);
}
