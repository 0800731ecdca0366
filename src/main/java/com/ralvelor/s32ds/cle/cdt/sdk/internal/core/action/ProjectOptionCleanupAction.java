package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation for <b>option value cleanup</b> action<br>
 * This action allows you to clean up field values for options of selected configurations.
 *
 */
public class ProjectOptionCleanupAction extends ProjectOptionUpdateAction {

	/**
	 * Constructor
	 *
	 * @param optionId - the ID of the option to cleanup
	 */
	public ProjectOptionCleanupAction(final String optionId) {
		// The null value is stored as "" by the base constructor.
		super(optionId, null, SdkActionOperations.OPTION_VALUE_CLEANUP);
	}

	/**
	 * Constructor
	 *
	 * @param optionValueElement - the action node encapsulating all values that it needs in order to perform the desired cleanup operation
	 */
	public ProjectOptionCleanupAction(final Element optionValueElement) {
		super(optionValueElement);
	}

	@Override
	protected Element createElement(final Document document) {
		// Needed because the parent's createElement has no cleanup case and would return null.
		return document.createElement("cleanupOptionValue");
	}

	@Override
	protected void convertAttributesToXml(final Document document, final Element element) {
		super.convertAttributesToXml(document, element);
		// The parent always writes value; cleanup elements must not carry it, so it is removed
		// afterwards.
		element.removeAttribute("value");
	}



}
