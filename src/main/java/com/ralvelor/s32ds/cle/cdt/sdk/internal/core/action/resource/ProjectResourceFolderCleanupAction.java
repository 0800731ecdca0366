/*
 * Empties the configured project folders but keeps the folders themselves, first backing them up
 * when the "backup" attribute is "true". execute returns a single error for an inaccessible
 * project. Otherwise it reports each missing folder, runs the backup, and skips emptying a folder
 * when that backup is not OK. Contents are removed through a resource visitor. A CoreException
 * ends the cleanup of that folder and is recorded as an ERROR, while the other folders are still
 * processed.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * "cleanupProjectFolder" action. 
 */
public class ProjectResourceFolderCleanupAction extends ProjectResourceFolderAction {

	public ProjectResourceFolderCleanupAction(Element element) {
		super(element);
		this.isBackupResource = Boolean.parseBoolean(element.getAttribute("backup")); //$NON-NLS-1$
	}

	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		if (!project.isAccessible()) {
			return new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
					NLS.bind(Messages.ProjectFolderCleanupAction_error_project_not_accessible, pathsToString(), project));
		}
		final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		for (IResource resource : getResources(project)) {
			final IFolder folder = (IFolder) resource;
			
			if (!folder.exists()) {
				result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
						NLS.bind(Messages.ProjectFolderCleanupAction_error_folder_not_exists, folder.getProjectRelativePath().toOSString())));
			}

			if (this.isBackupResource) {
				// backupResource backs up every configured folder on each call, so an ERROR from
				// any folder's backup skips the cleanup of this folder.
				IStatus backupStatus = backupResource(project);
				if (!backupStatus.isOK()) {
					result.add(backupStatus);
					continue;
				}
			}
			
			try {
				folder.accept(new IResourceVisitor() {
					@Override
					public boolean visit(IResource childResource) throws CoreException {
						// The visitor is called first for the folder itself, which must be kept,
						// and each resource below it is deleted.
						if (!childResource.equals(folder)) {
							childResource.delete(true, new NullProgressMonitor());
						}
						return true;
					}
				});
			} catch (CoreException ce) {
				// The message names all configured paths, not only the folder whose cleanup
				// failed.
				result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
						NLS.bind(Messages.ProjectFolderCleanupAction_error_execute_exception, pathsToString()), ce));
			}	
		}
		return result;
	}
	
	@Override
	protected String getElementName() {
		return ProjectResourceFolderAction.CLEANUP_PROJECT_FOLDER_ELEMENT;
	}

}
