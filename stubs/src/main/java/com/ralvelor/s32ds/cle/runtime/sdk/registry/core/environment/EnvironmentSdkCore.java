/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): resolution of SDK paths.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

/** Resolves the folder of an SDK. */
public final class EnvironmentSdkCore {

	private EnvironmentSdkCore() {
	}

	/**
	 * The SDK folder: the current value of its environment variable (a system variable, or the string variable of that
	 * name, else the registered value), with {@code ${..}} resolved.
	 *
	 * @return the absolute path, null when the SDK has no environment or the value cannot be resolved
	 */
	public static IPath getResolvedSdkPath(String sdkId) {
		EnvironmentSdkDescriptor env = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkId);
		if (env == null) {
			return null;
		}
		String value = null;
		if (env.isSystem()) {
			value = System.getenv(env.getName());
		} else if (getVariableManager() != null) {
			IValueVariable variable = getVariableManager().getValueVariable(env.getName());
			if (variable != null) {
				value = variable.getValue();
			}
		}
		if (value == null || value.isEmpty()) {
			value = env.getValue();
		}
		String resolved = resolve(value);
		return resolved != null && !resolved.isEmpty() ? new Path(resolved) : null;
	}

	/**
	 * @return the value with {@code ${..}} resolved (unchanged when the variables plug-in is not running), null when a
	 *         variable is undefined
	 */
	public static String resolve(String value) {
		if (value == null) {
			return null;
		}
		if (getVariableManager() == null) {
			return value;
		}
		try {
			return getVariableManager().performStringSubstitution(value, true);
		}
		catch (CoreException e) {
			return null;
		}
	}

	private static IStringVariableManager getVariableManager() {
		VariablesPlugin plugin = VariablesPlugin.getDefault();
		return plugin != null ? plugin.getStringVariableManager() : null;
	}
}
