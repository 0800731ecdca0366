package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VariablesHelper {

	private VariablesHelper() {}

	/**
	 * Merges the {@code globalVariables} into a new {@link VariablesHolder} instance. The resulted
	 * {@link VariablesHolder} will contain both local and global Variables in which local Variables override global
	 * Variables when they have the same name.
	 *
	 * @param localVariables
	 * @param globalVariables
	 * @return a new VariablesHolder containing both local and global Variables
	 */
	public static VariablesHolder getMergedVariables(VariablesHolder localVariables,
			VariablesHolder globalVariables) {
		// The default constructor leaves the merged holder's scope UNDEFINED.
		VariablesHolder mergedVariables = new VariablesHolder();

		// Globals whose name is declared locally are skipped, then locals are added. A null
		// argument just contributes nothing, and both null yield an empty holder.
		if (globalVariables != null) {
			globalVariables.getVariables().entrySet().stream()
					.map(Map.Entry::getValue)
					.filter(variable -> localVariables == null || !localVariables.containsVariable(variable))
					.forEach(mergedVariables::addVariable);
		}

		if (localVariables != null) {
			localVariables.getVariables().entrySet().stream()
					.map(Map.Entry::getValue)
					.filter(Objects::nonNull)
					.forEach(mergedVariables::addVariable);
		}
		return mergedVariables;
	}

	/**
	 * Searches in {@code element} attribute values for pattern <b>$[variable_name]</b> and substitutes it with the
	 * corresponding value taken from {@code variables} for key <b>variable_name</b>.
	 * 
	 * @param element on attributes of which the value substitution is performed
	 * @param variables
	 */
	public static void performSdkVariablesSubstitution(Element element, VariablesHolder variables) {
		// Null variables leave the element unchanged.
		if (variables == null) {
			return;
		}
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node node = attributes.item(i);
			String nodeName = node.getNodeName();
			String nodeValue = node.getNodeValue();

			// The lazy group stops at the first "]". For example, with A="x" and B="y",
			// "$[A]/$[B]" becomes "x/y". Unknown names become "" because getVariableValue returns
			// "".
			Pattern variableReferencePattern = Pattern.compile("\\$\\[(.*?)\\]");
			Matcher matcher = variableReferencePattern.matcher(nodeValue);

			while (matcher.find()) {
				int groupsCount = matcher.groupCount();
				if (groupsCount > 0) {
					// Quoting makes "$", "[" and "\" literal on both sides. replaceAll also
					// replaces every repeat of the same reference in one pass.
					String quotedFullMatch = Pattern.quote(matcher.group(0));
					for (int j = 1; j <= groupsCount; j++) {
						nodeValue = nodeValue.replaceAll(quotedFullMatch, Matcher.quoteReplacement(
								variables.getVariableValue(matcher.group(j))));
					}
				}
			}
			// Every attribute is written back, even when it held no reference.
			element.setAttribute(nodeName, nodeValue);
		}
	}
}
