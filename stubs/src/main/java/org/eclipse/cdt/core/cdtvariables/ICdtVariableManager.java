/* Stand-in for CDT (org.eclipse.cdt.core.cdtvariables.ICdtVariableManager): looks build variables up in the
 * workspace (instance preferences) and in a configuration (its .cproject file). */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/**
 * The build variables.
 */
public interface ICdtVariableManager {

	/**
	 * @param name a variable name
	 * @param cfg a configuration, or null for workspace variables only
	 * @return the variable of the configuration, else of the workspace, or null
	 */
	ICdtVariable getVariable(String name, ICConfigurationDescription cfg);
}
