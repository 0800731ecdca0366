/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): where an SDK's resources land in a
 * project (the SDK's target folder) and the workspace work of putting them there, removing them and refreshing. */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource;

import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.SdkResourceProcessor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * The project side of SDK resources.
 * <p>
 * An SDK's files land in the project folder named by {@link #getSdkTargetFolderName(SdkDescriptor, IProject)}, at
 * their path relative to the SDK's base path; the files of a module SDK land in the module's folder inside the
 * folder of the SDK holding it. A copied resource with a {@code copyToProjectPath} lands in that project folder
 * instead (a file under its own name, a folder's content in it).
 */
public final class SdkProjectResourcesUtils {

	private static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.ide.sdk.core"; //$NON-NLS-1$

	private SdkProjectResourcesUtils() {
	}

	/**
	 * Returns the project-relative path of the SDK's folder in the project: the SDK's {@code targetFolderName}, else
	 * its name and version, e.g. {@code S32K14x_SDK_100} for "S32K14x SDK" 1.0.0.
	 *
	 * @param sdk     the SDK
	 * @param project the project
	 * @return the folder path, with '/' between segments
	 */
	public static String getSdkTargetFolderName(SdkDescriptor sdk, IProject project) {
		String targetFolderName = sdk.getTargetFolderName();
		if (targetFolderName != null && !targetFolderName.trim().isEmpty()) {
			return Path.fromOSString(targetFolderName.trim()).makeRelative().removeTrailingSeparator().toString();
		}
		String name = toSegment(sdk.getName(), "_"); //$NON-NLS-1$
		String version = toSegment(sdk.getVersion(), ""); //$NON-NLS-1$
		String folderName = version.isEmpty() ? name : name + '_' + version;
		return folderName.isEmpty() ? toSegment(sdk.getId(), "_") : folderName; //$NON-NLS-1$
	}

	private static String toSegment(String text, String replacement) {
		return text == null ? "" : text.trim().replaceAll("[^A-Za-z0-9_]", replacement); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the SDK's folder in the project (it may not exist).
	 *
	 * @param sdk     the SDK
	 * @param project the project
	 * @return the folder
	 */
	public static IFolder getSdkTargetFolder(SdkDescriptor sdk, IProject project) {
		return project.getFolder(getSdkTargetFolderName(sdk, project));
	}

	/**
	 * Creates a folder of the SDK's target folder path as a real folder if it does not exist. The parent must exist.
	 *
	 * @param folder   the folder
	 * @param needCopy whether SDK files are copied into the folder; the folder is real either way, as files of the
	 *                 SDK that other configurations copy may go under it, and links may live in a real folder
	 * @param monitor  progress monitor, may be {@code null}
	 * @return the status of the operation
	 */
	public static IStatus createSdkTargetFolder(IFolder folder, boolean needCopy, IProgressMonitor monitor) {
		if (folder.exists()) {
			return Status.OK_STATUS;
		}
		try {
			folder.create(IResource.FORCE, true, monitor);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return log(e.getStatus());
		}
	}

	/**
	 * Generates the string of a project path relative to a variable, e.g. {@code "${ProjDirPath}/SDK/include"}.
	 *
	 * @param relativePath the path relative to the variable's value
	 * @param variableName the variable name
	 * @return the path string, in double quotes
	 */
	public static String generateResourcePathString(IPath relativePath, String variableName) {
		StringBuilder sb = new StringBuilder();
		sb.append('"').append("${").append(variableName).append('}'); //$NON-NLS-1$
		if (relativePath != null && relativePath.segmentCount() > 0) {
			sb.append('/').append(relativePath.makeRelative().removeTrailingSeparator().toString());
		}
		return sb.append('"').toString();
	}

	/**
	 * Returns the project resource an SDK resource lands in: a folder for a directory, else a file.
	 *
	 * @param resource the SDK resource
	 * @param sdk      the SDK the resource belongs to
	 * @param project  the project
	 * @return the resource, or {@code null} if the SDK resource has no place in the project (the SDK path is unknown or
	 *         the resource is outside it)
	 */
	public static IResource getTargetResource(ResourceSdkDescriptor resource, SdkDescriptor sdk, IProject project) {
		return getTargetResource(resource, sdk, project, null);
	}

	/**
	 * Returns the project resource an SDK resource lands in: a folder for a directory, else a file.
	 *
	 * @param resource  the SDK resource
	 * @param sdk       the SDK the resource belongs to
	 * @param project   the project
	 * @param holderSdk the SDK holding {@code sdk} as a module, or {@code null}
	 * @return the resource, or {@code null} if the SDK resource has no place in the project
	 */
	public static IResource getTargetResource(ResourceSdkDescriptor resource, SdkDescriptor sdk, IProject project,
			SdkDescriptor holderSdk) {
		IPath sourcePath = Path.fromOSString(resource.getPath());
		boolean isDirectory = sourcePath.toFile().isDirectory();
		IPath targetPath = getTargetPath(resource, sourcePath, isDirectory, sdk, project, holderSdk);
		if (targetPath == null || targetPath.segmentCount() == 0) {
			return null;
		}
		return isDirectory ? project.getFolder(targetPath) : project.getFile(targetPath);
	}

	/**
	 * Returns the project file an SDK file resource lands in.
	 *
	 * @param resource the SDK resource
	 * @param sdk      the SDK the resource belongs to
	 * @param project  the project
	 * @return the file, or {@code null} if the resource is a directory or has no place in the project
	 */
	public static IFile getTargetFile(ResourceSdkDescriptor resource, SdkDescriptor sdk, IProject project) {
		IResource target = getTargetResource(resource, sdk, project);
		return target instanceof IFile ? (IFile) target : null;
	}

	private static IPath getTargetPath(ResourceSdkDescriptor resource, IPath sourcePath, boolean isDirectory,
			SdkDescriptor sdk, IProject project, SdkDescriptor holderSdk) {
		String copyToProjectPath = resource.getCopyToProjectPath();
		if (resource.isCopy() && copyToProjectPath != null && !copyToProjectPath.trim().isEmpty()) {
			IPath copyPath = Path.fromOSString(copyToProjectPath.trim()).makeRelative();
			return isDirectory ? copyPath : copyPath.append(sourcePath.lastSegment());
		}
		IPath sdkBasePath = EnvironmentSdkCore.getResolvedSdkPath(sdk.getId());
		if (sdkBasePath == null || !sdkBasePath.isPrefixOf(sourcePath)) {
			return null;
		}
		IPath targetPath = Path.fromOSString(getSdkTargetFolderName(sdk, project));
		if (holderSdk != null) {
			targetPath = Path.fromOSString(getSdkTargetFolderName(holderSdk, project)).append(targetPath);
		}
		return targetPath.append(sourcePath.makeRelativeTo(sdkBasePath));
	}

	/**
	 * Puts an SDK resource at its place in the project through the processor: the missing parent folders and, for a
	 * directory, the folder and all its sub-folders go to {@link SdkResourceProcessor#folder(IFolder)}, each file to
	 * {@link SdkResourceProcessor#file(IFile, IPath)} with the SDK file's path. A project file that already exists is
	 * left alone unless the resource is overridden.
	 *
	 * @param resource   the SDK resource
	 * @param sdk        the SDK the resource belongs to
	 * @param holderSdk  the SDK holding {@code sdk} as a module, or {@code null}
	 * @param overridden whether existing project files are replaced
	 * @param project    the project
	 * @param processor  what is done with each project resource (copy, link)
	 * @return {@code true} if the resource has a place in the project and every step succeeded
	 */
	public static boolean processSdkTargetResource(ResourceSdkDescriptor resource, SdkDescriptor sdk,
			SdkDescriptor holderSdk, boolean overridden, IProject project, SdkResourceProcessor processor) {
		IResource target = getTargetResource(resource, sdk, project, holderSdk);
		if (target == null) {
			return false;
		}
		return createParents(target.getParent(), processor)
				&& process(new File(resource.getPath()), target, overridden, processor);
	}

	private static boolean createParents(IContainer container, SdkResourceProcessor processor) {
		if (!(container instanceof IFolder) || container.exists()) {
			return true;
		}
		return createParents(container.getParent(), processor) && processor.folder((IFolder) container);
	}

	private static boolean process(File source, IResource target, boolean overridden, SdkResourceProcessor processor) {
		if (target instanceof IFile) {
			if (target.exists() && !overridden) {
				return true;
			}
			return processor.file((IFile) target, Path.fromOSString(source.getAbsolutePath()));
		}
		IFolder folder = (IFolder) target;
		if (!processor.folder(folder)) {
			return false;
		}
		File[] children = source.listFiles();
		if (children == null) {
			return true;
		}
		Arrays.sort(children, Comparator.comparing(File::getName));
		boolean result = true;
		for (File child : children) {
			IResource childTarget = child.isDirectory() ? folder.getFolder(child.getName())
					: folder.getFile(child.getName());
			result &= process(child, childTarget, overridden, processor);
		}
		return result;
	}

	/**
	 * Prepares the project before the SDK is attached: in the SDK's folder, links whose SDK file or folder is gone are
	 * removed, and the folder itself is removed when it is left empty.
	 *
	 * @param sdk     the SDK to be attached
	 * @param project the project
	 * @return OK, or an error if the SDK is unknown or the workspace could not be changed
	 */
	public static IStatus cleanupProjectStructure(SdkDescriptor sdk, IProject project) {
		if (sdk == null || project == null || !project.isAccessible()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to clean up the project structure: no SDK or no open project"); //$NON-NLS-1$
		}
		IFolder sdkFolder = getSdkTargetFolder(sdk, project);
		if (!sdkFolder.exists()) {
			return Status.OK_STATUS;
		}
		try {
			removeBrokenLinks(sdkFolder);
			if (sdkFolder.members().length == 0) {
				removeFolderAndEmptyParents(sdkFolder);
			}
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return log(e.getStatus());
		}
	}

	private static void removeBrokenLinks(IContainer container) throws CoreException {
		for (IResource member : container.members()) {
			if (member.isLinked()) {
				IPath location = member.getLocation();
				if (location == null || !location.toFile().exists()) {
					member.delete(IResource.NONE, null);
				}
			} else if (member instanceof IContainer) {
				removeBrokenLinks((IContainer) member);
				if (member.isVirtual() && ((IContainer) member).members().length == 0) {
					member.delete(IResource.NONE, null);
				}
			}
		}
	}

	/**
	 * Removes the SDK's folder from the project, and the folders of its path left empty by that.
	 *
	 * @param sdk     the SDK
	 * @param project the project
	 * @return the status of the operation
	 */
	public static IStatus removeSdkFolderFromProject(SdkDescriptor sdk, IProject project) {
		IFolder sdkFolder = getSdkTargetFolder(sdk, project);
		if (!sdkFolder.exists()) {
			return Status.OK_STATUS;
		}
		try {
			removeFolderAndEmptyParents(sdkFolder);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return log(e.getStatus());
		}
	}

	private static void removeFolderAndEmptyParents(IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();
		folder.delete(IResource.FORCE | IResource.KEEP_HISTORY, null);
		while (parent instanceof IFolder && parent.exists() && parent.members().length == 0) {
			IContainer next = parent.getParent();
			parent.delete(IResource.FORCE | IResource.KEEP_HISTORY, null);
			parent = next;
		}
	}

	/**
	 * Refreshes the project's resources from the file system.
	 *
	 * @param project the project
	 */
	public static void refreshProjectResources(IProject project) {
		if (project == null || !project.exists()) {
			return;
		}
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			log(e.getStatus());
		}
	}

	private static IStatus log(IStatus status) {
		ILog.of(SdkProjectResourcesUtils.class).log(status);
		return status;
	}
}
