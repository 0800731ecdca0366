/*
 * Reads a comma-separated `configurations` attribute into a set of trimmed, non-empty names, then
 * tests whether a build configuration's base id or name is in that set. An empty set accepts every
 * configuration. Writing the check back to XML rejoins the set, and equality and hashing depend
 * only on the set's contents.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Check {@code configurations="id,name,..."}: holds for a configuration whose base id or name is listed (or when the
 * list is empty).
 */
public class ConditionCheckConfigurations implements ConditionCheck {

	public static final String CONDITION_CHECK_CONFIGURATIONS_ATTRIBUTE = "configurations"; //$NON-NLS-1$

	private final Set<String> configurationIds;

	ConditionCheckConfigurations(Element conditionCheckElement) {
		// Example: " Debug, ,Release" becomes {"Debug", "Release"}. A missing attribute splits
		// into [""], which the filter drops, leaving an empty set. Repeated names collapse into
		// one entry.
		configurationIds = Arrays.stream(conditionCheckElement.getAttribute(CONDITION_CHECK_CONFIGURATIONS_ATTRIBUTE).split(",")) //$NON-NLS-1$
				.map(String::trim)
				.filter(configurationId -> !configurationId.isEmpty())
				.collect(Collectors.toSet());
	}

	@Override
	public boolean check(Object checkCondition) {
		if (checkCondition instanceof IConfiguration) {
			IConfiguration configuration = (IConfiguration) checkCondition;
			// A configuration passes when either its base id or its display name is listed.
			if (!configurationIds.isEmpty() && !configurationIds.contains(configuration.getBaseId())
					&& !configurationIds.contains(configuration.getName())) {
				// Configuration is not among the listed ones
				return false;
			}

			return true;
		}
		// Any argument that is not an IConfiguration, including null, fails the check.
		return false;
	}

	@Override
	public void convertToXml(Document document, Element conditionElement) {
		Element checkElement = document.createElement("check"); //$NON-NLS-1$
		// Names come out in the set's iteration order, which may differ from the order in the
		// source attribute.
		checkElement.setAttribute(CONDITION_CHECK_CONFIGURATIONS_ATTRIBUTE, String.join(",", configurationIds)); //$NON-NLS-1$
		conditionElement.appendChild(checkElement);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((configurationIds == null) ? 0 : configurationIds.hashCode());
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
		if (!(obj instanceof ConditionCheckConfigurations)) {
			return false;
		}
		ConditionCheckConfigurations other = (ConditionCheckConfigurations) obj;
		if (configurationIds == null) {
			if (other.configurationIds != null) {
				return false;
			}
		} else if (!configurationIds.equals(other.configurationIds)) {
			return false;
		}
		return true;
	}

}
