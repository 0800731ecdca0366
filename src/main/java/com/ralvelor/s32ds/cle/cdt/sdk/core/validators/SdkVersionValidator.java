/*
 * Checks an SDK version string. Null or empty gives a fixed error, and otherwise the string must
 * be accepted by SdkVersion.parseVersion.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkVersion;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates {@code SDK version} before it is added or updated.
 * <p>
 */
public class SdkVersionValidator implements IValidator<String> {

	@Override
	public IStatus validate(String version) {

		if (Objects.toString(version, "").isEmpty()) { //$NON-NLS-1$
			return ValidationStatus.error(Messages.SdkVersionValidator_erorr_version_is_empty, null);
		}

		try {
			// The parsed value is thrown away. Only a thrown IllegalArgumentException matters, and
			// its message becomes the error text.
			SdkVersion.parseVersion(version);
		} catch (IllegalArgumentException iae) {
			return ValidationStatus.error(iae.getMessage());
		}

		return Status.OK_STATUS;
	}

}
