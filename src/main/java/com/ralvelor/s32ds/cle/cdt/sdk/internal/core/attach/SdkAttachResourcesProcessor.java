/*
 * Attaches an SDK's resources to the project that owns a build configuration, sorting each
 * resource descriptor into a copy, move or link group and then handing each group to a resource
 * processor. process() first looks for referenced module SDKs that are compatible with the
 * project. If there are none, it scans the holder SDK itself; otherwise it scans only those
 * modules. Resources collect in insertion-ordered maps keyed by HolderModule, which are filled
 * during preparation and read during processing. Move entries run first; target folders are
 * created, and copy and link entries run, only when at least one copy or link entry exists.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourceApplicabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourceAvailabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.CopySdkResourceProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.LinkSdkResourceProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.SdkResourceProcessor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class SdkAttachResourcesProcessor {

    /**
     * Group selectors passed to addResourceTo and getResourcesTo; any other value resolves to an
     * immutable empty map, so adding to it would throw.
     */
    private static final int COPY = 0;
    private static final int MOVE = 1;
    private static final int LINK = 2;

    private SdkDescriptor sdk;

    private IConfiguration configuration;

    /**
     * LinkedHashMap keeps modules in first-seen order, so processing follows the order of the
     * descriptor lookups.
     */
    private Map<HolderModule, Set<ResourceSdkDescriptor>> resourcesToCopy;

    private Map<HolderModule, Set<ResourceSdkDescriptor>> resourcesToMove;

    private Map<HolderModule, Set<ResourceSdkDescriptor>> resourcesToLink;

    /**
     * Only the value sets are searched for membership when deciding whether a resource is
     * overridden; the keys are not read in this class.
     */
    private Map<String, Set<ResourceSdkDescriptor>> resourcesToOverride;

    private final Map<String, Set<ResourceSdkDescriptor>> conflictingFiles;

    private boolean isBackupFiles;

    public SdkAttachResourcesProcessor(SdkDescriptor sdk, IConfiguration configuration,
            SdkAttachProjectResourcesOverrideData overrideData) {
        this.sdk = sdk;
        this.configuration = configuration;
        resourcesToCopy = new LinkedHashMap<>();
        resourcesToMove = new LinkedHashMap<>();
        resourcesToLink = new LinkedHashMap<>();
        // Without override data, both maps are immutable empty maps and backups are off.
        this.resourcesToOverride = overrideData != null ? overrideData.getFilesToOverride() : Collections.emptyMap();
        this.conflictingFiles = overrideData != null ? overrideData.getConflictingFiles() : Collections.emptyMap();
        this.isBackupFiles = overrideData != null && overrideData.isBackupFiles();
    }

    /**
     * Returns CANCEL_STATUS when nothing is left to copy or link, even if move entries were
     * already processed.
     */
    public IStatus process() {
        String toolChainId = configuration.getToolChain().getBaseId();
        IProject project = configuration.getOwner().getProject();

        SdkFilter sdkFilter = new ProjectCompatibleSdksFilter(project);
        List<SdkDescriptor> sdkRefModules = SdkModulesHelper.getRefModulesSdksDescriptors(sdk.getId(), sdkFilter);
        // With no compatible referenced modules, the holder SDK is scanned and its entries are
        // flagged true; otherwise the holder is skipped and each module's entries are flagged
        // false.
        if (sdkRefModules.isEmpty()) {
            prepareSourcePaths(sdk, toolChainId, configuration, true);
        } else {
            sdkRefModules
                    .forEach(refModuleSdk -> prepareSourcePaths(refModuleSdk, toolChainId, configuration, false));
        }

        return processSourcePaths(project, sdkFilter) ? Status.OK_STATUS : Status.CANCEL_STATUS;
    }

    /**
     * Gets the SDK's descriptors for the toolchain, grouped by ResourceSdkGroup. It drops
     * unavailable or inapplicable resources and splits the rest on isCopy.
     */
    private void prepareSourcePaths(SdkDescriptor sdkToProcess, String configToolChainId,
            IConfiguration configuration, boolean isFromHolderSdk) {
        Map<ResourceSdkGroup, List<ResourceSdkDescriptor>> resources = ResourceSdkDescriptors
                .getResourceSdkDescriptors(sdkToProcess.getId(), configToolChainId, true);

        for (Entry<ResourceSdkGroup, List<ResourceSdkDescriptor>> entry : resources.entrySet()) {
            ResourceSdkGroup resourceType = entry.getKey();
            Map<Boolean, List<ResourceSdkDescriptor>> resourcesGroupByTargetType = entry.getValue()
                    .stream()
                    .filter(resource -> !skipResource(resource, configuration))
                    .collect(Collectors.partitioningBy(ResourceSdkDescriptor::isCopy));

            resourcesGroupByTargetType
                    .getOrDefault(Boolean.TRUE, Collections.emptyList())
                    .forEach(resource -> {
                        // A copy resource with an empty copy-to-project path goes to COPY; one
                        // with a path goes to MOVE.
                        if (resource.getCopyToProjectPath().isEmpty()) {
                            addResourceTo(COPY, resource, sdkToProcess, isFromHolderSdk);
                        } else {
                            addResourceTo(MOVE, resource, sdkToProcess, isFromHolderSdk);
                        }
                    });

            // Non-copy resources in header or binary groups are dropped rather than linked.
            if (isResourceCanBeLinked(resourceType)) {
                resourcesGroupByTargetType
                        .getOrDefault(Boolean.FALSE, Collections.emptyList())
                        .forEach(resource -> addResourceTo(LINK, resource, sdkToProcess, isFromHolderSdk));
            }
        }
    }

    /**
     * For example, HEADER_RESOURCES gives false, and any other group gives true.
     */
    private static boolean isResourceCanBeLinked(ResourceSdkGroup resourceType) {
        return ResourceSdkGroup.HEADER_RESOURCES != resourceType && ResourceSdkGroup.BINARY_RESOURCES != resourceType;
    }

    private static boolean skipResource(ResourceSdkDescriptor resource, IConfiguration configuration) {
        return !ResourceAvailabilityChecker.isResourceAvailable(resource, false)
                || !ResourceApplicabilityChecker.isApplicable(resource, configuration);
    }

    /**
     * MOVE runs with the copy processor before the emptiness check, so moves happen even when the
     * method then returns false without creating folders.
     */
    private boolean processSourcePaths(IProject project, SdkFilter filter) {
        SdkResourceProcessor copyProcessor = new CopySdkResourceProcessor(sdk, isBackupFiles, conflictingFiles);

        processSourcePaths(MOVE, project, copyProcessor);

        boolean needCopy = !resourcesToCopy.isEmpty();
        if (!needCopy && resourcesToLink.isEmpty()) {
            return false;
        }

        // Folders must exist before the copy and link processors place resources inside them.
        createSdkTargetFolders(project, filter, needCopy);

        processSourcePaths(COPY, project, copyProcessor);
        processSourcePaths(LINK, project, new LinkSdkResourceProcessor(sdk, isBackupFiles));

        return true;
    }

    /**
     * Creates each level of the SDK target folder path under the project. For example,
     * "sdk/drivers" creates "sdk" and then "sdk/drivers"; a name with zero segments creates
     * nothing.
     */
    private void createSdkTargetFolders(IProject project, SdkFilter filter, boolean needCopy) {
        String targetFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdk, project);
        IPath targetFolderPath = Path.fromOSString(targetFolderName);

        if (targetFolderPath.segmentCount() > 0) {
            IFolder projectFolder = project.getFolder(targetFolderPath.uptoSegment(1));
            SdkProjectResourcesUtils.createSdkTargetFolder(projectFolder, needCopy, null);

            // Starts at segment 1 because segment 0 was created above; each step descends one
            // level.
            for (int i = 1; i <= targetFolderPath.segmentCount() - 1; i++) {
                projectFolder = projectFolder.getFolder(targetFolderPath.segment(i));
                SdkProjectResourcesUtils.createSdkTargetFolder(projectFolder, needCopy, null);
            }
        }
    }

    private void processSourcePaths(int resourcesGroup, IProject project, SdkResourceProcessor processor) {
        Map<HolderModule, Set<ResourceSdkDescriptor>> sourcePaths = getResourcesTo(resourcesGroup);
        for (Entry<HolderModule, Set<ResourceSdkDescriptor>> entry : sourcePaths.entrySet()) {
            HolderModule sdkModule = entry.getKey();

            for (ResourceSdkDescriptor resource : entry.getValue()) {
                // A resource counts as overridden if it is in any value set, whatever the key.
                // This is a linear scan over all sets for each resource.
                boolean isResourceOverridden = resourcesToOverride != null && !resourcesToOverride.isEmpty()
                        && resourcesToOverride.values().stream().anyMatch(v -> v.contains(resource));

                // Holder SDK resources pass null as the third descriptor, while module resources
                // pass the holder SDK.
                if (sdkModule.isFromHolderSdk) {
                    SdkProjectResourcesUtils.processSdkTargetResource(resource, sdkModule.sdkDescriptor, null,
                            isResourceOverridden, project, processor);
                } else {
                    SdkProjectResourcesUtils.processSdkTargetResource(resource, sdkModule.sdkDescriptor, sdk,
                            isResourceOverridden, project, processor);
                }
            }
        }
    }

    private void addResourceTo(int resourcesGroup, ResourceSdkDescriptor resource, SdkDescriptor sdkDescriptor,
            boolean isFromHolderSdk) {
        ResourceSdkKind kind = resource.getKind();
        // Checks the real file system: the kind must match what is on disk. A folder kind needs an
        // existing directory; a file kind needs a path that is not a directory, which includes a
        // missing path. Mismatches are silently dropped.
        boolean isDirectory = Path.fromOSString(resource.getPath()).toFile().isDirectory();

        if ((kind.isFolderKind() && isDirectory) || (kind.isFileKind() && !isDirectory)) {
            HolderModule holderModule = new HolderModule(sdkDescriptor, isFromHolderSdk);
            // LinkedHashSet ignores a descriptor added twice for the same module and keeps
            // insertion order.
            getResourcesTo(resourcesGroup)
                    .computeIfAbsent(holderModule, s -> new LinkedHashSet<>())
                    .add(resource);
        }
    }

    private Map<HolderModule, Set<ResourceSdkDescriptor>> getResourcesTo(int resourcesGroup) {
        switch (resourcesGroup) {
        case COPY:
            return resourcesToCopy;
        case MOVE:
            return resourcesToMove;
        case LINK:
            return resourcesToLink;
        }
        return Collections.emptyMap();
    }

    /**
     * Map key pairing a descriptor with its holder flag. Equality uses both, so the same SDK seen
     * as holder and as module would form two separate entries; hashCode uses the same two fields.
     */
    private static class HolderModule {
        private SdkDescriptor sdkDescriptor;
        private boolean isFromHolderSdk;

        private HolderModule(SdkDescriptor sdkDescriptor, boolean isFromHolderSdk) {
            // A null descriptor throws NullPointerException here instead of failing later in
            // equals or hashCode.
            this.sdkDescriptor = Objects.requireNonNull(sdkDescriptor);
            this.isFromHolderSdk = isFromHolderSdk;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof HolderModule && sdkDescriptor.equals(((HolderModule) obj).sdkDescriptor)
                    && isFromHolderSdk == ((HolderModule) obj).isFromHolderSdk;
        }

        @Override
        public int hashCode() {
            return Objects.hash(sdkDescriptor, isFromHolderSdk);
        }
    }

}
