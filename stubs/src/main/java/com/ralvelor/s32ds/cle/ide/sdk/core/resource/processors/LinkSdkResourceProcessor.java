/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): links SDK files into a project. */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Links SDK files into the project: a missing folder is created as a real folder (copied files of the SDK may go under it), a file becomes a linked file
 * whose location is the SDK file. A real project file at that place is replaced, after a backup
 * ({@code <name>.bak}) when backups are asked for.
 */
public class LinkSdkResourceProcessor implements SdkResourceProcessor {

	private final SdkDescriptor sdk;
	private final boolean backupFiles;

	/**
	 * Creates the processor.
	 *
	 * @param sdk         the SDK whose files are linked
	 * @param backupFiles whether project files replaced by links are backed up first
	 */
	public LinkSdkResourceProcessor(SdkDescriptor sdk, boolean backupFiles) {
		this.sdk = sdk;
		this.backupFiles = backupFiles;
	}

	/**
	 * Makes the project file a link to the SDK file.
	 *
	 * @param file       the project file
	 * @param sourcePath the file system path of the SDK file
	 */
	@Override
	public boolean file(IFile file, IPath sourcePath) {
		if (file == null || sourcePath == null) {
			return false;
		}
		try {
			if (file.isLinked() && sourcePath.equals(file.getLocation())) {
				return true;
			}
			if (file.exists() && !file.isLinked()) {
				if (backupFiles) {
					ProcessorSupport.backup(file);
				}
				file.delete(IResource.FORCE, null);
			}
			file.createLink(sourcePath, IResource.REPLACE, null);
			return true;
		} catch (CoreException e) {
			ProcessorSupport.logError(message(file), e);
			return false;
		}
	}

	/**
	 * Creates the folder in the project as a real folder if it does not exist.
	 */
	@Override
	public boolean folder(IFolder folder) {
		return folder == null ? false : ProcessorSupport.createFolder(folder, message(folder));
	}

	private String message(IResource resource) {
		return "Unable to link a file of SDK " + (sdk != null ? sdk.getId() : null) //$NON-NLS-1$
				+ " at " + resource.getFullPath(); //$NON-NLS-1$
	}
}
