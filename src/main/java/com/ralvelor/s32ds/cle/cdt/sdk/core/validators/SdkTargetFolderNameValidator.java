/*
 * Checks an optional SDK target folder name and returns the first error found. The checks, in
 * order, are a letter start, at most 250 characters, and only ASCII letters, digits and
 * underscores.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkTargetFolderNameValidator implements IValidator<String> {

	private static final String SDK_TARGET_FOLDER_NAME_PATTERN = "^[a-zA-Z0-9_]*$";
	private static final int SDK_TARGET_FOLDER_NAME_MAX_LENGTH = 250;

	@Override
	public IStatus validate(String name) {

		// A null or empty name counts as valid, not as an error.
		if (Objects.toString(name, "").isEmpty()) {
			return Status.OK_STATUS;
		}

		// Character.isLetter accepts any Unicode letter, so a name starting with an accented
		// letter passes here but fails the pattern check below.
		if (!Character.isLetter(name.charAt(0))) {
			return ValidationStatus.error(Messages.SdkTargetFolderNameValidator_error_target_folder_name_start_symbol);
		}

		if (name.length() > SDK_TARGET_FOLDER_NAME_MAX_LENGTH) {
			return ValidationStatus.error(NLS.bind(Messages.SdkTargetFolderNameValidator_error_target_folder_name_length, SDK_TARGET_FOLDER_NAME_MAX_LENGTH));
		}

		if (!name.matches(SDK_TARGET_FOLDER_NAME_PATTERN)) {
			return ValidationStatus.error(Messages.SdkTargetFolderNameValidator_error_target_folder_name_characters);
		}

		return Status.OK_STATUS;
	}
}
