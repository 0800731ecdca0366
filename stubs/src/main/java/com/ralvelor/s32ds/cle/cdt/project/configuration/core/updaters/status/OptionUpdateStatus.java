/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the record of an
 * option update (values added, removed, and skipped because they were already there), persisted as an <option>
 * element.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Record of an update of one option:
 * {@code <option id="..." operation="ADD"><added value="..."/><removed value="..."/><skipped value="..."/></option>}
 */
public class OptionUpdateStatus extends UpdateStatus {

	static final String ELEMENT = "option"; //$NON-NLS-1$
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	private static final String OPERATION_ATTRIBUTE = "operation"; //$NON-NLS-1$
	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	private static final String ADDED_ELEMENT = "added"; //$NON-NLS-1$
	private static final String REMOVED_ELEMENT = "removed"; //$NON-NLS-1$
	private static final String SKIPPED_ELEMENT = "skipped"; //$NON-NLS-1$

	private final String optionId;
	private final UpdateOperation operation;
	private final List<String> addedValues;
	private final List<String> removedValues;
	private final List<String> skippedValues;

	/**
	 * A successful (OK) update record.
	 *
	 * @param configurationName the configuration name
	 * @param optionId          the option id as requested
	 * @param operation         the operation
	 * @param addedValues       the values the update added
	 * @param removedValues     the values the update removed
	 * @param skippedValues     the values that were already there and were not added
	 */
	public OptionUpdateStatus(String configurationName, String optionId, UpdateOperation operation,
			Collection<String> addedValues, Collection<String> removedValues, Collection<String> skippedValues) {
		this(IStatus.OK, configurationName, optionId, operation, addedValues, removedValues, skippedValues,
				NLS.bind("Option {0} of configuration {1} updated ({2}): added {3}, removed {4}, skipped {5}", //$NON-NLS-1$
						new Object[] { optionId, configurationName, operation, copy(addedValues), copy(removedValues),
								copy(skippedValues) }));
	}

	/**
	 * A failed update (nothing changed).
	 *
	 * @param severity          the severity
	 * @param configurationName the configuration name
	 * @param optionId          the option id as requested
	 * @param operation         the operation
	 * @param message           the reason
	 */
	public OptionUpdateStatus(int severity, String configurationName, String optionId, UpdateOperation operation,
			String message) {
		this(severity, configurationName, optionId, operation, null, null, null, message);
	}

	private OptionUpdateStatus(int severity, String configurationName, String optionId, UpdateOperation operation,
			Collection<String> addedValues, Collection<String> removedValues, Collection<String> skippedValues,
			String message) {
		super(severity, configurationName, message);
		this.optionId = optionId;
		this.operation = operation;
		this.addedValues = copy(addedValues);
		this.removedValues = copy(removedValues);
		this.skippedValues = copy(skippedValues);
	}

	/**
	 * @return the id of the option, as it was requested
	 */
	public String getOptionId() {
		return optionId;
	}

	@Override
	public Collection<String> getSkippedValues() {
		return Collections.unmodifiableList(skippedValues);
	}

	@Override
	public void convertToXml(Document document, Element parent) {
		Element element = document.createElement(ELEMENT);
		element.setAttribute(ID_ATTRIBUTE, optionId != null ? optionId : ""); //$NON-NLS-1$
		if (operation != null) {
			element.setAttribute(OPERATION_ATTRIBUTE, operation.name());
		}
		appendValues(document, element, ADDED_ELEMENT, addedValues);
		appendValues(document, element, REMOVED_ELEMENT, removedValues);
		appendValues(document, element, SKIPPED_ELEMENT, skippedValues);
		parent.appendChild(element);
	}

	static OptionUpdateStatus fromXml(Element element, String configurationName) {
		String optionId = element.getAttribute(ID_ATTRIBUTE);
		if (optionId.isEmpty()) {
			return null;
		}
		UpdateOperation operation = null;
		String operationName = element.getAttribute(OPERATION_ATTRIBUTE);
		if (!operationName.isEmpty()) {
			try {
				operation = UpdateOperation.valueOf(operationName);
			} catch (IllegalArgumentException e) {
				// unknown operation: keep the recorded values anyway
			}
		}
		return new OptionUpdateStatus(configurationName, optionId, operation, readValues(element, ADDED_ELEMENT),
				readValues(element, REMOVED_ELEMENT), readValues(element, SKIPPED_ELEMENT));
	}

	private static void appendValues(Document document, Element element, String name, List<String> values) {
		for (String value : values) {
			Element valueElement = document.createElement(name);
			valueElement.setAttribute(VALUE_ATTRIBUTE, value);
			element.appendChild(valueElement);
		}
	}

	private static List<String> readValues(Element element, String name) {
		List<String> values = new ArrayList<>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && name.equals(child.getNodeName())) {
				values.add(((Element) child).getAttribute(VALUE_ATTRIBUTE));
			}
		}
		return values;
	}

	private static List<String> copy(Collection<String> values) {
		List<String> result = new ArrayList<>();
		if (values != null) {
			values.stream().filter(Objects::nonNull).forEach(result::add);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), optionId, operation, addedValues, removedValues, skippedValues);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		OptionUpdateStatus other = (OptionUpdateStatus) obj;
		return Objects.equals(optionId, other.optionId) && operation == other.operation
				&& addedValues.equals(other.addedValues) && removedValues.equals(other.removedValues)
				&& skippedValues.equals(other.skippedValues);
	}
}
