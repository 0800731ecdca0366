/*
 * Undefined-symbols collector fixed to the "asm" language id, whose common-resources hook
 * contributes nothing.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Assembler resources
 */
public class AssemblerUndefinedSymbolsCollector extends UndefinedSymbolsCollector {
    public AssemblerUndefinedSymbolsCollector(Map<String, String> params) {
        super("asm", params);
    }

    /**
     * Returns an empty list whatever the SDK, filter or configuration, so this hook adds no
     * language-independent undefined symbols for assembler.
     */
    @Override
    protected Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter,
            IConfiguration configuration) {
        return Collections.emptyList();
    }
}
