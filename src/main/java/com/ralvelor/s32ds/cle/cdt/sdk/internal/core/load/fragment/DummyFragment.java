/*
 * Stands in for a fragment that cannot be found: it reports itself as dummy, writes nothing to XML
 * and has an empty id.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DummyFragment extends Fragment {

	public DummyFragment(String name) {
		super("", name);
	}

	@Override
	public void convertToXml(Document doc, Element parent) {
	}

	@Override
	public boolean isDummy() {
		return true;
	}

	@Override
	protected String getFragmentElementName() {
		return null;
	}

}
