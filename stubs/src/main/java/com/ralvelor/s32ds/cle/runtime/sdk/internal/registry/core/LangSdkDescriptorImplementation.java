/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the language of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

/** The {@code langs} attribute of an SDK. */
public class LangSdkDescriptorImplementation implements LangSdkDescriptor {

	private final String sdkId;

	private final String langId;

	/** The language of an SDK as written in {@code langs}. */
	public LangSdkDescriptorImplementation(String sdkId, String langId) {
		this.sdkId = sdkId;
		this.langId = langId.trim();
	}

	@Override
	public String getSdkId() {
		return sdkId;
	}

	@Override
	public LangSdkKind getKind() {
		return LangSdkKind.getByValue(langId);
	}

	@Override
	public String getLangId() {
		return langId;
	}
}
