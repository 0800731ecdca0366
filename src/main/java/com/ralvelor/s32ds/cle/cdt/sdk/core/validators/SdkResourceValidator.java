/*
 * Checks one resource entry of an SDK. String variables in its path are substituted first, and the
 * result must exist, be readable and match the kind on the descriptor. validate returns an error
 * status for the first failed check, with the SDK ID in the message, and OK otherwise. No state is
 * kept between calls.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import java.io.File;
import java.nio.file.Paths;
import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Validates {@link ResourceSdkDescriptor} before it is added or updated.
 *
 */
public class SdkResourceValidator implements IValidator<ResourceSdkDescriptor> {

	@Override
	public IStatus validate(ResourceSdkDescriptor resourceDescriptor) {
		String sdkId = resourceDescriptor.getSdkId();
		String resourcePath = resourceDescriptor.getPath();
		String substitutedResourcePath = null;
		try {
			// The true flag makes an undefined variable raise CoreException, which is handled
			// below, rather than leaving the variable in the path.
			substitutedResourcePath = VariablesPlugin.getDefault().getStringVariableManager()
					.performStringSubstitution(resourcePath, true);

			// A path that is empty after substitution has nothing to check, so the file checks
			// below are never reached.
			if (Objects.toString(substitutedResourcePath, "").isEmpty()) { //$NON-NLS-1$
				return ValidationStatus.error(NLS.bind(Messages.SdkResourceValidator_error_empty_path, sdkId));
			}
		} catch (CoreException ce) {
			// The message uses the path as entered, because substitution failed and there is no
			// resolved path.
			return ValidationStatus.error(
					NLS.bind(Messages.SdkResourceValidator_error_path_not_resolved, resourcePath, ce.getMessage()));
		}

		ResourceSdkKind kind = resourceDescriptor.getKind();
		String message = null;

		// The branches run in order and only the first failure is reported. For example, a
		// folder-kind path that names a readable regular file reaches the not-directory branch.
		File file = Paths.get(substitutedResourcePath).toFile();
		if (!file.exists()) {
			message = NLS.bind(Messages.SdkResourceValidator_error_path_not_exists, substitutedResourcePath, sdkId);
		} else if (!file.canRead()) {
			message = NLS.bind(Messages.SdkResourceValidator_error_path_not_readable, substitutedResourcePath, sdkId);
		} else if (kind.isFileKind() && file.isDirectory()) {
			message = NLS.bind(Messages.SdkResourceValidator_error_path_not_file, substitutedResourcePath, sdkId);
		} else if (kind.isFolderKind() && !file.isDirectory()) {
			message = NLS.bind(Messages.SdkResourceValidator_error_path_not_directory, substitutedResourcePath, sdkId);
		}

		if (message != null) {
			return ValidationStatus.error(message);
		}

		return Status.OK_STATUS;
	}
}
