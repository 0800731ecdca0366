package com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkProjectConfigurationUpdater;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files.AbstractSdkProjectFilesChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files.SdkProjectFilesCheckStatus;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachResourcesProcessor;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachSourcePathsProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A checker of missing project files. Warning user about missed files and restore them when needed.
 */
public class SdkAttachMissingProjectFilesChecker
{
	private IProject project;
	private SdkAttachMissingProjectFilesCheckHandler missingFilesHandler;

	/**
	 * missingFilesHandler may be null. In that case missing files are still detected but never
	 * restored.
	 */
	public SdkAttachMissingProjectFilesChecker(IProject project, SdkAttachMissingProjectFilesCheckHandler missingFilesHandler) {
		this.project = project;
		this.missingFilesHandler = missingFilesHandler;
	}
	
	/**
	 * Method responsible for checking whether all project files are not missed for all attached SDK descriptors. When even one project file
	 * missed - SDK's files should be restored for an attached SDK descriptor.<br>
	 * 
	 * Method will return early when no SDK descriptors are attached to the processed project or continue action on other conditions.
	 */
	public void checkSdksAttachedToProject() {
		List<SdkDescriptor> sdksAttachedToProject = SdkAttachDataHelper.getSdksAttachedToProject(project, false);
		if (sdksAttachedToProject.isEmpty()) {
			return;
		}
		checkMissedProjectFiles(sdksAttachedToProject);
	}

	private void checkMissedProjectFiles(List<SdkDescriptor> sdksAttachedToProject) {
		try {
			// The refresh runs first so that files deleted or added outside the workspace are seen
			// by the checks. If it fails, the whole check is skipped and only an error is logged.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

			Map<String, Set<ResourceSdkDescriptor>> missingProjectFiles = checkMissedSdkTargetFiles(sdksAttachedToProject);
			if (!missingProjectFiles.isEmpty() &&
				missingFilesHandler != null &&
				missingFilesHandler.isRestoreMissingProjectFiles(missingProjectFiles, project))
			{
				// Proceed with restoring missing files
				restoreMissingProjectFiles(missingProjectFiles, project);
			}
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to refresh project {0} structure.", project.getName()), ce);
		}
	}

	/**
	 * Builds a map from SDK id to that SDK's missing files. Files from modules of an attached
	 * aggregation are filed under the aggregation's id. This method also modifies the list passed
	 * in.
	 */
	private Map<String, Set<ResourceSdkDescriptor>> checkMissedSdkTargetFiles(List<SdkDescriptor> sdksAttachedToProject) {
		List<SdkDescriptor> preparedAttachedSdks = new ArrayList<>();
		// get only descriptors that are aggregations
		List<SdkDescriptor> aggregatedSdks = sdksAttachedToProject.stream().filter(sdk -> !ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdk.getId()).isEmpty()).collect(Collectors.toList());
		// The caller's list must be modifiable. Aggregations are removed here so they can be
		// placed first in preparedAttachedSdks.
		sdksAttachedToProject.removeAll(aggregatedSdks);
		for (SdkDescriptor aggregatedSdk : aggregatedSdks) {
			preparedAttachedSdks.add(aggregatedSdk);
			// Modules of an attached aggregation are checked only through it, not twice. For
			// example, attached [A(m1,m2), m1, B] is checked as [A, B].
			SdkModulesHelper.getRefModulesSdksDescriptors(aggregatedSdk.getId()).forEach(sdksAttachedToProject::remove);
		}
		preparedAttachedSdks.addAll(sdksAttachedToProject);

		Map<String, Set<ResourceSdkDescriptor>> checkResults = new HashMap<>();
		for (SdkDescriptor sdk : preparedAttachedSdks)
		{
			IStatus checkFilesStatus = AbstractSdkProjectFilesChecker.getMissingProjectFilesChecker(sdk, project).checkFiles();
			if (!checkFilesStatus.isOK())
			{
				Map<String, Set<ResourceSdkDescriptor>> resultFiles = ((SdkProjectFilesCheckStatus) checkFilesStatus).getResultFiles();

				// add filtered entries only - use aggregated SDKs as keys
				for (Map.Entry<String, Set<ResourceSdkDescriptor>> e : resultFiles.entrySet()) {
					String sdkId = e.getKey();
					Set<ResourceSdkDescriptor> missedPaths = e.getValue();
					// With no aggregations, each result keeps the id that reported it.
					if (aggregatedSdks.isEmpty()) {
						checkResults.computeIfAbsent(sdkId, s -> new HashSet<>()).addAll(missedPaths);
						continue;
					}
					// This is true when the reported id is a module of any attached aggregation.
					// Such entries must not also be stored under their own id.
					boolean isAggregatedModule = aggregatedSdks.stream().anyMatch(other -> SdkModulesHelper.getRefModulesSdksDescriptors(other.getId()).stream().map(EntityDescriptor::getId).anyMatch(id -> id.equals(sdkId)));
					for (SdkDescriptor asdk : aggregatedSdks) {
						String asdkId = asdk.getId();
						// A module shared by two aggregations is added under both. A non-module id
						// is added under its own key once per aggregation, which is harmless
						// because the sets merge.
						if (SdkModulesHelper.getRefModulesSdksDescriptors(asdk.getId()).stream().map(EntityDescriptor::getId).anyMatch(id -> id.equals(sdkId))) {
							checkResults.computeIfAbsent(asdkId, s -> new HashSet<>()).addAll(missedPaths);
						} else if (!isAggregatedModule) {
							checkResults.computeIfAbsent(sdkId, s -> new HashSet<>()).addAll(missedPaths);
						}
					}
				}
			}
		}
		return checkResults;
	}

	/**
	 * Folders are restored first, then each SDK's settings, then a full refresh. A key that is
	 * null or has no descriptor still gets its files restored, but its settings are skipped.
	 */
	private static void restoreMissingProjectFiles(Map<String, Set<ResourceSdkDescriptor>> missingResources, IProject project) {
		// Restore missed resources
		SdkAttachHelper.restoreSdksProjectFolders(missingResources, project);
		
		// Restore source entries, macros, paths, library names and linker settings
		missingResources.keySet().stream()
		                         .filter(Objects::nonNull)
				                 .map(SdkDescriptors::getSdkDescriptor)
				                 .filter(Objects::nonNull)
				                 .forEach(sdkDescriptor -> restoreSdk(sdkDescriptor, project));
		
		// Refresh not only missed, but all of them.
		SdkProjectResourcesUtils.refreshProjectResources(project);
	}

	/**
	 * Method for restoring {@link SdkDescriptor} configuration for each project configurations
	 * that have it attached.
	 *
	 * @param sdkDescriptor the {@link SdkDescriptor} to restore files on
	 * @param project the {@link IProject project} to which SDK has been attached to
	 */
	private static void restoreSdk(SdkDescriptor sdkDescriptor, IProject project)
	{
		// Only configurations that have this SDK attached are updated. If there are none, nothing
		// is done.
		List<IConfiguration> configurations = SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdkDescriptor.getId());
		final MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus();
		
		// For each configuration, options are updated first, then resources, then source entries.
		// A failure is collected and does not stop the remaining configurations.
		configurations.forEach(configuration -> {
			result.addAll(SdkProjectConfigurationUpdater.updateOptions(configuration, sdkDescriptor, false));
			result.addAll(new SdkAttachResourcesProcessor(sdkDescriptor, configuration, null).process());
			SdkAttachSourcePathsProcessor.updateProjectSourceEntries(project, sdkDescriptor, configuration, result);
		});
		// The result is logged only when it holds an error. Warnings and infos are dropped.
		if (result.matches(IStatus.ERROR)) {
			SdkCoreActivator.getInstance().log(result);
		}
	}
}
