/*
 * Matches a build configuration against a boolean read from the "bootCore" attribute of a check
 * element. The check passes only when the project's bootable-core setting equals that value, and
 * convertToXml writes the value back as a new check element.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConditionCheckBootCore implements ConditionCheck {
	public static String CONDITION_CHECK_BOOT_CORE_ATTRIBUTE = "bootCore";

	/**
	 * Parsed with Boolean.parseBoolean, so any text other than "true" in any letter case,
	 * including an absent attribute, yields false.
	 */
	private boolean bootCoreCondition;

	public ConditionCheckBootCore(Element conditionCheckElement) {
		bootCoreCondition = Boolean
				.parseBoolean(conditionCheckElement.getAttribute(CONDITION_CHECK_BOOT_CORE_ATTRIBUTE));
	}

	@Override
	public boolean check(Object checkCondition) {
		// Any argument that is not an IConfiguration fails, whatever the attribute says.
		if (checkCondition instanceof IConfiguration) {
			IConfiguration configuration = (IConfiguration) checkCondition;
			Boolean isBootCore = new ProjectContextSettings(configuration.getOwner().getProject()).isBootableCore();
			
			if (bootCoreCondition == isBootCore) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	@Override
	public void convertToXml(Document document, Element holderElement) {
		Element checkElement = document.createElement("check");
		// String.join over a single value gives just "true" or "false", so the written element
		// parses back to the same check.
		checkElement.setAttribute(CONDITION_CHECK_BOOT_CORE_ATTRIBUTE, String.join(",", String.valueOf(bootCoreCondition)));
		holderElement.appendChild(checkElement);
	}

}
