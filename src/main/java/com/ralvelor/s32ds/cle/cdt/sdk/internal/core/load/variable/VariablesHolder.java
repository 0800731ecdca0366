/*
 * Holds named variables read from an "sdks" or "sdk" XML element, and can write them back as a
 * "variables" child. The element name sets the scope: GLOBAL for "sdks", SDK_LOCAL for "sdk".
 * Variables are keyed by name in insertion order, so a later variable with an existing name
 * replaces the value but keeps the original position.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VariablesHolder {


    public static final String GLOBAL_VARIABLES_HOLDER_ELEMENT = "sdks";

    public static final String SDK_LOCAL_VARIABLES_HOLDER_ELEMENT = "sdk";

    public static final String VARIABLES_ELEMENT = "variables";

    /**
     * Stays UNDEFINED for the no-argument constructor and for other element names, and then both
     * isLocal and isGlobal return false.
     */
    private VariableScopes scope = VariableScopes.UNDEFINED;
    private Map<String, Variable> variables = new LinkedHashMap<>();

    public VariablesHolder() {
        // used when creating a new empty instance of VariablesHolder
    }

    public VariablesHolder(Element element) {
        initialize(element);
    }

    public Map<String, Variable> getVariables() {
        return variables;
    }

    public void addVariable(Variable variable) {
        variables.put(variable.getName(), variable);
    }

    public boolean isLocal() {
        return scope.isSdkLocal();
    }

    public boolean isGlobal() {
        return scope.isGlobal();
    }

    /**
     * Matching is by name only, so a variable with the same name but a different value still
     * counts as contained; null gives false.
     */
    public boolean containsVariable(Variable variable) {
        if (Objects.nonNull(variable) && variables.containsKey(variable.getName())) {
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return variables.isEmpty();
    }

    /**
     * @param variableName
     * @return returns value of the provided {@code variableName} or {@code ""} if no such
     *         {@link Variable} exists
     */
    public String getVariableValue(String variableName) {
        if (variables != null) {
            Variable variable = variables.get(variableName);
            if (variable != null) {
                return variable.getValue();
            }
        }
        // An unknown name yields "", so performSdkVariablesSubstitution replaces an unknown
        // $[name] reference with nothing.
        return "";
    }

    public void convertToXml(Document document, Element parentElement) {
        // An empty holder appends nothing, which avoids an empty "variables" element.
        if (!variables.isEmpty()) {
            Element variablesElement = document.createElement(VARIABLES_ELEMENT);
            variables.entrySet().forEach(e -> e.getValue().convertToXml(document, variablesElement));
            parentElement.appendChild(variablesElement);
        }
    }

    /**
     * Each call returns a new instance, so variables added to one do not appear in another.
     */
    public static VariablesHolder emptyHolder() {
        return new VariablesHolder();
    }

    private void initialize(Element element) {
		switch (element.getNodeName()) {
		case GLOBAL_VARIABLES_HOLDER_ELEMENT:
			scope = VariableScopes.GLOBAL;
			break;
		case SDK_LOCAL_VARIABLES_HOLDER_ELEMENT:
			scope = VariableScopes.SDK_LOCAL;
			break;
		default:
			scope = VariableScopes.UNDEFINED;
		}
		// An element of undefined scope contributes no variables.
		if (!scope.isUndefined()) {
			// getElementsByTagName returns all descendants. For example, "sdks" also finds the
			// "variables" blocks of its nested "sdk" children, and the parent check below discards
			// those.
			NodeList variablesNodes = element.getElementsByTagName(VARIABLES_ELEMENT);
			for (int i = 0; i < variablesNodes.getLength(); i++) {
				// only direct children of this element are taken into account
				if (element.equals(variablesNodes.item(i).getParentNode())) {
					Element variablesElement = (Element) variablesNodes.item(i);
					// This lookup is also by descendant, so "variable" elements at any depth
					// inside the block are read; each gets the holder's scope.
					NodeList variableNodes = variablesElement.getElementsByTagName("variable");
					for (int j = 0; j < variableNodes.getLength(); j++) {
						Variable variable = new Variable((Element) variableNodes.item(j), scope);
						variables.put(variable.getName(), variable);
					}
				}
			}
		}
    }
}
