package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkRegistryCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

/**
 *
 * Helper class for loading SDKs local for projects from Eclipse persistent data.
 *
 */
public class ProjectLocalSdkLoader {

    /**
     * Marker type set on a project whose persisted local SDK data fails to load.
     */
    public static final String PROJECT_SDK_ERROR_MARKER = "com.ralvelor.s32ds.cle.cdt.sdk.core.projectSdkErrorMarker"; //$NON-NLS-1$

    private ProjectLocalSdkLoader() {
        // No instantiation needed
    }

    /**
     * Loads data for SDKs persisted as <code>project local SDKs</code>. THis method will load these SDKs data and keep the result in an internal
     * map collection.
     * @return Map containing the loaded {@link SdkDescriptor SDKs} data. The key is the project name, and the value is the collection of
     *         {@link SdkDescriptor} items. If no project exists in the workspace, then the result collection will be empty map.
     */
    public static Map<String, List<SdkDescriptor>> loadProjectLocalSdks() {
        // Keyed by project name. A project with no persisted SDKs still gets an entry mapped to an
        // empty list, and a new map is built on each call.
        Map<String, List<SdkDescriptor>> loadedSdks = new HashMap<>();
        SdkManagementUtils.getAvailableProjects()
            .forEach(project -> loadedSdks.computeIfAbsent(project.getName(), s -> new ArrayList<>())
                .addAll(loadProjectLocalSdks(project)));
        return loadedSdks;
    }

    /**
     * Retrieves SDK data for provided project and loads the SDKs data.
     * @param project {@link IProject} instance. An error will be logged if this argument is <code>null</code>.
     * @return Collection of {@link SdkDescriptor} items loaded or empty collection if no SDKs descriptors where found. IF the provided
     *         <code>project</code> argument was <code>null</code>, then the returned value will also be an empty collection.
     */
    public static List<SdkDescriptor> loadProjectLocalSdks(IProject project) {
        // A null project is logged and yields an empty list instead of failing.
        if (project == null) {
            SdkCoreActivator.getInstance().logError("Unable to load project local SDKs: project is null");
            return Collections.emptyList();
        }

        String projectLocalSdksXml = SdkPreferencesHelper.getPersistedProjectLocalSdksXml(project);
        // Empty data means the project has no local SDKs; no marker is created in that case.
        if (projectLocalSdksXml.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            // Unlike the other loaders, the project is passed to the parser together with the
            // PROJECT_LOCAL type.
            return new SdkDescriptorParser().loadSdks(projectLocalSdksXml, null, project, null, SdkType.PROJECT_LOCAL);
        } catch (LoadSdkException lse) {
            // On failure the error is both logged and placed on the project as a marker, and the
            // method still returns an empty list.
            String projectName = project.getName();
            String causeMessage = lse.getMessage();
            SdkCoreActivator.getInstance()
                .logError(NLS.bind(Messages.SdksLoader_project_sdk_load_error_log, projectName, causeMessage));
            createErrorMarker(project, NLS.bind(Messages.SdksLoader_project_sdk_load_error_marker, projectName, causeMessage));
            return Collections.emptyList();
        }
    }

    /**
     * Updates persisted SDK descriptors data for provided project.
     * @param project {@link IProject} instance which data is to be updated.
     */
    public static void updatePersistedProjectLocalSdks(IProject project) {
        try {
            // Data goes into the project-scoped preference node, so it is stored with the project
            // rather than the workspace.
            IEclipsePreferences prefs = new ProjectScope(project).getNode("com.ralvelor.s32ds.cle.runtime.sdk"); //$NON-NLS-1$
            final String sdkDescriptorsXml = SdkManagementUtils.getOrderedSdksString(new ProjectLocalSdksFilter(project));
            prefs.put("com.ralvelor.s32ds.cle.runtime.sdk.project.local.sdks", sdkDescriptorsXml); //$NON-NLS-1$
            // The management version is written beside the SDK list on every update, so the stored
            // data records which version wrote it.
            prefs.put("com.ralvelor.s32ds.cle.runtime.sdk.mgmt.version", SdkRegistryCore.getSdkManagementVersion()); //$NON-NLS-1$
            // Flush writes the values to the backing store; a failure is logged and not rethrown,
            // so callers cannot tell the update did not persist.
            prefs.flush();
        } catch (BackingStoreException bse) {
            SdkCoreActivator.getInstance().logError(NLS.bind("Unable to update SDKs persitent data for project {0}", project.getName()), //$NON-NLS-1$
                bse);
        }
    }

    /**
     * Updates persisted data for all available projects.
     */
    public static void updatePersistedProjectLocalSdks() {
        // Rewrites data for every available project, including projects whose filtered SDK list is
        // empty.
        SdkManagementUtils.getAvailableProjects().forEach(ProjectLocalSdkLoader::updatePersistedProjectLocalSdks);
    }

    /**
     * Each call adds a new marker; no existing marker is removed here.
     */
    private static void createErrorMarker(IResource resource, String message) {
        try {
            IMarker marker = resource.createMarker(PROJECT_SDK_ERROR_MARKER);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.LOCATION, resource.getLocation().toString());
        } catch (CoreException ce) {
            SdkCoreActivator.getInstance().logError("Error while creating SDK problem marker.", ce);
        }
    }

}
