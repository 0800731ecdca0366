/*
 * Represents a fragmentRef element, taking its id and name from that element's attributes so it
 * can be matched to a definition.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import org.w3c.dom.Element;

public class FragmentReference extends Fragment {

	public FragmentReference(Element element) {
		super(element.getAttribute("id"), element.getAttribute("name"));
	}

	@Override
	protected String getFragmentElementName() {
		return "fragmentRef";
	}

}
