package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkAvailabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkProjectCompatibilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.FilterOptions;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkSmartFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.filtering.SdkFilteringUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.HardwareSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.lang.LangSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IStatus;

/**
 * Abstract SdkSmartFilter that defines the filtering algorithm.
 */
public abstract class AbstractSdkSmartFilter implements SdkSmartFilter {

	/**
	 * Gets the options.
	 * 
	 * @return the options
	 */
	public abstract FilterOptions options();

	/**
	 * Checks run in a fixed order, and the first failing one rejects the SDK. The sdk argument
	 * must not be null.
	 */
	@Override
	public boolean acceptOptions(SdkDescriptor sdk) {
		final FilterOptions filterOptions = options();

		final String sdkId = sdk.getId();
		
		// An SDK with no filtering parameters and no modules is accepted here, before availability
		// is checked.
		if (skipOptionsCheck(filterOptions, sdkId)) {
			return true;
		}

		// Availability is checked before compatibility, so an unavailable SDK is rejected whatever
		// it matches.
		if (!checkAvailability(filterOptions, sdkId)) {
			return false;
		}

		if (!acceptPlatform(filterOptions, sdkId)) {
			return false;
		}
		if (!acceptLanguages(filterOptions, sdkId)) {
			return false;
		}
		if (!acceptToolchains(filterOptions, sdkId)) {
			return false;
		}
		if (!acceptProcessorAndCores(filterOptions, sdkId)) {
			return false;
		}
		if (!acceptModules(sdkId)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Check availability for externally loaded SDK based on the location validity
	 */
	protected boolean checkAvailability(FilterOptions filterOptions, String sdkId) {
		// The availability check runs only when the options request it.
		if (!filterOptions.isCheckAvailability()) {
			return true;
		}
	
		IStatus status = SdkAvailabilityChecker.checkAvailability(sdkId);
		return status.isOK();
	}
	
	
	/**
	 * Check that no options were specified during filtering. This is correspondent
	 * to acceptance of everything by regular filter.
	 */
	protected boolean skipOptionsCheck(FilterOptions filterOptions, String sdkId) {
		// The descriptor checks run before the null test. Past this method, filterOptions is
		// non-null for every later check.
		if (isSdkFilteringParamsEmpty(sdkId) && !isAggregatedSdk(sdkId)) {
			return true;
		}
		if (filterOptions == null)
			return true;

		return false;
	}

	/**
	 * Check compatibility of the platform.
	 *
	 * @param projectFilterOptions the filter options
	 * @param sdkId                the sdk id
	 * @return true, if successful
	 */
	protected boolean acceptPlatform(final FilterOptions projectFilterOptions, final String sdkId) {
		boolean isAccepted = true;

		Map<String, String> platformSdkDescriptorsIds = PlatformSdkDescriptors
				.getPlatformSdkDescriptorsIds(sdkId);

		// Both platform keys are expected in the map. An empty target or host value accepts any
		// project.
		String sdkPlatformTarget = platformSdkDescriptorsIds
				.get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.target"); //$NON-NLS-1$
		// The target must match the whole string, ignoring case. The host is a case-sensitive
		// prefix match, so an SDK host "linux" accepts project host "linux64".
		isAccepted = sdkPlatformTarget.isEmpty()
				|| projectFilterOptions.getPlatform().equalsIgnoreCase(sdkPlatformTarget);

		if (isAccepted) {
			String sdkPlatformHost = platformSdkDescriptorsIds
					.get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.host"); //$NON-NLS-1$
			isAccepted = sdkPlatformHost.isEmpty()
					|| projectFilterOptions.getHost().startsWith(sdkPlatformHost);
		}

		return isAccepted;
	}

	/**
	 * Check that programming language is compatible.
	 *
	 * @param filterOptions the filter options
	 * @param sdkId         the sdk id
	 * @return true, if successful
	 */
	protected boolean acceptLanguages(final FilterOptions filterOptions, final String sdkId) {
		LangSdkDescriptor langSdkDescriptor = LangSdkDescriptors.getLangSdkDescriptorBySdkId(sdkId);

		// An SDK without a language descriptor is treated as language independent
		LangSdkKind sdkLang = langSdkDescriptor != null ? langSdkDescriptor.getKind() : LangSdkKind.UNKNOWN;  
		// ALL and UNKNOWN accept any project language; any other kind must equal the project's.
		if (LangSdkKind.ALL != sdkLang && LangSdkKind.UNKNOWN != sdkLang
				&& LangSdkKind.getByValue(filterOptions.getLang().getLang()) != sdkLang) {
			return false;
		}
		return true;
	}

	/**
	 * Check toolchain compatibility.
	 *
	 * @param filterOptions the filter options
	 * @param sdkId         the sdk id
	 * @return true, if successful
	 */
	protected boolean acceptToolchains(final FilterOptions filterOptions, final String sdkId) {
		final List<IToolChain> projectToolChains = filterOptions.getToolChains();

		// Project is in "All" choice - no checks are needed
		if (projectToolChains.isEmpty()) {
			return true;
		}

		// Toolchain descriptors with an empty id are ignored. If none remain, the SDK is treated
		// as toolchain-independent.
		final List<String> sdkToolChainsIds = ToolChainSdkDescriptors
				.getToolChainSdkDescriptorsBySdkId(sdkId).stream()
				.map(ToolChainSdkDescriptor::getToolChainId)
				.filter(toolChainId -> !toolChainId.isEmpty())
				.collect(Collectors.toList());

		// mean sdk is for all toolchains
		if (sdkToolChainsIds.isEmpty()) {
			return true;
		}

		// One compatible project toolchain is enough to accept the SDK.
		return projectToolChains.stream()
				.anyMatch(tc -> SdkProjectCompatibilityChecker
						.checkToolChainsCompatibility(sdkToolChainsIds, tc).isOK());
	}

	/**
	 * Checking that processor is compatible.
	 *
	 * @param filterOptions the filter options
	 * @param sdkId         the sdk id
	 * @return true, if successful
	 */
	protected boolean acceptProcessorAndCores(final FilterOptions filterOptions, final String sdkId) {
		// Get project device/deviceCore/core/revision ids
		Map<String, Set<String>> projectHardwareSettings = filterOptions.getHardwareParams();

		// A set may be null when the project has no entry for that key. It is passed through
		// unchanged.
		Set<String> deviceIdList = projectHardwareSettings
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"); //$NON-NLS-1$
		Set<String> deviceCoreIdList = projectHardwareSettings
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"); //$NON-NLS-1$
		Set<String> coreIdList = projectHardwareSettings
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"); //$NON-NLS-1$
		Set<String> deviceRevisionIdList = projectHardwareSettings
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"); //$NON-NLS-1$

		return SdkFilteringUtils.isSdkAcceptsProjectComponentHardwareIds(
				sdkId,
				deviceIdList, deviceCoreIdList, coreIdList, deviceRevisionIdList);
	}

	
	/**
	 * Check if dependent modules are acceptable.
	 *
	 * @param sdkId the sdk id
	 * @return true, if successful
	 */
	protected boolean acceptModules(String sdkId) {
		List<ModuleSdkDescriptor> refModulesSdkDescriptors = ModuleSdkDescriptors
				.getModuleSdkDescriptorsBySdkId(sdkId);

		// An aggregated SDK is accepted when at least one of its module SDKs passes the full
		// filter again. Module ids missing from the registry are skipped, and if none resolve the
		// SDK is rejected.
		if (!refModulesSdkDescriptors.isEmpty()) {
			// collect Sdks
			List<SdkDescriptor> refModulesSdks = refModulesSdkDescriptors.stream()
				.map(refModuleSdkDescriptor -> SdkDescriptors.getSdkDescriptor(refModuleSdkDescriptor.getModuleSdkId()))
				.filter( Objects::nonNull )
				.collect(Collectors.toList());

			if (refModulesSdks.isEmpty() ) {				
				return false;
			}
			
			return refModulesSdks.stream().anyMatch(this::acceptOptions);
		}
		return true;
	}

	/**
	 * Check that is SDK filter fields set empty. Such SDKs aren't affected by this
	 * filter (always accepted)
	 *
	 * @param sdkId the sdk id
	 * @return true, if successful
	 */
	private static boolean isSdkFilteringParamsEmpty(String sdkId) {
		Map<String, Set<String>> hardwareSdkDescriptorsIds = HardwareSdkDescriptors
				.getHardwareSdkDescriptorsIds(sdkId);
		LangSdkDescriptor langSdkDescriptor = LangSdkDescriptors.getLangSdkDescriptorBySdkId(sdkId);
		Map<String, String> platformSdkDescriptorsIds = PlatformSdkDescriptors
				.getPlatformSdkDescriptorsIds(sdkId);

		// "Empty" means: no hardware ids in any set, a language that is absent or UNKNOWN, blank
		// platform values after trimming, and no toolchain descriptors at all. Here even
		// descriptors with an empty id count.
		return hardwareSdkDescriptorsIds.values().stream().flatMap(Collection::stream).count() == 0
				&& (langSdkDescriptor == null || LangSdkKind.UNKNOWN == langSdkDescriptor.getKind())
				&& platformSdkDescriptorsIds.values().stream().map(String::trim)
						.filter(v -> !v.isEmpty()).count() == 0
				&& ToolChainSdkDescriptors
						.getToolChainSdkDescriptorsBySdkId(sdkId).isEmpty();
	}

	/**
	 * Check is sdk aggregated by checking whether it references module SDKs.
	 *
	 * @param sdkId the sdk id
	 * @return true, if is aggregated sdk
	 */
	private static boolean isAggregatedSdk(String sdkId) {
		// An SDK counts as aggregated once it has at least one module descriptor.
		return !ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId).isEmpty();
	}
}
