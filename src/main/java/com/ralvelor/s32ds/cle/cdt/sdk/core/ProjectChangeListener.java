package com.ralvelor.s32ds.cle.cdt.sdk.core;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ConflictingSdksHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ProjectLocalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class responsible for listen to project close/delete changes and fire the corresponding operations
 */
public class ProjectChangeListener implements IResourceChangeListener {
	
	/**
	 * Reload project SDKs on project rename and call the core method for load/remove the project SDKs when the projects are opened/closed
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Only direct children of the workspace root delta are checked. Those are the projects.
		if (IResourceChangeEvent.POST_CHANGE == event.getType()) {
			
			IResourceDelta delta = event.getDelta();
			
			if (delta == null) {
				return;
			}
			
			int deltasLength = 0;
			IResourceDelta[] resourceDeltas = delta.getAffectedChildren();

			// deltasLength is assigned inside the condition; later code relies on it being set
			// there.
			if ((resourceDeltas == null) || ((deltasLength = resourceDeltas.length) == 0)) {
				return;
			}

			for (int i = 0; i < deltasLength; i++) {
				IResource target = resourceDeltas[i].getResource();

				if (target instanceof IProject) {
					IResourceDelta rd = resourceDeltas[i];
					IProject prj      = (IProject)target;
					
					if (IResourceDelta.REMOVED == rd.getKind()) {
						removeProjectLocalSDKs(prj);
					} else if (IResourceDelta.ADDED == rd.getKind()) {
						// A moved or renamed project arrives as ADDED with a moved-from path. The
						// old project is looked up by the last segment of that path, so SDKs
						// registered for the old name are dropped. Without a move, source and
						// target are the same project.
						reloadProjectLocalSDKs(rd.getMovedFromPath() != null ? prj.getWorkspace().getRoot().getProject(rd.getMovedFromPath().lastSegment()) : prj, prj);
					} else if (IResourceDelta.CHANGED == rd.getKind()) {
						// The OPEN flag marks a project being opened or closed, and isOpen() tells
						// which.
						if (IResourceDelta.OPEN == (rd.getFlags() & IResourceDelta.OPEN)) {
							if (prj.isOpen()) {
								loadProjectLocalSDKs(prj, false);
							} else {
								removeProjectLocalSDKs(prj);
							}
						}
					}
				}
			}
		}
	}	
	
	
	/**
	 * Reload the project local SDKs
	 *
	 * @param source the source
	 * @param target the target
	 */
	private static void reloadProjectLocalSDKs(IProject source, IProject target) {
		// SDKs of the source project are unregistered before the target's are loaded. This matters
		// for a copy or move, where both would otherwise be registered.
		WorkspaceJob wj = new WorkspaceJob("Reload project local SDK") {  //$NON-NLS-1$
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				
				// Project might not be (fully) loaded at this moment, in order to prevent from log messages, just refresh the project resources
				SdkProjectResourcesUtils.refreshProjectResources(target);
				
				// on copy must delete the already added sdks of the source project
				for (SdkDescriptor sdk : SdkManagementUtils.getFilteredSdks(new ProjectLocalSdksFilter(source))) {
					SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdk.getId());       								
				}
				
				ProjectLocalSdkLoader.loadProjectLocalSdks(target);
				
				ConflictingSdksHandler.INSTANCE.handleConflictedSDKs(target);
				
				// If some of the SDKs under the copied project are not contained in the Workspace,
				// remove them and log proper status if appropriate
				SdkAttachDataHelper.checkStatusOfSdksAttachedToProject(target);
				
				return Status.OK_STATUS;
			}
		};
		
		// Make sure the job will be run after the resources will be refreshed
		wj.setRule(target);
		wj.schedule(); 
	}
	
	/**
	 * Remove the project local SDKs
	 *
	 * @param project the project
	 */
	private static void removeProjectLocalSDKs(IProject project) {
		WorkspaceJob wj = new WorkspaceJob("Delete project local SDKs") { //$NON-NLS-1$
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				// Each SDK's environment is removed before its descriptor is unregistered, while
				// its id still refers to a registered SDK.
				for (SdkDescriptor sdk : SdkManagementUtils.getFilteredSdks(new ProjectLocalSdksFilter(project))) {
					SdkEnvironmentUtils.removeEnvironment(sdk.getId());
					SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdk.getId());       								
				}
				
				// remove the already closed or deleted projects from the cache
				SdkAttachDataHolder.cleanupProjectAttachData(project);
				ConflictingSdksHandler.INSTANCE.cleanupConflictedSdks(project);
				return Status.OK_STATUS;
			}
		};
		wj.setRule(project);
		wj.schedule(); 
	}

	
	/**
	 * Force the project local SDKs loading
	 *
	 * @param project the project
	 */
	private static void loadProjectLocalSDKs(IProject project,final boolean isForceReload) {
		// Loads SDKs first, then resolves conflicts, then checks attached SDKs; later steps see
		// what the earlier ones registered.
		WorkspaceJob wj = new WorkspaceJob("Load project local SDKs") { //$NON-NLS-1$
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {	
				ProjectLocalSdkLoader.loadProjectLocalSdks(project);

				ConflictingSdksHandler.INSTANCE.handleConflictedSDKs(project);

				// If some of the SDKs under the project are not contained in the Workspace,
				// remove them and log proper status if appropriate
				SdkAttachDataHelper.checkStatusOfSdksAttachedToProject(project);

				return Status.OK_STATUS;
			}
		};
		wj.setRule(project);
		wj.schedule(); 
	}	
}
