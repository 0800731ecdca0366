/*
 * Listens for refreshes of projects that have attached SDKs and checks their attach statuses again
 * in a WorkspaceJob. The check therefore runs later in the job, not during the resource-change
 * notification.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Listener that validates the attach statuses of the SDKs attached to a project when the project is refreshed
 */
public class SdkAttachListener implements IResourceChangeListener
{

	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Only pre-refresh events are handled. A resource that is not a project, including a null
		// one, is ignored below.
		if (IResourceChangeEvent.PRE_REFRESH != event.getType())
		{
			return;
		}

		IResource resource = event.getResource();
		if (!(resource instanceof IProject))
		{
			return;
		}
		IProject project = (IProject) resource;
		// Closed projects are skipped. So are projects that SdkAttachDataHolder, looked up by
		// project name, reports as having no attached SDKs.
		if (!project.isAccessible() || !SdkAttachDataHolder.hasProjectAttachedSdks(project.getName()))
		{
			return;
		}
		validateSdkAttach(project);
	}

	private static void validateSdkAttach(IProject project)
	{
		WorkspaceJob wj = new WorkspaceJob("Validate SDK(s) attach statuses") //$NON-NLS-1$
		{
			// Always reports OK. A CoreException thrown by the check is passed to the job
			// framework.
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				SdkAttachDataHelper.checkStatusOfSdksAttachedToProject(project);
				return Status.OK_STATUS;
			}
		};
		wj.schedule();
	}

}
