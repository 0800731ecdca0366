package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

/**
 * Filter application for external SDKs considering a loading option
 */
public class ExternalSdksFilter implements SdkFilter {
	
	/**
	 * Fixed at construction; selects user-loaded or auto-loaded external SDKs.
	 */
	private boolean isLoadedByUser;
	
	/**
	 * Constructor of ExternalSdksFilter
	 * @param isLoadedByUser true when specified and user loaded, false when auto loaded
	 */
	public ExternalSdksFilter(boolean isLoadedByUser) {
		this.isLoadedByUser = isLoadedByUser;
	}

	@Override
	public boolean accept(SdkDescriptor sdk) {
		// Non-external SDKs are always rejected. External ones pass only when their loading origin
		// matches.
		if (SdkType.EXTERNAL == sdk.getType() && sdk.isLoadedByUser() == isLoadedByUser) {
			return true;
		}
		return false;
	}

	
}
