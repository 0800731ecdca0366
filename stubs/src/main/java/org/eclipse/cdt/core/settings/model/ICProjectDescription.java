/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.ICProjectDescription): a copy of a C project's
 * configurations, obtained from and applied with CoreModel. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * The description of a C project.
 */
public interface ICProjectDescription {

	/**
	 * @return the project
	 */
	IProject getProject();

	/**
	 * @return true when changes are not allowed
	 */
	boolean isReadOnly();

	/**
	 * @return the configurations, in file order
	 */
	ICConfigurationDescription[] getConfigurations();

	/**
	 * @param name a configuration name
	 * @return the configuration with this name, or null
	 */
	ICConfigurationDescription getConfigurationByName(String name);

	/**
	 * @return the configuration whose settings are the defaults: the active one
	 */
	ICConfigurationDescription getDefaultSettingConfiguration();
}
