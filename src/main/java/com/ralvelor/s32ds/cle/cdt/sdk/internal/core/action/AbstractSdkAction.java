/*
 * Base class for SDK actions built from a parsed XML element. The element-taking constructor does
 * three things: it reads the SDK and toolchain ids from the holder attached to the element as user
 * data, wraps a single nested message element as a MessageAction successor, and stores the
 * conditionRef attribute. isApplicable resolves that condition through ConditionsHolder using the
 * stored ids. postExecute and convertToXml delegate to the first successor, and only when it is a
 * MessageAction. Subclasses use getUpdateOperation to turn their SDK operation into an updater
 * operation.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkAction;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.core.condition.ConditionsHolder;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Abstract implementation of an {@link SdkAction}.
 */
public abstract class AbstractSdkAction implements SdkAction {
	/**
	 * Set of successor actions for this action.
	 */
	protected Set<SdkAction> successorActions;
	/**
	 * Filled in by initialize and used only as part of the condition lookup key; neither field
	 * takes part in equals or hashCode.
	 */
	protected String sdkId;
	protected String toolChainId;
	
	/**
	 * Name of the condition to control the action triggering.
	 */
	private String conditionRef;

	protected AbstractSdkAction() {
		// Insertion order is kept, so iterator().next() in postExecute and convertToXml returns
		// the first successor that was added.
		this.successorActions = new LinkedHashSet<>();
	}
	
	protected AbstractSdkAction(Element actionElement) {
		// Must run first so the successor set exists before initialize adds to it.
		this();
		initialize(actionElement);
	}

	@Override
	public IStatus postExecute(IProject project, IConfiguration configuration) {
		if (!this.successorActions.isEmpty()) {
			SdkAction successorAction = this.successorActions.iterator().next();
			if (successorAction instanceof MessageAction) {
				return successorAction.execute(project, configuration);
			}
		}
		
		// Returned both when there is no successor and when the first successor is not a
		// MessageAction.
		return Status.CANCEL_STATUS;
	}

	@Override
	public void convertToXml(Document doc, Element actionsElement) {
		if (!this.successorActions.isEmpty()) {
			SdkAction successorAction = this.successorActions.iterator().next();
			if (successorAction instanceof MessageAction) {
				successorAction.convertToXml(doc, actionsElement);
			}
		}
	}

	protected void convertAttributesToXml(Document doc, Element actionElement) {
		// A missing attribute is stored as an empty string by initialize, so this check keeps an
		// absent reference from being written back.
		if (this.conditionRef != null && !this.conditionRef.isEmpty()) {
			actionElement.setAttribute("conditionRef", this.conditionRef);
		}
	}

	@Override
	public boolean isApplicable(IConfiguration configuration) {
		Condition condition = ConditionsHolder.INSTANCE.getCondition(sdkId, toolChainId, this.conditionRef);
		// A null condition, from an empty or unknown reference, makes the action applicable; only
		// a found condition that fails blocks it.
		if (condition != null && !condition.check(configuration)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null for any operation not listed, such as UNSUPPORTED_OPERATION, and callers must
	 * handle that. For example, BUILDER_ATTRIBUTE_VALUE_SET becomes REPLACE_EXISTING.
	 */
	protected static UpdateOperation getUpdateOperation(SdkActionOperations operation) {
		switch (operation) {
		case PROJECT_FOLDER_CREATE:
		case OPTION_VALUE_ADD:
		case LAUNCH_VALUE_ADD:
			return UpdateOperation.ADD;
		case PROJECT_FOLDER_CLEANUP:
		case OPTION_VALUE_CLEANUP:
		case LAUNCH_VALUE_CLEANUP:
		case BUILDER_ATTRIBUTE_VALUE_CLEANUP:
			return UpdateOperation.CLEAN_EXISTING;
		case OPTION_VALUE_SET:
		case LAUNCH_VALUE_SET:
		case BUILDER_ATTRIBUTE_VALUE_SET:
			return UpdateOperation.REPLACE_EXISTING;
		case PROJECT_FOLDER_REMOVE:
		case OPTION_VALUE_REMOVE:
		case LAUNCH_VALUE_REMOVE:
			return UpdateOperation.REMOVE;
		default:
			return null;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((successorActions == null) ? 0 : successorActions.hashCode());
		result = prime * result + ((conditionRef == null) ? 0 : conditionRef.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any subclass instance passes this check, so each subclass must compare its own fields
		// and type in its own equals.
		if (!(obj instanceof AbstractSdkAction)) {
			return false;
		}
		AbstractSdkAction other = (AbstractSdkAction) obj;
		if (successorActions == null) {
			if (other.successorActions != null) {
				return false;
			}
		} 
		else if (!successorActions.equals(other.successorActions)) {
			return false;
		}
		if (conditionRef == null) {
			if (other.conditionRef != null) {
				return false;
			}
		} 
		else if (!conditionRef.equals(other.conditionRef)) {
			return false;
		}
		return true;
	}

	private void initialize(Element actionElement) {
		SdkActionsHolder sdkActionsHolder = (SdkActionsHolder) actionElement
				.getUserData("action_holder");
		// Precondition: the parser must attach an SdkActionsHolder under "action_holder", or
		// construction fails with NullPointerException.
		Objects.requireNonNull(sdkActionsHolder);
		sdkId = sdkActionsHolder.getSdkId();
		toolChainId = sdkActionsHolder.getToolChainId();

		NodeList messageElements = actionElement.getElementsByTagName("message");
		// getElementsByTagName searches all descendants, so zero or several message elements
		// anywhere below leave the action without a successor.
		if (messageElements.getLength() == 1) {
			this.successorActions.add(new MessageAction((Element) messageElements.item(0)));
		}
		this.conditionRef = actionElement.getAttribute("conditionRef");
	}
}
