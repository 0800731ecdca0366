/*
 * Decides, for each SDK and each build configuration of a project, whether the SDK can be attached
 * and whether it already is. resolveAttachStatuses maps each SDK id to one status per project
 * configuration. resolveAttachStatus runs a fixed chain of checks and stops at the first status
 * that is not OK. When every check passes, it reports whether the SDK is attached or not. For SDKs
 * that have modules, the chain recurses into the referenced module SDKs and passes if any one of
 * them passes.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkAvailabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkProjectCompatibilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SdkAttachStatusesResolver
{
	private SdkAttachStatusesResolver()
	{

	}

	public static Map<String, List<IStatus>> resolveAttachStatuses(IProject project, List<SdkDescriptor> sdks)
	{
		// Keys are SDK ids, so a repeated id in sdks replaces the earlier entry; each list holds
		// one status per configuration, in the order getProjectConfigurations returns them.
		Map<String, List<IStatus>> result = new HashMap<>();

		List<IConfiguration> cfgs = ProjectConfigurationUtils.getProjectConfigurations(project);

		for (SdkDescriptor sdk : sdks)
		{
			result.put(sdk.getId(), cfgs.stream().map(configuration -> resolveAttachStatus(sdk, project, configuration))
					.collect(Collectors.toList()));
		}

		return result;
	}

	/**
	 * Each check runs only while the result so far is OK, so the first failing check's status is
	 * returned and later checks are skipped; for example, an unavailable SDK is never checked for
	 * platform or toolchain. Only when every check passes is the attached/not-attached status
	 * returned in place of the last check's result.
	 */
	public static IStatus resolveAttachStatus(SdkDescriptor sdkDescriptor, IProject project, IConfiguration configuration)
	{
		String sdkId = sdkDescriptor.getId();

		IStatus result = SdkAvailabilityChecker.checkAvailability(sdkId);

		if (result.isOK())
		{
			result = SdkProjectCompatibilityChecker.checkPlatform(project, sdkId);
		}

		if (result.isOK())
		{
			result = checkProjectLocalSdkProject(sdkId, project);
		}

		if (result.isOK())
		{
			result = SdkProjectCompatibilityChecker.checkPlatformHost(project, sdkId);
		}

		if (result.isOK())
		{
			result = SdkProjectCompatibilityChecker.checkCore(sdkId, project);
		}

		if (result.isOK())
		{
			result = SdkProjectCompatibilityChecker.checkLanguage(sdkId, project);
		}

		if (result.isOK())
		{
			result = SdkProjectCompatibilityChecker.checkToolChainsCompatibility(sdkDescriptor, configuration.getToolChain());
		}

		if (result.isOK())
		{
			result = checkTargetFolderName(SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project), project);
		}

		if (result.isOK())
		{
			result = checkModulesAttachStatuses(sdkId, project, configuration);
		}

		if (result.isOK())
		{
			return getAttachStatus(sdkId, project, configuration);
		}

		return result;
	}

	private static IStatus getAttachStatus(String sdkId, IProject project, IConfiguration configuration)
	{
		// Attachment is looked up by project name, configuration name and SDK id, so an SDK can be
		// attached in one configuration and not in another.
		return SdkAttachDataHolder.isSdkAttachedToProjectConfiguration(project.getName(), configuration.getName(), sdkId)
				? SdkAttachStatuses.OK_SDK_ATTACHED
				: SdkAttachStatuses.OK_SDK_NOT_ATTACHED;
	}

	private static IStatus checkProjectLocalSdkProject(String sdkId, IProject project)
	{

		// A null project skips this check and passes.
		if (project != null)
		{
			List<ProjectSdkDescriptor> projectLocalSdks = ProjectSdkDescriptors.getProjectSdkDescriptorsBySdkId(sdkId);

			// Only the first descriptor found for the SDK id is compared; if it names a different
			// project, the SDK is local to that other project and is refused here. An empty list
			// means the SDK is not project-local.
			if (!projectLocalSdks.isEmpty() && !projectLocalSdks.get(0).getProjectName().equals(project.getName()))
			{
				return SdkAttachStatuses.ERROR_SDK_PROJECT;
			}
		}

		return Status.OK_STATUS;
	}

	private static IStatus checkTargetFolderName(String sdkTargetFolderName, IProject project)
	{
		if (project != null)
		{
			IPath sdkFolderPath = project.getFolder(sdkTargetFolderName).getFullPath();

			int segmentCount = sdkFolderPath.segmentCount();

			// Walks from the full folder path down to its two-segment prefix; stopping at i > 1
			// skips the project itself. Example: target folder "sdk/x" in project P gives /P/sdk/x
			// with 3 segments, so /P/sdk/x and then /P/sdk are checked.
			for (int i = segmentCount; i > 1; i--)
			{
				IPath path = sdkFolderPath.uptoSegment(i);
				// a file may exist with the same name as one of the target folder segments
				@SuppressWarnings("restriction")
				IResource resourceVariant = ((Resource) project).findExistingResourceVariant(path);

				// A file at the target path or at any of its ancestors inside the project would
				// stop the folder from being created, so it is reported as a conflict.
				if (resourceVariant != null && IResource.FILE == resourceVariant.getType())
				{
					return SdkAttachStatuses.ERROR_PROJECT_ROOT_FILE_CONFLICT;
				}
			}
		}

		return Status.OK_STATUS;
	}

	private static IStatus checkModulesAttachStatuses(String sdkId, IProject project, IConfiguration config)
	{
		// Only SDKs that declare modules need this check; all others pass.
		if (!ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId).isEmpty())
		{
			List<SdkDescriptor> refModulesSdks = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId);

			// An SDK with modules but no referenced module SDKs has nothing to attach. Otherwise
			// each module SDK goes through the full resolveAttachStatus, and findFirst stops at
			// the first OK one. If none is OK, their individual errors are replaced by
			// ERROR_NO_MODULES_TO_ATTACH.
			if (refModulesSdks.isEmpty())
				return SdkAttachStatuses.ERROR_NO_MODULES_TO_ATTACH;
			else
				return refModulesSdks.stream()
						.map(refSdk -> resolveAttachStatus(refSdk, project, config))
						.filter(IStatus::isOK)
						.findFirst()
						.orElse(SdkAttachStatuses.ERROR_NO_MODULES_TO_ATTACH);
		}

		return Status.OK_STATUS;
	}
}
