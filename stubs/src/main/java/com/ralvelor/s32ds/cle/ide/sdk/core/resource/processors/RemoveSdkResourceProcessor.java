/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): removes SDK files from a project. */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Deletes project files and folders that came from an SDK (a link is removed, not the SDK file it points to).
 */
public class RemoveSdkResourceProcessor implements SdkResourceProcessor {

	/**
	 * Creates the processor.
	 */
	public RemoveSdkResourceProcessor() {
		// nothing to set up
	}

	/**
	 * Deletes the project file.
	 *
	 * @param file       the project file
	 * @param sourcePath not used
	 */
	@Override
	public boolean file(IFile file, IPath sourcePath) {
		return delete(file);
	}

	/**
	 * Deletes the project folder with its content.
	 */
	@Override
	public boolean folder(IFolder folder) {
		return delete(folder);
	}

	private static boolean delete(IResource resource) {
		if (resource == null || !resource.exists()) {
			return false;
		}
		try {
			resource.delete(IResource.FORCE | IResource.KEEP_HISTORY, null);
			return true;
		} catch (CoreException e) {
			ProcessorSupport.logError("Unable to remove " + resource.getFullPath(), e); //$NON-NLS-1$
			return false;
		}
	}
}
