/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK symbols.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol;

import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;

/** The registered symbols of the SDKs; root symbols have no tool chain id (as for resources). */
public final class SymbolSdkDescriptors {

	private static final SdkReferenceRegistry<SymbolSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private SymbolSdkDescriptors() {
	}

	/** @return every symbol of an SDK */
	public static List<SymbolSdkDescriptor> getSymbolSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a symbol. */
	public static void addSymbolSdkDescriptor(SymbolSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the symbols of an SDK. */
	public static void removeSymbolSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/**
	 * Writes a {@code <symbols>} element with the symbols held by a tool chain into {@code holder} (nothing when there
	 * are none). The root symbols are written once: for null, "" or the first root tool chain id.
	 */
	public static void convertToXml(String sdkId, String toolChainId, Document document, Element holder) {
		List<SymbolSdkDescriptor> symbols = REGISTRY.getBySdkId(sdkId).stream()
				.filter(s -> s.getToolChainId() == null ? ResourceSdkDescriptors.isRootToWrite(sdkId, toolChainId)
						: s.getToolChainId().equals(toolChainId))
				.collect(Collectors.toList());
		if (symbols.isEmpty()) {
			return;
		}
		Element symbolsElement = document.createElement("symbols"); //$NON-NLS-1$
		holder.appendChild(symbolsElement);
		symbols.forEach(s -> s.convertToXml(document, symbolsElement));
	}
}
