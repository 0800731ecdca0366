/*
 * Backs up the configured project files: execute ignores the configuration and returns the status
 * from the inherited backupResource, which copies each file to a ".bak" sibling that does not yet
 * exist.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

/**
 * "backupProjectFile" action.
 */
public class ProjectResourceFileBackupAction extends ProjectResourceFileAction {

	public ProjectResourceFileBackupAction(Element element) {
		super(element);
	}

	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		return backupResource(project);
	}
	
	@Override
	protected String getElementName() {
		return ProjectResourceFileAction.BACKUP_PROJECT_FILE_ELEMENT;
	}

}
