/*
 * Accepts a build configuration only when it is part of a multi-core setup and, if a
 * "coresEnabled" list is given, at least one related project returned by
 * ProjectConfigurationUtils.getMultiCoreProjects uses a listed device core id. The constructor
 * turns the comma-separated attribute into a trimmed set with no blanks. check gathers each
 * related project's core id from its context settings. convertToXml writes the set back, and
 * equals and hashCode rest on that set alone.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConditionCheckCoresEnabled implements ConditionCheck {

	public static final String CONDITION_CHECK_CORES_ENABLED_ATTRIBUTE = "coresEnabled";
	
	
	private final Set<String> deviceCoreIds;
	
	ConditionCheckCoresEnabled(Element conditionCheckElement) {
		deviceCoreIds = Arrays.stream(conditionCheckElement.getAttribute(CONDITION_CHECK_CORES_ENABLED_ATTRIBUTE).split(","))
				.map(String::trim)
				.filter(deviceCoreId -> !deviceCoreId.isEmpty())
				.collect(Collectors.toSet());
	}
	
	@Override
	public boolean check(Object checkCondition) {
		if (checkCondition instanceof IConfiguration) {
			List<IProject> multiCoreProjects = ProjectConfigurationUtils.getMultiCoreProjects((IConfiguration)checkCondition);
			// An empty list of related projects fails the check even when no core ids are listed.
			if(multiCoreProjects.isEmpty()) {
				// not a multi core project
				return false;
			}
			
			// Blank ids are dropped, so related projects without a core id take no part in the
			// match.
			List<String> refProjectsDeviceCoreIds =  multiCoreProjects.stream()
			.map(refProject -> new ProjectContextSettings(refProject).getAttributeByKey("com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"))
			.map(String::trim)
			.filter(projectDeviceCoreId -> !projectDeviceCoreId.isEmpty())
			.collect(Collectors.toList());
			
			// As in the single-project cores check, an empty list on either side passes. Example:
			// listed {c1, c2} with related ids [c3, c2] passes on c2, while [c3] alone fails.
			if(!deviceCoreIds.isEmpty() && !refProjectsDeviceCoreIds.isEmpty()
					&& !deviceCoreIds.stream().anyMatch(refProjectsDeviceCoreIds::contains)) {
				
				// None of the referenced projects uses one of the listed core ids
				return false;
			}
			
			return true;
		}
		return false;
	}

	@Override
	public void convertToXml(Document document, Element conditionElement) {
		Element checkElement = document.createElement("check");
		checkElement.setAttribute(CONDITION_CHECK_CORES_ENABLED_ATTRIBUTE, String.join(",", deviceCoreIds));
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
		if (!(obj instanceof ConditionCheckCoresEnabled)) {
			return false;
		}
		ConditionCheckCoresEnabled other = (ConditionCheckCoresEnabled) obj;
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
