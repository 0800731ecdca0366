/*
 * Classifies a build configuration's project as multi-core or not and compares that with the
 * boolean "multicoreProject" attribute, which convertToXml writes back unchanged.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConditionCheckMulticoreProject implements ConditionCheck {

	public static final String CONDITION_CHECK_MULTICORE_PROJECT_ATTRIBUTE = "multicoreProject";


	private boolean isMulticoreProject;

	ConditionCheckMulticoreProject(Element conditionCheckElement) {
		isMulticoreProject = Boolean
				.parseBoolean(conditionCheckElement.getAttribute(CONDITION_CHECK_MULTICORE_PROJECT_ATTRIBUTE));
	}

	@Override
	public boolean check(Object checkCondition) {
		// Arguments that are not configurations fail regardless of the attribute.
		if (checkCondition instanceof IConfiguration) {
			IConfiguration configuration = (IConfiguration) checkCondition;
			boolean isBootableProject = new ProjectContextSettings(configuration.getOwner().getProject())
					.isBootableCore();

			// A project that is not a bootable core counts as multi-core outright. A bootable one
			// counts only when ProjectConfigurationUtils.getMultiCoreProjects finds related
			// projects.
			boolean isMultiCore = false;

            if(!isBootableProject) {
                // is not full initializable project can be slave of a bootable project
                isMultiCore = true;
            } else {
                isMultiCore = !ProjectConfigurationUtils.getMultiCoreProjects(configuration).isEmpty();
            }

			// With the attribute true, the check passes for multi-core projects. With false,
			// including an absent or non-"true" attribute, it passes only for single-core ones.
			return isMulticoreProject ? isMultiCore : !isMultiCore;
		}
		return false;
	}

	@Override
	public void convertToXml(Document document, Element conditionElement) {
		Element checkElement = document.createElement("check");
		checkElement.setAttribute(CONDITION_CHECK_MULTICORE_PROJECT_ATTRIBUTE, String.join(",", String.valueOf(isMulticoreProject)));
		conditionElement.appendChild(checkElement);
	}

}
