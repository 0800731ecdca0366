/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): opens SDK files of a project. Opening an
 * editor is the workbench's job, so this stand-in only logs which file it would open. */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * "Opens" project files: logs (INFO) the file that the IDE would open in an editor.
 */
public class OpenSdkResourceProcessor implements SdkResourceProcessor {

	/**
	 * Creates the processor.
	 */
	public OpenSdkResourceProcessor() {
		// nothing to set up
	}

	/**
	 * Logs the existing project file that would be opened.
	 *
	 * @param file       the project file
	 * @param sourcePath not used
	 */
	@Override
	public boolean file(IFile file, IPath sourcePath) {
		if (file == null || !file.exists()) {
			return false;
		}
		ProcessorSupport.log(IStatus.INFO, "Open in editor: " + file.getFullPath(), null); //$NON-NLS-1$
		return true;
	}

	/**
	 * Folders are not opened.
	 */
	@Override
	public boolean folder(IFolder folder) {
		return false;
	}
}
