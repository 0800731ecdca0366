package com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files.AbstractSdkProjectFilesChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectResourcesOverrideData;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Finds the project files that clash with one SDK's files and passes them to the handler. The
 * handler may be null.
 */
public class SdkAttachConflictingProjectFilesChecker
{
	private SdkAttachConflictingProjectFilesCheckHandler handler;
	private IProject project;
	
	public SdkAttachConflictingProjectFilesChecker(SdkAttachConflictingProjectFilesCheckHandler handler, IProject project) {
		this.handler = handler;
		this.project = project;
	}

	/**
	 * Method that executes checking of those project files that uses same file name as attached SDK.
	 * 
	 * @param sdkDescriptor SDK descriptor instance
	 * @return the status returned by the handler, or the OK status when no handler is set.
	 */
	public IStatus checkConflictingProjectFiles(SdkDescriptor sdkDescriptor, SdkAttachProjectResourcesOverrideData overrideData) {
		// Conflicts are computed before the null check, and the handler gets the map whether or
		// not it is empty.
		Map<String, Set<ResourceSdkDescriptor>> conflictingProjectFiles = AbstractSdkProjectFilesChecker.getConflictingFiles(sdkDescriptor, project);
		if (handler != null) {
			return handler.checkConflictingProjectFiles(conflictingProjectFiles, sdkDescriptor, project, overrideData);
		}
		// Without a handler, conflicts are ignored and the result is always OK.
		return Status.OK_STATUS;
	}
}
