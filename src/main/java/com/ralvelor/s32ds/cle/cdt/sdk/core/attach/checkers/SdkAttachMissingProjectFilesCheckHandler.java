package com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Asked only when at least one file is missing and a handler is set. Returning false skips every
 * restore step, so files and configuration settings stay as they are.
 */
public interface SdkAttachMissingProjectFilesCheckHandler {

	/**
	 * Informs user about found unmatched resources in a project. Returns <code>true</code> when restoring such missing files 
	 * should be done next otherwise <code>false</code>.
	 * 
	 * @param missingProjectFiles the unmatched {@link ResourceSdkDescriptor resources} that should be restored
	 *        key represents {@link ResourceSdkDescriptor#getId() ID} of SDK descriptor that triggers such a file
	 *        to be checked and restored.  
	 * @param project the {@link IProject project} to which SDK has been attached to 
	 * @return true when user wishes to restore missing resources
	 */
	public boolean isRestoreMissingProjectFiles(Map<String, Set<ResourceSdkDescriptor>> missingProjectFiles, IProject project);
}
