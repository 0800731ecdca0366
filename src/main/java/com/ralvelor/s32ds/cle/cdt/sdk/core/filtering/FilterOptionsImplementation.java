/*
 * Holds the criteria that an SDK search is filtered by: a language kind, the non-null tool chains,
 * a map from registry property names to sets of hardware ids, a target platform and the host OS.
 * createFilter builds one from SdkFilteringParameters and resolves the hardware through the
 * device, core and family registries into maps produced by FilterOptionsUtils.
 * getHardwareIdsString turns that map back into "device:deviceCore:core" triples. It tries device
 * ids first, then device core ids, then core ids. equals and hashCode compare platform and host
 * lowercased and tool chains by id only, so distinct tool chain objects with equal ids make equal
 * filters.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.FilterOptions;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilteringParameters;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.CoreDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.Platform;

public class FilterOptionsImplementation implements FilterOptions {

	/**
	 * Has the unknown language, no tool chains and all four hardware keys mapped to empty sets;
	 * createFilter returns this shared instance for null input.
	 */
	public static final FilterOptions EMPTY_FILTER = new FilterOptionsImplementation(LangSdkKind.UNKNOWN,
			Collections.emptyList(), FilterOptionsUtils.emptyHardwareParams());

	// filter options
	private LangSdkKind lang;
	private List<IToolChain> toolChains;
	/**
	 * Keys are the registry property names written by FilterOptionsUtils. getDeviceRevisionId
	 * reads the revision key without a null check, so any map passed in must contain it.
	 */
	private Map<String, Set<String>> hardwareParams;
	private String platformTarget;
	private String platformHost;
	/**
	 * Every constructor sets this to true and nothing here changes it, but it still takes part in
	 * equals and hashCode.
	 */
	private boolean isCheckAvailability;

	public FilterOptionsImplementation(LangSdkKind lang, Collection<IToolChain> toolChains,
			Map<String, Set<String>> hardwareParams) {
		this.lang = lang;
		// Null entries are dropped so that getToolChainsIdsString, hashCode and equals can call
		// getId on each element; the collection itself must not be null.
		this.toolChains = toolChains.stream().filter(Objects::nonNull).collect(Collectors.toList());
		this.hardwareParams = hardwareParams;
		this.isCheckAvailability = true;
	}

	public FilterOptionsImplementation(LangSdkKind lang, Collection<IToolChain> toolChains,
			Map<String, Set<String>> hardwareParams, String platformTarget, String platformHost) {
		this(lang, toolChains, hardwareParams);
		this.platformTarget = platformTarget;
		this.platformHost = platformHost;
	}

	public FilterOptionsImplementation(LangSdkKind lang, Collection<IToolChain> toolChains,
			String hardwareParamsString, String deviceRevisionId) {
		// The string is parsed by FilterOptionsUtils; for example "D1:DC1,D2" yields device ids
		// {D1, D2}, device core ids {DC1} and an empty core set.
		this(lang, toolChains, FilterOptionsUtils.createHardwareParams(hardwareParamsString, deviceRevisionId));
	}

	@Override
	public LangSdkKind getLang() {
		return lang;
	}

	@Override
	public List<IToolChain> getToolChains() {
		return toolChains;
	}

	@Override
	public Map<String, Set<String>> getHardwareParams() {
		return hardwareParams;
	}

	@Override
	public String getToolChainsIdsString() {
		if (toolChains == null || toolChains.isEmpty()) {
			return "";
		} else {
			// Each id is trimmed and the ids are joined in list order; ids " a" and "b" give
			// "a,b".
			return String.join(",", toolChains.stream().map(tc -> tc.getId().trim()).collect(Collectors.toList()));
		}
	}

	@Override
	public String getPlatform() {
		// the platform is always compared in lowercase
		return (platformTarget != null) ? platformTarget.toLowerCase() : "";
	}

	@Override
	public String getHost() {
		// Lowercased like the platform, so host comparisons in equals ignore case.
		return (platformHost != null) ? platformHost.toLowerCase() : "";
	}

	/**
	 * A null argument gives EMPTY_FILTER. The host always comes from Platform.getOS() for the
	 * running OS, never from filterInfo.
	 */
	public static FilterOptions createFilter(SdkFilteringParameters filterInfo) {
		if (filterInfo == null) {
			return EMPTY_FILTER;
		}

		LangSdkKind langOption = LangSdkKind.getByValue(filterInfo.getLangId());
		Collection<IToolChain> toolChainsOption = filterInfo.getToolChains();
		Map<String, Set<String>> hardwareOption = getHardwareParameters(filterInfo);
		String platformTargetOption = filterInfo.getTargetPlatform();
		String platformHostOption = Platform.getOS();

		return new FilterOptionsImplementation(langOption, toolChainsOption, hardwareOption, platformTargetOption,
				platformHostOption);
	}

	/**
	 * If the device core id resolves in the registry, that descriptor's device and device core ids
	 * are used. Otherwise, with no core id, the requested device and device core ids are used.
	 * With a core id and the library flag set, every matching core of the family's devices is
	 * gathered. In any other case the requested device id and the core id are used.
	 */
	private static Map<String, Set<String>> getHardwareParameters(SdkFilteringParameters sdkFilterInfo) {
		String deviceRevisionId = sdkFilterInfo.getDeviceRevisionId();

		// look up the device core
		String deviceCoreId = sdkFilterInfo.getDeviceCoreId();
		DeviceCoreDescriptor deviceCore = DeviceDescriptors.getDeviceCoreDescriptor(deviceCoreId);
		// no device core found
		if (deviceCore == null) {
			String coreId = sdkFilterInfo.getCoreId();
			if (coreId == null || coreId.isEmpty()) {
				// Neither a registry match nor a core id exists, so the requested ids pass through
				// unresolved.
				return FilterOptionsUtils.createHardwareParams(sdkFilterInfo.getDeviceId(), deviceCoreId, null,
						deviceRevisionId);
			}
			// check if is library
			if (sdkFilterInfo.isLibrary()) {
				// get all devices of the family and collect their cores with the core id
				List<DeviceDescriptor> deviceDescriptorsByFamily = FamilyDescriptors
						.getDeviceDescriptors(sdkFilterInfo.getFamilyId());
				
				// A mutable map is needed because collectHardwareParams adds to it across devices,
				// so the ids of all family devices are unioned into one set per key.
				Map<String, Set<String>> hardwareParams = new HashMap<>();
				for (DeviceDescriptor deviceDescriptor : deviceDescriptorsByFamily) {
					FilterOptionsUtils.collectHardwareParams(
							DeviceDescriptors.getDeviceCoreDescriptors(deviceDescriptor.getId(), coreId),
							deviceRevisionId, hardwareParams);
				}
				// Writing the revision again after the loop guarantees the key exists even when
				// the family has no devices; otherwise collectHardwareParams has already stored
				// the same value.
				hardwareParams.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id",
						deviceRevisionId == null || deviceRevisionId.isEmpty() ? Collections.emptySet()
								: Collections.singleton(deviceRevisionId));
				return hardwareParams;
			}
			return FilterOptionsUtils.createHardwareParams(sdkFilterInfo.getDeviceId(), null, coreId,
					deviceRevisionId);
		}
		
		// The resolved descriptor's ids replace the requested ones, and the core set stays empty
		// so getHardwareIdsByDeviceIds accepts whatever core that device core has.
		return FilterOptionsUtils.createHardwareParams(deviceCore.getDeviceId(), deviceCore.getId(), null,
				deviceRevisionId);
	}

	@Override
	public boolean isCheckAvailability() {
		return isCheckAvailability;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((hardwareParams == null) ? 0 : hardwareParams.hashCode());
		// 1231 and 1237 are the same constants Boolean.hashCode uses.
		result = prime * result + (isCheckAvailability ? 1231 : 1237);
		result = prime * result + ((lang == null) ? 0 : lang.hashCode());
		result = prime * result + getPlatform().hashCode();
		result = prime * result + getHost().hashCode();
		// Tool chain ids are hashed as a set, so order and duplicates do not change the hash,
		// which matches equals comparing ids without regard to order.
		result = prime * result + toolChains.stream().map(IBuildObject::getId).collect(Collectors.toSet()).hashCode();

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		FilterOptionsImplementation other = (FilterOptionsImplementation) obj;
		// Map equality compares keys and the contained sets by value, regardless of the map or set
		// implementation.
		if (!this.hardwareParams.equals(other.hardwareParams)) {
			return false;
		}

		if (isCheckAvailability != other.isCheckAvailability) {
			return false;
		}

		if (lang != other.lang) {
			return false;
		}

		if (!this.getPlatform().equals(other.getPlatform())) {
			return false;
		}

		if (!this.getHost().equals(other.getHost())) {
			return false;
		}

		List<IToolChain> otherToolChains = other.getToolChains();

		if (toolChains.size() != otherToolChains.size()) {
			return false;
		}

		// Only ids are compared, in any order; tool chains [a, b] and [b, a] make filters equal.
		List<String> thisTcIds = toolChains.stream().map(IBuildObject::getId).collect(Collectors.toList());
		List<String> otherTcIds = otherToolChains.stream().map(IBuildObject::getId).collect(Collectors.toList());
		if (!thisTcIds.containsAll(otherTcIds)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns comma-joined "device:deviceCore:core" strings from the first of the three lookups
	 * that yields anything, with empty fields where that lookup does not know a part.
	 */
	@Override
	public String getHardwareIdsString() {
		if (hardwareParams.isEmpty()) {
			return "";
		}

		Set<String> result = getHardwareIdsByDeviceIds();

		if (result.isEmpty()) {
			result = getHardwareIdsStringByDeviceCoreIds();
			if (result.isEmpty()) {
				result = getHardwareIdsStringByCoreIds();
			}
		}

		return (!result.isEmpty()) ? String.join(",", result.toArray(new String[] {})) : "";
	}

	@Override
	public String getDeviceRevisionId() {
		Set<String> deviceRevisionIds = this.hardwareParams
				.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id");
		// Only the first revision is returned; the maps built by FilterOptionsUtils hold at most
		// one revision.
		return (!deviceRevisionIds.isEmpty()) ? deviceRevisionIds.iterator().next() : "";
	}

	/**
	 * Expands each device id into its registry device cores. A core is kept only if its device
	 * core id is listed, and its core id is listed or the core set is empty. For example, device D
	 * with cores DC1/C1 and DC2/C2, device core ids {DC1} and no core ids gives "D:DC1:C1". With
	 * no device core ids listed, nothing matches and the caller falls back.
	 */
	private Set<String> getHardwareIdsByDeviceIds() {
		Set<String> deviceIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
		if (deviceIds == null || deviceIds.isEmpty()) {
			return Collections.emptySet();
		}

		Set<String> result = new LinkedHashSet<>();
		Set<String> deviceCoreIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
		Set<String> coreIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
		for (String deviceId : deviceIds) {
			List<DeviceCoreDescriptor> deviceCores = DeviceDescriptors.getDeviceCoreDescriptors(deviceId);
			for (DeviceCoreDescriptor dcd : deviceCores) {
				String deviceCoreId = dcd.getId();

				String coreId = dcd.getCoreId();

				if (deviceCoreIds.contains(deviceCoreId) && (coreIds.isEmpty() || coreIds.contains(coreId))) {
					result.add(String.format("%s:%s:%s", deviceId, deviceCoreId, coreId));
				}
			}
		}
		return result;
	}

	/**
	 * Each device core id is resolved through the registry and is kept only when its core id is in
	 * the core set, for example ":DC1:C1". An empty core set therefore yields nothing and leads to
	 * the core-only fallback.
	 */
	private Set<String> getHardwareIdsStringByDeviceCoreIds() {
		Set<String> deviceCoreIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
		if (deviceCoreIds == null || deviceCoreIds.isEmpty()) {
			return Collections.emptySet();
		}

		Set<String> result = new LinkedHashSet<>();
		Set<String> coreIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
		for (String deviceCoreId : deviceCoreIds) {

			DeviceCoreDescriptor dcd = DeviceDescriptors.getDeviceCoreDescriptor(deviceCoreId);
			String coreId = dcd != null ? dcd.getCoreId() : null;

			if (coreId != null && coreIds.contains(coreId)) {
				result.add(String.format(":%s:%s", deviceCoreId, coreId));
			}
		}
		return result;
	}

	/**
	 * Core ids unknown to the registry are dropped; a known id C1 gives "::C1".
	 */
	private Set<String> getHardwareIdsStringByCoreIds() {
		Set<String> coreIds = hardwareParams.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
		if (coreIds == null || coreIds.isEmpty()) {
			return Collections.emptySet();
		}
		Set<String> result = new LinkedHashSet<>();
		for (String coreId : coreIds) {
			if (CoreDescriptors.getCoreDescriptor(coreId) != null) {
				result.add(String.format("::%s", coreId));
			}
		}
		return result;
	}
}
