package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A manifest variable {@code <variable name=".." value=".."/>}, referenced as {@code $[name]} in attribute values.
 */
public class Variable {

	public static final String VARIABLE_ELEMENT = "variable"; //$NON-NLS-1$
	public static final String VARIABLE_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String VARIABLE_VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$

	private final String name;
	private final String value;
	private final VariableScopes scope;

	/**
	 * Creates the variable from its {@code <variable>} element.
	 *
	 * @param variableElement - the {@code <variable>} element
	 * @param scope - the scope the variable is declared in
	 */
	public Variable(Element variableElement, VariableScopes scope) {
		this.name = variableElement.getAttribute(VARIABLE_NAME_ATTRIBUTE);
		this.value = variableElement.getAttribute(VARIABLE_VALUE_ATTRIBUTE);
		this.scope = scope;
	}

	/**
	 * Returns the name of the variable.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the variable.
	 *
	 * @return the value, {@code ""} if none
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the scope the variable is declared in.
	 *
	 * @return the scope
	 */
	public VariableScopes getScope() {
		return scope;
	}

	/**
	 * Writes the variable as a {@code <variable>} element appended to the given {@code <variables>} element.
	 *
	 * @param document - the document owning the created element
	 * @param variablesElement - the element the variable element is appended to
	 */
	public void convertToXml(Document document, Element variablesElement) {
		Element variableElement = document.createElement(VARIABLE_ELEMENT);
		variableElement.setAttribute(VARIABLE_NAME_ATTRIBUTE, name);
		variableElement.setAttribute(VARIABLE_VALUE_ATTRIBUTE, value);
		variablesElement.appendChild(variableElement);
	}

}
