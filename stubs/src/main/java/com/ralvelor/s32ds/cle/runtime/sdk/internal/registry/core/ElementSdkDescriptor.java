/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): base of the descriptors read from a manifest element.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/**
 * A descriptor that keeps the tag and every attribute of its element, so that it writes back exactly what was read.
 */
public class ElementSdkDescriptor implements SdkReferenceDescriptor {

	private final String sdkId;

	private final String toolChainId;

	private final String tag;

	/** the attributes of the element, in document order */
	protected final Map<String, String> attributes;

	/**
	 * @param sdkId       owning SDK
	 * @param toolChainId holding tool chain, null for the SDK root
	 * @param element     the element read
	 */
	public ElementSdkDescriptor(String sdkId, String toolChainId, Element element) {
		this(sdkId, toolChainId, element.getTagName(), readAttributes(element));
	}

	/** Builds from a tag and attributes. */
	public ElementSdkDescriptor(String sdkId, String toolChainId, String tag, Map<String, String> attributes) {
		this.sdkId = Objects.requireNonNull(sdkId);
		this.toolChainId = toolChainId;
		this.tag = tag;
		this.attributes = new LinkedHashMap<>(attributes);
	}

	/** @return the attributes of an element, in document order */
	public static Map<String, String> readAttributes(Element element) {
		Map<String, String> result = new LinkedHashMap<>();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node attribute = map.item(i);
			result.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		return result;
	}

	/** @return a comma list as a set of trimmed non-empty items */
	public static Set<String> splitList(String value) {
		if (value == null || value.trim().isEmpty()) {
			return Collections.emptySet();
		}
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()) //$NON-NLS-1$
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public String getSdkId() {
		return sdkId;
	}

	/** @return the holding tool chain, null for the SDK root */
	public String getToolChainId() {
		return toolChainId;
	}

	/** @return an attribute, "" when absent */
	public String getAttribute(String name) {
		return attributes.getOrDefault(name, ""); //$NON-NLS-1$
	}

	/** @return whether the attribute is present */
	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/** @return the attributes written by {@link #convertToXml(Document, Element)} */
	protected Map<String, String> getXmlAttributes() {
		return attributes;
	}

	/** Writes the element appended to {@code parent} and returns it. */
	public Element convertToXml(Document document, Element parent) {
		Element element = document.createElement(tag);
		getXmlAttributes().forEach(element::setAttribute);
		parent.appendChild(element);
		return element;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ElementSdkDescriptor other = (ElementSdkDescriptor) obj;
		return sdkId.equals(other.sdkId) && Objects.equals(toolChainId, other.toolChainId) && tag.equals(other.tag)
				&& attributes.equals(other.attributes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sdkId, toolChainId, tag, attributes);
	}

	@Override
	public String toString() {
		return tag + attributes + "@" + sdkId; //$NON-NLS-1$
	}
}
