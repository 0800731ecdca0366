/*
 * Builds option update actions from an ID, value and operation, optionally limited to a set of
 * configurations, or from an XML element, then applies them to a build configuration and writes
 * them back as XML. execute checks applicability, maps the SDK operation to an UpdateOperation and
 * hands the option ID and value to the shared option updater, wrapping its status in a
 * MultiStatus. createElement picks the element name; when it returns null, the inherited
 * convertToXml writes nothing.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;

import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generic implementation for actions that modify / update configuration options<br>
 * The operation to perform (<b>set / remove etc</b>) is determined from {@code operation} field.<br>
 * This implementation configures the {@code updater} to execute the update operation.
 */
public class ProjectOptionUpdateAction extends ProjectOptionAction {

	public ProjectOptionUpdateAction(final String optionId, final String optionValue, final SdkActionOperations operation) {
		super(optionId, optionValue, operation);
	}

	/**
	 * Configuration IDs are trimmed, with nulls and blanks dropped; a null or empty set leaves the
	 * action applying to every configuration.
	 */
	public ProjectOptionUpdateAction(final String optionId, final String optionValue, final Set<String> configurationIds, final SdkActionOperations operation) {
		super(optionId, optionValue, configurationIds, operation);
	}

	public ProjectOptionUpdateAction(final Element optionValueElement) {
		super(optionValueElement);
	}

	@Override
	public IStatus execute(final IProject project, final IConfiguration configuration) {
		// Rejects a configuration whose base ID and name are both outside the configuration
		// filter, before the inherited checks run.
		if (this.isApplicable(configuration)) {
			final UpdateOperation updateOperation = AbstractSdkAction.getUpdateOperation(this.operation);
			if (updateOperation != null) {
				final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", Status.OK, "", null);
				final ProjectSettingsUpdater optionUpdater = ProjectSettingsUpdaters.getOptionUpdater();
				result.add(optionUpdater.update(configuration, this.optionId, this.optionValue, updateOperation));
				return result;
			}
		}
		// Reached when the configuration is filtered out or the operation has no UpdateOperation
		// mapping.
		return Status.CANCEL_STATUS;
	}

	@Override
	protected Element createElement(Document document) {
		switch (this.operation) {
			case OPTION_VALUE_ADD:
				return document.createElement("addOptionValue");
			case OPTION_VALUE_REMOVE:
				return document.createElement("removeOptionValue");
			case OPTION_VALUE_SET:
				return document.createElement("setOptionValue");
			// Cleanup and check operations land here, so they are not serialized by this class.
			default: 
				return null;
		}
	}

}
