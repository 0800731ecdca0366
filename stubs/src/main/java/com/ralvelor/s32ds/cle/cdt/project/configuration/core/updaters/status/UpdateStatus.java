/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the status of an
 * update of a configuration setting, recording what was changed so that it can be persisted (XML) and undone.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Record of an update of one setting of one configuration
 */
public abstract class UpdateStatus extends Status {

	private final String configurationName;

	/**
	 * @param severity          the severity
	 * @param configurationName the name of the updated configuration
	 * @param message           the message
	 */
	protected UpdateStatus(int severity, String configurationName, String message) {
		super(severity, ProjectSettingsUpdater.PLUGIN_ID, message);
		this.configurationName = configurationName;
	}

	/**
	 * Rebuilds a status from the XML element written by {@link #convertToXml(Document, Element)}.
	 *
	 * @param element           the element
	 * @param configurationName the configuration the element belongs to
	 * @return the status, or null when the element is not a known update record
	 */
	public static UpdateStatus createUpdateStatus(Element element, String configurationName) {
		if (element == null) {
			return null;
		}
		switch (element.getNodeName()) {
		case OptionUpdateStatus.ELEMENT:
			return OptionUpdateStatus.fromXml(element, configurationName);
		case SourceEntriesUpdateStatus.ELEMENT:
			return SourceEntriesUpdateStatus.fromXml(element, configurationName);
		default:
			return null;
		}
	}

	/**
	 * @return the name of the updated configuration
	 */
	public String getConfigurationName() {
		return configurationName;
	}

	/**
	 * @return the values that were already present and therefore not added (empty by default)
	 */
	public Collection<String> getSkippedValues() {
		return Collections.emptyList();
	}

	/**
	 * Appends the element recording this update to the parent.
	 *
	 * @param document the document
	 * @param parent   the parent element
	 */
	public abstract void convertToXml(Document document, Element parent);

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), configurationName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(configurationName, ((UpdateStatus) obj).configurationName);
	}
}
