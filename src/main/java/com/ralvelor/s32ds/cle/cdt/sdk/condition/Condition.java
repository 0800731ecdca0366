package com.ralvelor.s32ds.cle.cdt.sdk.condition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A condition declared by an SDK manifest ({@code <condition id="..">} with its {@code <check>} elements), referenced
 * by actions and resources through {@code conditionRef}.
 */
public interface Condition {

	/**
	 * Returns the id of the condition.
	 *
	 * @return the condition id
	 */
	String getId();

	/**
	 * Checks the condition.
	 *
	 * @param checkCondition - the object to check, a project configuration
	 * @return {@code true} if all checks of the condition hold
	 */
	boolean check(Object checkCondition);

	/**
	 * Writes the condition as a {@code <condition>} element appended to the given {@code <conditions>} element.
	 *
	 * @param document - the document owning the created elements
	 * @param conditionsElement - the element the condition element is appended to
	 */
	void convertToXml(Document document, Element conditionsElement);

}
