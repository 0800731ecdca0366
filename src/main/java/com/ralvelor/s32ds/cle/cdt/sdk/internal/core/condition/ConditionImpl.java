/*
 * Represents one condition: an id plus a set of checks built from its "check" child elements, all
 * of which must pass. initialize maps each recognised attribute of a check element to its check
 * type, so one element with several attributes yields several checks. check ANDs their results
 * over the given object. convertToXml rebuilds the condition element, and each check writes its
 * own element into it.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionImpl implements Condition {
	
	private final String id;
	/**
	 * A HashSet, so checks that are equal by their own equals drop out: two cores checks with the
	 * same ids count once. The two boolean-valued check types keep Object identity, so each of
	 * their instances stays.
	 */
	private final Set<ConditionCheck> conditionChecks;
	
	public ConditionImpl(Element conditionElement) {
		id = conditionElement.getAttribute("id");
		conditionChecks = new HashSet<>();
		initialize(conditionElement);
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public boolean check(Object checkCondition) {
		// A one-element array lets the lambda update the result. Every check still runs after one
		// fails, because &= does not short-circuit. With no checks the condition passes.
		boolean[] result = { true };
		conditionChecks.forEach(conditionCheck -> result[0] &= conditionCheck.check(checkCondition));
		return result[0];
	}

	@Override
	public void convertToXml(Document document, Element holderElement) {
		// Writes only under a "conditions" holder, which ConditionGroupImpl.convertToXml supplies.
		// Any other holder leaves the document unchanged.
		if ("conditions".equals(holderElement.getNodeName())) {
			Element conditionElement = document.createElement("condition");
			conditionElement.setAttribute("id", getId());
			
			conditionChecks.forEach(subCondition -> subCondition.convertToXml(document, conditionElement));
			
			holderElement.appendChild(conditionElement);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the checks feed equality and the hash, not the id, so two conditions with different
		// ids but equal checks are equal.
		result = prime * result + ((conditionChecks == null) ? 0 : conditionChecks.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ConditionImpl)) {
			return false;
		}
		ConditionImpl other = (ConditionImpl) obj;
		if (conditionChecks == null) {
			if (other.conditionChecks != null) {
				return false;
			}
		} else if (!conditionChecks.equals(other.conditionChecks)) {
			return false;
		}
		return true;
	}

	private void initialize(Element conditionElement) {
		
		NodeList nodeList = conditionElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// getChildNodes gives direct children only, including whitespace text and comments,
			// which the name and instanceof tests skip. Elements nested inside a check are not
			// read.
			if ("check".equals(node.getNodeName()) && node instanceof Element) {
				Element checkElement = (Element)node;
				if(checkElement.hasAttribute(ConditionCheckMulticoreProject.CONDITION_CHECK_MULTICORE_PROJECT_ATTRIBUTE)) {
					conditionChecks.add(new ConditionCheckMulticoreProject(checkElement));
				}
				
				if(checkElement.hasAttribute("configurations")) {
					conditionChecks.add(new ConditionCheckConfigurations(checkElement));
				}
				
				if(checkElement.hasAttribute(ConditionCheckCores.CONDITION_CHECK_CORES_ATTRIBUTE)) {
					conditionChecks.add(new ConditionCheckCores(checkElement));
				}
				
				if(checkElement.hasAttribute(ConditionCheckCoresEnabled.CONDITION_CHECK_CORES_ENABLED_ATTRIBUTE)) {
					conditionChecks.add(new ConditionCheckCoresEnabled(checkElement));
				}
				
				if(checkElement.hasAttribute(ConditionCheckDebugger.CONDITION_CHECK_DEBUGGERS_ATTRIBUTE)) {
					conditionChecks.add(new ConditionCheckDebugger(checkElement));
				}

				if (checkElement.hasAttribute(ConditionCheckBootCore.CONDITION_CHECK_BOOT_CORE_ATTRIBUTE)) {
					conditionChecks.add(new ConditionCheckBootCore(checkElement));

				}

			}
		}		
	}
	
}
