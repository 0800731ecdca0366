package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class definition for an action that updates project configuration options.<br>
 * The action can define filters to allow only for a subset of configurations to be updated.<br>
 * This base class defines the "general" SDK interface used for defining project options.
 *
 */
public abstract class ProjectOptionAction extends AbstractSdkAction {

	/**
	 * The ID of the option to update
	 */
	protected String optionId;

	/**
	 * The value to be used in the update operation
	 */
	protected String optionValue;

	/**
	 * The update operation to perform
	 */
	protected SdkActionOperations operation;

	/**
	 * The list of configurations that should be updated
	 */
	private Set<String> relatedConfigurations;


	/**
	 * Constructor of the base option action - applied to all configurations
	 *
	 * @param optionId - the ID of the option to update
	 * @param optionValue - the value to set
	 * @param operation - the update operation to perform
	 */
	protected ProjectOptionAction(final String optionId, final String optionValue, final SdkActionOperations operation) {
		// A null option ID or operation throws NullPointerException. A null value is stored as "".
		// An empty configuration set means the action applies to every configuration.
		this.optionId = Objects.requireNonNull(optionId);
		this.optionValue = optionValue != null ? optionValue : "";
		this.operation = Objects.requireNonNull(operation);
		this.relatedConfigurations = new HashSet<>();
	}

	/**
	 * Constructor of the base option action - applied to specific configurations
	 *
	 * @param optionId - the ID of the option to update
	 * @param optionValue - the value to set
	 * @param configurationsIds - a list of configurations that should be updated
	 * @param operation - the update operation to perform
	 */
	protected ProjectOptionAction(final String optionId, final String optionValue, final Set<String> configurationsIds, final SdkActionOperations operation) {
		this(optionId, optionValue, operation);
		// A null or empty set keeps the empty set built above. Entries are trimmed, and null or
		// blank ones are dropped: {" Debug ", "", null} becomes {"Debug"}. A set holding only
		// blanks therefore also applies to all configurations.
		if (configurationsIds != null && !configurationsIds.isEmpty()) {
			this.relatedConfigurations = configurationsIds.stream().filter(Objects::nonNull)
					.map(String::trim).filter(configurationId -> !configurationId.isEmpty()).collect(Collectors.toSet());
		}
	}

	/**
	 * Constructor
	 *
	 * @param projectOptionActionElement - the action node encapsulating all values that it needs in order to perform the desired update operation
	 */
	protected ProjectOptionAction(final Element projectOptionActionElement) {
		super(projectOptionActionElement);
		// Missing attributes read as "". An unrecognised element name leaves operation null.
		this.optionId = projectOptionActionElement.getAttribute("id");
		this.optionValue = projectOptionActionElement.getAttribute("value");
		this.operation = ProjectOptionAction.getUpdateOperation(projectOptionActionElement);
		// A comma-separated list, trimmed and with empty items dropped: "Debug, Release,," gives
		// {"Debug", "Release"}. A missing configId splits to [""] and ends as the empty set,
		// meaning all configurations.
		this.relatedConfigurations = Arrays
				.stream(projectOptionActionElement.getAttribute("configId").split(",")).map(String::trim)
				.filter(configurationId -> !configurationId.isEmpty()).collect(Collectors.toSet());
	}

	/**
	 * Getter for the ID of the option to update
	 *
	 * @return the option ID
	 */
	public String getOptionId() {
		return this.optionId;
	}

	/**
	 * Getter for the value to set
	 *
	 * @return the update value
	 */
	public String getOptionValue() {
		return this.optionValue;
	}

	/**
	 * Getter for list of configurations that update operation applies to
	 *
	 * @return a list of configurations
	 */
	public Set<String> getRelatedConfigurations() {
		// A read-only view of the internal set, not a copy.
		return Collections.unmodifiableSet(this.relatedConfigurations);
	}

	@Override
	public void convertToXml(final Document document, final Element actionsElement) {
		// Subclasses return null for operations they do not write; nothing is appended then.
		final Element element = this.createElement(document);
		if (element != null) {
			this.convertAttributesToXml(document, element);
			actionsElement.appendChild(element);
		}
	}

	/**
	 * Method used to create a XML element ({@link Element}) - specific to the action type
	 *
	 * @param document - the DOM document containing the action node
	 * @return the created element
	 */
	protected abstract Element createElement(final Document document);

	@Override
	public boolean isApplicable(final IConfiguration configuration) {
		// The configuration filter is checked before the base-class applicability rules.
		if(!this.isApplicableForConfiguration(configuration)) {
			return false;
		}
		return super.isApplicable(configuration);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes the same fields that equals compares.
		result = prime * result + ((this.operation == null) ? 0 : this.operation.hashCode());
		result = prime * result + ((this.optionId == null) ? 0 : this.optionId.hashCode());
		result = prime * result + ((this.optionValue == null) ? 0 : this.optionValue.hashCode());
		result = prime * result
				+ ((this.relatedConfigurations == null) ? 0 : this.relatedConfigurations.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ProjectOptionAction)) {
			return false;
		}
		final ProjectOptionAction other = (ProjectOptionAction) obj;
		if (this.operation != other.operation) {
			return false;
		}
		if (this.optionId == null) {
			if (other.optionId != null) {
				return false;
			}
		} else if (!this.optionId.equals(other.optionId)) {
			return false;
		}
		if (this.optionValue == null) {
			if (other.optionValue != null) {
				return false;
			}
		} else if (!this.optionValue.equals(other.optionValue)) {
			return false;
		}
		// Set equality ignores order, so "Debug,Release" and "Release,Debug" give equal actions.
		if (this.relatedConfigurations == null) {
			if (other.relatedConfigurations != null) {
				return false;
			}
		} else if (!this.relatedConfigurations.equals(other.relatedConfigurations)) {
			return false;
		}
		return true;
	}


	/**
	 * Determines wether this action is applicable for the specified configuration.
	 *
	 * @param configuration - the configuration to check
	 * @return {@code true} if action is applicable to the configuration, else {@code false}
	 */
	public boolean isApplicableForConfiguration(final IConfiguration configuration) {
		// A configuration matches by either its base ID or its name. An empty filter or a null
		// configuration counts as applicable.
		if ((this.relatedConfigurations != null) && !this.relatedConfigurations.isEmpty() && (configuration != null)
				&& !this.relatedConfigurations.contains(configuration.getBaseId())
				&& !this.relatedConfigurations.contains(configuration.getName())) {
			return false;
		}
		return true;
	}

	@Override
	protected void convertAttributesToXml(final Document document, final Element element) {
		super.convertAttributesToXml(document, element);
		element.setAttribute("id", this.optionId);
		element.setAttribute("value", this.optionValue);
		// configId is left out when the set is empty, which reads back as the same empty set. The
		// join order follows set iteration, so it may differ from the order that was parsed.
		if (!this.relatedConfigurations.isEmpty()) {
			element.setAttribute("configId", String.join(",", this.relatedConfigurations));
		}
	}

	/**
	 * Getter for the operation to perform on option value
	 *
	 * @param element - the {@link Element} used to configure project option
	 * @return the operation to perform
	 */
	private static SdkActionOperations getUpdateOperation(final Element element) {
		// Unknown element names give null here, unlike the launch action, which maps them to
		// UNSUPPORTED_OPERATION.
		switch (element.getNodeName()) {
			case "addOptionValue":
				return SdkActionOperations.OPTION_VALUE_ADD;
			case "cleanupOptionValue":
				return SdkActionOperations.OPTION_VALUE_CLEANUP;
			case "checkOptionValue":
				return SdkActionOperations.OPTION_VALUE_CHECK;
			case "removeOptionValue":
				return SdkActionOperations.OPTION_VALUE_REMOVE;
			case "setOptionValue":
				return SdkActionOperations.OPTION_VALUE_SET;
			default:
				return null;
		}
	}
}
