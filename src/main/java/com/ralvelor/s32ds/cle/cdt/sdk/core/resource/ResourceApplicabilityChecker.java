/*
 * Decides whether an SDK resource takes part in a given build configuration by applying two gates
 * in turn: a configuration list, then a named condition. The resource is applicable only when both
 * pass, and each gate lets the resource through when it has nothing to check.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.core.condition.ConditionsHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Objects;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Class contains a set of methods to check if resources are used in current configuration.
 */
public class ResourceApplicabilityChecker {
	private ResourceApplicabilityChecker() {}

	public static boolean isApplicable(ResourceSdkDescriptor resource, IConfiguration configuration) {
		if (!isApplicableForConfigurations(resource, configuration)) {
			return false;
		}

		if (!isApplicableForCondition(resource, configuration)) {
			return false;
		}

		return true;
	}

	private static boolean isApplicableForConfigurations(ResourceSdkDescriptor resource, IConfiguration configuration) {
		//check configurations
		Set<String> relatedConfigurations = resource.getConfigurations();
		// The restriction applies only when the set is non-empty and a configuration is given;
		// then the configuration's base id or its name must be listed. Example: the set {"Debug"}
		// accepts a configuration named "Debug" whatever its base id.
		if ((relatedConfigurations != null && !relatedConfigurations.isEmpty() && configuration != null)
				&& (!relatedConfigurations.contains(configuration.getBaseId()) && !relatedConfigurations.contains(configuration.getName()))
			) {
			return false;
		}

		return true;
	}

	private static boolean isApplicableForCondition(ResourceSdkDescriptor resource, IConfiguration configuration) {
		//check condition
		String conditionRef = resource.getConditionRef();
		// A null or empty reference means there is no condition to check.
		if (Objects.toString(conditionRef, "").isEmpty()) {
			return true;
		}

		String sdkId = resource.getSdkId();
		String toolChainId = resource.getToolChainId();
		// Conditions are looked up by SDK, toolchain and reference. A reference that resolves to
		// nothing counts as satisfied.
		Condition condition = ConditionsHolder.INSTANCE.getCondition(sdkId, toolChainId, conditionRef);
		if (condition != null && !condition.check(configuration)) {
			return false;
		}

		return true;
	}
}
