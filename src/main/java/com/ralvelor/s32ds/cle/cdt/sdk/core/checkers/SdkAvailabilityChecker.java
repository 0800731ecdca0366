package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachStatuses;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Checks the possibility of attach an SDK.
 */
public class SdkAvailabilityChecker {

	private SdkAvailabilityChecker() {
	}

	/**
	 * Checks whether the SDK can be attached to the CDT-based project at all.
	 * 
	 * @param sdkId
	 *            an SDK id
	 * @return a status
	 */
	public static IStatus checkAvailability(String sdkId) {
		// An unknown SDK id is reported as missing before any location check, so the location
		// checks always get a registered SDK.
		if (SdkDescriptors.getSdkDescriptor(sdkId) == null) {
			return SdkAttachStatuses.ERROR_SDK_MISSED;
		}
		return isLocationIncorrect(sdkId) ? SdkAttachStatuses.ERROR_SDK_LOCATION : Status.OK_STATUS;
	}

	/**
	 * True when the resolved root is null, empty or absent on disk. For an SDK without modules, it
	 * is also true when a resource lies outside that root.
	 */
	private static boolean isLocationIncorrect(String sdkId) {
		IPath sdkPath = EnvironmentSdkCore.getResolvedSdkPath(sdkId);
		// the SDK path must exist
		return sdkPath == null || sdkPath.isEmpty() || !sdkPath.toFile().exists()
				// resource files are only checked for SDKs without modules
				|| (ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId).isEmpty() && !checkFilesPathsConsistency(sdkId, sdkPath));
	}

	/**
	 * True when every non-empty resource path lies under sdkPath. Blank paths are skipped, and an
	 * SDK with no resources passes.
	 */
	private static boolean checkFilesPathsConsistency(String sdkId, IPath sdkPath) {
		return ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(sdkId) //
			.stream() //
			.map(ResourceSdkDescriptor::getPath) //
			.filter( //
					pathString -> !pathString.isEmpty()) //
			.map(Path::fromOSString) //
			.noneMatch( //
					path -> !sdkPath.isPrefixOf(path) //
			);
	}
}
