/*
 * Deletes the configured project files, first backing them up when the element's "backup"
 * attribute is "true". execute refuses an inaccessible project with a single error. Otherwise it
 * runs the backup, merges its statuses, resolves the paths again and deletes each resource, adding
 * an error status for each deletion that fails.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * "removeProjectFile" action. 
 */
public class ProjectResourceFileRemoveAction extends ProjectResourceFileAction {

	public ProjectResourceFileRemoveAction(Element element) {
		super(element);
		// Backup is on only when the attribute reads "true" (ignoring case), and any other value
		// leaves it off.
		this.isBackupResource = Boolean.parseBoolean(element.getAttribute("backup")); //$NON-NLS-1$
	}

	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		if (!project.isAccessible()) {
			return new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
					NLS.bind(Messages.ProjectResourceRemoveAction_error_project_not_accessible, pathsToString(), project));
		}

		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		final List<IResource> backedupResources = new ArrayList<>();
		if (this.isBackupResource) {
			// addAll merges the backup's child statuses, and a CANCEL for an existing backup does
			// not stop the deletions below.
			result.addAll(backupResource(project, backedupResources));
		}
		for (IResource resource : getResources(project)) {
			// don't delete resources already backedup
			if (!backedupResources.contains(resource)) {
				try {
					// With force set to true, the delete also goes ahead for files that are out of
					// sync with the file system.
					resource.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					// The message names all configured paths, not only the one whose delete
					// failed.
					result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
							NLS.bind(Messages.ProjectResourceRemoveAction_error_execute_exception, pathsToString()), e));
				}
			}
		}

		return result;
	}
	
	@Override
	protected String getElementName() {
		return ProjectResourceFileAction.REMOVE_PROJECT_FILE_ELEMENT;
	}

}
