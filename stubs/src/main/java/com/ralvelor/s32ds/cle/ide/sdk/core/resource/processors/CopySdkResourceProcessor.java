/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): copies SDK files into a project. */
package com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Copies SDK files into the project: a folder is created as a real folder, a file gets the content of the SDK file.
 * An existing project file that is one of the conflicting files is first backed up as {@code <name>.bak} when backups
 * are asked for.
 */
public class CopySdkResourceProcessor implements SdkResourceProcessor {

	private final SdkDescriptor sdk;
	private final boolean backupFiles;
	private final Map<String, Set<ResourceSdkDescriptor>> conflictingFiles;

	/**
	 * Creates the processor.
	 *
	 * @param sdk              the SDK whose files are copied
	 * @param backupFiles      whether conflicting project files are backed up before they are overwritten
	 * @param conflictingFiles the SDK resources (by SDK id) whose project files already exist; may be {@code null}
	 */
	public CopySdkResourceProcessor(SdkDescriptor sdk, boolean backupFiles,
			Map<String, Set<ResourceSdkDescriptor>> conflictingFiles) {
		this.sdk = sdk;
		this.backupFiles = backupFiles;
		this.conflictingFiles = conflictingFiles != null ? conflictingFiles : Collections.emptyMap();
	}

	/**
	 * Copies the SDK file into the project file, replacing its content (a link at that place is replaced by a real
	 * file).
	 *
	 * @param file       the project file
	 * @param sourcePath the file system path of the SDK file
	 */
	@Override
	public boolean file(IFile file, IPath sourcePath) {
		if (file == null || sourcePath == null || !sourcePath.toFile().isFile()) {
			return false;
		}
		try (InputStream content = Files.newInputStream(sourcePath.toFile().toPath())) {
			if (file.isLinked()) {
				file.delete(IResource.NONE, null);
			}
			if (file.exists()) {
				if (backupFiles && isConflicting(sourcePath)) {
					ProcessorSupport.backup(file);
				}
				file.setContents(content, IResource.FORCE | IResource.KEEP_HISTORY, null);
			} else {
				file.create(content, IResource.FORCE, null);
			}
			return true;
		} catch (CoreException e) {
			ProcessorSupport.logError(message(file), e);
		} catch (IOException e) {
			ProcessorSupport.log(IStatus.ERROR, message(file), e);
		}
		return false;
	}

	/**
	 * Creates the folder in the project if it does not exist.
	 */
	@Override
	public boolean folder(IFolder folder) {
		return folder == null ? false : ProcessorSupport.createFolder(folder, message(folder));
	}

	private boolean isConflicting(IPath sourcePath) {
		return conflictingFiles.values().stream()
				.flatMap(Collection::stream)
				.map(resource -> Path.fromOSString(resource.getPath()))
				.anyMatch(path -> path.isPrefixOf(sourcePath));
	}

	private String message(IResource resource) {
		return "Unable to copy a file of SDK " + (sdk != null ? sdk.getId() : null) //$NON-NLS-1$
				+ " to " + resource.getFullPath(); //$NON-NLS-1$
	}
}
