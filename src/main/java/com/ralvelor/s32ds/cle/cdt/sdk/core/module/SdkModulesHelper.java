/*
 * Static lookups over the module registry, where each ModuleSdkDescriptor links an owning SDK
 * (getSdkId) to a module SDK (getModuleSdkId). Queries walk this link in both directions and
 * resolve ids to SdkDescriptors through SdkDescriptors, skipping ids that have no registered
 * descriptor. The forward walk, optionally narrowed by an SdkFilter, feeds the id list, the
 * module-deduplicating list, the aggregation checks and the grouping of resources by the expanded
 * environment paths of the SDK and its module SDKs. The class holds no state.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.module;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkSmartFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

public class SdkModulesHelper {
	private SdkModulesHelper() {}

	//SDKs containing/using MODULE-SDK

	public static Collection<SdkDescriptor> getReferringModuleSdks(String sdkId) {
		// A null or empty id returns an empty list before any registry lookup.
		if (sdkId == null || sdkId.isEmpty()) {
			return Collections.emptyList();
		}
		// Reverse lookup: keeps the module descriptors that name sdkId as their module SDK and
		// maps each one to its owning SDK. An owner without a registered descriptor is skipped. An
		// owner listed by several such module descriptors appears once per descriptor, because
		// nothing removes repeats.
		return ModuleSdkDescriptors.getModuleSdkDescriptors().stream()
				.filter(moduleSdkDescriptor -> moduleSdkDescriptor.getModuleSdkId().equals(sdkId))
				.map(moduleSdkDescriptor -> SdkDescriptors.getSdkDescriptor(moduleSdkDescriptor.getSdkId()))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	public static boolean hasReferringModuleSdks(String sdkId) {
		return !getReferringModuleSdks(sdkId).isEmpty();
	}

	//SDKs referred/used by current SDK (with its MODULEs support)

	public static List<SdkDescriptor> getRefModulesSdksDescriptors(String sdkId) {
		// Accept-all filter, so every referenced module SDK with a registered descriptor is
		// returned in registry order.
		return getRefModulesSdksDescriptors(sdkId, sdk -> true);
	}

	/**
	 * Returns list of {@link SdkDescriptor}s for aggregated modules related to current SDK 
	 */
	public static List<SdkDescriptor> getRefModulesSdksDescriptors(String sdkId, SdkFilter filter) {
		List<SdkDescriptor> result = new ArrayList<>();

		for (ModuleSdkDescriptor refModule : ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId)) {
			SdkDescriptor refSdkDescriptor = SdkDescriptors.getSdkDescriptor(refModule.getModuleSdkId());
			if (refSdkDescriptor != null) {
				// A SdkSmartFilter must also pass acceptOptions, which is asked only after accept
				// succeeds; a plain SdkFilter is judged by accept alone.
				boolean isAccepted = filter.accept(refSdkDescriptor);
				if (isAccepted && filter instanceof SdkSmartFilter) {
					isAccepted &= ((SdkSmartFilter) filter).acceptOptions(refSdkDescriptor);
				}

				if (isAccepted) {
					result.add(refSdkDescriptor);
				}
			}
		}

		return result;
	}

	/**
	 * Returns list of {@link SdkDescriptor}s' IDs for aggregated modules related to
	 * current SDK
	 */
	public static Collection<String> getRefModulesSdksDescriptorsIds(String sdkId) {
		// Uses the unfiltered overload, so the ids cover every resolvable module SDK in registry
		// order.
		return getRefModulesSdksDescriptors(sdkId).stream()
				.filter(Objects::nonNull)
				.map(EntityDescriptor::getId)
				.collect(Collectors.toList());
	}

	/**
	 * Returns list of {@link ModuleSdkDescriptor}s for current SDK which match the provided filter. List contains only uniques modules.
	 */
	public static List<ModuleSdkDescriptor> getRefModulesDescriptors(String sdkId, SdkFilter filter) {
		List<ModuleSdkDescriptor> result = new ArrayList<>();

		for (ModuleSdkDescriptor refModule : ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId)) {
			SdkDescriptor refSdkDescriptor = SdkDescriptors.getSdkDescriptor(refModule.getModuleSdkId());
			if (refSdkDescriptor != null) {
				boolean isAccepted = filter.accept(refSdkDescriptor);
				if (isAccepted && filter instanceof SdkSmartFilter) {
					isAccepted &= ((SdkSmartFilter) filter).acceptOptions(refSdkDescriptor);
				}

				// Keeps the first module descriptor for each module id. For modules A (id "m1"), B
				// (id "m1") and C (id "m2") that all pass the filter, the result is A, C. A
				// descriptor whose module id is null matches no existing entry, so each such
				// descriptor is added.
				if (isAccepted && result.stream().map(ModuleSdkDescriptor::getModuleId).filter(Objects::nonNull).noneMatch(moduleId -> moduleId.equals(refModule.getModuleId()))) {
					result.add(refModule);
				}
			}
		}

		return result;
	}

	/**
	 * Maps each environment descriptor of the SDK and of its module SDKs to the resources whose
	 * path lies under that environment's value after string-variable substitution; each set keeps
	 * the input order. Returns an empty map when the SDK itself has no environment descriptor.
	 * Environments that match no resource get no key, and a substitution failure propagates as
	 * CoreException.
	 */
	public static Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> getResourcesGrouppedByEnvironment(String sdkId, List<ResourceSdkDescriptor> resources) throws CoreException {
		//get values of environment variables used for SDK and related to it Module-SDKs (if any)
		EnvironmentSdkDescriptor rootSdkEnvironment = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkId);
		if (rootSdkEnvironment == null) {
			return Collections.emptyMap();
		}

		List<EnvironmentSdkDescriptor> environmentSdkDescriptors = new ArrayList<>();
		environmentSdkDescriptors.add(rootSdkEnvironment);
		// The root environment comes first, then the module SDK environments in reference order;
		// module SDKs without an environment descriptor are skipped.
		environmentSdkDescriptors.addAll(getRefModulesSdksDescriptors(sdkId).stream()
				.map(sdk -> EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdk.getId()))
				.filter(Objects::nonNull)
				.collect(Collectors.toList())
		);

		//group resources by SDK environment values
		Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> result = new HashMap<>();
		for (EnvironmentSdkDescriptor sdkEnvironment : environmentSdkDescriptors) {
			// Matching is by path prefix, so nested environments overlap. If the root expands to
			// /sdk and a module to /sdk/mod, a resource at /sdk/mod/inc/a.h lands in both sets,
			// while a resource outside every path appears in none.
			IPath environmentPath = Path.fromOSString(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(sdkEnvironment.getValue()));
			resources.stream()
					.filter(
							resource -> environmentPath.isPrefixOf(Path.fromOSString(resource.getPath()))
					)
					.forEach(resource -> result.computeIfAbsent(sdkEnvironment, s -> new LinkedHashSet<>()).add(resource));
		}

		return result;
	}

	/**
	 * Check if SDK is "aggregated", i.e. reuses other SDKs  
	 */
	public static boolean isSdkAggregated(String sdkId) {
		// "Aggregated" means at least one module descriptor names this SDK as owner, whether or
		// not its module SDK resolves to a descriptor.
		return !ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId).isEmpty();
	}

	public static boolean isSdkContainsRefModuleSdk(String sdkId, String refSdkId) {
		// True only when sdkId owns module descriptors and refSdkId is among the resolvable module
		// SDK ids; no filter is applied.
		return isSdkAggregated(sdkId) && getRefModulesSdksDescriptorsIds(sdkId).contains(refSdkId);
	}
}
