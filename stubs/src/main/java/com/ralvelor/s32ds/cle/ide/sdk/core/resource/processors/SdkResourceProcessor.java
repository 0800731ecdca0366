/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): what is done with an SDK resource at its
 * place in a project (copy, link, remove, open). */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * Processes the project resources an SDK's resources map to.
 */
public interface SdkResourceProcessor {

	/**
	 * Processes a file of the project.
	 *
	 * @param file       the file in the project
	 * @param sourcePath the file system path of the SDK file it comes from, or another path the processor documents;
	 *                   may be {@code null} for processors that do not need it
	 * @return {@code true} if the file was processed
	 */
	boolean file(IFile file, IPath sourcePath);

	/**
	 * Processes a folder of the project.
	 *
	 * @param folder the folder in the project
	 * @return {@code true} if the folder was processed
	 */
	boolean folder(IFolder folder);
}
