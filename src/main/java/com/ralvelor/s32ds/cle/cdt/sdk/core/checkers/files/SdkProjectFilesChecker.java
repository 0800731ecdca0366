package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files;

import org.eclipse.core.runtime.IStatus;

/**
 * The SDK project files checker.
 * 
 */
public interface SdkProjectFilesChecker {

	/**
	 * Checks SDK project resources and files.
	 * Resources and files can be anything, depending on the implementation.
	 * 
	 * @return The status.
	 */
	public IStatus checkFiles();
}
