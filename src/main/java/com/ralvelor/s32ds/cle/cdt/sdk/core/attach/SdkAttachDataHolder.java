/*
 * Keeps a static in-memory cache of which SDKs are attached to which projects and to which of
 * their build configurations, and keeps it in step with two project preference nodes. The cache is
 * filled lazily: getProjectAttachData loads a project's entries from preferences when the cache
 * has none, and the other lookups, attach/detach and status-recording methods build on it. Attach
 * and detach rewrite a colon-joined record string in one node and then merge the result back into
 * the cache. The status updaters write one XML value per SDK id into a second node.
 * isSdkAttachedToProjectConfiguration and isSdkAttached read only the cache, so they see a project
 * only after something has loaded it.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.UpdateStatus;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkAvailabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkDescriptorBuilder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkRegistryCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

public class SdkAttachDataHolder {

	/**
	 * Cache keyed by project name. addAttachData fills each value with an insertion-ordered
	 * LinkedHashSet, so duplicates collapse by SdkAttachData equality. Entries disappear only
	 * through cleanupProjectAttachData.
	 */
	private static Map<String, Set<SdkAttachData>> sdkAttachData = new ConcurrentHashMap<>();

	private SdkAttachDataHolder() {}

	/**
	 * Reads the cache only. It returns an immutable empty set for an unknown or never-loaded
	 * project and does not fall back to preferences.
	 */
	public static Set<SdkAttachData> getProjectSdkAttachData(String projectName) {
		return sdkAttachData.getOrDefault(projectName, Collections.emptySet());
	}

	/**
	 * Returns, among the projects SdkManagementUtils reports as available, those whose
	 * helper-reported attached SDKs include one with the same id. A null descriptor gives an empty
	 * list.
	 */
	public static List<IProject> getProjectsSdkAttachedTo(SdkDescriptor sdkDescriptor) {
		if (sdkDescriptor == null) {
			return Collections.emptyList();
		}
		
		String sdkId = sdkDescriptor.getId();

		return SdkManagementUtils.getAvailableProjects().stream() //
				.filter(project -> SdkAttachDataHelper.getSdksAttachedToProject(project, false).stream() //
						.anyMatch(sdk -> sdkId.equals(sdk.getId()))) //
				.collect(Collectors.toList());
	}

	/**
	 * Dropping the entry makes the next getProjectAttachData call reload this project from
	 * preferences. A null project is ignored.
	 */
	public static void cleanupProjectAttachData(IProject project) {
		if (project != null) {
			sdkAttachData.remove(project.getName());
		}
	}

	/**
	 * Any null argument, an SDK id unknown to SDK management, a project absent from the cache, or
	 * an entry flagged as missed all give false.
	 */
	public static boolean isSdkAttachedToProjectConfiguration(String projectName, String configurationName,
			String sdkId) {
		if (projectName == null || configurationName == null || sdkId == null) {
			return false;
		}

		if (!SdkManagementUtils.isSdkExists(sdkId)) {
			return false;
		}

		// Retrieve attach data of the project
		Set<SdkAttachData> projectSdkAttachData = sdkAttachData.getOrDefault(projectName, Collections.emptySet());

		if (projectSdkAttachData.isEmpty()) {
			return false;
		}

		// Only the first cached entry with a matching SDK id is examined.
		SdkAttachData sdkAttachDataItem = null;
		for (SdkAttachData attachData : projectSdkAttachData) {
			if (sdkId.equals(attachData.getSdkId())) {
				sdkAttachDataItem = attachData;
				break;
			}
		}

		if (sdkAttachDataItem == null) {
			return false;
		}
		if (sdkAttachDataItem.isSdkMissed()) {
			return false; // has attach data but sdk not present
		}

		// sdk is known to sdk mgmt

		if (sdkAttachDataItem.getConfigurations().isEmpty()) {
			// For example, an entry for SDK "x" with no configurations answers true for both
			// "Debug" and "Release".
			return true; // non-null attach data without configuration entries is considered as
			// attached to all project configurations
		} else {
			// check configuration
			return sdkAttachDataItem.getConfigurations().stream() //
					.filter(Objects::nonNull) //
					.anyMatch(attachDataConfig -> attachDataConfig.equals(configurationName));
		}
	}

	/**
	 * Throws if sdk is null, because its id is read before delegating.
	 */
	public static boolean isSdkAttachedToProject(SdkDescriptor sdk, IProject project) {
		return isSdkAttachedToProject(sdk.getId(), project);
	}

	public static boolean isSdkAttachedToProject(String sdkId, IProject project) {
		// A null or empty id counts as not attached. Unlike the configuration check, this goes
		// through getProjectAttachData, so it may load from preferences.
		if (!Objects.toString(sdkId, "").isEmpty()) {
			if (getProjectAttachData(project).stream() //
					.map(SdkAttachData::getSdkId) //
					.anyMatch(sdkId::equals)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scans every cached project, so projects not yet loaded are not considered.
	 */
	public static boolean isSdkAttached(SdkDescriptor sdk) {
		return sdkAttachData.entrySet().stream() //
				.flatMap(entry -> entry.getValue().stream()) //
				.anyMatch(attachDataItem -> attachDataItem.getSdkId().equals(sdk.getId()));
	}

	public static boolean hasProjectAttachedSdks(String projectName) {
		return !getProjectSdkAttachData(projectName).isEmpty();
	}

	/**
	 * A non-empty cached set is returned as is. Otherwise entries are loaded from project
	 * preferences. If some are found, they are merged into the cache and the cached set is
	 * returned. If none are found, any cache entry is removed and the empty loaded list is
	 * returned.
	 */
	public static Collection<SdkAttachData> getProjectAttachData(IProject project) {
		Set<SdkAttachData> projectAttachData = sdkAttachData.getOrDefault(project.getName(), Collections.emptySet());

		if (projectAttachData.isEmpty()) {
			List<SdkAttachData> sdkAttachDataEntries = SdkAttachDataHelper
					.loadSdkAttachDataFromProjectPreferences(project);

			if (sdkAttachDataEntries.isEmpty()) {
				// clear stale entries for this project, if any
				cleanupProjectAttachData(project);
			} else {
				addAttachData(sdkAttachDataEntries, project.getName());
				return getProjectSdkAttachData(project.getName());
			}

			return sdkAttachDataEntries;
		}

		return projectAttachData;
	}

	/**
	 * An existing entry flagged as missed has its configuration list cleared and the flag reset,
	 * so the SDK is re-attached only to the given configuration. Attaching a configuration already
	 * present is logged and nothing is persisted.
	 */
	public static void attachSdkToProjectConfiguration(String sdkId, String configurationName, IProject project) {
		Collection<SdkAttachData> projectAttachData = getProjectAttachData(project);
		SdkAttachData attachData = getSdkAttachData(sdkId, projectAttachData);

		if (attachData != null) {
			List<String> configurations = attachData.getConfigurations();

			if (attachData.isSdkMissed()) { // force re-attach eventual missed sdk
				configurations.clear();
				attachData.setIsSdkMissed(false);
			}

			if (configurations.contains(configurationName)) {
				SdkCoreActivator.getInstance().logInfo(NLS.bind("SDK {0} already attached to configuration {1} of the project {2}.",
								new String[] { sdkId, configurationName, project.getName() }));
				return;
			}

			configurations.add(configurationName);
			attachData.setConfigurations(configurations);
		} else {
			// A new entry starts with exactly one configuration and is added to the collection
			// returned by getProjectAttachData before persisting.
			attachData = new SdkAttachData(sdkId); 
			attachData.addConfiguration(configurationName);
			projectAttachData.add(attachData);
		}

		// Persist
		updateSdkAttachDataProjectPreferences(project, projectAttachData, true);
	}

	/**
	 * Removes every occurrence of configName from the SDK's configuration list. When the list
	 * becomes empty, the whole SDK entry is dropped from the project. Both "not attached" cases
	 * are logged at info level but returned as an error status.
	 */
	public static IStatus detachSdkFromProjectConfiguration(String sdkId, String configName, IProject project) {
		Collection<SdkAttachData> projectAttachData = getProjectAttachData(project);
		SdkAttachData attachData = getSdkAttachData(sdkId, projectAttachData);

		if (attachData != null) {
			List<String> configurations = attachData.getConfigurations();

			if (!configurations.removeIf(configName::equals)) {
				String message = NLS
						.bind("SDK {0} is not attached to Configuration {1} of the Project {2}. Nothing done.",
								new String[] { sdkId, configName, project.getName() });
				IStatus status = SdkCoreActivator.getInstance().createError(message);
				SdkCoreActivator.getInstance().logInfo(message);
				return status;
			}

			if (configurations.isEmpty()) {
				projectAttachData.remove(attachData);
			} else {
				attachData.setConfigurations(configurations);
			}

			updateSdkAttachDataProjectPreferences(project, projectAttachData, false);

			return Status.OK_STATUS;
		} else {
			String message = NLS.bind("SDK {0} is not attached to the Project {1}. Nothing done.",
					new String[] { sdkId, project.getName() });
			IStatus status = SdkCoreActivator.getInstance().createError(message);
			SdkCoreActivator.getInstance().logInfo(message);
			return status;
		}
	}

	/**
	 * Maps the stored configuration names to the project's IConfiguration objects. An empty stored
	 * list means all project configurations. Otherwise the result follows the stored order, and
	 * names with no matching project configuration are skipped. Null or empty inputs and
	 * unattached SDKs give an empty list.
	 */
	public static List<IConfiguration> getProjectConfigurationsSdkAttachedTo(IProject project, String sdkId) {
		if (project == null || sdkId == null || sdkId.isEmpty()) {
			return Collections.emptyList();
		}

		List<IConfiguration> attachedConfigurations = new ArrayList<>();

		Collection<SdkAttachData> projectAttachData = getProjectAttachData(project);

		SdkAttachData attachData = projectAttachData.stream() //
				.filter(data -> sdkId.equals(data.getSdkId())) //
				.findFirst() //
				.orElse(null);

		if (attachData != null) {
			List<IConfiguration> projectConfigurations = ProjectConfigurationUtils.getProjectConfigurations(project);

			List<String> attachDataConfigurations = attachData.getConfigurations();

			if (attachDataConfigurations.isEmpty()) {
				attachedConfigurations.addAll(projectConfigurations);
			} else {
				attachDataConfigurations.stream() //
						.filter(Objects::nonNull) //
						.forEach(attachDataConfiguration -> projectConfigurations.stream() //
								.filter(projectConfiguration -> attachDataConfiguration
										.equals(projectConfiguration.getName())) //
								.forEach(attachedConfigurations::add));
			}
		}

		return attachedConfigurations;
	}

	/**
	 * Store all sdk attach data
	 */
	public static void updateProjectAttachData(SdkDescriptor sdk, IProject project, MultiStatus result) {

		// project -> sdk
		SdkAttachData sdkAttachDataItem = getProjectSdkAttachData(sdk.getId(), project);

		// Nothing is recorded for an SDK without attach data, but the project's XML preferences
		// are still rewritten below.
		if (sdkAttachDataItem != null) {
			sdkAttachDataItem.setSdkTargetFolder(SdkProjectResourcesUtils.getSdkTargetFolderName(sdk, project));

			// sdk -> result / cfg
			Map<String, List<UpdateStatus>> attachDataByConfigs = sdkAttachDataItem.getAttachData();

			// Only OK children that are UpdateStatus instances are kept. They are appended to the
			// list for their configuration name, so earlier statuses for that configuration are
			// kept alongside the new ones.
			Arrays.stream(result.getChildren()) //
					.filter(status -> status.isOK() && status instanceof UpdateStatus) //
					.map(status -> (UpdateStatus) status) //
					.forEach(status -> attachDataByConfigs.computeIfAbsent(status.getConfigurationName(),
							s -> new ArrayList<>()).add(status));

			sdkAttachDataItem.setAttachData(attachDataByConfigs);
		}

		// Writes the XML form of every attach entry of the project, not only the one updated
		// above.
		updateProjectSdkAttachPreferences(project);
	}

	/**
	 * Store all sdk attach data
	 */
	public static void updateProjectSdkAttachData(SdkDescriptor sdk, IProject project, IConfiguration configuration) {
		// Forgets the recorded update statuses for one configuration of the SDK, then re-persists
		// all of the project's entries.
		SdkAttachData sdkAttachData = getProjectSdkAttachData(sdk.getId(), project);

		if (sdkAttachData != null) {
			// sdk -> result / cfg
			Map<String, List<UpdateStatus>> attachDataByConfigs = sdkAttachData.getAttachData();

			// configuration.getName() is evaluated here, so a null configuration throws only when
			// attach data exists.
			attachDataByConfigs.remove(configuration.getName());

			sdkAttachData.setAttachData(attachDataByConfigs);
		}

		updateProjectSdkAttachPreferences(project);
	}

	/**
	 * Removes only the XML value for this SDK id. The colon-joined record string in the runtime
	 * node and the cache are left untouched. Storage failures are logged, not thrown.
	 */
	public static void removeSdkAttachPreferences(IProject project, String sdkId) {
		try {
			IEclipsePreferences prefs = new ProjectScope(project)
					.getNode("com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data");

			prefs.remove(sdkId);
			prefs.flush();
		} catch (BackingStoreException bse) {
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to remove persistent SDK attach data for project {0}", project.getName()), bse);
		}
	}

	/**
	 * Classifies each attached SDK by its availability status code. Missed SDKs are flagged and
	 * reported in missedSdks and left out of the result. SDKs with a location error are reported
	 * in unavailableSdks but still returned. Any other status clears an earlier missed flag. The
	 * caller-supplied maps are filled in place.
	 */
	public static List<SdkDescriptor> verboseProjectAttachData(IProject project,
			Map<String, String> unavailableSdks, Map<String, String> missedSdks) {
		List<SdkDescriptor> result = new ArrayList<>();

		// project -> sdk
		Collection<SdkAttachData> attachDatas = getProjectAttachData(project);

		for (SdkAttachData ad : attachDatas) {
			// sdk -> result / cfg
			String sdkId = ad.getSdkId();

			IStatus status = SdkAvailabilityChecker.checkAvailability(sdkId);
			int statusCode = status.getCode();

			if (statusCode == SdkAttachStatuses.ERROR_SDK_MISSED.getCode()) {
				ad.setIsSdkMissed(true);
				missedSdks.put(sdkId, NLS.bind("SDK {0} is not found in workspace", sdkId));
			} else {
				// The descriptor lookup result is added as is, so the list can contain null if the
				// registry has no descriptor for the id.
				SdkDescriptor sdk = SdkDescriptors.getSdkDescriptor(sdkId);

				if (statusCode == SdkAttachStatuses.ERROR_SDK_LOCATION.getCode()) {
					IPath sdkPath = EnvironmentSdkCore.getResolvedSdkPath(sdkId);
					unavailableSdks.put(sdkId, NLS.bind("SDK {0} is not found: invalid path: {1}", sdkId,
								sdkPath != null ? sdkPath : ""));
				}

				if (ad.isSdkMissed()) {
					ad.setIsSdkMissed(false);
				}

				result.add(sdk);
			}
		}

		// Merges the updated flags back into the cache for this project.
		addAttachData(attachDatas, project.getName());

		return result;
	}

	/**
	 * Returns the SDKs attached to the project that are absent from the project-compatible SDK
	 * list, matched by id. Ids unknown to the registry become UNKNOWN-type descriptors when their
	 * id can be parsed, and are dropped otherwise.
	 */
	public static List<SdkDescriptor> getUndefinedSdksByProject(IProject project) {
		List<SdkDescriptor> sdks = SdkManagementUtils.getFilteredSdks(new ProjectCompatibleSdksFilter(project));

		return getProjectAttachData(project).stream() //
				.map(data -> getSdkByAttachDataSdkId(data.getSdkId())) //
				.filter(Objects::nonNull) //
				.filter(sdkProject -> sdks.stream().noneMatch(
						sdkPlatform -> sdkPlatform.getId().equals(sdkProject.getId()))) //
				.collect(Collectors.toList());
	}

	private static SdkDescriptor getSdkByAttachDataSdkId(String sdkId) {
		if (sdkId == null || sdkId.isEmpty()) {
			return null;
		}

		SdkDescriptor sdkDescriptor = SdkDescriptors.getSdkDescriptor(sdkId);

		if (sdkDescriptor != null) {
			return sdkDescriptor;
		}

		// The fallback descriptor has an empty third header field and null for the last two.
		String[] nameVersion = parseSdkNameVersion(sdkId);

		if (nameVersion != null) {
			// Create an "unknown type" descriptor from the name and version parsed from the sdk id
			return new SdkDescriptorBuilder().createHeader(nameVersion[0], nameVersion[1], "", SdkType.UNKNOWN, null, null)
					.build();
		} else {
			return null;
		}
	}

	/**
	 * Splits on underscores. All parts except the last two form the name, rejoined with
	 * underscores, and the second-to-last part is the version. The last part is discarded. For
	 * example, "my_sdk_1.2_x" splits into four parts, giving name "my_sdk" and version "1.2". An
	 * id with fewer than three parts is logged and yields null.
	 */
	private static String[] parseSdkNameVersion(String sdkId) {
		final String splitter = "_";
		String[] sdkNameVersion = new String[2];

		// String.split drops trailing empty strings, so an id ending in underscores has fewer
		// parts than underscores suggest.
		String[] split = sdkId.split(splitter);

		if (split.length > 2) {

			StringBuilder nameBuilder = new StringBuilder();

			IntStream.range(0, split.length - 2) //
					.forEach(p -> {
						nameBuilder.append(split[p]);
						if (p < split.length - 3) { // no separator after the last name part
							nameBuilder.append(splitter);
						}
					});

			sdkNameVersion[0] = nameBuilder.toString();
			sdkNameVersion[1] = split[split.length - 2];

			return sdkNameVersion;
		} else {
			SdkCoreActivator.getInstance()
					.logError(String.format("Invalid format encountered while parsing sdk id: %s", sdkId));

			return null;
		}
	}

	/**
	 * Stores each entry's XML under its SDK id in the attached-SDKs data node. Keys of SDKs no
	 * longer attached are not removed here.
	 */
	private static void updateProjectSdkAttachPreferences(IProject project) {
		try {
			IEclipsePreferences prefs = new ProjectScope(project)
					.getNode("com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data");

			Collection<SdkAttachData> projectAttachData = getProjectAttachData(project);

			projectAttachData.forEach(attachData -> prefs.put(attachData.getSdkId(), attachData.convertToXml()));

			prefs.flush();
		} catch (BackingStoreException bse) {
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to persist SDK attach data for project {0}", project.getName()), bse);
		}
	}

	private static SdkAttachData getProjectSdkAttachData(String sdkId, IProject project) {
		return getSdkAttachData(sdkId, getProjectAttachData(project));
	}

	/**
	 * Serialises the whole collection into one colon-joined string of records that replaces the
	 * previous value. isAttach is true only from attachSdkToProjectConfiguration.
	 */
	private static void updateSdkAttachDataProjectPreferences(IProject project, Collection<SdkAttachData> sdkAttachDataSet, boolean isAttach) {
		
		// Prepare the attach data from the provided sdk attach data set
		String sdkAttachDataString = String.join(":", 
				sdkAttachDataSet.stream()
				.map(SdkAttachData::toRecord)
				.collect(Collectors.toList()));
		
		try {
			IEclipsePreferences prefs = new ProjectScope(project).getNode("com.ralvelor.s32ds.cle.runtime.sdk");
			
			// On the first attach to a project without stored attach data, record the sdk management version
			if (isAttach && sdkAttachDataSet.size() == 1) {
				final String sdkManagementVersion = SdkRegistryCore.getSdkManagementVersion();
				if (!Objects.toString(sdkManagementVersion, "").isEmpty()) {
					if (prefs.get("com.freescale.s32ds.cross.sdk.support.attachedSDKs", "").isEmpty()) {
						prefs.put("com.ralvelor.s32ds.cle.runtime.sdk.mgmt.version", sdkManagementVersion);
					}
				}
			}
			
			// Persist attach data
			prefs.put("com.freescale.s32ds.cross.sdk.support.attachedSDKs", sdkAttachDataString);
			prefs.flush();
		} catch (BackingStoreException bse) {
			// Storage failures are logged and do not stop the cache update below.
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to persist SDK attach data for project {0}", project.getName()), bse);
		}
		
		// Update the cache with attach data
		addAttachData(sdkAttachDataSet, project.getName());
	}

	/**
	 * Returns the first entry with the given id, or null. sdkId must be non-null or this throws.
	 */
	private static SdkAttachData getSdkAttachData(String sdkId, Collection<SdkAttachData> projectAttachData) {
		return projectAttachData.stream().filter(pad -> sdkId.equals(pad.getSdkId())).findFirst().orElse(null);
	}

	/**
	 * Merges rather than replaces: items already in the cached set stay, and items missing from
	 * attachDataItems are not removed.
	 */
	private static void addAttachData(Collection<SdkAttachData> attachDataItems, String projectName) {
		sdkAttachData.computeIfAbsent(projectName, s -> new LinkedHashSet<>()).addAll(attachDataItems);
	}

}
