/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the record of
 * the source entries an update added to a configuration, persisted as a <sourceEntries> element.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Record of source entries added to a configuration:
 * {@code <sourceEntries><entry path="/proj/folder"><exclusion path="sub"/></entry></sourceEntries>}
 */
public class SourceEntriesUpdateStatus extends UpdateStatus {

	static final String ELEMENT = "sourceEntries"; //$NON-NLS-1$
	private static final String ENTRY_ELEMENT = "entry"; //$NON-NLS-1$
	private static final String EXCLUSION_ELEMENT = "exclusion"; //$NON-NLS-1$
	private static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$

	private ICSourceEntry[] sourceEntries;

	/**
	 * An OK record with no source entries yet.
	 *
	 * @param configurationName the configuration name
	 */
	public SourceEntriesUpdateStatus(String configurationName) {
		super(IStatus.OK, configurationName,
				NLS.bind("Source entries of configuration {0} updated", configurationName)); //$NON-NLS-1$
	}

	/**
	 * @return the recorded source entries (workspace paths), or null when none were recorded
	 */
	public ICSourceEntry[] getSourceEntries() {
		return sourceEntries != null ? sourceEntries.clone() : null;
	}

	/**
	 * @param sourceEntries the source entries to record
	 */
	public void setSourceEntries(ICSourceEntry[] sourceEntries) {
		this.sourceEntries = sourceEntries != null ? sourceEntries.clone() : null;
	}

	@Override
	public void convertToXml(Document document, Element parent) {
		Element element = document.createElement(ELEMENT);
		if (sourceEntries != null) {
			for (ICSourceEntry sourceEntry : sourceEntries) {
				Element entryElement = document.createElement(ENTRY_ELEMENT);
				entryElement.setAttribute(PATH_ATTRIBUTE, sourceEntry.getValue());
				for (IPath exclusion : sourceEntry.getExclusionPatterns()) {
					Element exclusionElement = document.createElement(EXCLUSION_ELEMENT);
					exclusionElement.setAttribute(PATH_ATTRIBUTE, exclusion.toString());
					entryElement.appendChild(exclusionElement);
				}
				element.appendChild(entryElement);
			}
		}
		parent.appendChild(element);
	}

	static SourceEntriesUpdateStatus fromXml(Element element, String configurationName) {
		SourceEntriesUpdateStatus status = new SourceEntriesUpdateStatus(configurationName);
		List<ICSourceEntry> entries = new ArrayList<>();
		for (Element entryElement : childElements(element, ENTRY_ELEMENT)) {
			String path = entryElement.getAttribute(PATH_ATTRIBUTE);
			if (path.isEmpty()) {
				continue;
			}
			IPath[] exclusions = childElements(entryElement, EXCLUSION_ELEMENT).stream()
					.map(exclusionElement -> exclusionElement.getAttribute(PATH_ATTRIBUTE))
					.filter(exclusion -> !exclusion.isEmpty()).map(Path::new).toArray(IPath[]::new);
			entries.add(new CSourceEntry(path, exclusions, ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED));
		}
		status.setSourceEntries(entries.toArray(new ICSourceEntry[0]));
		return status;
	}

	private static List<Element> childElements(Element element, String name) {
		List<Element> result = new ArrayList<>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && name.equals(child.getNodeName())) {
				result.add((Element) child);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), sourceEntries == null ? 0 : Arrays.hashCode(sourceEntries));
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		return Arrays.equals(sourceEntries, ((SourceEntriesUpdateStatus) obj).sourceEntries);
	}
}
