package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Validates the header of an SDK: its name, its version and its target folder
 * name. Only header fields
 * are read, so it also applies to SDKs that are not registered (for example
 * the headers of an SDK archive being imported).
 * <p>
 * The result is a {@link MultiStatus} holding one error per problem found.
 */
public class SdkHeaderValidator implements IValidator<SdkDescriptor> {

	private static final String SDK_NAME_PATTERN = "^[a-zA-Z0-9_. -]*$"; //$NON-NLS-1$

	private static final int SDK_NAME_MAX_LENGTH = 250;

	@Override
	public IStatus validate(final SdkDescriptor sdkDescriptor) {
		MultiStatus validationStatuses = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, null, null); //$NON-NLS-1$
		validateHeader(sdkDescriptor.getName(), sdkDescriptor.getVersion(), sdkDescriptor.getTargetFolderName(),
				validationStatuses);
		return validationStatuses;
	}

	/**
	 * Validates the name, version and target folder name of an SDK and adds an
	 * error to the result for each problem.
	 *
	 * @param name             the SDK name
	 * @param version          the SDK version
	 * @param targetFolderName the SDK target folder name, empty or {@code null}
	 *                         if not set
	 * @param result           the statuses to add the errors to
	 */
	static void validateHeader(final String name, final String version, final String targetFolderName,
			final MultiStatus result) {
		validateName(name, result);

		IStatus versionStatus = new SdkVersionValidator().validate(version);
		if (!versionStatus.isOK()) {
			result.add(versionStatus);
		}

		IStatus targetFolderNameStatus = new SdkTargetFolderNameValidator().validate(targetFolderName);
		if (!targetFolderNameStatus.isOK()) {
			result.add(targetFolderNameStatus);
		}
	}

	private static void validateName(final String name, final MultiStatus result) {
		if (Objects.toString(name, "").trim().isEmpty()) { //$NON-NLS-1$
			result.add(ValidationStatus.error(Messages.SdkNameValidator_error_name_is_empty));
			return;
		}
		if (name.length() > SDK_NAME_MAX_LENGTH) {
			result.add(ValidationStatus.error(NLS.bind(Messages.SdkNameValidator_erorr_name_length, SDK_NAME_MAX_LENGTH)));
		}
		if (!Character.isLetter(name.charAt(0))) {
			result.add(ValidationStatus.error(Messages.SdkNameValidator_error_name_start_symbol));
		}
		if (!name.matches(SDK_NAME_PATTERN)) {
			result.add(ValidationStatus.error(Messages.SdkNameValidator_erorr_name_characters));
		}
	}

}
