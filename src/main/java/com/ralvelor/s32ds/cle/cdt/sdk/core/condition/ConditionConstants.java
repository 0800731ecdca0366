package com.ralvelor.s32ds.cle.cdt.sdk.core.condition;

/**
 * Provides all the constants regarding the conditions.
 *
 */
public class ConditionConstants {

	/**
	 * Constants-only holder; the private constructor prevents instantiation.
	 */
	private ConditionConstants() {
	}
	
	/**
	 * Element and attribute names used when conditions are converted to XML.
	 */
	public static final String CONDITIONS_ELEMENT = "conditions"; //$NON-NLS-1$

	public static final String CONDITION_ELEMENT = "condition"; //$NON-NLS-1$
	public static final String CONDITION_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String CONDITION_CHECK_ELEMENT = "check"; //$NON-NLS-1$
}
