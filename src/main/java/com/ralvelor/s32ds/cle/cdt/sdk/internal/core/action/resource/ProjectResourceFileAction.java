/*
 * Base for the file actions: it resolves the configured paths to project files and backs them up
 * by copying each file to a sibling with ".bak" appended. getResources expands a trailing "*" to
 * the file children of its parent folder, and otherwise yields a file handle whether or not the
 * file exists. backupResource walks those files and reports a CANCEL status for any file whose
 * backup already exists. It records each copy it makes in the caller's list, so later steps can
 * tell the new backups apart. Build path inclusion is not done for files and returns a cancel
 * status.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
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
 * Represents base for "removeProjectFile" and "backupProjectFile" action.
 */
public abstract class ProjectResourceFileAction extends ProjectResourceAction {
	
	public static final String REMOVE_PROJECT_FILE_ELEMENT = "removeProjectFile"; //$NON-NLS-1$
	public static final String BACKUP_PROJECT_FILE_ELEMENT = "backupProjectFile"; //$NON-NLS-1$

	protected ProjectResourceFileAction(Element element) {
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
					// Only files among the collected children are kept, and folders are dropped.
					childResources.stream().filter(resource -> IResource.FILE == resource.getType()).forEach(result::add);
				}
			} else {
				// getFile gives a handle even for a missing file, so a later step decides what
				// happens when it does not exist.
				result.add(project.getFile(pathString));
			}
		}
		
		return result;
	}
	
	@Override
	protected IStatus backupResource(IProject project) {
		// No list is passed, so the copies made are not reported back to the caller.
		return backupResource(project, null);
	}
	
	@Override
	protected IStatus backupResource(IProject project, List<IResource> backedupResources) {
		if (backedupResources == null)
			backedupResources = new ArrayList<>();
		final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$

		for (IResource resource : getResources(project)) {

			final IFile sourceFile = (IFile) resource;
			// For "src/main.c" this gives "src/main.c.bak" in the same folder.
			final String backupFilePath = new StringBuilder().append(sourceFile.getProjectRelativePath()).append(".bak").toString(); //$NON-NLS-1$
			final IFile backupFile = project.getFile(backupFilePath);
			
			// An existing backup is never overwritten, and that file is reported with a CANCEL
			// status instead.
			if (backupFile != null && !backupFile.exists()) {
				try {
					sourceFile.copy(backupFile.getFullPath(), true, new NullProgressMonitor());
					// Recorded only after the copy succeeds.
					backedupResources.add(backupFile);
				} catch (CoreException ce) {
					result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
							NLS.bind(Messages.ProjectResourceAction_error_execute_backup_exception, backupFilePath), ce));
				}
			} else {
				result.add(new Status(IStatus.CANCEL, "com.ralvelor.s32ds.cle.cdt.sdk.core", //$NON-NLS-1$
						NLS.bind(Messages.ProjectResourceAction_error_resource_already_exists, backupFilePath)));
			}	
		}

		return result;
	}
	
	@Override
	protected IStatus includeResourceToBuildPath(IResource resource, IConfiguration configuration) {
		// Files are not added to a build path by these actions, and CANCEL lets callers see that
		// nothing was done.
		return Status.CANCEL_STATUS;
	}
}
