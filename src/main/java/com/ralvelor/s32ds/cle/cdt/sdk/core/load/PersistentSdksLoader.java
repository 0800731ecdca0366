/*
 * Loads persisted SDKs at start-up in a fixed order: the workspace, project-local, imported,
 * internal and external loaders run first, then conflict handling, attached-SDK status checks and
 * environment cleanup, and resource change listeners are registered last. Progress is reported in
 * six equal units, and the load time goes to the debug log.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/***
 *
 * Helper class for loading existing SDKs from Eclipse persistent data.
 *
 */
public class PersistentSdksLoader {

    /**
     * This method loads SDKs from Eclipse persistent data.
     */
    public void loadSdks(IProgressMonitor monitor) {
        // There are six units: one for each loader and a final one after post-processing and
        // timing.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 6);
        long startLoading = System.currentTimeMillis();

        WorkspaceSdkLoader.loadWorkspaceSdks();
        subMonitor.worked(1);
        ProjectLocalSdkLoader.loadProjectLocalSdks();
        subMonitor.worked(1);
        ImportedSdkLoader.loadImportedSdks();
        subMonitor.worked(1);
        InternalSdkLoader.loadInternalSdks();
        subMonitor.worked(1);
        ExternalSdkLoader.loadExternalSdks();
        subMonitor.worked(1);

        ConflictingSdksHandler.INSTANCE.handleConflictedSDKs();
        SdkAttachDataHelper.checkStatusOfAttachedSdks();
        SdkEnvironmentUtils.cleanEnvironments();
        SdkCoreActivator.getInstance().addResourceChangeListeners();

        long finishLoading = System.currentTimeMillis();
        // Milliseconds are divided by 1000.0 to give seconds with a fraction, so 2350 ms logs
        // "Load SDKs, sec.: 2.35".
        SdkCoreActivator.getInstance()
            .logDebugInfo(new StringBuilder("Load SDKs, sec.: ").append((finishLoading - startLoading) / 1000.0).toString());

        subMonitor.worked(1);
    }

}
