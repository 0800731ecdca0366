/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry's version.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core;

/** Facts about the SDK management. */
public final class SdkRegistryCore {

	/** Version of the SDK management (the format of the SDK data the registry writes). */
	public static final String SDK_MANAGEMENT_VERSION = "1.0"; //$NON-NLS-1$

	private SdkRegistryCore() {
	}

	/** @return the version recorded with the SDK data of projects */
	public static String getSdkManagementVersion() {
		return SDK_MANAGEMENT_VERSION;
	}
}
