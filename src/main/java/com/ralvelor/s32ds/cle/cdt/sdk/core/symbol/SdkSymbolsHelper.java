/*
 * Resolves the names of SDK symbols that match a given kind, language and build configuration. An
 * SDK that references module SDKs acts as a container: its own symbol descriptors are ignored and
 * names are gathered recursively from each referenced module.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.symbol;

import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class SdkSymbolsHelper {

	private SdkSymbolsHelper() {}

	public static List<String> getSymbolsNames(final SdkDescriptor sdkDescriptor, final SdkFilter filter, final SymbolSdkKind type, final String langId, final IConfiguration configuration) {
		final List<String> symbolNames = new ArrayList<>();

		final String sdkId = sdkDescriptor.getId();
		final List<SdkDescriptor> refModuleSdks = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, filter);
		// Once any referenced module SDK exists, only the modules' combined names are returned, in
		// module order; a module that itself references modules is expanded the same way.
		if (!refModuleSdks.isEmpty()) {
			for (final SdkDescriptor refModuleSdk : refModuleSdks) {
				symbolNames.addAll(getSymbolsNames(refModuleSdk, filter, type, langId, configuration));
			}
			return symbolNames;
		}

		return SymbolSdkDescriptors.getSymbolSdkDescriptorsBySdkId(sdkId)
				.stream()
				.filter(symbol ->
				type == symbol.getKind() &&
				isAppliedForConfiguration(symbol, configuration) &&
				symbol.getLangId().equals(langId))
				.map(SymbolSdkDescriptor::getName)
				.collect(Collectors.toList());
	}

	private static boolean isAppliedForConfiguration(final SymbolSdkDescriptor symbol, final IConfiguration configuration) {
		final Set<String> relatedConfigurations = symbol.getConfigurations();
		// A symbol with no configuration list applies everywhere, and so does any symbol when the
		// configuration is null; otherwise the list must hold the configuration's base id or its
		// name.
		if (relatedConfigurations != null && !relatedConfigurations.isEmpty()  && configuration != null) {
			return relatedConfigurations.contains(configuration.getBaseId()) || relatedConfigurations.contains(configuration.getName());
		}
			return true;
	}

}
