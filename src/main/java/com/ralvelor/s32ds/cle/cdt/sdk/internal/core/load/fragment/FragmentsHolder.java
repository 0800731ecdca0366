/*
 * Keeps valid fragment definitions keyed by id and records rejected ones grouped by the status
 * that rejected them. The element constructor reads definitions from the element's direct
 * fragments children and fills both maps. The no-argument constructor starts empty and is filled
 * through addFragment. getFragment never returns null, handing back a dummy for unknown ids.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkFragmentValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FragmentsHolder {

	public static final String FRAGMENTS_ELEMENT = "fragments";

	/**
	 * Only FragmentDefinition instances are stored here. getFragments returns this map itself, so
	 * changes made by callers affect the holder.
	 */
	private Map<String, Fragment> fragments = new HashMap<>();
	/**
	 * Filled only while initializing from an element; each key is a failing status listing the
	 * fragments that produced it.
	 */
	private Map<IStatus, List<Fragment>> invalidFragments = new HashMap<>();

	private SdkFragmentValidator sdkFragmentValidator = new SdkFragmentValidator();

	public FragmentsHolder() {

	}

	public FragmentsHolder(Element element) {
		initialize(element);
	}

	public Map<String, Fragment> getFragments() {
		return fragments;
	}

	public Fragment getFragment(String id) {
		Fragment sdkFragment = fragments.get(id);

		// A missing id gives a new dummy, which callers test with isDummy instead of checking for
		// null.
		return sdkFragment != null ? sdkFragment : new DummyFragment("");
	}

	public Map<IStatus, List<Fragment>> getInvalidFragments() {
		return invalidFragments;
	}

	/**
	 * True only for a definition whose id is already stored; any other fragment gives false.
	 */
	public boolean containsFragment(Fragment fragment) {
		if (fragment instanceof FragmentDefinition //
				&& fragments.containsKey(fragment.getId())) {
			return true;
		}

		return false;
	}

	/**
	 * Anything other than a definition is ignored, and a stored definition with the same id is
	 * replaced.
	 */
	public void addFragment(Fragment fragment) {
		if (fragment instanceof FragmentDefinition) {
			fragments.put(fragment.getId(), fragment);
		}
	}

	public static FragmentsHolder emptyHolder() {
		return new FragmentsHolder();
	}

	private void initialize(Element element) {
		NodeList fragmentsElements = element.getElementsByTagName(FRAGMENTS_ELEMENT);

		for (int i = 0; i < fragmentsElements.getLength(); i++) {
			Element fragmentsElement = (Element) fragmentsElements.item(i);

			// getElementsByTagName searches all descendants, so this keeps only fragments elements
			// that are direct children of the element.
			if (element.equals(fragmentsElement.getParentNode())) {
				// Inside an accepted fragments element, fragment elements are taken at any depth.
				// Those that Fragment.create does not turn into a definition are dropped.
				NodeList fragmentElements = fragmentsElement.getElementsByTagName("fragment");

				for (int j = 0; j < fragmentElements.getLength(); j++) {
					Fragment sdkFragment = Fragment.create((Element) fragmentElements.item(j));

					if (sdkFragment instanceof FragmentDefinition) {
						FragmentDefinition sdkFragmentDefinition = (FragmentDefinition) sdkFragment;

						if (validateFragment(sdkFragmentDefinition).isOK()) {
							fragments.put(sdkFragmentDefinition.getId(), sdkFragmentDefinition);
						}
					}
				}
			}
		}
	}

	/**
	 * The validator is checked first. A definition that passes it but reuses an id already stored
	 * is also rejected, so the first definition with a given id is kept and later ones are
	 * recorded in invalidFragments.
	 */
	private IStatus validateFragment(FragmentDefinition sdkFragmentDefinition) {
		IStatus fragmentValidationStatus = sdkFragmentValidator.validate(sdkFragmentDefinition);

		if (!fragmentValidationStatus.isOK()) {
			invalidFragments.computeIfAbsent(fragmentValidationStatus, s -> new ArrayList<Fragment>()) //
					.add(sdkFragmentDefinition);

			return fragmentValidationStatus;
		}

		String sdkFragmentDefinitionId = sdkFragmentDefinition.getId();
		if (fragments.containsKey(sdkFragmentDefinitionId)) {
			fragmentValidationStatus = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core",
					NLS.bind("Fragment with id {0} already exists", sdkFragmentDefinitionId));

			invalidFragments.computeIfAbsent(fragmentValidationStatus, s -> new ArrayList<Fragment>()) //
					.add(sdkFragmentDefinition);

			return fragmentValidationStatus;
		}

		return Status.OK_STATUS;
	}

}
