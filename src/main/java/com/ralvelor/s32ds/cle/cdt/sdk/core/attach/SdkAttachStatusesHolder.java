/*
 * Keeps, for each SDK id, a list of attach statuses with one entry per project configuration, plus
 * a backup snapshot of that map. Loading resolves every compatible SDK and snapshots the result.
 * Add and remove calls change the actual map, and commit copies it over the backup. Copies are
 * shallow: the lists are new, but the IStatus objects are shared. INSTANCE is shared across the
 * program, but the constructor is public, so other instances can also be made.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Object used to save all SDK attached statuses values when project is selected
 */
public class SdkAttachStatusesHolder
{

	public static final SdkAttachStatusesHolder INSTANCE = new SdkAttachStatusesHolder();

	/**
	 * Maps SDK id to statuses in configuration order. LinkedHashMap keeps the order in which SDKs
	 * were added.
	 */
	private Map<String, List<IStatus>> actualSDKsAttachStates;

	private Map<String, List<IStatus>> backupSDKsAttachStates;

	public SdkAttachStatusesHolder()
	{
		actualSDKsAttachStates = new LinkedHashMap<>();
		backupSDKsAttachStates = new LinkedHashMap<>();
	}

	public void loadAvailableSDKsAttachStates(IProject project)
	{
		// Replaces both maps. The backup gets its own lists, so later changes to the actual map
		// leave it unchanged.
		actualSDKsAttachStates = getResolvedAttachStates(project);
		backupSDKsAttachStates = copyData(actualSDKsAttachStates);
	}

	/**
	 * Compares only the first status in each SDK's list, using equals, against the given status.
	 */
	public List<SdkDescriptor> getSDKsByStatus(IProject project, IStatus status)
	{
		List<SdkDescriptor> sdksWithStatus = new ArrayList<>();

		for (Map.Entry<String, List<IStatus>> e : actualSDKsAttachStates.entrySet())
		{
			List<IStatus> sdkStatuses = e.getValue();
			if (sdkStatuses.get(0).equals(status))
			{
				sdksWithStatus.add(SdkDescriptors.getSdkDescriptor(e.getKey()));
			}
		}

		return sdksWithStatus;
	}

	public Map<String, List<IStatus>> getActualSDKsAttachStates()
	{
		// Returns the live map, so changes made by the caller change the holder's state.
		return actualSDKsAttachStates;
	}

	public Map<String, List<IStatus>> getActualSDKsAttachStatesCopy()
	{
		return copyData(actualSDKsAttachStates);
	}

	public Map<String, List<IStatus>> getActualSdksAttachStatesCopy(IProject project)
	{
		Map<String, List<IStatus>> data = copyData(actualSDKsAttachStates);

		// remove unfiltered sdks
		ProjectCompatibleSdksFilter sdkFilter = new ProjectCompatibleSdksFilter(project);
		// Keeps only the ids that pass the project-compatible filter. The stream collects into a
		// map whose order is not guaranteed.
		Collection<String> filteredSdksIds = SdkManagementUtils.getFilteredSdks(sdkFilter).stream().map(EntityDescriptor::getId)
				.collect(Collectors.toSet());

		return data.entrySet().stream().filter(e -> filteredSdksIds.contains(e.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	public Map<String, List<IStatus>> getBackupSDKsAttachStates()
	{
		return backupSDKsAttachStates;
	}

	public void addSDKAttachStates(String sdkId, List<IStatus> statuses)
	{
		actualSDKsAttachStates.put(sdkId, statuses);
	}

	/**
	 * Resolves one status per project configuration and replaces this SDK's entry in the actual
	 * map. The backup is unchanged until commit.
	 */
	public void addSdkAttachStates(SdkDescriptor sdkDescriptor, IProject project)
	{
		List<IStatus> statuses = new ArrayList<>();
		List<IConfiguration> configurations = ProjectConfigurationUtils.getProjectConfigurations(project);
		for (IConfiguration configuration : configurations)
		{
			statuses.add(SdkAttachStatusesResolver.resolveAttachStatus(sdkDescriptor, project, configuration));
		}

		addSDKAttachStates(sdkDescriptor.getId(), statuses);
	}

	public List<IStatus> getSDKAttachStates(String sdkId)
	{
		return actualSDKsAttachStates.get(sdkId);
	}

	/**
	 * Remove SDK attach statuses for removed sdks and update SDK attach statuses for uninstalled sdks.
	 *
	 * @param removedSdks
	 * @param project
	 */
	public void removeSDKAttachStates(Collection<SdkDescriptor> removedSdks, IProject project)
	{
		// Drops the ids from both maps. It then resolves all compatible SDKs again and re-adds any
		// whose statuses include ERROR_SDK_LOCATION, resolving each of those a second time.
		removedSdks.stream().map(EntityDescriptor::getId).forEach(sdkId -> {
			actualSDKsAttachStates.remove(sdkId);
			backupSDKsAttachStates.remove(sdkId);
		});

		// update SDK attach statuses for uninstalled sdks
		getResolvedAttachStates(project).entrySet().stream().filter(e -> e.getValue().contains(SdkAttachStatuses.ERROR_SDK_LOCATION))
				.map(e -> SdkDescriptors.getSdkDescriptor(e.getKey())).forEach(sdk -> addSdkAttachStates(sdk, project));
	}

	public List<IStatus> getSDKAttachStates(SdkDescriptor sdkDescriptor, IProject project)
	{
		// Resolves fresh statuses without reading or writing either map.
		return ProjectConfigurationUtils.getProjectConfigurations(project).stream()
				.map(config -> SdkAttachStatusesResolver.resolveAttachStatus(sdkDescriptor, project, config)).collect(Collectors.toList());
	}

	public void commitSDKsAttachStates()
	{
		backupSDKsAttachStates = copyData(actualSDKsAttachStates);
	}

	/**
	 *
	 * @param sdkDescriptor
	 * @return true if the sdk is attachable on the current project
	 */
	public boolean isSdkAttachable(SdkDescriptor sdkDescriptor)
	{
		List<IStatus> sdkAttachStates = getSDKAttachStates(sdkDescriptor.getId());
		// An SDK missing from the actual map is not attachable. Otherwise one OK-severity status
		// is enough, and that includes the not-attached, attached and other statuses.
		if (sdkAttachStates == null)
		{
			return false;
		}

		return sdkAttachStates.stream().anyMatch(IStatus::isOK);
	}

	public List<SdkDescriptor> getProjectAttachedSdks(IProject project)
	{
		// Candidate ids come from the filtered copy. Whether each one is attached is then decided
		// by a fresh resolve, not by the stored statuses.
		Map<String, List<IStatus>> sdkStates = getActualSdksAttachStatesCopy(project);

		return sdkStates.keySet().stream().filter(sdkId -> isSdkAttached(sdkId, project))
				.map(sdkId -> SdkDescriptors.getSdkDescriptor(sdkId)).collect(Collectors.toList());
	}

	private boolean isSdkAttached(String sdkId, IProject project)
	{
		List<IStatus> sdkStatuses;
		sdkStatuses = getSDKAttachStates(SdkDescriptors.getSdkDescriptor(sdkId), project);

		// Counts as attached when any configuration's status message equals the attached message
		// text. It matches on the message, not on the status object.
		return sdkStatuses.stream().anyMatch(sdkStatus -> sdkStatus.getMessage().equals(Messages.SdkAttachStatuses_ok_attached));
	}

	private static Map<String, List<IStatus>> copyData(Map<String, List<IStatus>> map)
	{
		// Builds new lists holding the same status objects.
		Map<String, List<IStatus>> data = new LinkedHashMap<>();

		for (Map.Entry<String, List<IStatus>> entry : map.entrySet())
		{
			String sdkId = entry.getKey();
			List<IStatus> copyStatuses = new ArrayList<>();
			for (IStatus status : entry.getValue())
			{
				copyStatuses.add(status);
			}
			data.put(sdkId, copyStatuses);
		}
		return data;
	}

	private static Map<String, List<IStatus>> getResolvedAttachStates(IProject project)
	{
		return SdkAttachStatusesResolver.resolveAttachStatuses(project,
				SdkManagementUtils.getFilteredSdks(ProjectCompatibleSdksFilter.getNoOptionsFilter(project)));
	}

}
