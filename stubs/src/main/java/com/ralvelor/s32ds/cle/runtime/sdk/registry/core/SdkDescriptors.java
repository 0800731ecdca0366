/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDKs.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * The registered SDKs, keyed by id, in registration order.
 */
public final class SdkDescriptors {

	private static final Map<String, SdkDescriptor> SDKS = new LinkedHashMap<>();

	private SdkDescriptors() {
	}

	/** @return a copy of the registered SDKs in registration order */
	public static Collection<SdkDescriptor> getSdkDescriptors() {
		synchronized (SDKS) {
			return new ArrayList<>(SDKS.values());
		}
	}

	/** @return the SDK of that id, null when none */
	public static SdkDescriptor getSdkDescriptor(String sdkId) {
		synchronized (SDKS) {
			return sdkId != null ? SDKS.get(sdkId) : null;
		}
	}

	/**
	 * Registers an SDK.
	 *
	 * @return false (and nothing changes) when its id is already registered
	 */
	public static boolean addSdkDescriptor(SdkDescriptor sdk) {
		synchronized (SDKS) {
			return SDKS.putIfAbsent(sdk.getId(), sdk) == null;
		}
	}

	/** @return the removed SDK, null when none */
	public static SdkDescriptor removeSdkDescriptor(String sdkId) {
		synchronized (SDKS) {
			return SDKS.remove(sdkId);
		}
	}
}
