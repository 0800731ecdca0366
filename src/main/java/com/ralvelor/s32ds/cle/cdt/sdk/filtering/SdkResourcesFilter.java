package com.ralvelor.s32ds.cle.cdt.sdk.filtering;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

/**
 * Filter of SDK resources.
 */
@FunctionalInterface
public interface SdkResourcesFilter {

	/**
	 * Tells whether the resource passes this filter.
	 *
	 * @param resource the SDK resource to check, not {@code null}
	 * @return {@code true} if the resource is accepted
	 */
	boolean accept(ResourceSdkDescriptor resource);
}
