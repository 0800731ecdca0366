package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A fragment of an SDK manifest: a definition ({@code <fragment id="..">content</fragment>}), a reference to a
 * definition ({@code <fragmentRef id=".."/>}) or a dummy standing for a definition that does not exist.
 */
public abstract class Fragment {

	public static final String FRAGMENT_ELEMENT = "fragment"; //$NON-NLS-1$
	public static final String FRAGMENT_REFERENCE_ELEMENT = "fragmentRef"; //$NON-NLS-1$
	public static final String FRAGMENT_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String FRAGMENT_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private final String id;
	private final String name;

	/**
	 * Creates a fragment.
	 *
	 * @param id - the id of the fragment
	 * @param name - the name of the fragment
	 */
	protected Fragment(String id, String name) {
		this.id = id != null ? id : ""; //$NON-NLS-1$
		this.name = name != null ? name : ""; //$NON-NLS-1$
	}

	/**
	 * Creates the fragment declared by an element: a {@link FragmentReference} for {@code <fragmentRef>}, a
	 * {@link FragmentDefinition} for {@code <fragment>}, a {@link DummyFragment} for any other element.
	 *
	 * @param element - the element declaring the fragment
	 * @return the fragment
	 */
	public static Fragment create(Element element) {
		switch (element.getNodeName()) {
		case FRAGMENT_REFERENCE_ELEMENT:
			return new FragmentReference(element);
		case FRAGMENT_ELEMENT:
			return new FragmentDefinition(element);
		default:
			return new DummyFragment(element.getAttribute(FRAGMENT_NAME_ATTRIBUTE));
		}
	}

	/**
	 * Returns the id of the fragment.
	 *
	 * @return the id, {@code ""} if none
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the name of the fragment.
	 *
	 * @return the name, {@code ""} if none
	 */
	public String getName() {
		return name;
	}

	/**
	 * Tells whether the fragment stands for a definition that does not exist.
	 *
	 * @return {@code false}; {@code true} for a {@link DummyFragment}
	 */
	public boolean isDummy() {
		return false;
	}

	/**
	 * Returns the content elements of the fragment, which replace its references.
	 *
	 * @return the content elements; empty for a reference or a dummy
	 */
	public Collection<Element> getFragmentElements() {
		return Collections.emptyList();
	}

	/**
	 * Writes the fragment (its element with id, name and a copy of its content) appended to the given element.
	 *
	 * @param document - the document owning the created elements
	 * @param parentElement - the element the fragment element is appended to
	 */
	public void convertToXml(Document document, Element parentElement) {
		Element fragmentElement = document.createElement(getFragmentElementName());
		fragmentElement.setAttribute(FRAGMENT_ID_ATTRIBUTE, id);
		if (!name.isEmpty()) {
			fragmentElement.setAttribute(FRAGMENT_NAME_ATTRIBUTE, name);
		}
		getFragmentElements().forEach(element -> fragmentElement.appendChild(document.importNode(element, true)));
		parentElement.appendChild(fragmentElement);
	}

	/**
	 * Returns the name of the element declaring this kind of fragment.
	 *
	 * @return the element name
	 */
	protected abstract String getFragmentElementName();

}
