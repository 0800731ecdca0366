/*
 * Restores an attached SDK's project folders that have gone missing, posts SDK attach and detach
 * events, sends SDK usage data, and detects the old SDK folder layout. Restoring runs
 * restoreSdksProjectFolders, then restoreSdkProjectFolders, then restoreSdkFolders, then
 * restoreSdkFolder, then getMatchedFolder. A folder counts as recoverable only if the project
 * holds a folder whose path differs from the expected one in letter case alone. That folder is
 * dropped from the source entries of each attached configuration and moved to the expected path.
 * Each method is static, and none keeps state between calls.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventBuilder;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangePayload;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.ext.rcp.datacollection.core.DataCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkAttachHelper
{

	private SdkAttachHelper()
	{
		// Util classes should not have visible constructors
	}

	/**
	 * Handles each SDK id in the map on its own. Entries with an unknown id, or with a null or
	 * empty resource set, are skipped. The set is copied into a list before it is passed on. A
	 * failure for one SDK is logged by restoreSdkProjectFolders and does not stop the other
	 * entries.
	 */
	public static void restoreSdksProjectFolders(Map<String, Set<ResourceSdkDescriptor>> missingResources, IProject project)
	{
		List<SdkDescriptor> sdksToRestore = new ArrayList<>();
		for (Map.Entry<String, Set<ResourceSdkDescriptor>> entry : missingResources.entrySet())
		{
			SdkDescriptor sdkDescriptor = SdkDescriptors.getSdkDescriptor(entry.getKey());
			Set<ResourceSdkDescriptor> resources = entry.getValue();
			if (sdkDescriptor != null && resources != null && !resources.isEmpty()
					&& restoreSdkProjectFolders(sdkDescriptor, new ArrayList<>(resources), project).isOK())
			{
				sdksToRestore.add(sdkDescriptor);
			}
		}
	}

	/**
	 * Restores the SDK module project folders (source folders, copy folders) that were moved or removed.
	 *
	 * @param sdkDescriptor the SDK to restore
	 * @param missedPaths   the resources to be restored
	 * @param project       the project
	 * @return status of the operation
	 */
	public static IStatus restoreSdkProjectFolders(SdkDescriptor sdkDescriptor, List<ResourceSdkDescriptor> missedPaths, IProject project)
	{
		String sdkId = sdkDescriptor.getId();
		try
		{
			// These are the configurations whose source entries get edited whenever a folder is
			// moved back into place.
			List<IConfiguration> attachedConfigs = SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdkId);

			// The SDK root folder is restored first, because the nested paths below are built from
			// it and from its expected name.
			IFolder sdkFolder = SdkProjectResourcesUtils.getSdkTargetFolder(sdkDescriptor, project);
			restoreSdkFolder(sdkFolder, attachedConfigs);

			EnvironmentSdkDescriptor environmentSdkDescriptor = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkId);
			// Without an environment descriptor the per-module paths cannot be grouped, so an
			// error is logged and returned. By then the root folder may already have been moved.
			if (environmentSdkDescriptor == null)
			{
				IStatus errorStatus = SdkCoreActivator.getInstance()
						.createError(NLS.bind("Unable to restore project folders for SDK {0}: ENV does not exist.", sdkId)); //$NON-NLS-1$
				SdkCoreActivator.getInstance().log(errorStatus);
				return errorStatus;
			}

			// Groups the missed resources by the environment they belong to. This lets the SDK's
			// own paths and each referenced SDK's paths be restored under different parent
			// folders.
			Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> pathsToRestore = SdkModulesHelper.getResourcesGrouppedByEnvironment(sdkId,
					missedPaths);
			Set<ResourceSdkDescriptor> sdkPaths = pathsToRestore.getOrDefault(environmentSdkDescriptor, Collections.emptySet());
			restoreSdkFolders(sdkDescriptor, project, attachedConfigs, null, sdkPaths);

			// Referenced module SDKs are restored inside the main SDK folder, which is passed as
			// the holder, not at the project root. Referenced SDKs that have no environment are
			// skipped.
			List<SdkDescriptor> refSdks = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId);
			for (SdkDescriptor refSdk : refSdks)
			{
				EnvironmentSdkDescriptor refSdkEnvironment = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(refSdk.getId());
				if (refSdkEnvironment != null)
				{
					sdkPaths = pathsToRestore.getOrDefault(refSdkEnvironment, Collections.emptySet());
					restoreSdkFolders(refSdk, project, attachedConfigs, sdkFolder, sdkPaths);
				}
			}
		}
		catch (CoreException ce)
		{
			// A CoreException from any visit or move ends the whole restore. Folders moved before
			// the failure stay moved.
			IStatus errorStatus = SdkCoreActivator.getInstance()
					.createError(NLS.bind("Unable to restore project folders for SDK {0}: {1}", sdkId, ce.getMessage())); //$NON-NLS-1$
			SdkCoreActivator.getInstance().log(errorStatus);
			return errorStatus;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Builds a component-change event for the project component, with the project and the SDK in
	 * the payload. If the builder returns null, nothing is sent. The detach method below is the
	 * same except for its action id.
	 */
	public static void notifySDKAttached(SdkDescriptor sdkDescriptor, IProject project)
	{
		Map<String, Object> payLoadContent = new HashMap<>();
		payLoadContent.put("s32ds.project", project); //$NON-NLS-1$
		payLoadContent.put("s32ds.project.sdk", sdkDescriptor); //$NON-NLS-1$

		ComponentChangeEventBuilder builder = ComponentChangeEventBuilder.builder();
		builder.archetypeId("com.ralvelor.s32ds.cle.ide.component.project"); //$NON-NLS-1$
		builder.componentId("s32ds.project"); //$NON-NLS-1$
		builder.actionId("s32ds.project.action.sdk.attach"); //$NON-NLS-1$

		ComponentChangePayload payLoadComponent = new ComponentChangePayload(payLoadContent);
		builder.payload(payLoadComponent);
		ComponentChangeEvent sdkAttachedEvent = builder.build();
		if (sdkAttachedEvent != null)
		{
			ComponentListenerManager.INSTANCE.notifyComponentChange(sdkAttachedEvent);
		}
	}

	public static void notifySDKDetached(SdkDescriptor sdkDescriptor, IProject project)
	{
		Map<String, Object> payLoadContent = new HashMap<>();
		payLoadContent.put("s32ds.project", project); //$NON-NLS-1$
		payLoadContent.put("s32ds.project.sdk", sdkDescriptor); //$NON-NLS-1$

		ComponentChangeEventBuilder builder = ComponentChangeEventBuilder.builder();
		builder.archetypeId("com.ralvelor.s32ds.cle.ide.component.project"); //$NON-NLS-1$
		builder.componentId("s32ds.project"); //$NON-NLS-1$
		builder.actionId("s32ds.project.action.sdk.detach"); //$NON-NLS-1$

		ComponentChangePayload payLoadComponent = new ComponentChangePayload(payLoadContent);
		builder.payload(payLoadComponent);
		ComponentChangeEvent sdkDetachedEvent = builder.build();
		if (sdkDetachedEvent != null)
		{
			ComponentListenerManager.INSTANCE.notifyComponentChange(sdkDetachedEvent);
		}
	}

	/**
	 * Sends the SDK id, name and version together with the device id and core id stored in the
	 * project's context settings.
	 */
	public static void collectAttachedSdkData(SdkDescriptor sdkDescriptor, IProject project)
	{
		ProjectContextSettings settings = new ProjectContextSettings(project);
		DataCollections.sendEventCollectSdk(sdkDescriptor.getId(), sdkDescriptor.getName(), sdkDescriptor.getVersion(),
				settings.getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"), //$NON-NLS-1$
				settings.getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id")); //$NON-NLS-1$
	}

	/**
	 * Check if the SDK is using the old naming convention:
	 * <SdkName>vXXX/PExxxx when the correct SDK folder inside project is lowest subfolder, for example:
	 * .../src/S32K14x_SDK_100/PEx100
	 *
	 * @param project       the project
	 * @param sdkDescriptor the SDK
	 * @return boolean true if sdk is using old naming convention
	 */
	public static boolean isSdkOldNamingConvention(IProject project, SdkDescriptor sdkDescriptor)
	{
		// Example: a target folder name of "S32K14x_SDK_100/PEx100" gives the container
		// "S32K14x_SDK_100". The result is true only if that container is accessible and has no
		// "PEx100" member. A one-segment name equals its own container, so it always gives false.
		String targetFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project);
		String containerFolder = Path.fromOSString(targetFolderName).uptoSegment(1).toString();
		if (!targetFolderName.equals(containerFolder) &&
				project.getFolder(containerFolder).isAccessible() &&
				project.getFolder(containerFolder).findMember(Path.fromOSString(targetFolderName).lastSegment()) == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * An empty set returns at once, before any SDK path is resolved. A null holder places the SDK
	 * target folder under the project root; otherwise the target folder is placed inside the
	 * holder.
	 */
	private static void restoreSdkFolders(SdkDescriptor sdkDescriptor, IProject project, List<IConfiguration> attachedConfigs,
			IFolder holderSdkFolder, Set<ResourceSdkDescriptor> pathsToRestore) throws CoreException
	{
		if (pathsToRestore.isEmpty())
		{
			return;
		}

		IPath sdkBasePath = EnvironmentSdkCore.getResolvedSdkPath(sdkDescriptor.getId());
		String targetFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project);
		IFolder sdkFolder = holderSdkFolder == null ? project.getFolder(targetFolderName) : holderSdkFolder.getFolder(targetFolderName);
		for (ResourceSdkDescriptor resource : pathsToRestore)
		{
			IPath path = Path.fromOSString(resource.getPath());
			String copyPath = resource.getCopyToProjectPath();

			// A copy path that is set and is not "." means the resource was copied into the
			// project at that path. In that case that folder is restored directly.
			if (copyPath != null && !copyPath.isEmpty() && !copyPath.equals("."))
			{
				// copy folder restore
				restoreSdkFolder(project.getFolder(copyPath), attachedConfigs);
			}
			else
			{
				// source folder restore of virtual folders
				IPath srcRelPath = path.makeRelativeTo(sdkBasePath);
				// Each parent folder of the resource is restored from the top down, and the last
				// segment is skipped. Example: base /sdk and path /sdk/drivers/src/a.c give
				// drivers/src/a.c with 3 segments, so drivers and then drivers/src are restored.
				// Folders that already exist are left as they are.
				IFolder folder = sdkFolder;
				for (int i = 0; i < srcRelPath.segmentCount() - 1; ++i)
				{
					folder = folder.getFolder(srcRelPath.segment(i));
					restoreSdkFolder(folder, attachedConfigs);
				}
			}
		}
	}

	/**
	 * Returns true only when a case-variant folder was found and moved. It returns false if the
	 * folder already exists or no variant was found. Before the move, every source entry whose
	 * full path text equals the variant's project-relative path is removed from each given
	 * configuration.
	 */
	private static boolean restoreSdkFolder(IFolder sdkFolder, List<IConfiguration> configurations) throws CoreException
	{
		if (sdkFolder.exists())
		{
			return false;
		}

		IFolder matchedFolder = getMatchedFolder(sdkFolder);
		if (matchedFolder != null)
		{
			String matchedFolderName = matchedFolder.getProjectRelativePath().toString();
			for (IConfiguration configuration : configurations)
			{
				List<ICSourceEntry> updatedSources = new ArrayList<>();
				for (ICSourceEntry sourceEntry : configuration.getSourceEntries())
				{
					if (!sourceEntry.getFullPath().toString().equals(matchedFolderName))
					{
						updatedSources.add(sourceEntry);
					}
				}
				configuration.setSourceEntries(updatedSources.toArray(new ICSourceEntry[updatedSources.size()]));
			}

			// Move folder to correct path
			matchedFolder.move(sdkFolder.getFullPath(), IResource.FORCE, new NullProgressMonitor());
			return true;
		}
		return false;
	}

	/**
	 * Searches the project for a folder whose path equals the given folder's path ignoring case, but differs from it in
	 * letter case.
	 */
	private static IFolder getMatchedFolder(IFolder sdkFolder) throws CoreException
	{
		// A one-element array lets the anonymous visitor hand back its result, because captured
		// locals must be effectively final.
		final IFolder[] matchedFolder = new IFolder[1];
		final String sdkFolderPath = sdkFolder.getFullPath().toOSString();
		sdkFolder.getProject().accept(new IResourceVisitor()
		{

			@Override
			public boolean visit(IResource resource) throws CoreException
			{
				// The visitor walks the whole project tree. Once a match is stored, later folders
				// are ignored, and returning false only stops descent into the matched folder.
				// Example: if the expected path is /P/Src/drv and /P/src/Drv exists, that folder
				// matches; an exact-case path never matches.
				if (resource instanceof IFolder && matchedFolder[0] == null)
				{
					IFolder folder = (IFolder) resource;
					String folderFullPath = folder.getFullPath().toOSString();
					if (folderFullPath.equalsIgnoreCase(sdkFolderPath) && !folderFullPath.equals(sdkFolderPath))
					{
						matchedFolder[0] = folder;
						return false;
					}
				}
				return true;
			}
		});

		return matchedFolder[0];
	}

}
