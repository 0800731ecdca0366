/*
 * Validates a collection of SDKs with SdkValidator and returns only the failures, keyed by SDK ID.
 * Valid SDKs add nothing, and an empty collection gives an empty map.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

public class SdksValidator {

	/**
	 * Validates all given SDKs.
	 *
	 * @return map, where key is SDK ID and value is IStatus
	 */
	public Map<String, IStatus> validate(Collection<SdkDescriptor> sdksList) {
		Map<String, IStatus> invalidSdks = new HashMap<>();

		IValidator<SdkDescriptor> sdkValidator = new SdkValidator();
		for (SdkDescriptor sdkDescriptor : sdksList) {
			IStatus validationStatus = sdkValidator.validate(sdkDescriptor);

			if (!validationStatus.isOK()) {
				String message = "SDK {0} v {1} is not valid."; //$NON-NLS-1$
				// Each failure is wrapped in an error status that names the SDK and its version,
				// with the detailed results merged beneath it.
				MultiStatus resultStatus = SdkCoreActivator.getInstance().createMultiStatus(
						IStatus.ERROR,
						NLS.bind(message, sdkDescriptor.getName(), sdkDescriptor.getVersion()));
				resultStatus.merge(validationStatus);

				// Only internal SDKs are also written to the log.
				if (SdkType.INTERNAL == sdkDescriptor.getType()) {
					SdkCoreActivator.getInstance().log(resultStatus);
				}
				// If two descriptors share an ID, only the later failure is kept.
				invalidSdks.put(sdkDescriptor.getId(), resultStatus);
			}
		}

		return invalidSdks;
	}
}
