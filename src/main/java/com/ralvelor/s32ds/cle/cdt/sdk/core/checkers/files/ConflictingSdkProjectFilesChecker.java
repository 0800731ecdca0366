package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Conflicting resources and files for SDK checker.
 * 
 */
public class ConflictingSdkProjectFilesChecker extends AbstractSdkProjectFilesChecker {

	/**
	 * @param sdk The SDK descriptor.
	 * @param project The project.
	 */
	public ConflictingSdkProjectFilesChecker(SdkDescriptor sdk, IProject project) {
		super(sdk, project);
	}

	/**
	 * Only an existing, non-linked project file counts as a conflict. A linked resource is not
	 * reported.
	 */
	@Override
	protected boolean checkFile(IFile file) {
		return file.exists() && !file.isLinked();
	}

	@Override
	protected boolean checkPathAndType(ResourceSdkDescriptor resource, ResourceSdkGroup type) {
		if (ResourceSdkGroup.HEADER_RESOURCES == type || ResourceSdkGroup.BINARY_RESOURCES == type) {
			// header and binary files are only checked when they are copied
			return resource.isCopy();
		}

		// Source, linker and unspecified resources are checked whether copied or not.
		return true;
	}
}
