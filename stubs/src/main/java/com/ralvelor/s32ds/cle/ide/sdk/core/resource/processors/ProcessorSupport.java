/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): helpers shared by the resource
 * processors (folders, backups, logging). */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class ProcessorSupport {

	static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.ide.sdk.core"; //$NON-NLS-1$

	private static final String BACKUP_EXTENSION = "bak"; //$NON-NLS-1$

	private ProcessorSupport() {
	}

	/** Creates the folder in the project as a real folder if it does not exist; logs a failure. */
	static boolean createFolder(IFolder folder, String failureMessage) {
		if (folder.exists()) {
			return true;
		}
		try {
			folder.create(IResource.FORCE, true, null);
			return true;
		} catch (CoreException e) {
			logError(failureMessage, e);
			return false;
		}
	}

	/** Copies the content of a (non-linked) file next to it as {@code <name>.bak}, replacing an older backup. */
	static void backup(IFile file) throws CoreException {
		IFile backup = file.getWorkspace().getRoot().getFile(file.getFullPath().addFileExtension(BACKUP_EXTENSION));
		if (backup.exists()) {
			backup.delete(IResource.FORCE, null);
		}
		file.copy(backup.getFullPath(), IResource.FORCE, null);
	}

	static void log(int severity, String message, Throwable error) {
		ILog.of(ProcessorSupport.class).log(new Status(severity, PLUGIN_ID, message, error));
	}

	static void logError(String message, CoreException error) {
		log(IStatus.ERROR, message, error);
	}
}
