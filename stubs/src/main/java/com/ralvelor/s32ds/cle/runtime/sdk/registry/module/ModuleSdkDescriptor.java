/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a module (referenced SDK) of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.module;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** A {@code <module id name sdkId description/>}; {@link #getSdkId()} is the SDK declaring it. */
public interface ModuleSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the {@code id} attribute */
	String getModuleId();

	/** @return the {@code name} attribute */
	String getName();

	/** @return the {@code sdkId} attribute: the SDK the module refers to */
	String getModuleSdkId();

	/** Writes the {@code <module>} element appended to {@code parent}. */
	Element convertToXml(Document document, Element parent);
}
