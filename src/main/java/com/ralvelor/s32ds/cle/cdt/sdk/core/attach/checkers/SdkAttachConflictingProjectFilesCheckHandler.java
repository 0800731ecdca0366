package com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectResourcesOverrideData;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Callback that decides what to do with project files that clash with SDK files. The checker calls
 * it whenever one is set, even if no conflicts were found, so an empty map must be handled. Its
 * returned status is passed back to the caller unchanged.
 */
public interface SdkAttachConflictingProjectFilesCheckHandler {

	/**
	 * Informs user about found files stored in a project that are conflicting with SDK files stored
	 * in the plug-in.
	 * 
	 * @param conflictingResources the {@link Map} storing unmatched project files that should be updated
	 *        key represents {@link ResourceSdkDescriptor#getId() ID} of SDK descriptor that triggers such
	 *        a file to be checked and restored.
	 * 
	 * @param sdkDescriptor the {@link SdkDescriptor} on which this SdkAttachProjectFilesChecker was attempting
	 *        to check/restore the SDK files
	 *        
	 * @param project the {@link IProject project} to which SDK has been attached to 
	 * 
	 * @return a status holding a result of performed user interaction 
	 */
	public IStatus checkConflictingProjectFiles(Map<String, Set<ResourceSdkDescriptor>> conflictingResources,
	                                            SdkDescriptor sdkDescriptor,
	                                            IProject project,
	                                            SdkAttachProjectResourcesOverrideData overrideData);
}
