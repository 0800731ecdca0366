/*
 * Returns the paths in an SDK's BINARY_RESOURCES group from ResourcesHandler unchanged, without
 * the name extraction that LibrariesCollector performs. The query uses an empty language id, and
 * the common-resources hook is empty.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Libraries paths.
 *
 */
public class LibrariesPathsCollector extends AbstractSdkResourcesCollector {
    public LibrariesPathsCollector(String langId, Map<String, String> params) {
        super(langId, params);
    }

    @Override
    public Collection<String> collect(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration) {
        // The collector's own language id does not narrow the result.
        return ResourcesHandler.getResourcePaths(sdkDescriptor, filter, configuration, ResourceSdkGroup.BINARY_RESOURCES, "");
    }

    @Override
	protected Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration) {
		return Collections.emptySet();
	}
}
