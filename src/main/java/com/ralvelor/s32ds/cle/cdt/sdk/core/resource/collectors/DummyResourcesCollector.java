package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Dummy handler which always provide empty collection of resources. Used as
 * placeholder in cases where real resources collectors cannot be created.
 */
public class DummyResourcesCollector extends AbstractSdkResourcesCollector {
    /**
     * Empty values satisfy the parent's non-null checks.
     */
    public DummyResourcesCollector() {
        super("", Collections.emptyMap());
    }

    @Override
    public Collection<String> collect(SdkDescriptor sdk, SdkFilter filter, IConfiguration configuration) {
        return Collections.emptySet();
    }

    @Override
    protected Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration) {
        return Collections.emptySet();
    }
}
