/*
 * Builder-attribute action for a CDT configuration, created from a setBuilderAttribute or
 * cleanupBuilderAttribute element. The constructor reads the name and value attributes and derives
 * the operation from the element's tag name. execute checks the inherited condition and maps that
 * operation to an UpdateOperation. It then hands the name, value and operation to the shared
 * builder-attributes updater and wraps the result in a MultiStatus. convertToXml writes the
 * element back under the same tag, including the condition reference and any nested message
 * successor.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action to update a CDT project builder attribute (key/value pair).
 */
public class ProjectBuilderAttributeAction extends AbstractSdkAction {
	public static final String CLEANUP_BUILDER_ATTRIBUTE_ELEMENT = "cleanupBuilderAttribute";
	public static final String SET_BUILDER_ATTRIBUTE_ELEMENT = "setBuilderAttribute";
	public static final String BUILDER_ATTRIBUTE_NAME_ATTRIBUTE = "name";
	public static final String BUILDER_ATTRIBUTE_VALUE_ATTRIBUTE = "value";
	/**
	 * UNSUPPORTED_OPERATION when the element has any tag other than the two constants above.
	 */
	private SdkActionOperations operation;
	private String attributeName;
	private String value;

	public ProjectBuilderAttributeAction(Element actionElement) {
		super(actionElement);
		this.attributeName = actionElement.getAttribute(BUILDER_ATTRIBUTE_NAME_ATTRIBUTE);
		this.value = actionElement.getAttribute(BUILDER_ATTRIBUTE_VALUE_ATTRIBUTE);
		// Resolves to the private static overload taking an Element, not the inherited one taking
		// an SdkActionOperations.
		this.operation = getUpdateOperation(actionElement);
	}
	
	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		if (!isApplicable(configuration)) {
			return Status.CANCEL_STATUS;
		}

		UpdateOperation updateOperation = getUpdateOperation(this.operation);
		// An element with an unknown tag has UNSUPPORTED_OPERATION, which maps to null here, so
		// the updater is never called for it.
		if (updateOperation == null) {
			return Status.CANCEL_STATUS;
		}
		
		// The MultiStatus starts as OK, and adding the child status raises its severity to match,
		// so a failed update surfaces as a failure.
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", Status.OK, "", null);
		
		ProjectSettingsUpdater builderAttributesUpdater = ProjectSettingsUpdaters.getBuilderAttributesUpdater();
		IStatus updateStatus = builderAttributesUpdater.update(configuration, this.attributeName, this.value,
				updateOperation);
		result.add(updateStatus);

		return result;
	}
	
	@Override
	public void convertToXml(Document doc, Element actionsElement) {
		Element actionElement = null;
		// For UNSUPPORTED_OPERATION no element is created, so nothing is appended.
		switch (this.operation) {
		case BUILDER_ATTRIBUTE_VALUE_CLEANUP:
			actionElement = doc.createElement(CLEANUP_BUILDER_ATTRIBUTE_ELEMENT);
			break;
		case BUILDER_ATTRIBUTE_VALUE_SET:
			actionElement = doc.createElement(SET_BUILDER_ATTRIBUTE_ELEMENT);
			break;
		default:
			break;
		}
		
		if (actionElement != null) {
			super.convertAttributesToXml(doc, actionElement);
			actionElement.setAttribute(BUILDER_ATTRIBUTE_NAME_ATTRIBUTE, this.attributeName);
			if (this.operation != SdkActionOperations.BUILDER_ATTRIBUTE_VALUE_CLEANUP) {
				// Exception from the rule - for cleanup attributes value attribute is redundant
				actionElement.setAttribute(BUILDER_ATTRIBUTE_VALUE_ATTRIBUTE, this.value);
			}
			// The new element is passed as the parent, so a message successor is written nested
			// inside this action rather than beside it.
			super.convertToXml(doc, actionElement);
			
			actionsElement.appendChild(actionElement);
		}
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getValue() {
		return value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base hash of successors and conditionRef, so it stays consistent with
		// the field-by-field equals below.
		int result = super.hashCode();
		result = prime * result + ((attributeName == null) ? 0 : attributeName.hashCode());
		result = prime * result + ((operation == null) ? 0 : operation.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base check compares successors and conditionRef first; only then are the type and
		// this class's own fields compared.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ProjectBuilderAttributeAction)) {
			return false;
		}
		ProjectBuilderAttributeAction other = (ProjectBuilderAttributeAction) obj;
		if (attributeName == null) {
			if (other.attributeName != null) {
				return false;
			}
		} 
		else if (!attributeName.equals(other.attributeName)) {
			return false;
		}
		// Enum constants are singletons, so reference comparison is sufficient here.
		if (operation != other.operation) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} 
		else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	private static SdkActionOperations getUpdateOperation(Element element) {
		switch (element.getNodeName()) {
		case SET_BUILDER_ATTRIBUTE_ELEMENT:
			return SdkActionOperations.BUILDER_ATTRIBUTE_VALUE_SET;
		case CLEANUP_BUILDER_ATTRIBUTE_ELEMENT:
			return SdkActionOperations.BUILDER_ATTRIBUTE_VALUE_CLEANUP;
		default:
			return SdkActionOperations.UNSUPPORTED_OPERATION;
		}
	}
}
