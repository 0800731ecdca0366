/*
 * Supplies linker resource paths for an SDK through ResourcesHandler, using the LINKER_RESOURCES
 * group; there is no separate common-resource set for linker files.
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

public class LinkerFilesPathsCollector extends AbstractSdkResourcesCollector {

	public LinkerFilesPathsCollector(final String langId, final Map<String, String> params) {
		super(langId, params);
	}

	@Override
	public Collection<String> collect(final SdkDescriptor sdkDescriptor, final SdkFilter filter, final IConfiguration configuration) {
		// An empty string goes where a language id is expected, so the langId given to the
		// constructor does not narrow this lookup.
		return ResourcesHandler.getResourcePaths(sdkDescriptor, filter, configuration, ResourceSdkGroup.LINKER_RESOURCES, "");
	}

	@Override
	protected Collection<String> collectCommonResources(final SdkDescriptor sdkDescriptor,
			final SdkFilter filter,
			final IConfiguration configuration) {
		// Collections.emptySet returns an immutable set, so a caller that tries to add to this
		// result gets an exception.
		return Collections.emptySet();
	}

}
