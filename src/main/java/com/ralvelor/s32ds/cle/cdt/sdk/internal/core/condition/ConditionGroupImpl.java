/*
 * Holds the conditions parsed from one "conditions" element, keyed by condition id and tagged with
 * an SDK id and a tool chain id. The public constructor reads every direct "condition" child into
 * a ConditionImpl. getConditions exposes a read-only view, and convertToXml writes each condition
 * back under a new "conditions" element. emptyGroup builds a group with null ids and an immutable
 * empty map.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConditionGroupImpl implements ConditionGroup {
	/**
	 * Filled only by initialize during construction. The empty group uses Collections.emptyMap,
	 * which is immutable.
	 */
	private final Map<String, Condition> conditions;
	private String sdkId;
	private String toolChainId;

	private ConditionGroupImpl() {
		conditions = Collections.emptyMap();
	}

	public ConditionGroupImpl(Element conditionsElement, String sdkId, String toolChainId) {
		conditions = new HashMap<>();
		this.sdkId = sdkId;
		this.toolChainId = toolChainId;
		initialize(conditionsElement);
	}

	@Override
	public Map<String, Condition> getConditions() {
		return Collections.unmodifiableMap(conditions);
	}

	@Override
	public Condition getCondition(String conditionId) {
		return conditions.get(conditionId);
	}
	
	@Override
	public String getSdkId() {
		return sdkId;
	}

	@Override
	public String getToolChainId() {
		return toolChainId;
	}

	@Override
	public void convertToXml(Document document, Element holderElement) {
		Element conditionsElement = document.createElement("conditions");
		conditions.values()
				.forEach(condition -> condition.convertToXml(document, conditionsElement));

		holderElement.appendChild(conditionsElement);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sdkId == null) ? 0 : sdkId.hashCode());
		result = prime * result + ((toolChainId == null) ? 0 : toolChainId.hashCode());
		result = prime * result + ((conditions == null) ? 0 : conditions.hashCode());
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
		// Compares against any ConditionGroup through its getters, so another implementation with
		// equal ids and an equal condition map counts as equal.
		if (!(obj instanceof ConditionGroup)) {
			return false;
		}
		ConditionGroup other = (ConditionGroup) obj;
		if (sdkId == null) {
			if (other.getSdkId() != null) {
				return false;
			}
		} else if (!sdkId.equals(other.getSdkId())) {
			return false;
		}
		if (toolChainId == null) {
			if (other.getToolChainId() != null) {
				return false;
			}
		} else if (!toolChainId.equals(other.getToolChainId())) {
			return false;
		}
		if (conditions == null) {
			if (other.getConditions() != null) {
				return false;
			}
		} else if (!conditions.equals(other.getConditions())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// True for the empty group and for a group whose element had no direct "condition"
		// children.
		if(conditions != null && !conditions.isEmpty()) {
			return false;
		}
		return true;
	}

	public static ConditionGroupImpl emptyGroup() {
		return new ConditionGroupImpl();
	}

	private void initialize(Element conditionsElement) {
		// getElementsByTagName searches all descendants, so the parent test keeps only direct
		// children. A later condition with an id already seen replaces the earlier one in the map.
		NodeList conditionElements = conditionsElement.getElementsByTagName("condition");
		for (int i = 0; i < conditionElements.getLength(); i++) {
			Node conditionNode = conditionElements.item(i);
			if (conditionsElement.equals(conditionNode.getParentNode())) {
				Condition condition = new ConditionImpl((Element) conditionNode);
				conditions.put(condition.getId(), condition);
			}
		}
	}

}
