package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.filtering;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.HardwareSdkDescriptors;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class that contains methods used in filtering SDK descriptors.
 */
public class SdkFilteringUtils {

	/**
	 * Identifier of the Hardware extension point (used to load map between device cores and core kinds).
	 */
	private static final String EP_HARDWARE = "com.freescale.s32ds.cross.core.Hardware";

	/**
	 * "hardware" element.
	 */
	private static final String ELEMENT_HARDWARE = "hardware";
	/**
	 * "processors" element (it's a child of the "hardware" element).
	 */
	private static final String ELEMENT_PROCESSORS = "processors";
	/**
	 * "processor" element (it's a child of the "processors" element)
	 */
	private static final String ELEMENT_PROCESSOR = "processor";
	/**
	 * "coreTypes" element (it's a parent of the "coreType" elements).
	 */
	private static final String ELEMENT_CORE_TYPES = "coreTypes";
	/**
	 * "coreType" element (it identifies a supported core of the current processor)
	 */
	private static final String ELEMENT_CORE_TYPE = "coreType";
	/**
	 * "id" attribute (the ID of the "coreType" element identifies the current core id)
	 */
	private static final String ATTRIBUTE_ID = "id";
	/**
	 * "coreKindId" attribute (identifies the core kind of the "coreType" element)
	 */
	private static final String ATTRIBUTE_CORE_KIND_ID = "coreKindId";

	/**
	 * Map between device cores and core kinds.
	 */
	private static Map<String, String> coreKindsMap = loadCoreKindsMap();

	/**
	 * This class should not be instantiated.
	 */
	private SdkFilteringUtils() {}

	/**
	 * Provide appropriate core kind for the received device core.
	 *
	 * @param deviceCoreId ID of the device core.
	 * @return ID of the core kind corresponding to the device core
	 */
	public static String getCoreKind(String deviceCoreId) {
		// Unmapped ids fall back to themselves, e.g. "M4" gives "cortex-m4" and an unknown "X"
		// gives "X".
		String coreKind = coreKindsMap.get(deviceCoreId);
		return coreKind != null ? coreKind : deviceCoreId;
	}

	public static String unifyProcessor( String id ) {
		// Upper-cases first, so "skeaz128" becomes "KEAZ128".
		return id.toUpperCase().replace("SKEAZ", "KEAZ"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String unifyCoreKind( String id ) {
		// Spells out "+", so "M0+" becomes "M0plus", which the legacy table maps to
		// "cortex-m0plus".
		id = id.replace("+", "plus"); //$NON-NLS-1$ //$NON-NLS-2$
		return getCoreKind(id);
	}
	
	public static boolean isSdkAcceptsProjectComponentHardwareIds(String sdkId, String projectDeviceId, String projectDeviceCoreId, String projectCoreId, String projectDeviceRevisionId ) {
		// Null or empty ids become empty sets, meaning "no restriction". Only the revision id is
		// trimmed, so an all-blank revision also counts as absent.
		Set< String > projectDeviceIds = (projectDeviceId != null) && !projectDeviceId.isEmpty() ? Collections.singleton(projectDeviceId) : Collections.emptySet();
		Set< String > projectDeviceCoreIds = (projectDeviceCoreId != null) && !projectDeviceCoreId.isEmpty() ? Collections.singleton(projectDeviceCoreId) : Collections.emptySet();
		Set< String > projectCoreIds = (projectCoreId != null) && !projectCoreId.isEmpty() ? Collections.singleton(projectCoreId) : Collections.emptySet();
		Set< String > projectDeviceRevisionIds = (projectDeviceRevisionId != null) && !projectDeviceRevisionId.trim().isEmpty() ? Collections.singleton(projectDeviceRevisionId) : Collections.emptySet();
		
		return isSdkAcceptsProjectComponentHardwareIds(sdkId, projectDeviceIds, projectDeviceCoreIds, projectCoreIds, projectDeviceRevisionIds);
	}
	
	public static boolean isSdkAcceptsProjectComponentHardwareIds(String sdkId, Set<String> projectDeviceIds, Set<String> projectDeviceCoreIds, Set<String> projectCoreIds, Set<String> projectDeviceRevisionIds ) {
		Map<String, Set<String>> hardwareSdkDescriptorsIds = HardwareSdkDescriptors.getHardwareSdkDescriptorsIds(sdkId);

		Set<String> sdkDeviceIdList = hardwareSdkDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
		Set<String> sdkDeviceCoreIdList = hardwareSdkDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
		Set<String> sdkCoreIdList = hardwareSdkDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
		Set<String> sdkDeviceRevisionIdList = hardwareSdkDescriptorsIds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id");
		// Empty revision ids are dropped so they do not count as a revision restriction.
		sdkDeviceRevisionIdList.removeIf(String::isEmpty);
		
		// An SDK with no device, device core or core ids accepts every project, whatever its
		// revision.
		if (sdkDeviceIdList.isEmpty() && sdkDeviceCoreIdList.isEmpty() && sdkCoreIdList.isEmpty()) {
			return true;
		}

		// An SDK that names hardware rejects a project that names none.
		if (projectDeviceIds.isEmpty() && projectDeviceCoreIds.isEmpty() && projectCoreIds.isEmpty()) {
			return false;
		}

		// Checks run in the order device core, device, core. Each runs only when both sides have
		// ids, and later checks are skipped once one fails. SDK device and device core ids are
		// resolved through DeviceDescriptors; ids that cannot be resolved are dropped, and the
		// rest are compared by descriptor id.
		boolean isAccepted = true;
		boolean hasIds = false;
		if ( !projectDeviceCoreIds.isEmpty() && !sdkDeviceCoreIdList.isEmpty() ) {
			isAccepted = sdkDeviceCoreIdList.stream()
					.map(DeviceDescriptors::getDeviceCoreDescriptor)
					.filter(Objects::nonNull)
					.map(EntityDescriptor::getId)
					.anyMatch(projectDeviceCoreIds::contains);
			hasIds = true;
		}
		if (isAccepted && !projectDeviceIds.isEmpty() && !sdkDeviceIdList.isEmpty() ) {
			isAccepted = sdkDeviceIdList.stream()
					.map(DeviceDescriptors::getDeviceDescriptor)
					.filter(Objects::nonNull)
					.map(EntityDescriptor::getId)
					.anyMatch(projectDeviceIds::contains);
			hasIds = true;
		}
		if (isAccepted && !projectCoreIds.isEmpty() && !sdkCoreIdList.isEmpty() ) {
			isAccepted = projectCoreIds.stream().anyMatch(sdkCoreIdList::contains);
			hasIds = true;
		}
		if( isAccepted ) {
			// The revision is checked only after the hardware ids have matched.
			isAccepted = isSdkAcceptsProjectDeviceRevisionId(projectDeviceRevisionIds, sdkDeviceRevisionIdList);
		}
		// If no category had ids on both sides, the SDK is rejected. For example, a project with
		// only a device id and an SDK with only core ids does not match.
		boolean result = hasIds ? isAccepted : false;
		if (result) {
			return true;
		}
		return false;
	}

	private static boolean isSdkAcceptsProjectDeviceRevisionId(Set<String> projectDeviceRevisionIds,
			Set<String> sdkDeviceRevisionIds) {
		// A project without a revision always passes. A project with a revision needs the SDK to
		// list one of them, so an SDK listing no revisions rejects it.
		if( projectDeviceRevisionIds.isEmpty() 
				|| ( !projectDeviceRevisionIds.isEmpty() 
						&& !sdkDeviceRevisionIds.isEmpty() 
						&& projectDeviceRevisionIds.stream().anyMatch(sdkDeviceRevisionIds::contains))) {
			return true;
		}
		
		return false;
	}

	/**
	 * Create a map of core ID to core kind ID by parsing com.freescale.s32ds.cross.core.Hardware extension point.
	 *
	 * @return Non-null map of core ID to core kind ID.
	 */
	private static Map<String, String> loadCoreKindsMap() {
		Map<String, String> coreKinds = new HashMap<>();

		final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EP_HARDWARE);

		// The legacy entries are not added in this case, so getCoreKind returns every id
		// unchanged.
		if (ep == null) {
			// In case of errors return empty registry
			return new HashMap<>();
		}

		for (final IExtension ext : ep.getExtensions()) {
			for (final IConfigurationElement hardwareElement : ext.getConfigurationElements()) {
				if (ELEMENT_HARDWARE.equals(hardwareElement.getName())) {
					for (final IConfigurationElement processorsElement : hardwareElement.getChildren(ELEMENT_PROCESSORS)) {
						for (final IConfigurationElement processorElement : processorsElement.getChildren(ELEMENT_PROCESSOR)) {
							for (final IConfigurationElement coreTypesElement : processorElement.getChildren(ELEMENT_CORE_TYPES)) {
								for (final IConfigurationElement coreTypeElement : coreTypesElement.getChildren(ELEMENT_CORE_TYPE)) {
									// A later coreType with the same id overwrites an earlier one.
									// A missing coreKindId stores null, and getCoreKind then falls
									// back to the id itself.
									coreKinds.put(coreTypeElement.getAttribute(ATTRIBUTE_ID), coreTypeElement.getAttribute(ATTRIBUTE_CORE_KIND_ID));
								}
							}
						}
					}
				}
			}
		}

		// Add few additional 'core kinds' defined in legacy SDKs.
		addLegacySDKs(coreKinds);
		
		return coreKinds;
	}

	/**
	 * Add core kind definitions used by legacy SDKs.
	 * 
	 * @param coreKinds map to add the legacy cores to
	 */
	private static void addLegacySDKs(Map<String, String> coreKinds) {
		// Added after the extension entries, so these override any extension mapping for the same
		// ids.
		coreKinds.put("M0plus", "cortex-m0plus");
		coreKinds.put("S32V_M0plus", "cortex-m0plus");
		coreKinds.put("M4", "cortex-m4");
		coreKinds.put("A5", "cortex-a5");		
	}

}
