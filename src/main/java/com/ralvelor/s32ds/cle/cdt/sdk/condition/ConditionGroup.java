package com.ralvelor.s32ds.cle.cdt.sdk.condition;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The conditions an SDK declares in one {@code <conditions>} element, of the SDK itself or of one of its tool chains.
 */
public interface ConditionGroup {

	/**
	 * Returns the conditions of the group.
	 *
	 * @return the conditions by their id
	 */
	Map<String, Condition> getConditions();

	/**
	 * Returns a condition of the group.
	 *
	 * @param conditionId - the condition id
	 * @return the condition, or {@code null} if the group has no condition of that id
	 */
	Condition getCondition(String conditionId);

	/**
	 * Returns the id of the SDK declaring the conditions.
	 *
	 * @return the SDK id
	 */
	String getSdkId();

	/**
	 * Returns the id of the tool chain declaring the conditions.
	 *
	 * @return the tool chain id, or {@code null} for the conditions declared by the SDK itself
	 */
	String getToolChainId();

	/**
	 * Writes the group as a {@code <conditions>} element appended to the given element.
	 *
	 * @param document - the document owning the created elements
	 * @param holderElement - the {@code <sdk>} or {@code <toolchain>} element the conditions are appended to
	 */
	void convertToXml(Document document, Element holderElement);

	/**
	 * Tells whether the group has no condition.
	 *
	 * @return {@code true} if there is no condition
	 */
	boolean isEmpty();

}
