/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.ManagedBuildManager): the entry to a
 * project's build configurations, kept in the project's .cproject file (format: see
 * org.eclipse.cdt.managedbuilder.internal.core.ManagedProject). Option values set here are written and announced to
 * the NotificationManager's listeners. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * Managed build access.
 */
public final class ManagedBuildManager {

	private ManagedBuildManager() {
	}

	/**
	 * @param project a project
	 * @return its configurations in file order; empty when it has no readable .cproject file
	 */
	public static IConfiguration[] getConfigurations(IProject project) {
		ManagedProject managedProject = ManagedProject.get(project);
		return managedProject == null ? new IConfiguration[0] : managedProject.getConfigurations();
	}

	/**
	 * @param project a project
	 * @return its active configuration (see CProjectDescription#getActiveConfiguration), or null
	 */
	public static IConfiguration getDefaultConfiguration(IProject project) {
		ManagedProject managedProject = ManagedProject.get(project);
		return managedProject == null ? null : managedProject.getActiveConfiguration();
	}

	/**
	 * @param description a configuration description
	 * @return the managed build configuration with the same project and id, or null
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		if (description == null || description.getProjectDescription() == null) {
			return null;
		}
		ManagedProject managedProject = ManagedProject.get(description.getProjectDescription().getProject());
		return managedProject == null ? null : managedProject.getConfigurationById(description.getId());
	}

	/**
	 * @param toolChain a tool chain
	 * @return the definition it is made from: the nearest tool chain in its super-class chain (itself included)
	 *         that is a definition, or null
	 */
	public static IToolChain getRealToolChain(IToolChain toolChain) {
		for (IToolChain tc = toolChain; tc != null; tc = tc.getSuperClass()) {
			if (tc.getParent() == null) {
				return tc;
			}
		}
		return null;
	}

	/**
	 * Writes the project's .cproject file (changes are written at once, so this only writes it again).
	 *
	 * @param project a project
	 * @param force unused
	 * @return true when the project has a managed build model and it was written
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ManagedProject managedProject = ManagedProject.get(project);
		return managedProject != null && managedProject.save();
	}

	/**
	 * Sets the values of an option of a list type.
	 *
	 * @param config the configuration
	 * @param holder the option's holder (unused: the configuration's tool chain holds its options)
	 * @param option the option, or the definition of an option of the configuration's tool chain
	 * @param value the new values
	 * @return the changed option of the configuration, or null (logged) when it is not a list option of it
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		return set(config, option, value == null ? null : Arrays.asList(value.clone()));
	}

	/**
	 * Sets the value of a STRING or ENUMERATED option.
	 *
	 * @param config the configuration
	 * @param holder the option's holder (unused)
	 * @param option the option, or the definition of an option of the configuration's tool chain
	 * @param value the new value
	 * @return the changed option of the configuration, or null (logged)
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		return set(config, option, value);
	}

	/**
	 * Sets the value of a BOOLEAN option.
	 *
	 * @param config the configuration
	 * @param holder the option's holder (unused)
	 * @param option the option, or the definition of an option of the configuration's tool chain
	 * @param value the new value
	 * @return the changed option of the configuration, or null (logged)
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		return set(config, option, Boolean.valueOf(value));
	}

	private static IOption set(IConfiguration config, IOption option, Object value) {
		if (config == null || option == null) {
			return null;
		}
		ManagedProject managedProject = ManagedProject.get(config.getOwner().getProject());
		if (managedProject == null) {
			return null;
		}
		return managedProject.setOptionValue(config, option, value);
	}
}
