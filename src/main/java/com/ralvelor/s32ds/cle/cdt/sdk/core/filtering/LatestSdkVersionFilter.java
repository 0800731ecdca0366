/*
 * Accepts an SDK only when its version equals the highest known version among SDKs with the same
 * lowercased name and type. The versions are gathered on the first accept call from
 * SdkManagementUtils.getFilteredSdks, narrowed by the pre-filter if one is set. They are then
 * cached for the life of the filter. When the filter is global-only, project-local SDKs are
 * rejected even when they are the latest.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkVersion;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * {@link SdkFilter} implementation which selects the latest version of a an sdk.
 */
public class LatestSdkVersionFilter implements SdkFilter {

	/**
	 * Keys are "name@type". Each TreeSet is ordered by SdkVersion, so last() is the highest
	 * version.
	 */
	private Map<String, TreeSet<SdkVersion>> sdkVersions;
	private final boolean isGlobal;
	private SdkFilter preFilter;

	public LatestSdkVersionFilter() {
		this(false);
	}
	
	/**
	 * This constructor always leaves the filter non-global.
	 */
	public LatestSdkVersionFilter(SdkFilter preFilter) {
		this(false);
		this.preFilter=preFilter;
	}

	public LatestSdkVersionFilter(boolean onlyGlobal) {
		isGlobal = onlyGlobal;
	}

	@Override
	public boolean accept(SdkDescriptor sdkDescriptor) {
		TreeSet<SdkVersion> versions = getSDKVersions().get(getVersionsMapKey(sdkDescriptor));		
		// versions is null when no gathered SDK shares the candidate's key, for example one
		// excluded by the pre-filter, and such a candidate is rejected.
		if (versions != null && versions.last().equals(SdkVersion.createVersion(sdkDescriptor.getVersion()))) {
			// the filter is for global sdks, but the candidate is local
			if (!isGlobal || SdkType.PROJECT_LOCAL != sdkDescriptor.getType()) {
				return true;
			}
		}
		return false;
	}

	private Map<String, TreeSet<SdkVersion>> getSDKVersions() {
		if (sdkVersions == null) {
			// The field is assigned before filling because addVersion reads sdkVersions directly.
			sdkVersions = new HashMap<>();
			if (this.preFilter != null) {
				SdkManagementUtils.getFilteredSdks(preFilter).forEach(this::addVersion);
			} else {
				SdkManagementUtils.getFilteredSdks(sdk -> true).forEach(this::addVersion);
			}
		}
		return sdkVersions;
	}

	private void addVersion(SdkDescriptor sdkDescriptor) {
		String  key = getVersionsMapKey(sdkDescriptor); 
		TreeSet<SdkVersion> versions = sdkVersions.get(key);
		if (versions  == null) {
			versions = new TreeSet<>();			
		}
		// Versions that compare equal are stored once.
		versions.add(SdkVersion.createVersion(sdkDescriptor.getVersion()));
		sdkVersions.put(key, versions);
	}

	private static String getVersionsMapKey(SdkDescriptor sdkDescriptor) {
		// The name is lowercased so "Foo" and "foo" share one entry, while the same name with
		// different types stays separate.
		return new StringBuilder(sdkDescriptor.getName().toLowerCase()).append("@").append(sdkDescriptor.getType()).toString();
	}

}
