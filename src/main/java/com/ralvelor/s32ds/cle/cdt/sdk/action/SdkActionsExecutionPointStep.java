package com.ralvelor.s32ds.cle.cdt.sdk.action;

/**
 * The step of an execution point a group of actions runs at: before ({@code executionStep="pre"}) or after
 * ({@code executionStep="post"}) the load, attach or detach itself.
 */
public enum SdkActionsExecutionPointStep {

	/** Actions executed before the load, attach or detach. */
	PRE("pre"), //$NON-NLS-1$
	/** Actions executed after the load, attach or detach. */
	POST("post"); //$NON-NLS-1$

	private final String attributeValue;

	private SdkActionsExecutionPointStep(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	/**
	 * Returns the value of the {@code executionStep} attribute denoting this step.
	 *
	 * @return the attribute value
	 */
	public String getAttributeValue() {
		return attributeValue;
	}

	/**
	 * Returns the step before or after the execution point.
	 *
	 * @param isPre - {@code true} for the step before the execution point
	 * @return {@link #PRE} or {@link #POST}
	 */
	public static SdkActionsExecutionPointStep valueOf(boolean isPre) {
		return isPre ? PRE : POST;
	}

	/**
	 * Returns the step denoted by a value of the {@code executionStep} attribute.
	 *
	 * @param attributeValue - the attribute value ({@code pre} or {@code post}, case and surrounding blanks ignored)
	 * @return the step, or {@code null} if the value denotes none
	 */
	public static SdkActionsExecutionPointStep getExecutionStep(String attributeValue) {
		if (attributeValue != null) {
			for (SdkActionsExecutionPointStep step : values()) {
				if (step.attributeValue.equalsIgnoreCase(attributeValue.trim())) {
					return step;
				}
			}
		}
		return null;
	}

}
