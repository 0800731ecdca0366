/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK languages.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.lang;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkDescriptor;

/** The registered languages (the {@code langs} attribute) of the SDKs. */
public final class LangSdkDescriptors {

	private static final SdkReferenceRegistry<LangSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private LangSdkDescriptors() {
	}

	/** @return the language of an SDK, null when it declares none */
	public static LangSdkDescriptor getLangSdkDescriptorBySdkId(String sdkId) {
		return REGISTRY.getFirstBySdkId(sdkId);
	}

	/** Registers a language. */
	public static void addLangSdkDescriptor(LangSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the language of an SDK. */
	public static void removeLangSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}
}
