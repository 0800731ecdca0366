/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): an SDK known to the registry.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * An SDK: the header of an {@code <sdk>} element of a manifest.
 */
public interface SdkDescriptor extends EntityDescriptor {

	/** @return the {@code name} attribute */
	String getName();

	/** @return the {@code version} attribute */
	String getVersion();

	/** @return the {@code description} attribute, "" when absent */
	String getDescription();

	/** @return the {@code basePath} attribute as written (may hold {@code ${var}}) */
	String getBasePath();

	/** @return the {@code targetFolderName} attribute, "" when absent */
	String getTargetFolderName();

	/** @return the {@code descriptorPath} attribute (the manifest file), "" when absent */
	String getDescriptorPath();

	/** @return the {@code isLoadedByUser} attribute */
	boolean isLoadedByUser();

	/** @return the type the SDK was registered with */
	SdkType getType();

	/**
	 * Writes the header as an {@code <sdk>} element appended to {@code parent}.
	 *
	 * @return the new {@code <sdk>} element
	 */
	Element convertToXml(Document document, Element parent);
}
