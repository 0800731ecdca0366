package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.util.Collections;
import java.util.List;

/**
 *
 * Helper class for loading workspace SDKs.
 *
 */
public class WorkspaceSdkLoader {

    private WorkspaceSdkLoader() {
        // No instantiation needed
    }

    /**
     * This method retrieves and loads the SDKs data for {@link SdkType#WORKSPACE WORKSPACE} SDKs type.
     * @return Collection of {@link SdkDescriptor} items.
     */
    public static List<SdkDescriptor> loadWorkspaceSdks() {
        String workspaceSdksXml = SdkPreferencesHelper.getPersistedSdksXml(SdkType.WORKSPACE);
        // Empty persisted data returns an empty list without invoking the parser.
        if (workspaceSdksXml.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            return new SdkDescriptorParser().loadSdks(workspaceSdksXml, null, null, null, SdkType.WORKSPACE);
        } catch (LoadSdkException e) {
            // The failure is logged by message only, without the exception, and an empty list is
            // returned so loading of the other SDK types continues.
            SdkCoreActivator.getInstance().logError("Unable to load workspace SDKs");
            return Collections.emptyList();
        }
    }

    /**
     * Updates persisted SDKs data for {@link SdkType#WORKSPACE WORKSPACE} SDKs type.
     */
    public static void updatePersistedWorkspaceSdks() {
        SdkPreferencesHelper.updatePersistedSdks(SdkType.WORKSPACE);
    }

}
