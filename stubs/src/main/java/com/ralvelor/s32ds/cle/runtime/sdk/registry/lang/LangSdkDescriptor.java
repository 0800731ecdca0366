/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the language of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.lang;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** The {@code langs} attribute of an SDK. */
public interface LangSdkDescriptor extends SdkReferenceDescriptor {

	LangSdkKind getKind();

	/** @return the attribute value as written */
	String getLangId();
}
