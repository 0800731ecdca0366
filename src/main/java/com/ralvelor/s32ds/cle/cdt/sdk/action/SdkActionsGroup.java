package com.ralvelor.s32ds.cle.cdt.sdk.action;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A group of SDK actions executed together at one step ({@link SdkActionsExecutionPointStep}) of one execution
 * point ({@link SdkActionsExecutionPoint}), e.g. {@code <attachActions executionStep="post">}.
 */
public interface SdkActionsGroup {

	/**
	 * Returns the step of the execution point the group runs at.
	 *
	 * @return the execution step
	 */
	SdkActionsExecutionPointStep getExecutionPointStep();

	/**
	 * Returns the execution point the group runs at.
	 *
	 * @return the execution point
	 */
	SdkActionsExecutionPoint getExecutionPoint();

	/**
	 * Prepares the execution of the group. {@link #execute(IProject, IConfiguration)} runs only when the returned
	 * status is OK.
	 *
	 * @param project - the project the actions are executed on
	 * @param configuration - the project configuration the actions are executed on (may be {@code null})
	 * @return the status of the preparation; {@link Status#OK_STATUS} by default
	 */
	default IStatus preExecute(IProject project, IConfiguration configuration) {
		return Status.OK_STATUS;
	}

	/**
	 * Executes the actions of the group.
	 *
	 * @param project - the project the actions are executed on
	 * @param configuration - the project configuration the actions are executed on (may be {@code null})
	 * @return the statuses of the executed actions
	 */
	IStatus execute(IProject project, IConfiguration configuration);

	/**
	 * Runs after {@link #execute(IProject, IConfiguration)}.
	 *
	 * @param project - the project the actions were executed on
	 * @param configuration - the project configuration the actions were executed on (may be {@code null})
	 * @return the status of the post execution; {@link Status#OK_STATUS} by default
	 */
	default IStatus postExecute(IProject project, IConfiguration configuration) {
		return Status.OK_STATUS;
	}

	/**
	 * Writes the group and its actions as an XML element appended to the given {@code <actions>} element.
	 *
	 * @param document - the document owning the created elements
	 * @param actionsElement - the element the group element is appended to
	 */
	void convertToXml(Document document, Element actionsElement);

}
