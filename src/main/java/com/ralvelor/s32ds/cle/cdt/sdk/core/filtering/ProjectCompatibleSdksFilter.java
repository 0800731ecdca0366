/*
 * Decides which SDKs a project may use and builds filter options from the project's language, tool
 * chains and hardware. accept lets an SDK through unless it is registered as local to a project
 * other than this one; when the project is null, every project-local SDK is rejected.
 * options(IProject) first reads the project context settings in createFilterOptions. Only when
 * that yields null does it fall back to the wizard settings in createCompatibleFilterOptions,
 * which may also return null. getNoOptionsFilter returns a variant that accepts every SDK and
 * supplies no options.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.freescale.s32ds.cross.core.ProjectSettings;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.FilterOptions;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.filtering.SdkFilteringUtils;
import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation of the Compatible Sdk Filter Interface
 * The Project specific SDKs are filtered based on the project name
 * Non project SDKs are filtered based on multiple filters
 */
public class ProjectCompatibleSdksFilter extends AbstractSdkSmartFilter {

    /**
     * Project whose local SDKs are let through; may be null, in which case accept rejects every
     * project-local SDK.
     */
    private IProject project;

    /**
     * Constructor for Compatible SDK filter
     *
     * @param project - Project for which the filter is applied
     */
    public ProjectCompatibleSdksFilter(IProject project) {
        this.project = project;
    }

    @Override
    public boolean accept(SdkDescriptor sdk) {
        // A non-null lookup means the SDK is local to some project; such an SDK passes only when
        // that project's name equals this filter's project name.
        final ProjectSdkDescriptor projectLocalSdk = ProjectSdkDescriptors.getProjectSdkDescriptorBySdkId(sdk.getId());
        if (projectLocalSdk != null) {
            if (project != null && project.getName().equals(projectLocalSdk.getProjectName())) {
                return true;
            } else {
                return false;
            }
        }

        // SDKs not tied to any project always pass this check.
        return true;
    }

    @Override
    public FilterOptions options() {
        return options(project);
    }

    /**
     * Filter building utility
     * @param project - The project for which the filter is built
     * @return The filter
     */
    public static FilterOptions options(IProject project) {
        // Takes the super-class of each configuration's tool chain and drops configurations whose
        // tool chain has none, so the array may be shorter than the configuration list or empty.
        IToolChain[] toolChains = ProjectConfigurationUtils.getProjectConfigurations(project).stream()
            .map(cfg -> cfg.getToolChain().getSuperClass()).filter(Objects::nonNull).collect(Collectors.toList())
            .toArray(IToolChain[]::new);

        FilterOptions options = createFilterOptions(toolChains, project);

        // Null means the project context has no device, device core, core or language set, so the
        // wizard settings are tried instead; the result can still be null when those lack a
        // processor or core type.
        if (options == null) {
            options = createCompatibleFilterOptions(toolChains, project);
        }

        return options;
    }

    private static FilterOptions createCompatibleFilterOptions(IToolChain[] toolChains, IProject project) {
        ProjectSettings ps = new ProjectSettings(project, "com.freescale.s32ds.cross.wizard");

        String processorId = ps.load("processor");
        String coreTypeId = ps.load("coreType");

        // Both values are needed to build the hardware key; if either is empty, no options are
        // produced.
        if (processorId.isEmpty() || coreTypeId.isEmpty()) {
            return null;
        }

        String coreKindId = null;
        // When the core type starts with the processor name, compared case-insensitively, the text
        // after that prefix and one separator character becomes the core kind; e.g. processor
        // "abc" with core type "ABC-x1" gives "x1".
        if (coreTypeId.toLowerCase().startsWith(processorId.toLowerCase())) {
            coreKindId = coreTypeId.substring(processorId.length() + 1);
        }

        // Otherwise the whole core type is normalised into a core kind.
        if (coreKindId == null) {
            coreKindId = SdkFilteringUtils.unifyCoreKind(coreTypeId);
        }

        processorId = SdkFilteringUtils.unifyProcessor(processorId);

        // Hardware is passed here as a single "processor:coreKind" string with an empty last
        // argument, rather than the category map that createFilterOptions builds.
        return new FilterOptionsImplementation(//
            getLangs(ps.load("language")), Arrays.asList(toolChains), //
            String.format("%s:%s", processorId, coreKindId), //
            ""
        );
    }

    private static FilterOptions createFilterOptions(IToolChain[] toolChains, IProject project) {
        ProjectContextSettings projectContext = new ProjectContextSettings(project);
        final String deviceId = projectContext.getDevice2Context();
        final String deviceCoreId = projectContext.getDeviceCore2Context();
        final String coreId = projectContext.getCore2Context();
        final String revisionId = projectContext.getDeviceRevision2Context();
        final String familyId = projectContext.getFamily2Context();
        final String langId = projectContext.getLang2Context();

        // Revision, family and platform alone are not enough: when device, device core, core and
        // language are all empty, no context-based options are built.
        if (deviceId.isEmpty() && deviceCoreId.isEmpty() && coreId.isEmpty() && langId.isEmpty()) {
            return null;
        }

        Map<String, Set<String>> projectHardwareOptions = FilterOptionsUtils.createHardwareParams(deviceId, deviceCoreId, coreId, revisionId);
        Map<String, Set<String>> projectHardwareSettings = new HashMap<>();
        // For a library project with only a family and a core set, hardware parameters are
        // gathered from every device of that family that has a matching device core, accumulating
        // in projectHardwareSettings.
        if (projectContext.isLibrary() && deviceId.isEmpty() && deviceCoreId.isEmpty() && !familyId.isEmpty() && !coreId.isEmpty()) {
            // try to get devicesIds info
            final Collection<DeviceDescriptor> devicesByFamily = FamilyDescriptors.getDeviceDescriptors(familyId);
            for (DeviceDescriptor dd : devicesByFamily) {
                FilterOptionsUtils.collectHardwareParams(DeviceDescriptors.getDeviceCoreDescriptors(dd.getId(), coreId), revisionId, projectHardwareSettings);
            }
        }
        // If the library lookup was skipped or found nothing, the directly built parameters are
        // used.
        if (projectHardwareSettings.isEmpty()) {
            projectHardwareSettings.putAll(projectHardwareOptions);
        }
        return new FilterOptionsImplementation(//
            getLangs(langId),
            Arrays.asList(toolChains), //
            projectHardwareSettings,
            projectContext.getPlatform2Context(), Platform.getOS());
    }

    private static LangSdkKind getLangs(String langId) {
        // Any language id other than C, compared case-insensitively and including an empty one,
        // maps to C++.
        return langId.equalsIgnoreCase(LangSdkKind.C.getLang()) ? LangSdkKind.C : LangSdkKind.CPP;
    }

    /**
     * Returns a FilterAll sdk filter. Only in special cases
     * @param project - The project the filter is created for
     * @return a SdkFilter that accepts all sdks
     */
    public static ProjectCompatibleSdksFilter getNoOptionsFilter(final IProject project) {
        // Anonymous subclass that overrides both methods, so neither the project-local check nor
        // options building runs.
        return new ProjectCompatibleSdksFilter(project) {
            @Override
            public boolean accept(SdkDescriptor sdk) {
                //accept all
                return true;
            }

            @Override
            public FilterOptions options() {
                return null;
            }
        };
    }
}
