package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Validates a module of an SDK: it has an id, a name and names an SDK which is
 * registered and is not the SDK holding the module.
 * <p>
 * The result is a {@link MultiStatus} holding one error per problem found.
 */
public class SdkModuleValidator implements IValidator<ModuleSdkDescriptor> {

	@Override
	public IStatus validate(final ModuleSdkDescriptor module) {
		MultiStatus validationStatuses = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, null, null); //$NON-NLS-1$

		final String sdkId = module.getSdkId();
		final String moduleId = module.getModuleId();
		final String moduleSdkId = module.getModuleSdkId();

		if (Objects.toString(moduleId, "").trim().isEmpty()) { //$NON-NLS-1$
			validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_id_empty, sdkId)));
		}

		if (Objects.toString(module.getName(), "").trim().isEmpty()) { //$NON-NLS-1$
			validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_name_empty, moduleId)));
		}

		if (Objects.toString(moduleSdkId, "").trim().isEmpty()) { //$NON-NLS-1$
			validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_sdk_id_empty, moduleId)));
		} else if (moduleSdkId.equals(sdkId)) {
			validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_refers_to_holder_sdk, moduleId, sdkId)));
		} else if (SdkDescriptors.getSdkDescriptor(moduleSdkId) == null) {
			validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_sdk_id_not_exist, moduleId, moduleSdkId)));
		}

		return validationStatuses;
	}

}
