package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A fragment definition {@code <fragment id=".." [name=".."]>content elements</fragment>}: its content elements
 * replace every {@code <fragmentRef>} with the same id.
 */
public class FragmentDefinition extends Fragment {

	private final List<Element> fragmentElements = new ArrayList<>();

	/**
	 * Creates the definition from its {@code <fragment>} element.
	 *
	 * @param element - the {@code <fragment>} element
	 */
	public FragmentDefinition(Element element) {
		super(element.getAttribute(FRAGMENT_ID_ATTRIBUTE), element.getAttribute(FRAGMENT_NAME_ATTRIBUTE));
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode instanceof Element) {
				fragmentElements.add((Element) childNode);
			}
		}
	}

	/**
	 * Returns the direct child elements of the {@code <fragment>} element.
	 *
	 * @return the content elements
	 */
	@Override
	public Collection<Element> getFragmentElements() {
		return Collections.unmodifiableList(fragmentElements);
	}

	@Override
	protected String getFragmentElementName() {
		return FRAGMENT_ELEMENT;
	}

}
