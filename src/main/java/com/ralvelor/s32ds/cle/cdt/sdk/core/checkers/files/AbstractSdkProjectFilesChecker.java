package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Abstract SDK project files checker.
 *
 */
public abstract class AbstractSdkProjectFilesChecker implements SdkProjectFilesChecker {

	private SdkDescriptor sdk;
	private IPath sdkBasePath;
	private IProject project;

	/**
	 * Fails with NullPointerException if the SDK, its resolved install path or the project is
	 * null. The SDK is checked first, so getId is never called on null.
	 */
	protected AbstractSdkProjectFilesChecker(SdkDescriptor sdk, IProject project) {
		this.sdk = Objects.requireNonNull(sdk, "SDK must not be null"); //$NON-NLS-1$
		this.sdkBasePath = Objects
				.requireNonNull(EnvironmentSdkCore.getResolvedSdkPath(sdk.getId()));
		this.project = Objects.requireNonNull(project, "Project must not be null"); //$NON-NLS-1$
	}

	/**
	 * Return a project files checker for missing files.
	 *
	 * @param sdk The SDK for which the checker will work.
	 * @param project The project for which the checker will work.
	 * @return The project files checker for missing files.
	 */
	public static SdkProjectFilesChecker getMissingProjectFilesChecker(SdkDescriptor sdk,
			IProject project) {
		return new MissingSdkProjectFilesChecker(sdk, project);
	}

	/**
	 * Return a project files checker for conflicting files.
	 *
	 * @param sdk The SDK for which the checker will work.
	 * @param project The project for which the checker will work.
	 * @return The project files checker for conflicting files.
	 */
	public static SdkProjectFilesChecker getConflictingProjectFilesChecker(SdkDescriptor sdk,
			IProject project) {
		return new ConflictingSdkProjectFilesChecker(sdk, project);
	}

	/**
	 * Get the status from the conflicting files SDK checker.
	 *
	 * @param sdkDescriptor The SDK descriptor to check the conflict against.
	 * @param project The project to check the conflicts in.
	 *
	 * @return The {@code Map} containing the associated SDK and their corresponding conflicting
	 *         resources for the given SDK and project.
	 */
	public static Map<String, Set<ResourceSdkDescriptor>> getConflictingFiles(
			SdkDescriptor sdkDescriptor, IProject project) {
		// get the conflicting files for the given SDK and project
		SdkProjectFilesChecker checker = getConflictingProjectFilesChecker(sdkDescriptor, project);
		// The cast holds because checkFiles here returns either OK_STATUS or an
		// SdkProjectFilesCheckStatus. An override returning another non-OK status would throw
		// ClassCastException.
		IStatus checkFilesStatus = checker.checkFiles();

		// return the associated map only if the status is not ok
		return !checkFilesStatus.isOK()
				? ((SdkProjectFilesCheckStatus) checkFilesStatus).getResultFiles()
				: Collections.emptyMap();
	}

	@Override
	public IStatus checkFiles() {
		// No hits, including a project without a default tool chain, gives OK. Any hit gives ERROR
		// carrying the hits, with an empty message.
		Map<String, Set<ResourceSdkDescriptor>> resultFiles = findFiles(collectSDKFiles());
		return resultFiles.isEmpty() ? Status.OK_STATUS
				: new SdkProjectFilesCheckStatus(IStatus.ERROR, resultFiles, ""); //$NON-NLS-1$
	}

	protected abstract boolean checkFile(IFile file);

	/**
	 * Accepts every resource by default. Subclasses narrow which resources are checked at all.
	 */
	protected boolean checkPathAndType(ResourceSdkDescriptor resource, ResourceSdkGroup type) {
		return true;
	}

	private Map<String, Map<ResourceSdkGroup, List<ResourceSdkDescriptor>>> collectSDKFiles() {
		String toolChainId = ProjectConfigurationUtils.getDefaultToolChainId(project);
		// Without a default tool chain no resources are looked up, so the check passes.
		if (toolChainId == null) {
			return Collections.emptyMap();
		}
		Map<String, Map<ResourceSdkGroup, List<ResourceSdkDescriptor>>> sdkFiles = new LinkedHashMap<>();

		// The checked SDK goes in first, and LinkedHashMap keeps it ahead of the referenced module
		// SDKs. A referenced SDK with the same id would replace these resources but keep the first
		// position.
		sdkFiles.put(sdk.getId(),
				getSdkResourcesPaths(sdk, toolChainId));

		SdkFilter filter = new ProjectCompatibleSdksFilter(project);
		SdkModulesHelper.getRefModulesSdksDescriptors(sdk.getId(), filter).stream()
				.forEach(refSdk -> sdkFiles.put(refSdk.getId(),
						getSdkResourcesPaths(refSdk, toolChainId)));

		return sdkFiles;
	}

	private static Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> getSdkResourcesPaths(
			SdkDescriptor refSdk, String toolchainId) {

		Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> resources = ResourceSdkDescriptors
				.getResourceSdkDescriptors(refSdk.getId(), toolchainId, true);

		// Only these five groups are kept, in this fixed order. A group missing from the lookup
		// maps to null, which findFiles skips.
		Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> sdkFiles = new LinkedHashMap<>();

		sdkFiles.put(ResourceSdkGroup.SOURCE_RESOURCES, resources.get(ResourceSdkGroup.SOURCE_RESOURCES));
		sdkFiles.put(ResourceSdkGroup.HEADER_RESOURCES, resources.get(ResourceSdkGroup.HEADER_RESOURCES));
		sdkFiles.put(ResourceSdkGroup.BINARY_RESOURCES, resources.get(ResourceSdkGroup.BINARY_RESOURCES));
		sdkFiles.put(ResourceSdkGroup.LINKER_RESOURCES, resources.get(ResourceSdkGroup.LINKER_RESOURCES));
		sdkFiles.put(ResourceSdkGroup.UNSPECIFIED_RESOURCES,
				resources.get(ResourceSdkGroup.UNSPECIFIED_RESOURCES));

		return sdkFiles;
	}

	private Map<String, Set<ResourceSdkDescriptor>> findFiles(
			Map<String, Map<ResourceSdkGroup, List<ResourceSdkDescriptor>>> pathMap) {

		// An SDK id gets a key only once a resource matches, so an empty map means nothing was
		// found. The set keeps one copy of equal descriptors listed in several groups.
		Map<String, Set<ResourceSdkDescriptor>> foundFiles = new LinkedHashMap<>();

		for (Map.Entry<String, Map<ResourceSdkGroup, List<ResourceSdkDescriptor>>> pathsBySdkId : pathMap
				.entrySet()) {

			String sdkId = pathsBySdkId.getKey();
			Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> pathsByTypeMap = pathsBySdkId
					.getValue();

			for (Map.Entry<ResourceSdkGroup, List<ResourceSdkDescriptor>> pathsByType : pathsByTypeMap
					.entrySet()) {

				ResourceSdkGroup fileType = pathsByType.getKey();
				List<ResourceSdkDescriptor> resources = pathsByType.getValue();

				if (resources != null) {
					resources.stream().filter(path -> performCheck(path, sdkId, fileType))
							.forEach(path -> foundFiles.computeIfAbsent(sdkId, s -> new LinkedHashSet<>())
									.add(path));
				}
			}
		}

		return foundFiles;
	}

	private boolean performCheck(ResourceSdkDescriptor resource, String sdkId,
			ResourceSdkGroup fileType) {

		IPath path = Path.fromOSString(resource.getPath());
		// Directories are never reported. A path outside the checked SDK is resolved against the
		// SDK it was listed for. So is any path when the checked SDK has module descriptors.
		if (!path.toFile().isDirectory() && checkPathAndType(resource, fileType)) {
			if (!sdkBasePath.isPrefixOf(path)) {
				return checkModuleSdksFiles(resource, sdkId);
			} else if (!ModuleSdkDescriptors
					.getModuleSdkDescriptorsBySdkId(sdk.getId())
					.isEmpty()) {
				return checkModuleSdksFiles(resource, sdkId);
			}

			IFile file = SdkProjectResourcesUtils.getTargetFile(resource, sdk, project);
			// A resource with no target file in the project is reported as well.
			if (file == null || checkFile(file)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkModuleSdksFiles(ResourceSdkDescriptor resource, String sdkId) {
		IPath path = Path.fromOSString(resource.getPath());
		SdkDescriptor refSdk = SdkDescriptors.getSdkDescriptor(sdkId);
		// Not reported when the SDK id is unknown, its path does not resolve, or the resource lies
		// outside that SDK's base path.
		if (refSdk != null) {
			IPath refSdkBasePath = EnvironmentSdkCore.getResolvedSdkPath(refSdk.getId());
			if (refSdkBasePath != null && refSdkBasePath.isPrefixOf(path)) {
				IFile file = (IFile) SdkProjectResourcesUtils.getTargetResource(resource, refSdk,
						project, sdk);
				if (file == null || checkFile(file)) {
					return true;
				}
			}
		}

		return false;
	}
}
