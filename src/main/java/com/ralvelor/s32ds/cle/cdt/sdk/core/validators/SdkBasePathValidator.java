/*
 * Accepts a base path only if it is non-empty, its variables resolve, and the resolved path names
 * an existing, readable directory, reporting the first check that fails.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Validator for SDK.
 *
 */
public class SdkBasePathValidator implements IValidator<String> {

	@Override
	public IStatus validate(final String basePath) {
		// SDK path should not be empty
		if (Objects.toString(basePath, "").isEmpty()) {
			return ValidationStatus.error(Messages.SdkBasePathValidator_error_empty_path);
		}

		String completedSdkPath = null;
		try {
			// The true flag makes undefined variables raise a CoreException instead of being left
			// in place, so a path like ${SDK_ROOT}/lib with no SDK_ROOT defined fails here.
			completedSdkPath = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(basePath, true);

			if (completedSdkPath == null || completedSdkPath.isEmpty()) {
				return ValidationStatus.error(Messages.SdkBasePathValidator_error_empty_path);
			}
		} catch (CoreException ce) {
			String errorMessage = NLS.bind(Messages.SdkBasePathValidator_error_path_not_resolved,
					basePath, ce.getMessage());
			// A reference cycle among variables gets its own message; any other resolution failure
			// reports the variable manager's message.
			if (VariablesPlugin.REFERENCE_CYCLE_ERROR == ce.getStatus().getCode()) {
				errorMessage = NLS.bind(Messages.SdkBasePathValidator_error_path_has_recursive_variables_declarations, basePath);
			}
			return ValidationStatus.error(errorMessage);
		}

		// path should be specify directory on filesystem
		File file = new File(completedSdkPath);
		// All conditions should be met
		if (!file.exists()) {
			// Checks run in this order, so a missing path is reported as missing rather than
			// unreadable, and the messages show the resolved path, not the typed one.
			return ValidationStatus.error(NLS.bind(Messages.SdkBasePathValidator_error_path_not_exists, completedSdkPath));
		}

		if (!file.canRead()) {
			return ValidationStatus.error(NLS.bind(Messages.SdkBasePathValidator_error_path_not_readable, completedSdkPath));
		}

		if (!file.isDirectory()) {
			return ValidationStatus.error(NLS.bind(Messages.SdkBasePathValidator_error_path_not_directory, completedSdkPath));
		}

		// If we are here all is OK
		return Status.OK_STATUS;
	}

}
