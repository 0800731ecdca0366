/*
 * Checks that an SDK resource is present on disk by running it through one shared
 * SdkResourceValidator and reading the status's OK flag. A failure is logged as a warning only
 * when the caller turns silent mode off.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkResourceValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.BinaryResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;

/**
 * Class contains a set of methods to check if resources are available in the file system.
 */
public class ResourceAvailabilityChecker {
	/**
	 * A single validator instance is shared by all calls.
	 */
	private static IValidator<ResourceSdkDescriptor> resourceValidator = new SdkResourceValidator();

	private ResourceAvailabilityChecker() {}

	public static boolean isResourceAvailable(ResourceSdkDescriptor resource) {
		// Defaults to silent mode, so an unavailable resource is reported only through the return
		// value.
		return isResourceAvailable(resource, true);
	}

	public static boolean isResourceAvailable(ResourceSdkDescriptor resource, boolean isSilentMode) {
		//binary files with a prefix are treated as available without validation
		if (ResourceSdkKind.BINARY_FILE == resource.getKind()
				&& ((BinaryResourceSdkDescriptor) resource).hasPrefix()) {
			return true;
		}

    	IStatus validationStatus = resourceValidator.validate(resource);
    	boolean isResourceAvailable = validationStatus.isOK();
    	if (!isResourceAvailable && !isSilentMode) {
    		SdkCoreActivator.getInstance().logWarning(validationStatus.getMessage());
    	}
    	return isResourceAvailable;
	}
}
