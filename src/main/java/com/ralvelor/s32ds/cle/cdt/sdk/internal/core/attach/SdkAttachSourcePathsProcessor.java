/*
 * Adds and removes CDT source entries for an attached SDK's folders in a managed build
 * configuration, going through the shared source entries updater. updateProjectSourceEntries works
 * in steps. It snapshots the configuration's entries and drops a container entry that excludes the
 * SDK sub folder. It then adds the container folder and the SDK source folders and reapplies the
 * exclusions. Last, it records the entries it newly added in a per-configuration
 * SourceEntriesUpdateStatus inside the caller's MultiStatus. The removal methods read the recorded
 * entries back from the SDK attach data and remove them, replacing a recorded container path with
 * the SDK's effective target path.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.SourceEntriesUpdateStatus;
import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.SourceEntriesUpdater;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * SDK attach paths processor
 */
public class SdkAttachSourcePathsProcessor {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private SdkAttachSourcePathsProcessor() {
		// Do nothing
	}

	/**
	 * Update the given configuration with the SDK related resource paths in the project
	 * and record the added source entries in the given status
	 *
	 * @param project              the selected project
	 * @param sdkDescriptor        the SDK descriptor
	 * @param configuration        the configuration to be handled
	 * @param updateStatusManager  the update status manager instance
	 */
	public static void updateProjectSourceEntries(IProject project, SdkDescriptor sdkDescriptor,
			IConfiguration configuration, MultiStatus updateStatusManager) {
		String configurationName = configuration.getName();

		// The snapshot is taken before any change, so updateSourceEntriesStatus can compare it
		// with the result and record only entries added by this call.
		List<ICSourceEntry> initialSourceEntries = getSourceEntries(project, configurationName);

		String sdkFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project);
		IPath sdkFolderPath = Path.fromOSString(sdkFolderName);
		// Only the first segment of the SDK folder name becomes the container folder that is added
		// as a source entry. For example, "sdks/foo" gives "sdks". A path with no segments keeps
		// the name as it is.
		String targetFolderName = sdkFolderPath.segmentCount() > 0
				? sdkFolderPath.uptoSegment(1).toString()
				: sdkFolderName;

		// This runs before the add, so an existing container entry that excludes the SDK sub
		// folder is dropped and cannot keep hiding it.
		removeSdkTargetFolderSourceEntry(project, configurationName, sdkFolderPath);

		ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
		// Exclusions are taken from the snapshot rather than from the current entries, so patterns
		// of an enclosing entry removed just above are still gathered.
		Set<String> excludedPaths = getFolderEnclosedExcludedPaths(initialSourceEntries, targetFolderName,
				sdkFolderName, project);
		sourceEntriesUpdater.update(configuration, null,
				getSourcePaths(project, targetFolderName, sdkDescriptor, configuration), UpdateOperation.ADD);
		if (excludedPaths != null && !excludedPaths.isEmpty()) {
			// This runs only after the add, and only when exclusion paths were found, so they
			// apply to the entries the add produced.
			sourceEntriesUpdater.update(configuration, null, excludedPaths, UpdateOperation.REPLACE_EXISTING);
		}

		// The entries are read again after both updates, so the recorded difference includes
		// everything the updater actually changed.
		updateSourceEntriesStatus(project, configurationName, initialSourceEntries, updateStatusManager);
	}

	/**
	 * Remove source entries associated with the given attach data
	 *
	 * @param project       the selected project
	 * @param configuration the selected configuration
	 * @param sdkId         the SDK identifier
	 * @return status
	 */
	public static IStatus removeMissingSdkSourceEntries(IProject project, IConfiguration configuration, String sdkId) {
		// The path comes from the SDK's attach data for this configuration. A null or empty path
		// yields a warning status and no update.
		String sourceEntryPath = SdkAttachDataHelper.getSourceEntryPath(project, sdkId, configuration);
		if (sourceEntryPath == null || sourceEntryPath.isEmpty()) {
			return SdkCoreActivator.getInstance()
					.createWarning(NLS.bind(Messages.SdkAttachSourcePathsProcessor_sdk_path_missing_warning_message, sdkId));
		}

		ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
		return sourceEntriesUpdater.update(configuration, null, sourceEntryPath, UpdateOperation.REMOVE);
	}

	/**
	 * Remove the source entries associated with the given SDK from the project configurations
	 *
	 * @param project       The selected project
	 * @param sdkDescriptor The SDK descriptor
	 */
	public static void removeSdkSourceEntries(IProject project, SdkDescriptor sdkDescriptor) {
		// The path does not depend on the configuration, so it is computed once. It is null when
		// the container's members cannot be listed, and then only the recorded entries are
		// removed.
		String targetFolderPath = getSdkTargetPath(project, sdkDescriptor);

		for (IConfiguration configuration : ProjectConfigurationUtils.getProjectConfigurations(project)){

			// Entries recorded at attach time are removed first, then the SDK target path itself,
			// in each configuration of the project.
			removeSdkSourceEntries(sdkDescriptor, configuration);

			if (targetFolderPath != null) {
				ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
				sourceEntriesUpdater.update(configuration, null, targetFolderPath, UpdateOperation.REMOVE);
			}
		}
	}

	/**
	 * Remove the source entries associated with the given SDK from the given configuration based on attach data
	 *
	 * @param sdkDescriptor         The SDK descriptor
	 * @param configuration The selected configuration
	 */
	public static void removeSdkSourceEntries(SdkDescriptor sdkDescriptor, IConfiguration configuration) {
		String sdkId = sdkDescriptor.getId();
		// A null status means this SDK has no recorded source entries for the configuration, so
		// nothing is removed.
		SourceEntriesUpdateStatus sourceEntriesUpdateStatus = getSourceEntriesUpdateStatus(sdkId, configuration);
		if (sourceEntriesUpdateStatus == null) {
			return;
		}

		ICSourceEntry[] sourceEntriesToRemove = sourceEntriesUpdateStatus.getSourceEntries();
		if (sourceEntriesToRemove == null) {
			return;
		}

		Set<String> sourcePathsToRemove = new HashSet<>();
		IProject project = configuration.getOwner().getProject();
		String targetFolder = SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project);

		for (ICSourceEntry sourceEntry : sourceEntriesToRemove) {
			String sourceEntryPath = sourceEntry.getValue();
			// This is the first segment of the SDK folder as a workspace path. For example, target
			// "sdks/foo" in project P gives "/P/sdks".
			IPath containerPath = project.getFolder(Path.fromOSString(targetFolder).uptoSegment(1)).getFullPath();
			// A recorded container entry is swapped for getSdkTargetPath. When the container holds
			// other content, only the SDK sub folder is then removed, not the shared container.
			if (sourceEntryPath.equals(containerPath.toString())) {
				sourceEntryPath = getSdkTargetPath(project, sdkDescriptor);
			}

			// getSdkTargetPath returns null after a failed folder listing; such an entry is
			// skipped.
			if (sourceEntryPath != null) {
				sourcePathsToRemove.add(sourceEntryPath);
			}
		}

		ProjectSettingsUpdater sourceEntryUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
		sourceEntryUpdater.update(configuration, null, sourcePathsToRemove, UpdateOperation.REMOVE);
	}

	/**
	 * Merges resource descriptors for the SDK's root tool chain and for the configuration's own
	 * tool chain base id. It keeps those accepted as source resources for the configuration, maps
	 * them to their target resources in the project, and collects their top-level folders; the
	 * result set absorbs duplicates between the two lists.
	 */
	private static Set<String> getSourceFolders(final IProject project, final SdkDescriptor sdkDescriptor,
			IConfiguration configuration) {
		Set<String> result = new HashSet<>();

		String sdkId = sdkDescriptor.getId();
		ToolChainSdkDescriptor rootToolChainDescriptor = ToolChainSdkDescriptors.getRootToolChainSdkDescriptor(sdkId);
		// When the SDK has no root tool chain descriptor, the lookup is made with a null tool
		// chain id.
		String rootToolChainId = rootToolChainDescriptor != null ? rootToolChainDescriptor.getToolChainId() : null;
		List<ResourceSdkDescriptor> sourceDescriptors = new ArrayList<>();
		sourceDescriptors.addAll(ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId,
				rootToolChainId));

		IToolChain toolChain = configuration.getToolChain();
		if (toolChain != null) {
			sourceDescriptors.addAll(ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId,
					toolChain.getBaseId()));
		}

		sourceDescriptors.stream()
				.filter(resource -> ResourcesHandler.isResourceAccepted(resource, ResourceSdkGroup.SOURCE_RESOURCES, configuration))
				.map(resource -> SdkProjectResourcesUtils.getTargetResource(resource, sdkDescriptor, project))
				.forEach(resource -> addSourceFolderPath(resource, project, result));

		return result;
	}

	private static void addSourceFolderPath(IResource resource, IProject project, Set<String> result) {
		// Null targets are skipped, and so are files lying directly in the project, which have no
		// folder to add; && binds tighter than ||.
		if (resource == null || IResource.FILE == resource.getType() && resource.getParent().equals(project)) {
			return;
		}

		IPath fullPath = resource.getParent().getFullPath();
		if (fullPath.segmentCount() > 1) {
			// Only the project and top-level folder segments of the parent are kept. For example,
			// /P/sdks/foo/src/a.c gives "/P/sdks". A parent with one segment, the project itself,
			// adds nothing.
			result.add(fullPath.uptoSegment(2).toString());
		}
	}

	/**
	 * Returns the existing child status for the configuration name, or creates one and adds it, so
	 * repeated calls for a configuration share one status.
	 */
	private static SourceEntriesUpdateStatus getSourceEntriesUpdateStatus(String configurationName, MultiStatus updateStatuses) {
		Optional<SourceEntriesUpdateStatus> optional = Arrays.stream(updateStatuses.getChildren())
				.filter(SourceEntriesUpdateStatus.class::isInstance)
				.map(status -> (SourceEntriesUpdateStatus) status)
				.filter(status -> configurationName.equals(status.getConfigurationName()))
				.findFirst();

		if (optional.isPresent()) {
			return optional.get();
		}

		SourceEntriesUpdateStatus updateStatus = new SourceEntriesUpdateStatus(configurationName);
		updateStatuses.add(updateStatus);
		return updateStatus;
	}

	/**
	 * Returns the first source entries status in the SDK's attach data for the configuration, or
	 * null when none exists.
	 */
	private static SourceEntriesUpdateStatus getSourceEntriesUpdateStatus(String sdkId, IConfiguration configuration) {
		return SdkAttachDataHelper.getAttachUpdateStatuses(sdkId, configuration).stream()
				.filter(SourceEntriesUpdateStatus.class::isInstance)
				.map(SourceEntriesUpdateStatus.class::cast)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Returns the container folder's full path, or the SDK folder's full path when the container
	 * exists and has a member whose project-relative path differs from the SDK folder name. For
	 * SDK "sdks/foo" in P, a container holding only "sdks/foo" gives "/P/sdks", while adding
	 * "sdks/bar" gives "/P/sdks/foo". Listing errors are logged and give null.
	 */
	private static String getSdkTargetPath(IProject project, SdkDescriptor sdkDescriptor) {
		String targetFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdkDescriptor, project);
		String containerFolder = Path.fromOSString(targetFolderName).uptoSegment(1).toString();
		String targetPath = project.getFolder(containerFolder).getFullPath().toString();

		try {
			IFolder folder = project.getFolder(containerFolder);
			if (folder.exists() && Arrays.stream(folder.members())
					.map(resource -> resource.getProjectRelativePath().toOSString())
					.anyMatch(path -> !targetFolderName.equals(path))) {
				targetPath = project.getFolder(targetFolderName).getFullPath().toString();
			}

			return targetPath;
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().log(ce.getStatus());
		}

		return null;
	}

	private static void updateSourceEntriesStatus(IProject project, String configurationName,
			List<ICSourceEntry> initialSourceEntries, MultiStatus updateStatuses) {
		List<ICSourceEntry> updatedSourceEntries = getSourceEntries(project, configurationName);
		SourceEntriesUpdateStatus sourceEntriesUpdateStatus = getSourceEntriesUpdateStatus(configurationName, updateStatuses);
		// Keeps only entries absent from the snapshot, compared with equals, and sets them on the
		// configuration's status in place of what it held.
		sourceEntriesUpdateStatus.setSourceEntries(updatedSourceEntries.stream()
				.filter(sourceEntry -> !initialSourceEntries.contains(sourceEntry))
				.collect(Collectors.toList())
				.toArray(new ICSourceEntry[0]));
	}

	// Removes the container folder source entry that excludes the SDK sub folder
	private static void removeSdkTargetFolderSourceEntry(final IProject project, final String configurationName,
			final IPath targetFolderPath) {
		try {
			ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(project);
			ICConfigurationDescription cd = pd.getConfigurationByName(configurationName);
			// A mutable copy is needed because the found entry is removed from it.
			List<ICSourceEntry> sourceEntries = new ArrayList<>(Arrays.asList(cd.getSourceEntries()));
			String containerFolder = project.getFolder(targetFolderPath.uptoSegment(1)).getFullPath().toString();
			// Exclusion patterns are compared against the SDK folder's last segment, for example
			// "foo" for "sdks/foo".
			IPath sdkSubFolder = Path.fromOSString(targetFolderPath.lastSegment());
			Optional<ICSourceEntry> optional = sourceEntries.stream()
					.filter(sourceEntry -> containerFolder.equals(sourceEntry.getValue()) && Arrays
							.asList(sourceEntry.getExclusionPatterns()).contains(sdkSubFolder))
					.findFirst();

			// Only the first matching entry is dropped, and the project description is saved only
			// when a match was found.
			if (optional.isPresent()) {
				sourceEntries.remove(optional.get());
				cd.setSourceEntries(sourceEntries.toArray(new ICSourceEntry[0]));
				CoreModel.getDefault().setProjectDescription(project, pd);
			}
		} catch (WriteAccessException | CoreException e) {
			// Write or core failures are logged, not rethrown, so the caller's update continues.
			SdkCoreActivator.getInstance().logError(e.getMessage());
		}
	}

	/**
	 * Uses the exclusion patterns of an entry enclosing the container folder, as matched by
	 * SourceEntriesUpdater, when one exists. If the SDK folder is the container itself, there is
	 * nothing to exclude. Otherwise it falls back to the container's other sub folders.
	 */
	private static Set<String> getFolderEnclosedExcludedPaths(final List<ICSourceEntry> sourceEntries,
			final String targetFolderName, final String sdkFolderName, final IProject project) {
		IPath sdkFolderPath = Path.fromOSString(sdkFolderName);
		IPath targetFolderPath = project.getFolder(Path.fromOSString(targetFolderName)).getFullPath();
		ICSourceEntry sourceEntry = SourceEntriesUpdater.getMatchedEnclosedSourceEntry(targetFolderPath,
				sourceEntries);
		if (sourceEntry != null) {
			return Arrays.stream(sourceEntry.getExclusionPatterns())
					.map(Object::toString)
					.collect(Collectors.toSet());
		}

		if (targetFolderName.equals(sdkFolderName)) {
			return Collections.emptySet();
		}

		return getExcludedFolderChildren(targetFolderName, project, sdkFolderPath);
	}

	/**
	 * Returns full paths of the container's sub folders, except the one whose last segment matches
	 * the SDK folder's. For SDK "sdks/foo" with folders foo and bar, this gives {"/P/sdks/bar"}.
	 * Listing errors are logged and give an empty set.
	 */
	private static Set<String> getExcludedFolderChildren(String targetFolderName, IProject project, IPath sdkFolderPath) {
		IFolder targetFolder = project.getFolder(targetFolderName);
		try {
			return Arrays.stream(targetFolder.members())
					.filter(folder -> folder.getType() == IResource.FOLDER)
					.map(IResource::getFullPath)
					.filter(folderPath -> !folderPath.lastSegment().equals(sdkFolderPath.lastSegment()))
					.map(IPath::toString)
					.collect(Collectors.toSet());
		} catch (CoreException e) {
			SdkCoreActivator.getInstance().logError(e.getMessage());
			return Collections.emptySet();
		}
	}

	private static List<ICSourceEntry> getSourceEntries(IProject project, String configurationName) {
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		ICConfigurationDescription configurationDescription = projectDescription
				.getConfigurationByName(configurationName);

		// The returned list is a fixed-size view, used here only for reading and contains checks.
		return Arrays.asList(configurationDescription.getSourceEntries());
	}

	private static Set<String> getSourcePaths(IProject project, String targetFolderName, SdkDescriptor sdkDescriptor,
			IConfiguration configuration) {
		Set<String> sourcePaths = new HashSet<>();
		// The container folder is always included, next to the folders of the SDK's source
		// resources.
		sourcePaths.add(project.getFolder(targetFolderName).getFullPath().toString());
		sourcePaths.addAll(getSourceFolders(project, sdkDescriptor, configuration));

		return sourcePaths;
	}
}
