/*
 * Deletes each configured project folder and removes its full workspace path from the source
 * entries of the given configuration. It can first back up the folders. The backup flag comes from
 * the backup attribute, which is read after the parent constructor has run. Per-folder failures
 * are added to a MultiStatus and the loop continues with the next folder.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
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
 * Action is executed to remove folder from the project that exists, and it can also backup removed folder.
 */
public class ProjectResourceFolderRemoveAction extends ProjectResourceFolderAction {

    public ProjectResourceFolderRemoveAction(Element actionElement) {
        super(actionElement);
        // Any value other than true (case ignored) turns off the backup.
        isBackupResource = Boolean.parseBoolean(actionElement.getAttribute("backup"));
    }

    @Override
    public IStatus execute(IProject project, IConfiguration configuration) {
        if (!project.isAccessible()) {
            return new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core",
                    NLS.bind(Messages.ProjectResourceRemoveAction_error_project_not_accessible, this.pathsToString(), project));
        } else {
            MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null);

            // The backup has to run before the delete loop, while the folders still exist. Its
            // statuses are merged into the result, but a backup error does not stop the deletion.
            if (isBackupResource) {
                result.addAll(backupResource(project));
            }

            // One updater is fetched and reused for every folder.
            ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();

            for (IResource resource : this.getResources(project)) {
                IFolder folder = (IFolder) resource;
                try {
                    // The source entry is updated only if the delete did not throw, so a folder
                    // that failed to delete keeps its source entry.
                    folder.delete(true, new NullProgressMonitor());
                    // Source entries are keyed by the full workspace path, such as /proj/src, not
                    // the project-relative path used in the error message.
                    sourceEntriesUpdater.update(configuration, null, folder.getFullPath().toString(), UpdateOperation.REMOVE);
                } catch (CoreException e) {
                    result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", NLS.bind(
                            Messages.ProjectResourceRemoveAction_error_execute_exception, folder.getProjectRelativePath().toOSString()), e));
                }
            }
            return result;
        }
    }

    @Override
    protected String getElementName() {
        return "removeProjectFolder";
    }

}
