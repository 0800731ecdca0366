package com.ralvelor.s32ds.cle.cdt.sdk.condition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One check of a {@link Condition}, declared by one attribute of a {@code <check>} element (e.g.
 * {@code cores="..."}).
 */
public interface ConditionCheck {

	/**
	 * Performs the check.
	 *
	 * @param checkCondition - the object to check, a project configuration
	 * @return {@code true} if the check holds
	 */
	boolean check(Object checkCondition);

	/**
	 * Writes the check as a {@code <check>} element appended to the given {@code <condition>} element.
	 *
	 * @param document - the document owning the created element
	 * @param conditionElement - the element the check element is appended to
	 */
	void convertToXml(Document document, Element conditionElement);

}
