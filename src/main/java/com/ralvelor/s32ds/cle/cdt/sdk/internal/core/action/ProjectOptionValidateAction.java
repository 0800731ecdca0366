/*
 * Checks one build option's value in a CDT configuration and can make other actions depend on the
 * result. An instance is built either from explicit values or from a checkOptionValue XML element,
 * whose child elements become successor actions, including further nested checks. On execute, the
 * option validator compares the configured value with the stored one. When the check passes and
 * successors exist, each successor runs and its status is collected; otherwise only the
 * validator's status is returned. Converting back to XML writes the isEq flag and then writes
 * every successor beneath the same element.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.validators.OptionsValidator;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.validators.ProjectSettingsValidators;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkAction;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFileRemoveAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderCleanupAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderCreateAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderRemoveAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class ProjectOptionValidateAction extends ProjectOptionAction {

	/**
	 * Passed to the validator as its equality mode; it defaults to true and changes only when the
	 * XML gives a non-empty isEq attribute.
	 */
	private boolean isCheckEquality = true;

	/**
	 * A null set leaves the inherited successor list empty, so execute then reports just the
	 * validation status.
	 */
	public ProjectOptionValidateAction(String optionId, String optionValue, Set<SdkAction> validSuccessorActions) {
		super(optionId, optionValue, SdkActionOperations.OPTION_VALUE_CHECK);
		if (validSuccessorActions != null)
			successorActions.addAll(validSuccessorActions);
	}

	public ProjectOptionValidateAction(Element checkOptionValueElement, VariablesHolder sdkVariables) {
		super(checkOptionValueElement);
		initialize(checkOptionValueElement, sdkVariables);
	}

	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		// An inapplicable configuration returns the cancel status without calling the validator or
		// any successor.
		if (isApplicable(configuration)) {
			MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, "", null);
			OptionsValidator optionValidator = ProjectSettingsValidators.getOptionValidator();
			IStatus status = optionValidator.validateOption(configuration, optionId, optionValue, isCheckEquality);
			// A passing check with no successors falls to the else branch, so the OK status itself
			// is added; a failing check never runs its successors.
			if (status.isOK() && !successorActions.isEmpty()) {
				// Each successor's execute is called directly, without its preExecute or
				// postExecute, and the statuses are merged in the set's iteration order.
				successorActions.forEach(action -> result.add(action.execute(project, configuration)));
			} else {
				result.add(status);
			}
			return result;
		}

		return Status.CANCEL_STATUS;
	}

	@Override
	public IStatus postExecute(IProject project, IConfiguration configuration) {
		return Status.OK_STATUS;
	}

	@Override
	protected Element createElement(Document document) {
		return document.createElement("checkOptionValue");
	}

	@Override
	protected void convertAttributesToXml(Document document, Element element) {
		super.convertAttributesToXml(document, element);
		element.setAttribute("isEq", String.valueOf(isCheckEquality));
		// Successors are written as child elements, matching the way initialize reads them back.
		successorActions.forEach(action -> action.convertToXml(document, element));
	}

	private void initialize(Element checkOptionValueElement, VariablesHolder sdkVariables) {
		String isEqAttribute = checkOptionValueElement.getAttribute("isEq");
		// Boolean.parseBoolean gives false for any value other than a case-insensitive "true", so
		// "yes" or "1" turns equality checking off.
		if (isEqAttribute != null && !isEqAttribute.isEmpty())
			isCheckEquality = Boolean.parseBoolean(isEqAttribute);

		NodeList actionElements = checkOptionValueElement.getChildNodes();
		for (int i = 0; i < actionElements.getLength(); i++) {
			Node actionNode = actionElements.item(i);
			if (actionNode instanceof Element) {
				Element actionElement = (Element) actionNode;
				VariablesHelper.performSdkVariablesSubstitution(actionElement, sdkVariables);
				// Each child takes the action_holder user data of this element, so nested actions
				// keep the same holder as the outer group.
				actionElement.setUserData("action_holder", checkOptionValueElement.getUserData("action_holder"), null);

				switch (actionElement.getNodeName()) {
				case "message":
					successorActions.add(new MessageAction(actionElement));
					break;
				case "setOptionValue":
				case "addOptionValue":
				case "removeOptionValue":
					successorActions.add(new ProjectOptionUpdateAction(actionElement));
					break;
				case "cleanupOptionValue":
					successorActions.add(new ProjectOptionCleanupAction(actionElement));
					break;
				case "createProjectFolder":
					successorActions.add(new ProjectResourceFolderCreateAction(actionElement));
					break;
				case "removeProjectFolder":
					successorActions.add(new ProjectResourceFolderRemoveAction(actionElement));
					break;
				case "cleanupProjectFolder":
					successorActions.add(new ProjectResourceFolderCleanupAction(actionElement));
					break;
				case "removeProjectFile":
					successorActions.add(new ProjectResourceFileRemoveAction(actionElement));
					break;
				case "checkOptionValue":
					// A nested check recurses with the same variables, so checks can be chained to
					// any depth.
					successorActions.add(new ProjectOptionValidateAction(actionElement, sdkVariables));
					break;
				// Unrecognised element names are skipped without error.
				default:
					break;
				}
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isCheckEquality ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The flag is compared only after the inherited equality holds.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ProjectOptionValidateAction))
			return false;
		return isCheckEquality == ((ProjectOptionValidateAction) obj).isCheckEquality;
	}
}
