/*
 * Base for collectors that gather SDK symbol names of one fixed kind. collect first takes the
 * symbols tied to the collector's language, then appends those declared with an empty language id,
 * which count as common to every language. Both lookups go through SdkSymbolsHelper with the same
 * SDK, filter and configuration.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.core.symbol.SdkSymbolsHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public abstract class SymbolsCollector extends AbstractSdkResourcesCollector {

	/**
	 * Set once in the constructor and never null, because requireNonNull rejects a missing kind.
	 */
	protected SymbolSdkKind kind;

	protected SymbolsCollector(final SymbolSdkKind kind, final String langId, final Map<String, String> params) {
		super(langId, params);
		this.kind = Objects.requireNonNull(kind);
	}

	@Override
	public Collection<String> collect(final SdkDescriptor sdkDescriptor, final SdkFilter filter, final IConfiguration configuration) {
		final Collection<String> symbolNames = SdkSymbolsHelper.getSymbolsNames(sdkDescriptor, filter, kind, getLangId(), configuration);
		// Duplicates are kept: if getLangId() is itself empty, both lookups match the same symbols
		// and each name appears twice.
		symbolNames.addAll(collectCommonResources(sdkDescriptor, filter, configuration));
		return symbolNames;
	}

	@Override
	protected Collection<String> collectCommonResources(final SdkDescriptor sdkDescriptor,
			final SdkFilter filter,
			final IConfiguration configuration) {
		return SdkSymbolsHelper.getSymbolsNames(sdkDescriptor, filter, kind, "", configuration);
	}

}
