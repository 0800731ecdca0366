/*
 * Static checks that decide whether an SDK may be attached to a CDT project, each returning
 * Status.OK_STATUS or one of the SdkAttachStatuses errors. The toolchain checks compare SDK
 * toolchain ids with the configuration toolchain's id, base id and real toolchain base id, or with
 * the base ids of the project toolchains' identical lists. The hardware check reads device, core
 * and family ids from ProjectContextSettings and falls back to the wizard's processor and coreType
 * preferences when the context holds none. The language and platform checks compare registry
 * values with the project context or the running OS; no state is shared, so the checks can run in
 * any order.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachStatuses;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.filtering.SdkFilteringUtils;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.DeviceDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.core.FamilyDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.HardwareSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.lang.LangSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Utility methods to check the possibility of attach an SDK to the project from
 * different points of view.
 */
public class SdkProjectCompatibilityChecker {

	private SdkProjectCompatibilityChecker() {
	}

	/**
	 * Checks that the set of toolchains from the selected SDK matches the toolchain
	 * settings of the configuration.
	 * 
	 * @param sdkToolChainIds
	 *            tool chain ids
	 * @param configToolChain
	 *            containerized toolchain from the configuration
	 * @return a status
	 */
	public static IStatus checkToolChainsCompatibility(Collection<String> sdkToolChainIds,
			IToolChain configToolChain) {
		// A null or all-blank id collection means the SDK sets no toolchain rule, so OK is
		// returned without reading the configuration; for example ["  "] passes for any toolchain.
		return hasToolChains(sdkToolChainIds) && !matchToolchains(sdkToolChainIds, configToolChain)
				? SdkAttachStatuses.ERROR_SDK_TOOLCHAIN
				: Status.OK_STATUS;
	}

	public static IStatus checkToolChainsCompatibility(SdkDescriptor sdk, IToolChain configToolChain) {
		// Ids are trimmed and blank ones dropped before delegating, so an SDK whose toolchain
		// descriptors all have blank ids yields an empty list and is accepted.
		List<String> sdkToolChainIds = ToolChainSdkDescriptors.getToolChainSdkDescriptorsBySdkId(sdk.getId()) //
				.stream() //
				.map(toolChainSdk -> toolChainSdk.getToolChainId().trim()) //
				.filter(toolChainId -> !toolChainId.isEmpty()) //
				.collect(Collectors.toList());
		return checkToolChainsCompatibility(sdkToolChainIds, configToolChain);
	}

	public static IStatus checkToolChainsCompatibility(String sdkToolchainId, String configToolchainId) {
		// String.matches treats the SDK id as a regular expression over the whole configuration
		// id, so a dot in the SDK id matches any character and a partial id only matches with
		// wildcards.
		return !configToolchainId.matches(sdkToolchainId) //
				? SdkAttachStatuses.ERROR_SDK_TOOLCHAIN //
				: Status.OK_STATUS;
	}

	public static IStatus checkToolChainsCompatibility(List<String> sdkToolChainsIds,
			List<IToolChain> projectToolChains) {
		// Each project toolchain is cast to the internal ToolChain class to reach
		// getIdenticalList; the base ids of all identical toolchains are pooled into one list.
		List<String> projectIdenticalToolChainIds = projectToolChains.stream() //
				.map(ToolChain.class::cast) //
				.flatMap(projectToolChain -> projectToolChain.getIdenticalList().stream()) //
				.map(IBuildObject::getBaseId) //
				.collect(Collectors.toList());

		// Unlike the collection overload, an empty SDK id list gives the error here, because
		// anyMatch on an empty stream is false.
		if (sdkToolChainsIds.stream().anyMatch(projectIdenticalToolChainIds::contains)) {
			return Status.OK_STATUS;
		}

		return SdkAttachStatuses.ERROR_SDK_TOOLCHAIN;
	}

	/**
	 * True only when at least one entry is non-null and non-blank.
	 */
	private static boolean hasToolChains(Collection<String> toolChainsIds) {
		return Objects.nonNull(toolChainsIds) && toolChainsIds.stream() //
				.anyMatch( //
						tcId -> (Objects.nonNull(tcId) && !tcId.trim().isEmpty()) //
				);
	}

	private static boolean matchToolchains(Collection<String> toolChainsIds, IToolChain toolChain) {
		IToolChain realToolChain = ManagedBuildManager.getRealToolChain(toolChain);
		// When CDT resolves no real toolchain, the literal "~" is compared instead, so that
		// comparison only succeeds for an SDK id of exactly "~".
		String realToolChainId = realToolChain != null ? realToolChain.getBaseId() : "~";
		// Because the predicate also accepts null and blank ids, a list holding one blank id and
		// one non-matching id still passes, as long as hasToolChains found a non-blank entry.
		return toolChainsIds.stream() //
				.anyMatch( //
						isMatchedWithToolChainId( //
								toolChain.getId(), // CDT toolchain descendant id
								toolChain.getBaseId(), // CDT extension toolchain id
								realToolChainId) //
				);
	}

	private static Predicate<? super String> isMatchedWithToolChainId(String cfgToolchainId,
			String cfgToolchainBaseId, String rtcId) {
		// Comparisons are exact and case-sensitive against the three configuration ids.
		return sdkToolchainId -> //
		sdkToolchainId == null//
				|| sdkToolchainId.trim().isEmpty()//
				|| cfgToolchainId.equals(sdkToolchainId)//
				|| cfgToolchainBaseId.equals(sdkToolchainId) //
				|| rtcId.equals(sdkToolchainId);
	}

	/**
	 * Used only when the project context has no device, device core or core id, and reads the
	 * values the project wizard stored under the "processor" and "coreType" keys.
	 */
	private static boolean isSdkAcceptsProjectSettingHardwareIds(String sdkId, IProject project) {
		IEclipsePreferences prefs = //
				new ProjectScope(project).getNode("com.freescale.s32ds.cross.wizard");
		String processorId = prefs.get("processor", "");
		String coreId = prefs.get("coreType", "");
		// If either preference is missing, the SDK is accepted without any hardware comparison.
		if (!processorId.isEmpty() && !coreId.isEmpty()) {
			Map<String, Set<String>> hwds = HardwareSdkDescriptors.getHardwareSdkDescriptorsIds(sdkId);
			Set<String> devicesIds = hwds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id");
			Set<String> coresIds = hwds.get("com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id");
			// An SDK that lists neither device ids nor core ids places no hardware rule.
			if (devicesIds.isEmpty() && coresIds.isEmpty()) {
				return true;
			}
			// A core type prefixed by the processor id, compared case-insensitively, loses that
			// prefix and one following separator; for example processor "ABC" and coreType
			// "abc_m4" give substring(4), which is "m4".
			if (coreId.toLowerCase().startsWith(processorId.toLowerCase())) {
				coreId = coreId.substring(processorId.length() + 1);
			}

			String preparedCoreId = SdkFilteringUtils.unifyCoreKind(coreId);
			// Each non-empty SDK list must contain a match: core ids are normalized with
			// unifyProcessor and compared case-insensitively with the core id normalized by
			// unifyCoreKind; device ids are checked the same way below.
			if (!coresIds.isEmpty() && coresIds.stream() //
					.noneMatch( //
							sdkCoreId -> SdkFilteringUtils.unifyProcessor( //
									sdkCoreId //
							).equalsIgnoreCase(preparedCoreId) //
					)) {
				return false;
			}

			String preparedProcessorId = SdkFilteringUtils.unifyProcessor(processorId);
			if (!devicesIds.isEmpty() && devicesIds.stream() //
					.noneMatch( //
							sdkDeviceId -> SdkFilteringUtils.unifyProcessor( //
									sdkDeviceId //
							).equalsIgnoreCase(preparedProcessorId) //
					)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if project and SDK have matching core properties
	 * 
	 * @param sdkId   the SDK id
	 * @param project the CDT-based project
	 * @return a status
	 */
	public static IStatus checkCore(String sdkId, IProject project) {
		return checkCoreInternal(project, sdkId) ? Status.OK_STATUS : SdkAttachStatuses.ERROR_SDK_PROCESSOR_CORE;
	}

	private static boolean checkCoreInternal(IProject project, String sdkId) {
		ProjectContextSettings context = new ProjectContextSettings(project);
		String projectDeviceCoreId = context.getDeviceCore2Context();
		String projectDeviceId = context.getDevice2Context();
		String projectCoreId = context.getCore2Context();

		String projectFamilyId = context.getFamily2Context();
		// Library projects that name only a family and a core gather that core from every device
		// of the family and accept the SDK if any one device core passes, using an empty revision;
		// if none passes, the code falls through to the later checks.
		if (context.isLibrary() && //
				projectDeviceId.isEmpty() && projectDeviceCoreId.isEmpty() && //
				(!projectFamilyId.isEmpty() && !projectCoreId.isEmpty())) {
			Collection<DeviceCoreDescriptor> deviceCores = new ArrayList<>();
			Collection<DeviceDescriptor> devicesByFamily = //
					FamilyDescriptors.getDeviceDescriptors(projectFamilyId);
			for (DeviceDescriptor device : devicesByFamily) {
				deviceCores //
						.addAll( //
								DeviceDescriptors.getDeviceCoreDescriptors( //
										device.getId(), projectCoreId));
			}
			for (DeviceCoreDescriptor deviceCore : deviceCores) {
				if (SdkFilteringUtils.isSdkAcceptsProjectComponentHardwareIds( //
						sdkId, //
						deviceCore.getDeviceId(), //
						deviceCore.getId(), //
						deviceCore.getCoreId(), //
						"") //
				) {
					return true;
				}
			}
			// no device core of the family matched - fall through to the general checks
		}

		// With no hardware ids in the context, the wizard preferences decide.
		if (projectDeviceId.isEmpty() && projectDeviceCoreId.isEmpty() && projectCoreId.isEmpty()) {
			return isSdkAcceptsProjectSettingHardwareIds(sdkId, project);
		}

		String projectDeviceRevisionId = context.getDeviceRevision2Context();
		// When the device-core id resolves to a descriptor, its own device, id and core are
		// passed; otherwise the raw context ids are passed unchanged. The revision is passed in
		// both cases.
		DeviceCoreDescriptor deviceCore = DeviceDescriptors.getDeviceCoreDescriptor(projectDeviceCoreId);
		if (deviceCore != null) {
			return SdkFilteringUtils.isSdkAcceptsProjectComponentHardwareIds( //
					sdkId, //
					deviceCore.getDeviceId(), //
					deviceCore.getId(), //
					deviceCore.getCoreId(), //
					projectDeviceRevisionId);
		} else {
			return SdkFilteringUtils.isSdkAcceptsProjectComponentHardwareIds( //
					sdkId, //
					projectDeviceId, //
					projectDeviceCoreId, //
					projectCoreId, //
					projectDeviceRevisionId);
		}
	}

	/**
	 * Checks if programing language of an SDK differs from the programing
	 * language of the project
	 * 
	 * @param sdkId
	 * @param project
	 * 
	 * @return a status
	 */
	public static IStatus checkLanguage(String sdkId, IProject project) {
		LangSdkKind projectLangKind = //
				LangSdkKind.getByValue( //
						// the attached language
						new ProjectContextSettings(project).getLang2Context());
		LangSdkDescriptor sdkLang = //
				LangSdkDescriptors.getLangSdkDescriptorBySdkId(sdkId);
		LangSdkKind sdkLangKind = sdkLang != null //
				// programming language of SDK
				? sdkLang.getKind() //
				: LangSdkKind.UNKNOWN;
		// The error needs two different known kinds: an UNKNOWN kind on either side, or an SDK of
		// kind ALL, always yields OK.
		if (projectLangKind != sdkLangKind //
				&& LangSdkKind.UNKNOWN != projectLangKind //
				&& LangSdkKind.UNKNOWN != sdkLangKind //
				&& LangSdkKind.ALL != sdkLangKind //
		) {
			return SdkAttachStatuses.ERROR_SDK_LANGUAGE;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Checks if Platform Target of project differs from Platform Target of an SDK
	 * 
	 * @param project
	 * @param sdkId
	 * 
	 * @return a status
	 */
	public static IStatus checkPlatform(IProject project, String sdkId) {
		// the attached platform target
		String projectPlatformTarget = //
				new ProjectContextSettings(project).getPlatform2Context();
		// the target of platform of SDK
		String sdkPlatformTarget = //
				PlatformSdkDescriptors.getPlatformSdkDescriptorsIds( //
						sdkId //
				).get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.target");
		// An empty SDK target places no restriction; otherwise the target must equal the project
		// target, ignoring case.
		return !sdkPlatformTarget.isEmpty() && //
				!sdkPlatformTarget.equalsIgnoreCase( //
						projectPlatformTarget) //
								? SdkAttachStatuses.ERROR_SDK_PLATFORM //
								: Status.OK_STATUS;
	}

	/**
	 * Checks if platform Host of an SDK differs from the operating system the
	 * application is running on
	 * 
	 * @param project
	 * @param sdkId
	 * 
	 * @return a status
	 */
	public static IStatus checkPlatformHost(IProject project, String sdkId) {
		// the host of platform of SDK
		String sdkPlatformHost = //
				PlatformSdkDescriptors.getPlatformSdkDescriptorsIds( //
						sdkId //
				).get("com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.host");
		// The SDK host must be a prefix of the lowercased OS name; only the OS name is lowercased,
		// so a host containing capitals never matches. For example, with getOS() returning
		// "win32", the host "win" passes.
		return !sdkPlatformHost.isEmpty() && //
				!Platform.getOS(). //
						toLowerCase().startsWith(sdkPlatformHost) ? //
								SdkAttachStatuses.ERROR_SDK_PLATFORM //
								: Status.OK_STATUS;
	}
}
