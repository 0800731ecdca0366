/*
 * Restricts a build configuration to projects whose device core id is in a comma-separated list
 * read from the "cores" attribute. The constructor splits and trims that list into a set. check
 * reads the project's core id from its project context settings and compares it with the set.
 * convertToXml rejoins the set, and equals and hashCode compare only that set, so a HashSet of
 * checks in ConditionImpl keeps one of two equal lists.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConditionCheckCores implements ConditionCheck {

	public static final String CONDITION_CHECK_CORES_ATTRIBUTE = "cores";
	
	
	/**
	 * Never holds blank entries, and an empty set means no restriction. Example: " a, ,b" splits
	 * into " a", " ", "b", trims to "a", "", "b" and ends as {a, b}.
	 */
	private final Set<String> deviceCoreIds;
	
	ConditionCheckCores(Element conditionCheckElement) {
		deviceCoreIds = Arrays.stream(conditionCheckElement.getAttribute(CONDITION_CHECK_CORES_ATTRIBUTE).split(","))
				.map(String::trim)
				.filter(deviceCoreId -> !deviceCoreId.isEmpty())
				.collect(Collectors.toSet());
	}
	
	@Override
	public boolean check(Object checkCondition) {
		if (checkCondition instanceof IConfiguration) {
			IProject project = ((IConfiguration)checkCondition).getOwner().getProject();
			
			String projectDeviceCoreId = new ProjectContextSettings(project)
					.getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id");
			
			// Passes when either side is empty: with no listed ids, or for a project whose core id
			// is empty, any configuration is accepted. Only a non-empty id outside a non-empty
			// list fails.
			if(!deviceCoreIds.isEmpty() && !projectDeviceCoreId.isEmpty() && !deviceCoreIds.contains(projectDeviceCoreId)) {
				// Project has a core id that is not among the listed ones
				return false;
			}
			
			return true;
		}
		return false;
	}

	@Override
	public void convertToXml(Document document, Element conditionElement) {
		Element checkElement = document.createElement("check");
		// A set keeps no order, so the written list may come out in a different order from the
		// source attribute.
		checkElement.setAttribute(CONDITION_CHECK_CORES_ATTRIBUTE, String.join(",", deviceCoreIds));
		conditionElement.appendChild(checkElement);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceCoreIds == null) ? 0 : deviceCoreIds.hashCode());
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
		if (!(obj instanceof ConditionCheckCores)) {
			return false;
		}
		ConditionCheckCores other = (ConditionCheckCores) obj;
		if (deviceCoreIds == null) {
			if (other.deviceCoreIds != null) {
				return false;
			}
		} else if (!deviceCoreIds.equals(other.deviceCoreIds)) {
			return false;
		}
		return true;
	}
	
}
