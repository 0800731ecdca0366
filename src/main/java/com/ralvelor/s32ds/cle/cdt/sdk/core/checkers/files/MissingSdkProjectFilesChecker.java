package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourceApplicabilityChecker;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Missing resources and files for SDK checker.
 * 
 */
public class MissingSdkProjectFilesChecker extends AbstractSdkProjectFilesChecker {

	/**
	 * Fetched once when the checker is built, then used by checkPathAndType for every resource.
	 */
	private List<IConfiguration> attachedConfigurations;

	/**
	 * @param sdk The SDK descriptor.
	 * @param project The project.
	 */
	public MissingSdkProjectFilesChecker(SdkDescriptor sdk, IProject project) {
		super(sdk, project);
		this.attachedConfigurations = SdkAttachDataHolder
				.getProjectConfigurationsSdkAttachedTo(project, sdk.getId());
	}

	@Override
	protected boolean checkFile(IFile file) {
		// A resource is reported when its target file does not exist in the project.
		return !file.exists();
	}

	@Override
	protected boolean checkPathAndType(ResourceSdkDescriptor resource, ResourceSdkGroup type) {
		// check if the resource has the COPY attribute
		if (resource.isCopy() && !attachedConfigurations.isEmpty()) {
			// check that the resource is applicable for at least 1 configuration
			return attachedConfigurations.stream().anyMatch(
					configuration -> ResourceApplicabilityChecker.isApplicable(resource,
							configuration));
		}

		// A resource that is not copied is never reported as missing. Neither is any resource when
		// the SDK is attached to no configuration.
		return false;
	}
}
