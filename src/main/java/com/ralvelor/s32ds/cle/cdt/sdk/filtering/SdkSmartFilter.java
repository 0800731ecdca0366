package com.ralvelor.s32ds.cle.cdt.sdk.filtering;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * SDK filter that, besides {@link #accept(SdkDescriptor)}, checks an SDK against
 * filter options (language, tool chains, hardware, platform).
 * <p>
 * An SDK passes a smart filter when both {@link #accept(SdkDescriptor)} and
 * {@link #acceptOptions(SdkDescriptor)} return {@code true}.
 */
public interface SdkSmartFilter extends SdkFilter {

	/**
	 * Tells whether the SDK is compatible with the options of this filter.
	 *
	 * @param sdk the SDK to check, not {@code null}
	 * @return {@code true} if the SDK matches the options
	 */
	boolean acceptOptions(SdkDescriptor sdk);
}
