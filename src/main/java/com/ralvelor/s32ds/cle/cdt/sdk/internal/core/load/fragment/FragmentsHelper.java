/*
 * Static helpers that read fragment definitions from an XML element and merge them over a global
 * set, with local definitions taking priority. They also expand fragmentRef elements into copies
 * of the definitions they name. A typical flow is to load or merge a holder first, then pass it to
 * the substitution step.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FragmentsHelper {

	private FragmentsHelper() {
		// Helper class.
	}

	/**
	 * Either holder may be null and is then treated as empty. Global definitions whose ids the
	 * local holder lacks are added first, then every local definition, so local wins on a clash:
	 * global {a, b} and local {b, c} yield a from global, and b and c from local.
	 */
	public static FragmentsHolder getMergedFragments(FragmentsHolder localFragments, FragmentsHolder globalFragments) {
		final FragmentsHolder mergedFragments = new FragmentsHolder();

		if (globalFragments != null) {
			globalFragments.getFragments().entrySet().stream() //
					.map(Map.Entry::getValue) //
					.filter(FragmentDefinition.class::isInstance) //
					.filter(fragment -> localFragments == null || !localFragments.containsFragment(fragment)) //
					.forEach(mergedFragments::addFragment);
		}

		if (localFragments != null) {
			localFragments.getFragments().entrySet().stream() //
					.map(Map.Entry::getValue) //
					.filter(FragmentDefinition.class::isInstance) //
					.forEach(mergedFragments::addFragment);
		}

		return mergedFragments;
	}

	public static FragmentsHolder getMergedFragments(Element holderElement, FragmentsHolder globalFragments) {
		return getMergedFragments(loadFragments(holderElement), globalFragments);
	}


	/**
	 * Each reference's definition elements are deep-copied into the parent's document and appended
	 * at the end of the reference's parent, not at the reference's position. References that
	 * resolve are then removed, while unresolved ones stay where they are.
	 */
	public static void performSdkFragmentsSubstitution(Element holderElement, FragmentsHolder fragments) {
		final Map<Element, List<Element>> substitutedFragmentReferences = new HashMap<>();
		final NodeList fragmentRefElements = holderElement.getElementsByTagName("fragmentRef");

		for (int i = 0; i < fragmentRefElements.getLength(); i++) {
			final Element fragmentRefElement = (Element) fragmentRefElements.item(i);
			final Element parentElement = (Element) fragmentRefElement.getParentNode();
			final Document targetDocument = parentElement.getOwnerDocument();

			final Fragment fragmentReference = Fragment.create(fragmentRefElement);
			final Fragment fragmentDefinition = fragments.getFragment(fragmentReference.getId());

			if (!fragmentDefinition.isDummy()) {
				substitutedFragmentReferences.computeIfAbsent(parentElement, s -> new ArrayList<>())
						.add(fragmentRefElement);
			}

			fragmentDefinition.getFragmentElements() //
					.forEach(element -> parentElement.appendChild(targetDocument.importNode(element, true)));
		}

		// Removal waits until after the loop because the NodeList from getElementsByTagName is
		// live. Removing inside the loop would shift the indices and skip references.
		substitutedFragmentReferences.entrySet().stream().forEach(e -> {
			e.getValue().forEach(childNode -> e.getKey().removeChild(childNode));
		});
	}


	/**
	 * Invalid fragments are left out of the returned holder, and each distinct error status is
	 * logged once, even when several fragments share it.
	 */
	public static FragmentsHolder loadFragments(Element holderElement) {
		final FragmentsHolder fragmentsHolder = new FragmentsHolder(holderElement);
		final Map<IStatus, List<Fragment>> invalidFragments = fragmentsHolder.getInvalidFragments();

		if (!invalidFragments.isEmpty()) {
			invalidFragments.keySet().forEach(error -> SdkCoreActivator.getInstance().log(error));
		}

		return fragmentsHolder;
	}

}
