package com.ralvelor.s32ds.cle.cdt.sdk.action;

/**
 * The moments SDK actions are executed at, each with the name of the manifest element grouping its actions.
 */
public enum SdkActionsExecutionPoint {

	/** {@code <onloadActions>}: actions executed when the SDK is loaded. */
	ONLOAD("onloadActions"), //$NON-NLS-1$
	/** {@code <attachActions>}: actions executed when the SDK is attached to a project. */
	ATTACH("attachActions"), //$NON-NLS-1$
	/** {@code <detachActions>}: actions executed when the SDK is detached from a project. */
	DETACH("detachActions"); //$NON-NLS-1$

	private final String elementName;

	private SdkActionsExecutionPoint(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * Returns the name of the manifest element grouping the actions of this execution point.
	 *
	 * @return the element name
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * Returns the execution point whose actions are grouped by the element of the given name.
	 *
	 * @param elementName - the element name ({@code onloadActions}, {@code attachActions} or {@code detachActions})
	 * @return the execution point, or {@code null} if the name is not one of them
	 */
	public static SdkActionsExecutionPoint getExecutionPoint(String elementName) {
		for (SdkActionsExecutionPoint executionPoint : values()) {
			if (executionPoint.elementName.equals(elementName)) {
				return executionPoint;
			}
		}
		return null;
	}

}
