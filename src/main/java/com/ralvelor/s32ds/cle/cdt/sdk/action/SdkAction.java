package com.ralvelor.s32ds.cle.cdt.sdk.action;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An action declared in the {@code <actions>} section of an SDK manifest, executed on a project configuration when
 * the SDK is loaded, attached or detached.
 */
public interface SdkAction {

	/**
	 * Prepares the execution of the action. {@link #execute(IProject, IConfiguration)} runs only when the returned
	 * status is OK.
	 *
	 * @param project - the project the action is executed on
	 * @param configuration - the project configuration the action is executed on (may be {@code null})
	 * @return the status of the preparation; {@link Status#OK_STATUS} by default
	 */
	default IStatus preExecute(IProject project, IConfiguration configuration) {
		return Status.OK_STATUS;
	}

	/**
	 * Executes the action.
	 *
	 * @param project - the project the action is executed on
	 * @param configuration - the project configuration the action is executed on (may be {@code null})
	 * @return the status of the execution
	 */
	IStatus execute(IProject project, IConfiguration configuration);

	/**
	 * Runs after {@link #execute(IProject, IConfiguration)} (e.g. reports the message attached to the action).
	 *
	 * @param project - the project the action was executed on
	 * @param configuration - the project configuration the action was executed on (may be {@code null})
	 * @return the status of the post execution
	 */
	IStatus postExecute(IProject project, IConfiguration configuration);

	/**
	 * Writes the action as an XML element appended to the given parent element.
	 *
	 * @param document - the document owning the created element
	 * @param parentElement - the element the action element is appended to
	 */
	void convertToXml(Document document, Element parentElement);

	/**
	 * Tells whether the action applies to the given configuration (its condition, its configurations filter).
	 *
	 * @param configuration - the configuration to check
	 * @return {@code true} if the action applies to the configuration
	 */
	boolean isApplicable(IConfiguration configuration);

}
