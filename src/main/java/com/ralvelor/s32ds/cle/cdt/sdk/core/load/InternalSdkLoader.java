package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.util.Collections;
import java.util.List;

/***
 *
 * Helper class for loading internal SDKs data.
 *
 */
public class InternalSdkLoader {

    private InternalSdkLoader() {
        // No instantiation needed
    }

    /**
     * This method retrieves and loads the SDKs data for {@link SdkType#INTERNAL INTERNAL} SDKs type.
     * @return Collection of {@link SdkDescriptor} items.
     */
    public static List<SdkDescriptor> loadInternalSdks() {
        String internalSdksXml = SdkPreferencesHelper.getPersistedSdksXml(SdkType.INTERNAL);
        // Null and empty both mean nothing was persisted for internal SDKs; in either case the
        // parser is not called.
        if (internalSdksXml == null || internalSdksXml.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            return new SdkDescriptorParser().loadSdks(internalSdksXml, null, null, null, SdkType.INTERNAL);
        } catch (LoadSdkException sle) {
            // The failure is logged with its cause and not rethrown, so callers receive an empty
            // list rather than an exception.
            SdkCoreActivator.getInstance().logError("Unable to load Internal SDKs", sle);
            return Collections.emptyList();
        }
    }

    /**
     * Updates persisted SDKs data for {@link SdkType#INTERNAL INTERNAL} SDKs type.
     */
    public static void updatePersistedInternalSdks() {
        SdkPreferencesHelper.updatePersistedSdks(SdkType.INTERNAL);
    }

}
