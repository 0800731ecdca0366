/*
 * Moves a project's SDK preferences file from its old name under .settings to the new name.
 * Non-project resources, and projects that already have the new file, pass at once. A project with
 * neither file gets CANCEL_STATUS. Otherwise the old file is moved and the SDKs attached to the
 * project are re-checked; a failed move is logged and returned as an error.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.ext.cdt.core.checker.IResourceChecker;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkProjectPreferencesChecker implements IResourceChecker {

	private static final String NEW_SDK_PROJECT_PREFERENCES_FILE_PATH = //
			"/.settings/com.ralvelor.s32ds.cle.runtime.sdk.prefs";
	private static final String OLD_SDK_PROJECT_PREFERENCES_FILE_PATH = //
			"/.settings/com.freescale.s32ds.cross.sdk.support.prefs";

	@Override
	public IStatus check(IResource resource, IProgressMonitor monitor) {
		if (!(resource instanceof IProject)) {
			return Status.OK_STATUS;
		}

		IProject project = (IProject) resource;

		IResource newProjectSettings = project.findMember(NEW_SDK_PROJECT_PREFERENCES_FILE_PATH);
		// If both files exist, the new one wins and the old file is left in place.
		if (newProjectSettings != null) {
			return Status.OK_STATUS;
		}

		IResource oldProjectSettings = project.findMember(OLD_SDK_PROJECT_PREFERENCES_FILE_PATH);
		if (oldProjectSettings == null) {
			// CANCEL rather than OK tells the caller there is no SDK settings file, as distinct
			// from a finished migration.
			return Status.CANCEL_STATUS;
		}

		try {
			// The force flag lets the move go ahead even when the resource is out of sync with the
			// file system. The re-check runs only after the move succeeds.
			oldProjectSettings.move(project.getFile(NEW_SDK_PROJECT_PREFERENCES_FILE_PATH) //
					.getFullPath(), //
					true, new NullProgressMonitor());
			// re-check SDKs attached to the project since its settings file has been moved
			SdkAttachDataHelper.checkStatusOfSdksAttachedToProject(project);

		} catch (CoreException ce) {
			// The error wraps the CoreException, and the re-check of attached SDKs is skipped
			// because the exception came first.
			IStatus errorStatus = //
					SdkCoreActivator.getInstance() //
							.createError( //
									NLS.bind("Unable to rename file {0} to {1} due to error.", //
											OLD_SDK_PROJECT_PREFERENCES_FILE_PATH, //
											NEW_SDK_PROJECT_PREFERENCES_FILE_PATH),
									ce);
			SdkCoreActivator.getInstance().log(errorStatus);
			return errorStatus;
		}

		return Status.OK_STATUS;
	}

}
