/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a resource of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.resource;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/**
 * A resource element of an SDK: {@code <kind path copy copyToProjectPath open lang configurations conditionRef/>}.
 */
public interface ResourceSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the tool chain holding it, null for the SDK root */
	String getToolChainId();

	ResourceSdkKind getKind();

	/** @return the absolute OS path */
	String getPath();

	/** @return the {@code copy} attribute */
	boolean isCopy();

	/** @return the {@code copyToProjectPath} attribute, "" when absent */
	String getCopyToProjectPath();

	/** @return the {@code open} attribute */
	boolean isToOpen();

	/** @return the {@code lang} attribute, else the SDK's {@code langs}, else "" */
	String getLangId();

	/** @return the {@code configurations} (comma list), empty when absent */
	Set<String> getConfigurations();

	/** @return the {@code conditionRef} attribute, null when absent */
	String getConditionRef();

	/** Writes the element, with the absolute path, appended to {@code parent}. */
	Element convertToXml(Document document, Element parent);
}
