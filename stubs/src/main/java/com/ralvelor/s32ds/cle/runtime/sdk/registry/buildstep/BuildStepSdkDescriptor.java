/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a build step an SDK adds.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.buildstep;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** A {@code <buildStep type="pre|post" command description/>} of an SDK. */
public interface BuildStepSdkDescriptor extends SdkReferenceDescriptor {

	/** @return whether it runs before the build */
	boolean isPreBuildStep();

	String getCommand();

	String getDescription();

	/** Writes the {@code <buildStep>} element appended to {@code parent}. */
	Element convertToXml(Document document, Element parent);
}
