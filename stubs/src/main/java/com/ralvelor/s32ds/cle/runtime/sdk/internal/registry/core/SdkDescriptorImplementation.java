/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): an SDK read from its {@code <sdk>} element.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

/**
 * The header of an {@code <sdk>} element: every attribute of the element is kept and written back.
 */
public class SdkDescriptorImplementation implements SdkDescriptor {

	private final String id;

	private final SdkType type;

	private final Map<String, String> attributes;

	/** A header view of an element, not registered, of type {@link SdkType#UNKNOWN}. */
	public SdkDescriptorImplementation(Element sdkElement) {
		this(sdkElement, SdkType.UNKNOWN);
	}

	/** The SDK of an element with its type. */
	public SdkDescriptorImplementation(Element sdkElement, SdkType type) {
		this.id = SdkDescriptorUtils.makeId(sdkElement);
		this.type = type != null ? type : SdkType.UNKNOWN;
		this.attributes = new LinkedHashMap<>(ElementSdkDescriptor.readAttributes(sdkElement));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		return getAttribute("version"); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return getAttribute("description"); //$NON-NLS-1$
	}

	@Override
	public String getBasePath() {
		return getAttribute("basePath"); //$NON-NLS-1$
	}

	@Override
	public String getTargetFolderName() {
		return getAttribute("targetFolderName"); //$NON-NLS-1$
	}

	@Override
	public String getDescriptorPath() {
		return getAttribute("descriptorPath"); //$NON-NLS-1$
	}

	@Override
	public boolean isLoadedByUser() {
		return Boolean.parseBoolean(getAttribute("isLoadedByUser")); //$NON-NLS-1$
	}

	@Override
	public SdkType getType() {
		return type;
	}

	public String getAttribute(String name) {
		return attributes.getOrDefault(name, ""); //$NON-NLS-1$
	}

	@Override
	public Element convertToXml(Document document, Element parent) {
		Element sdkElement = document.createElement("sdk"); //$NON-NLS-1$
		attributes.forEach(sdkElement::setAttribute);
		parent.appendChild(sdkElement);
		return sdkElement;
	}

	@Override
	public String toString() {
		return id + " (" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
