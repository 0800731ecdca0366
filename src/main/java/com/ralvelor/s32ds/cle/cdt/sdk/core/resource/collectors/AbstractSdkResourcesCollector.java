/*
 * Base for collectors that turn an SDK's registry data into strings for one language. It holds the
 * language id and parameter map given at construction, and leaves subclasses to implement collect
 * and a common-resources hook.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.resource.SdkResourcesCollector;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Abstract handler of gathering SDK resources data based on SDK IDs,
 * {@link SdkFilter}s and language IDs.
 */
public abstract class AbstractSdkResourcesCollector implements SdkResourcesCollector {

    private String langId;
    private Map<String, String> params;

    /**
     * Both arguments are required; a null throws NullPointerException here, so the getters never
     * return null.
     */
    protected AbstractSdkResourcesCollector(String langId, Map<String, String> params) {
        this.langId = Objects.requireNonNull(langId);
        this.params = Objects.requireNonNull(params);
    }

    /**
     * Hook for resources not tied to the collector's language. The include collectors query it
     * with an empty language id and place its result first.
     */
    protected abstract Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter,
            IConfiguration configuration);

    protected String getLangId() {
        return langId;
    }

    protected Map<String, String> getParams() {
        return params;
    }
}
