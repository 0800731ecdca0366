/*
 * Validates a fragment definition for data binding: its id must not be blank, then each top-level
 * fragment element and all its descendants are searched for a fragmentRef whose id attribute is
 * blank or absent. The first failure found is returned as an error status; otherwise the status is
 * OK.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentDefinition;

import java.util.Objects;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Validates an SDK manifest fragment ({@code <fragment id="...">}): it has an
 * id, and every fragment reference ({@code <fragmentRef id="..."/>}) in its
 * content names a fragment.
 */
public class SdkFragmentValidator implements IValidator<FragmentDefinition> {

	private static final String FRAGMENT_REFERENCE_ELEMENT = "fragmentRef"; //$NON-NLS-1$

	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	@Override
	public IStatus validate(final FragmentDefinition fragment) {
		// A null id becomes "", so null, empty and blank ids such as "  " all give the same error,
		// and this check runs before any element is inspected.
		if (Objects.toString(fragment.getId(), "").trim().isEmpty()) { //$NON-NLS-1$
			return ValidationStatus.error(Messages.SdkFragmentValidator_error_empty_fragement_id_attribute);
		}

		for (Element element : fragment.getFragmentElements()) {
			if (hasEmptyReference(element)) {
				return ValidationStatus.error(Messages.SdkFragmentValidator_error_empty_fragement_ref_attribute);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * getElementsByTagName returns only descendants, so the element itself is checked first; an
	 * absent id attribute reads as "" under DOM and counts as empty.
	 */
	private static boolean hasEmptyReference(final Element element) {
		if (FRAGMENT_REFERENCE_ELEMENT.equals(element.getNodeName())
				&& element.getAttribute(ID_ATTRIBUTE).trim().isEmpty()) {
			return true;
		}
		NodeList references = element.getElementsByTagName(FRAGMENT_REFERENCE_ELEMENT);
		for (int i = 0; i < references.getLength(); i++) {
			if (((Element) references.item(i)).getAttribute(ID_ATTRIBUTE).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
