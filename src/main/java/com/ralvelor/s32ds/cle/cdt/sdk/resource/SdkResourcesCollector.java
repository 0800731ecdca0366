package com.ralvelor.s32ds.cle.cdt.sdk.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Gathers the values an SDK contributes to a project option (include paths,
 * symbols, libraries...).
 */
public interface SdkResourcesCollector {

	/**
	 * Collects the values the SDK (and its module SDKs that pass the filter)
	 * contributes to the configuration.
	 *
	 * @param sdk           the SDK
	 * @param filter        the filter module SDKs must pass
	 * @param configuration the project configuration
	 * @return the collected values, not {@code null}
	 */
	Collection<String> collect(SdkDescriptor sdk, SdkFilter filter, IConfiguration configuration);
}
