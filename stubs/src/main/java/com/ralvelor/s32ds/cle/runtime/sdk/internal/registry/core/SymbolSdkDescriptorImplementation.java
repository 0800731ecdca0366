/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a symbol of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.Set;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

/** A {@code <symbol name type lang configurations/>}; {@code type} is "defined" (the default) or "undefined". */
public class SymbolSdkDescriptorImplementation extends ElementSdkDescriptor implements SymbolSdkDescriptor {

	/**
	 * @param sdkId       owning SDK
	 * @param toolChainId holding tool chain, null for the SDK root
	 * @param element     the {@code <symbol>} element
	 * @param sdkLangs    the SDK's {@code langs} attribute (not used: an element without {@code lang} is common)
	 */
	public SymbolSdkDescriptorImplementation(String sdkId, String toolChainId, Element element, String sdkLangs) {
		super(sdkId, toolChainId, element);
	}

	@Override
	public String getName() {
		return getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public SymbolSdkKind getKind() {
		SymbolSdkKind kind = SymbolSdkKind.of(getAttribute("type")); //$NON-NLS-1$
		return kind != null ? kind : SymbolSdkKind.DEFINED_SYMBOL;
	}

	@Override
	public String getLangId() {
		// no lang: common to all languages ("", what the plug-in's collectors ask for besides c/cpp/asm)
		return getAttribute("lang"); //$NON-NLS-1$
	}

	@Override
	public Set<String> getConfigurations() {
		return splitList(getAttribute("configurations")); //$NON-NLS-1$
	}
}
