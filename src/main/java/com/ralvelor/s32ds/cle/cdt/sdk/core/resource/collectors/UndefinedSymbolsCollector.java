/*
 * Symbols collector fixed to the UNDEFINED_SYMBOL kind, so it gathers undefined-symbol names for
 * its language plus the common ones.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

import java.util.Map;

public class UndefinedSymbolsCollector extends SymbolsCollector {

	public UndefinedSymbolsCollector(final String langId, final Map<String, String> params) {
		super(SymbolSdkKind.UNDEFINED_SYMBOL, langId, params);
	}

}
