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
 * Action for updating values of the launch configuration
 *
 */
public class ProjectLaunchConfigurationAction extends AbstractSdkAction {


	/**
	 * Name of the {@code addLaunchValue} element
	 */
	public static final String ADD_LAUNCH_CONFIGURATION_VALUE_ELEMENT = "addLaunchValue";

	/**
	 * Name of the {@code cleanupLaunchValue} element
	 */
	public static final String CLEANUP_LAUNCH_CONFIGURATION_VALUE_ELEMENT = "cleanupLaunchValue";
	/**
	 * Name of the {@code removeLaunchValue} element
	 */
	public static final String REMOVE_LAUNCH_CONFIGURATION_VALUE_ELEMENT = "removeLaunchValue";
	/**
	 * Name of the {@code setLaunchValue} element
	 */
	public static final String SET_LAUNCH_CONFIGURATION_VALUE_ELEMENT = "setLaunchValue";

	/**
	 * Name of the {@code key} attribute - specifies the launch configuration key to add value. Needed by all operations
	 */
	public static final String LAUNCH_CONFIGURATION_ATTRIBUTE_KEY_ATTRIBUTE = "key";

	/**
	 * Name of the {@code value} attribute - specifies the launch configuration value to add. Should not be needed by
	 * the {@code cleanupLaunchValue} element
	 */
	public static final String LAUNCH_CONFIGURATION_ATTRIBUTE_VALUE_ATTRIBUTE = "value";

	/**
	 * The name of the launch configuration value to add
	 */
	protected String key;

	/**
	 * The content of the launch configuration value to add
	 */
	protected String value;

	/**
	 * The operation to be performed with the launch configuration
	 */
	private SdkActionOperations operation;


	/**
	 * Constructor
	 *
	 * @param projectLaunchActionElement - the launch configuration action node.
	 */
	public ProjectLaunchConfigurationAction(final Element projectLaunchActionElement) {
		super(projectLaunchActionElement);
		// DOM getAttribute returns an empty string for a missing attribute, so key and value are
		// never null when built from XML.
		this.key = projectLaunchActionElement.getAttribute(LAUNCH_CONFIGURATION_ATTRIBUTE_KEY_ATTRIBUTE);
		this.value = projectLaunchActionElement.getAttribute(LAUNCH_CONFIGURATION_ATTRIBUTE_VALUE_ATTRIBUTE);
		// The operation comes from the element name, not an attribute. Unknown names give
		// UNSUPPORTED_OPERATION, never null, so the switch in convertToXml cannot fail on a null
		// operation.
		this.operation = ProjectLaunchConfigurationAction.getUpdateOperation(projectLaunchActionElement);
	}


	@Override
	public IStatus execute(final IProject project, final IConfiguration configuration) {
		// An action that does not apply to this configuration, or whose operation maps to no
		// updater operation, is reported as CANCEL_STATUS rather than as an error.
		if (this.isApplicable(configuration)) {
			final UpdateOperation updateOperation = AbstractSdkAction.getUpdateOperation(this.operation);
			if (updateOperation != null) {
				// The MultiStatus wraps the single updater result and takes on that result's
				// severity when it is added.
				final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", Status.OK, "", null);
				final ProjectSettingsUpdater launchConfigurationUpdater =
						ProjectSettingsUpdaters.getLaunchConfigurationUpdater();
				result.add(launchConfigurationUpdater.update(configuration, this.key, this.value, updateOperation));
				return result;
			}
		}
		return Status.CANCEL_STATUS;
	}


	/**
	 * Getter for {@code key} attribute
	 *
	 * @return launch configuration name
	 */
	public String getKey() {
		return this.key;
	}


	/**
	 * Getter for {@code value} attribute
	 *
	 * @return launch configuration value
	 */
	public String getValue() {
		return this.value;
	}


	@Override
	public void convertToXml(final Document document, final Element actionsElement) {
		Element element = null;
		// Each operation maps back to the element name it was parsed from. UNSUPPORTED_OPERATION
		// falls to default, so nothing is appended for it.
		switch (this.operation) {
			case LAUNCH_VALUE_ADD:
				element = document.createElement(ProjectLaunchConfigurationAction.ADD_LAUNCH_CONFIGURATION_VALUE_ELEMENT);
				break;
			case LAUNCH_VALUE_CLEANUP:
				element =
						document.createElement(ProjectLaunchConfigurationAction.CLEANUP_LAUNCH_CONFIGURATION_VALUE_ELEMENT);
				break;
			case LAUNCH_VALUE_REMOVE:
				element =
						document.createElement(ProjectLaunchConfigurationAction.REMOVE_LAUNCH_CONFIGURATION_VALUE_ELEMENT);
				break;
			case LAUNCH_VALUE_SET:
				element =
						document.createElement(ProjectLaunchConfigurationAction.SET_LAUNCH_CONFIGURATION_VALUE_ELEMENT);
				break;
			default:
				break;
		}
		if (element != null) {
			// Base attributes go first, then key and value. The element is appended to
			// actionsElement only after super.convertToXml has filled it.
			super.convertAttributesToXml(document, element);
			element.setAttribute(ProjectLaunchConfigurationAction.LAUNCH_CONFIGURATION_ATTRIBUTE_KEY_ATTRIBUTE, this.key);
			// A cleanup element carries only the key. Reading it back gives an empty value,
			// whatever value this instance held.
			if (this.operation != SdkActionOperations.LAUNCH_VALUE_CLEANUP) {
				element.setAttribute(
						ProjectLaunchConfigurationAction.LAUNCH_CONFIGURATION_ATTRIBUTE_VALUE_ATTRIBUTE, this.value);
			}
			super.convertToXml(document, element);

			actionsElement.appendChild(element);
		}
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		// Hashes the same fields that equals compares, so equal actions hash alike.
		int result = super.hashCode();
		result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
		result = prime * result + ((this.operation == null) ? 0 : this.operation.hashCode());
		result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}


	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Base-class fields must match before this class's fields are compared.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ProjectLaunchConfigurationAction)) {
			return false;
		}
		final ProjectLaunchConfigurationAction other = (ProjectLaunchConfigurationAction) obj;
		if (this.key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!this.key.equals(other.key)) {
			return false;
		}
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		// Operations are enum constants, so identity comparison is enough.
		if (this.operation != other.operation) {
			return false;
		}
		return true;
	}


	/**
	 * Getter for the operation to perform on the launch configuration
	 *
	 * @param element - the XML element used to configure the launch configuration
	 * @return the operation to perform
	 */
	private static SdkActionOperations getUpdateOperation(final Element element) {
		// The element name must match one of the four element constants exactly; anything else
		// maps to UNSUPPORTED_OPERATION.
		switch (element.getNodeName()) {
			case ProjectLaunchConfigurationAction.ADD_LAUNCH_CONFIGURATION_VALUE_ELEMENT:
				return SdkActionOperations.LAUNCH_VALUE_ADD;
			case ProjectLaunchConfigurationAction.CLEANUP_LAUNCH_CONFIGURATION_VALUE_ELEMENT:
				return SdkActionOperations.LAUNCH_VALUE_CLEANUP;
			case ProjectLaunchConfigurationAction.REMOVE_LAUNCH_CONFIGURATION_VALUE_ELEMENT:
				return SdkActionOperations.LAUNCH_VALUE_REMOVE;
			case ProjectLaunchConfigurationAction.SET_LAUNCH_CONFIGURATION_VALUE_ELEMENT:
				return SdkActionOperations.LAUNCH_VALUE_SET;
			default:
				return SdkActionOperations.UNSUPPORTED_OPERATION;
		}
	}

}
