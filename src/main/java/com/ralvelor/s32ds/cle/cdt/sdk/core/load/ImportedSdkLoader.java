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
 * Helper class for loading imported SDKs data.
 *
 */
public class ImportedSdkLoader {

    private ImportedSdkLoader() {
        // No instantiation needed
    }

    /**
     * This method retrieves and loads the SDKs data for {@link SdkType#IMPORTED IMPORTED} SDKs type.
     * @return Collection of {@link SdkDescriptor} items.
     */
    public static List<SdkDescriptor> loadImportedSdks() {
        String importedSdksXml = SdkPreferencesHelper.getPersistedSdksXml(SdkType.IMPORTED);
        // An empty persisted string means no imported SDKs were stored, so the parser is skipped
        // and an empty list is returned.
        if (importedSdksXml.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            return new SdkDescriptorParser().loadSdks(importedSdksXml, null, null, null, SdkType.IMPORTED);
        } catch (LoadSdkException e) {
            // A parse failure is logged with its cause and swallowed, so the caller gets an empty
            // list instead of an exception.
            SdkCoreActivator.getInstance().logError("Unable to load imported SDKs", e);
            return Collections.emptyList();
        }
    }

    /**
     * Updates persisted SDKs data {@link SdkType#IMPORTED IMPORTED} SDKs type.
     */
    public static void updatePersistedImportedSdks() {
        SdkPreferencesHelper.updatePersistedSdks(SdkType.IMPORTED);
    }

}
