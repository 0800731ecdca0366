/*
 * Combines the header, symbol and module checks for one SDK into one MultiStatus. Symbols and
 * modules are looked up in the registries by the descriptor's ID. The child statuses of each check
 * are added to the result, so it lists every problem found instead of stopping at the first.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Validates {@link SdkDescriptor} before it is added or updated.
 *
 */
public class SdkValidator implements IValidator<SdkDescriptor> {

	@Override
	public IStatus validate(SdkDescriptor sdkDescriptor) {

		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, null, null); //$NON-NLS-1$

		/* step 1: Header */
		{
			IValidator<SdkDescriptor> sdkValidator = new SdkHeaderValidator();
			IStatus status = sdkValidator.validate(sdkDescriptor);
			result.addAll(status);
		}

		/* step 2: Symbols */
		{
			// A fresh validator has no list of existing symbols, so no name is reported as a
			// duplicate. distinct also drops repeated names before they are checked.
			IValidator<String> symbolValidator = new SdkSymbolsValidator();
			SymbolSdkDescriptors.getSymbolSdkDescriptorsBySdkId(sdkDescriptor.getId()).stream().map(SymbolSdkDescriptor::getName).distinct()
					.forEach(symbolName -> {
						IStatus status = symbolValidator.validate(symbolName);
						result.addAll(status);
					});
		}

		/* step 3: Modules */
		{
			IValidator<ModuleSdkDescriptor> sdkModuleValidator = new SdkModuleValidator();
			// Null entries from the registry lookup are skipped, so the module validator never
			// receives null.
			ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkDescriptor.getId()).stream()
					.filter(Objects::nonNull)
					.forEach(sdkModule -> {
				IStatus status = sdkModuleValidator.validate(sdkModule);
				result.addAll(status);
			});
		}
		return result;
	}
}
