/*
 * Stand-in for the RCP base's CDT extension bundle (com.ralvelor.s32ds.ext.cdt.core): runs the resource checkers
 * contributed to the extension point com.ralvelor.s32ds.ext.cdt.core.resourceCheckers (<checker class/>, see
 * stubs/plugin.xml) on each project that is opened or comes into the workspace open. It is the stand-ins' bundle
 * activator, and listens to the workspace once the workspace service is there.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Runs the contributed resource checkers on opened projects
 */
public class ResourceCheckers implements BundleActivator, IResourceChangeListener {

	/** Id of the extension point the checkers are contributed to */
	public static final String EXTENSION_POINT = "com.ralvelor.s32ds.ext.cdt.core.resourceCheckers"; //$NON-NLS-1$

	private static final String BUNDLE_ID = "com.ralvelor.s32ds.cle.stubs"; //$NON-NLS-1$

	private ServiceTracker<IWorkspace, IWorkspace> workspaces;

	@Override
	public void start(BundleContext context) {
		workspaces = new ServiceTracker<>(context, IWorkspace.class, null) {
			@Override
			public IWorkspace addingService(ServiceReference<IWorkspace> reference) {
				IWorkspace workspace = super.addingService(reference);
				workspace.addResourceChangeListener(ResourceCheckers.this, IResourceChangeEvent.POST_CHANGE);
				return workspace;
			}

			@Override
			public void removedService(ServiceReference<IWorkspace> reference, IWorkspace workspace) {
				workspace.removeResourceChangeListener(ResourceCheckers.this);
				super.removedService(reference, workspace);
			}
		};
		workspaces.open();
	}

	@Override
	public void stop(BundleContext context) {
		workspaces.close();
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
			boolean opened = delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.OPEN) != 0;
			if (opened && delta.getResource() instanceof IProject && ((IProject) delta.getResource()).isOpen()) {
				check((IProject) delta.getResource());
			}
		}
	}

	/** Runs the checkers on the project in a job of the project's rule, before the waiting jobs of other bundles */
	private static void check(IProject project) {
		WorkspaceJob job = new WorkspaceJob("Check " + project.getName()) { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				MultiStatus result = new MultiStatus(BUNDLE_ID, IStatus.OK, "Resource checks of " + project.getName(), null); //$NON-NLS-1$
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
					if (project.isOpen()) {
						result.add(((IResourceChecker) element.createExecutableExtension("class")).check(project, monitor)); //$NON-NLS-1$
					}
				}
				return result.matches(IStatus.ERROR) ? result : Status.OK_STATUS;
			}
		};
		job.setRule(project);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}
}
