package com.ralvelor.s32ds.cle.cdt.sdk.filtering;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * Filter of registered SDKs.
 * <p>
 * A filter tells whether an SDK belongs to the selection it stands for (for
 * example the SDKs local to a project, or the external SDKs loaded by the
 * user).
 */
@FunctionalInterface
public interface SdkFilter {

	/**
	 * Tells whether the SDK passes this filter.
	 *
	 * @param sdk the SDK to check, not {@code null}
	 * @return {@code true} if the SDK is accepted
	 */
	boolean accept(SdkDescriptor sdk);
}
