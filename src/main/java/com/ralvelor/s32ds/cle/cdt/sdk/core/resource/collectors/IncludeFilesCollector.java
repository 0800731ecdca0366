/*
 * Collects an SDK's include-file paths from the INCLUDE_FILE_RESOURCES group through
 * ResourcesHandler. It gathers the entries with an empty language id first, then those for the
 * collector's own language.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Include files of SDK.
 *
 */
public class IncludeFilesCollector extends AbstractSdkResourcesCollector {

	public IncludeFilesCollector(String langId, Map<String, String> params) {
		super(langId, params);
	}

	@Override
	public Collection<String> collect(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration) {
		// Adding the common paths before the language-specific ones fixes the order. The ArrayList
		// keeps a path twice if both queries return it.
		Collection<String> includePaths = new ArrayList<>();

		includePaths.addAll(collectCommonResources(sdkDescriptor, filter, configuration));
		includePaths.addAll(
				ResourcesHandler.getResourcePaths(sdkDescriptor, filter, configuration, ResourceSdkGroup.INCLUDE_FILE_RESOURCES, getLangId()));
		return includePaths;
	}

	@Override
	protected Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter,
			IConfiguration configuration) {
		// An empty language id selects the language-independent entries of the group.
		return ResourcesHandler.getResourcePaths(sdkDescriptor, filter, configuration, ResourceSdkGroup.INCLUDE_FILE_RESOURCES, "");
	}

}
