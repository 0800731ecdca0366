/* Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk.core): the problem marker put on a project
 * whose attached SDK is missing or unavailable. Its marker type is declared in the stand-ins' plugin.xml. */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import java.util.Objects;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Problem markers ({@link #MARKER_TYPE}) telling that an SDK attached to a project is missing or unavailable.
 */
public final class MissedSdkMarker {

	/** The marker type, a sub-type of {@link IMarker#PROBLEM}. */
	public static final String MARKER_TYPE = "com.ralvelor.s32ds.cle.ide.sdk.core.missedSdkMarker"; //$NON-NLS-1$

	/** The marker attribute holding the id of the missing SDK. */
	public static final String ATTR_SDK_ID = "sdkId"; //$NON-NLS-1$

	private MissedSdkMarker() {
	}

	/**
	 * Puts an error marker on the project for the SDK, unless one with the same SDK id and message is there.
	 *
	 * @param sdkId   the id of the missing SDK
	 * @param project the project the SDK is attached to
	 * @param message the problem text
	 */
	public static void create(String sdkId, IProject project, String message) {
		run(project, monitor -> {
			for (IMarker marker : project.findMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO)) {
				if (Objects.equals(sdkId, marker.getAttribute(ATTR_SDK_ID, null))
						&& Objects.equals(message, marker.getAttribute(IMarker.MESSAGE, null))) {
					return;
				}
			}
			IMarker marker = project.createMarker(MARKER_TYPE);
			marker.setAttribute(ATTR_SDK_ID, sdkId);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.LOCATION, project.getName());
		});
	}

	/**
	 * Removes every missed-SDK marker from the project.
	 *
	 * @param project the project
	 */
	public static void delete(IProject project) {
		run(project, monitor -> project.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO));
	}

	private static void run(IProject project, IWorkspaceRunnable change) {
		if (project == null || !project.isAccessible()) {
			return;
		}
		if (!project.getWorkspace().isTreeLocked()) {
			try {
				change.run(null);
			} catch (CoreException e) {
				log(e);
			}
			return;
		}
		// inside a resource change notification markers cannot be changed: do it right after
		WorkspaceJob job = new WorkspaceJob("Update missed SDK markers") { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				if (project.isAccessible()) {
					change.run(monitor);
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(project);
		job.setSystem(true);
		job.schedule();
	}

	private static void log(CoreException e) {
		ILog.of(MissedSdkMarker.class).log(e.getStatus());
	}
}
