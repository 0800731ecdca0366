/*
 * Base for the folder actions: it resolves the configured paths to project folders and backs up
 * each folder's contents into a project-root folder named after it with ".bak" appended.
 * getResources expands a trailing "*" to the folder children of its parent folder, and otherwise
 * returns folder handles that may not exist. backupResource creates the backup folder when needed.
 * For every child it then deletes an earlier copy in the backup folder and copies the child fresh,
 * so a repeated backup replaces the old copies. A CoreException stops the work on that folder and
 * becomes an ERROR status, while the remaining folders continue.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * Represents base for "createProjectFolder", "removeProjectFolder", "cleanupProjectFolder" and "backupProjectFolder" action.
 */
public abstract class ProjectResourceFolderAction extends ProjectResourceAction {
	
	public static final String CREATE_PROJECT_FOLDER_ELEMENT = "createProjectFolder"; //$NON-NLS-1$
	public static final String REMOVE_PROJECT_FOLDER_ELEMENT = "removeProjectFolder"; //$NON-NLS-1$
	public static final String CLEANUP_PROJECT_FOLDER_ELEMENT = "cleanupProjectFolder"; //$NON-NLS-1$
	public static final String BACKUP_PROJECT_FOLDER_ELEMENT = "backupProjectFolder"; //$NON-NLS-1$

	public ProjectResourceFolderAction(Element element) {
		super(element);
	}	
	
	@Override
	protected Collection<IResource> getResources(IProject project) {
		final Collection<IResource> result = new ArrayList<>();
		for (String pathString : this.paths) {
			IPath path = Path.fromOSString(pathString);
			if ("*".equals(path.lastSegment())) { //$NON-NLS-1$
				final String parentPath = path.uptoSegment(path.segmentCount() - 1).toOSString(); // remove '*'
				if (!parentPath.isEmpty()) {					
					final Collection<IResource> childResources = super.collectChildResources(project, parentPath);
					// Only folders among the collected children are kept, and files are dropped.
					childResources.stream().filter(resource -> IResource.FOLDER == resource.getType()).forEach(result::add);					
				}
			} else {
				// getFolder gives a handle even when the folder does not exist.
				result.add(project.getFolder(pathString));
			}
		}
		
		return result;
	}
	
	@Override
	protected IStatus backupResource(IProject project) {
		final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		for (IResource resource : getResources(project)) {
			final IFolder sourceFolder = (IFolder) resource;
			// Only the folder's name is used, not its path, so "src/drivers" backs up to
			// "drivers.bak" at the project root, and two folders with the same name map to the
			// same backup folder.
			final String backupFolderPath = new StringBuilder().append(sourceFolder.getName()).append(".bak").toString(); //$NON-NLS-1$
			final IFolder backupFolder = project.getFolder(backupFolderPath);

			try {
				// findMember matches any resource at that path, file or folder. An empty source
				// folder gets no backup folder.
				if (project.findMember(backupFolderPath) == null) {
					if (sourceFolder.members().length != 0) {
						backupFolder.create(IResource.FORCE, true, new NullProgressMonitor());
					}	
				}
				// The path is taken from the handle even when no folder was created, and with no
				// members the loop below does nothing.
				IPath newFolderPath = backupFolder.getFullPath();

				// The earlier copy is deleted first because copying onto an existing resource
				// fails.
				for (IResource childResource : sourceFolder.members()) {
					deleteBackupFile(backupFolder, childResource);
					copyBackupFile(newFolderPath, childResource);
				}
			} catch (CoreException ce) {
				result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
						NLS.bind(Messages.ProjectResourceAction_error_execute_backup_exception, backupFolderPath), ce));
			}			
		}

		return result;
	}

	private void deleteBackupFile(IFolder folder, IResource resource) throws CoreException {
		IResource oldBackupFile = resource instanceof IFile ? folder.getFile(resource.getFullPath().lastSegment())
				: folder.getFolder(resource.getFullPath().lastSegment());
		oldBackupFile.delete(true, null);
	}
	
	private void copyBackupFile(IPath path, IResource resource) throws CoreException {
		// For a child "main.c" and the path "/proj/drivers.bak", the copy goes to
		// "/proj/drivers.bak/main.c".
		IPath copyToPath = path.append(resource.getFullPath().lastSegment());
		// Copying a folder child copies its whole subtree.
		resource.copy(copyToPath, true, new NullProgressMonitor());
	}	
}
