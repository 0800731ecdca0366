/*
 * Creates each configured project folder that is missing, one path segment at a time, and can also
 * add each folder to the build path of the given configuration. The constructor reads the
 * buildPath attribute after the parent constructor has run. execute then walks the folder handles
 * that getResources builds from the stored paths. A failure on one folder is recorded in a
 * MultiStatus and the loop moves on to the next folder.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.Collection;
import java.util.stream.Collectors;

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
 * Action is executed to create folder in the project that doesn't exist, and it can also include created folder to the build path.
 */
public class ProjectResourceFolderCreateAction extends ProjectResourceFolderAction {

    public ProjectResourceFolderCreateAction(final Element actionElement) {
        super(actionElement);
        // Any value other than true (case ignored) leaves the build-path step switched off.
        isIncludeResourceToBuildPath = Boolean.parseBoolean(actionElement.getAttribute("buildPath"));
    }

    @Override
    public IStatus execute(final IProject project, final IConfiguration configuration) {
        // An inaccessible project yields one ERROR status naming all the paths, and no folder is
        // touched.
        if (!project.isAccessible()) {
            return new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core",
                    NLS.bind(Messages.ProjectFolderCreateAction_error_project_not_accessible, this.pathsToString(), project));
        } else {
            // Starts as OK with no children, so its severity becomes the worst of the error or
            // build-path statuses added below.
            MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null);
            for (IResource resource : this.getResources(project)) {
                IFolder folder = (IFolder) resource;
                try {
                    // Creating a folder fails if its parent is missing, so the path is built top
                    // down: for a/b/c, a is created first, then a/b, then a/b/c, and any that
                    // already exist are skipped.
                    String[] pathSegments = folder.getProjectRelativePath().segments();
                    IFolder subfolder = project.getFolder(pathSegments[0]);
                    if (!subfolder.exists()) {
                        subfolder.create(true, true, new NullProgressMonitor());
                    }
                    for (int i = 1; i < pathSegments.length; i++) {
                        subfolder = subfolder.getFolder(pathSegments[i]);
                        if (!subfolder.exists()) {
                            subfolder.create(true, true, new NullProgressMonitor());
                        }
                    }

                    // This also runs when every segment already existed, so an existing folder is
                    // still added to the build path.
                    if (isIncludeResourceToBuildPath) {
                        result.addAll(includeResourceToBuildPath(folder, configuration));
                    }
                } catch (CoreException ce) {
                    // Segments created before the failure stay in place, and the remaining folders
                    // are still processed.
                    result.add(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", NLS.bind(Messages.ProjectFolderCreateAction_error_execute_exception,
                            folder.getProjectRelativePath().toOSString()), ce));
                }
            }
            return result;
        }
    }

    @Override
    protected boolean isPathValid(final String path) {
        // Wildcards are rejected because a concrete folder has to be created; every other check is
        // left to the parent.
        if (super.isPathValid(path) && !path.contains("*")) {
            return true;
        }
        return false;
    }

    @Override
    protected String getElementName() {
        return "createProjectFolder";
    }

    @Override
    protected Collection<IResource> getResources(final IProject project) {
        // Paths are resolved against the project, and the returned handles may not exist yet,
        // which is what execute expects.
        return this.paths.stream().map(project::getFolder).collect(Collectors.toList());
    }

}
