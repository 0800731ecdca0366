package com.ralvelor.s32ds.cle.cdt.sdk.action;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The actions an SDK declares in one {@code <actions>} element, of the SDK itself or of one of its tool chains.
 */
public interface SdkActionsHolder {

	/**
	 * Executes the actions of the load step.
	 *
	 * @param project - the project the actions are executed on
	 * @param configuration - the project configuration the actions are executed on (may be {@code null})
	 * @param isPreOnload - {@code true} for the actions before the load, {@code false} for those after it
	 * @return the status of the execution
	 */
	IStatus executeOnLoadActions(IProject project, IConfiguration configuration, boolean isPreOnload);

	/**
	 * Executes the actions of the attach step.
	 *
	 * @param project - the project the SDK is attached to
	 * @param configuration - the project configuration the SDK is attached to
	 * @param isPreAttach - {@code true} for the actions before the attach, {@code false} for those after it
	 * @return the status of the execution
	 */
	IStatus executeAttachActions(IProject project, IConfiguration configuration, boolean isPreAttach);

	/**
	 * Executes the actions of the detach step.
	 *
	 * @param project - the project the SDK is detached from
	 * @param configuration - the project configuration the SDK is detached from
	 * @param isPreDetach - {@code true} for the actions before the detach, {@code false} for those after it
	 * @return the status of the execution
	 */
	IStatus executeDetachActions(IProject project, IConfiguration configuration, boolean isPreDetach);

	/**
	 * Writes the actions as an {@code <actions>} element appended to the given element.
	 *
	 * @param document - the document owning the created elements
	 * @param holderElement - the {@code <sdk>} or {@code <toolchain>} element the actions are appended to
	 */
	void convertToXml(Document document, Element holderElement);

	/**
	 * Tells whether the holder has no group of actions.
	 *
	 * @return {@code true} if there is no action group
	 */
	boolean isEmpty();

	/**
	 * Returns the id of the tool chain declaring the actions.
	 *
	 * @return the tool chain id, or {@code null} for the actions declared by the SDK itself
	 */
	String getToolChainId();

	/**
	 * Returns the id of the SDK declaring the actions.
	 *
	 * @return the SDK id
	 */
	String getSdkId();

}
