/*
 * Checks an environment name for emptiness, length, leading letter and allowed characters,
 * gathering every failed rule into one MultiStatus rather than stopping at the first.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Validates SDK environment name if they conform to standard.
 *
 */
public class SdkEnvironmentNameValidator implements IValidator<String> {

	/**
	 * Letters, digits, underscore and dot only; the * also matches an empty string, which is
	 * rejected separately.
	 */
	private static final String ENVIRONMENT_NAME_PATTERN = "^[a-zA-Z0-9_.]*$";

	private static final int ENVIRONMENT_NAME_MAX_LENGTH = 250;

	@Override
	public IStatus validate(final String environmentName) {
		MultiStatus validationStatuses = SdkCoreActivator.getInstance().createMultiStatus();

		// A null or empty name yields only the empty-name error, because the rules below would
		// fail on charAt(0).
		if (Objects.toString(environmentName, "").isEmpty()) {
			validationStatuses.add(ValidationStatus.error(Messages.SdkEnvironmentValidator_error_name_is_empty));
		} else {
			if (environmentName.length() > ENVIRONMENT_NAME_MAX_LENGTH) {
				validationStatuses.add(ValidationStatus.error(NLS.bind(Messages.SdkEnvironmentValidator_error_name_length, ENVIRONMENT_NAME_MAX_LENGTH)));
			}
			// Character.isLetter also accepts non-ASCII letters, which the pattern check below
			// then rejects.
			if (!Character.isLetter(environmentName.charAt(0))) {
				validationStatuses.add(ValidationStatus.error(Messages.SdkEnvironmentValidator_error_name_start_symbol));
			}
			// The rules are independent, so "1a-b" collects both the start-symbol and the
			// characters errors.
			if (!environmentName.matches(ENVIRONMENT_NAME_PATTERN)) {
				validationStatuses.add(ValidationStatus.error(Messages.SdkEnvironmentValidator_error_name_characters));
			}
		}

		return validationStatuses;
	}

}
