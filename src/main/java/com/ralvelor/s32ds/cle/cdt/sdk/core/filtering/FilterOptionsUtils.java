/*
 * Builds the hardware parameter maps that FilterOptionsImplementation reads: four registry
 * property names (device, device core, core and device revision) each mapped to a set of ids. The
 * four-string createHardwareParams always fills all four keys with a singleton or an empty set.
 * The parsing overload merges one such map per "device:deviceCore:core" group into mutable sets.
 * collectHardwareParams adds the ids of registry descriptors into a caller's map.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class FilterOptionsUtils {
	private FilterOptionsUtils() {

	}

	/**
	 * Every key is present with an empty set, so lookups by FilterOptionsImplementation find a set
	 * instead of null.
	 */
	public static Map<String, Set<String>> emptyHardwareParams() {
		Map<String, Set<String>> result = new HashMap<>();

		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id", Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id", Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id", Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id", Collections.emptySet());

		return result;
	}

	/**
	 * Null and empty ids both become empty sets. The sets are unmodifiable, so callers that merge
	 * them copy the values into new HashSets.
	 */
	public static Map<String, Set<String>> createHardwareParams(String deviceId, String deviceCoreId, String coreId,
			String deviceRevisionId) {
		Map<String, Set<String>> result = new HashMap<>();

		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id",
				deviceId != null && !deviceId.isEmpty() ? Collections.singleton(deviceId) : Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id",
				deviceCoreId != null && !deviceCoreId.isEmpty() ? Collections.singleton(deviceCoreId)
						: Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id",
				coreId != null && !coreId.isEmpty() ? Collections.singleton(coreId) : Collections.emptySet());
		result.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id",
				deviceRevisionId != null && !deviceRevisionId.isEmpty() ? Collections.singleton(deviceRevisionId)
						: Collections.emptySet());
		return result;
	}

	/**
	 * Parses a comma-separated list of "device:deviceCore:core" groups into
	 * hardware parameters.
	 * 
	 * @param hardwareParamsString The comma-separated hardware groups
	 * @param deviceRevisionId Optional parameter that represents the device
	 *                           revision of the device
	 * @return the hardware parameters, or empty ones if the string is null or empty
	 */
	public static Map<String, Set<String>> createHardwareParams(String hardwareParamsString, String deviceRevisionId) {
		// Null or empty input gives the fully keyed empty map rather than a map with no keys.
		if (hardwareParamsString == null || hardwareParamsString.isEmpty()) {
			return emptyHardwareParams();
		}

		Map<String, Set<String>> result = new HashMap<>();

		// Groups are trimmed and deduplicated, so "A:B, A:B" is handled once; the set does not
		// keep input order.
		Set<String> hardwareParamsGroups = Arrays.stream(hardwareParamsString.split(","))
				.map(String::trim)
				.collect(Collectors.toSet());

		for (String hardwareParamsGroup : hardwareParamsGroups) {
			// String.split drops trailing empty parts, so "D1::" gives one part, while "::C1"
			// gives ["", "", "C1"], whose empty parts become empty sets.
			String[] hardwareParamsIds = hardwareParamsGroup.split(":");
			int hardwareParamsCount = hardwareParamsIds.length;

			// A group of only colons, such as ":" or "::", splits to zero parts and is skipped.
			if (hardwareParamsCount == 0) {
				continue;
			}

			String deviceId = null, deviceCoreId = null, coreId = null;
			if (hardwareParamsCount >= 1) {
				deviceId = hardwareParamsIds[0].trim();
			}
			if (hardwareParamsCount >= 2) {
				deviceCoreId = hardwareParamsIds[1].trim();
			}
			if (hardwareParamsCount >= 3) {
				// Any fourth and later part is ignored.
				coreId = hardwareParamsIds[2].trim();
			}

			// Each group's four-key map is merged key by key, so "D1:DC1,D2:DC2" gives devices
			// {D1, D2}, device cores {DC1, DC2} and an empty core set. The result holds no keys if
			// every group was skipped.
			createHardwareParams(deviceId, deviceCoreId, coreId, deviceRevisionId)
					.entrySet()
					.forEach(e -> result.computeIfAbsent(e.getKey(), s -> new HashSet<>()).addAll(e.getValue()));
		}
		return result;
	}

	/**
	 * Creates each id set on first use, and only for ids that some descriptor supplies, so an
	 * empty descriptor list adds only the revision key. Sets already in the map must accept add.
	 */
	public static void collectHardwareParams(List<DeviceCoreDescriptor> deviceCoreDescriptors, String deviceRevisionId,
			Map<String, Set<String>> hardwareParams) {
		for (DeviceCoreDescriptor deviceCoreDescriptor : deviceCoreDescriptors) {
			String deviceId = deviceCoreDescriptor.getDeviceId();

			if (deviceId != null) {
				hardwareParams.computeIfAbsent("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id",
						s -> new HashSet<>()).add(deviceId);
			}

			String deviceCoreId = deviceCoreDescriptor.getId();

			if (deviceCoreId != null) {
				hardwareParams.computeIfAbsent("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id",
						s -> new HashSet<>()).add(deviceCoreId);
			}
			String coreId = deviceCoreDescriptor.getCoreId();
			if (coreId != null) {
				hardwareParams.computeIfAbsent("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id",
						s -> new HashSet<>()).add(coreId);
			}
		}

		// A null revision counts as empty. The revision entry is replaced, not merged, on every
		// call.
		String revisionId = Objects.toString(deviceRevisionId, "");

		hardwareParams.put("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id",
				!revisionId.isEmpty() ? Collections.singleton(revisionId) : Collections.emptySet());
	}
}
