/*
 * Symbols collector bound to the DEFINED_SYMBOL kind, with the language id and parameters supplied
 * by the caller.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

import java.util.Map;

/**
 * Defined symbols.
 *
 */
public class DefinedSymbolsCollector extends SymbolsCollector {
    public DefinedSymbolsCollector(String langId, Map<String, String> params) {
        super(SymbolSdkKind.DEFINED_SYMBOL, langId, params);
    }
}
