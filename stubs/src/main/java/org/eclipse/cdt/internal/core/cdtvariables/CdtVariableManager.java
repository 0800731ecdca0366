/* Stand-in for CDT's build-variable manager (org.eclipse.cdt.internal.core.cdtvariables.CdtVariableManager).
 * Workspace variables: instance preferences node "org.eclipse.cdt.core.cdtvariables", key = name, value = value.
 * Configuration variables: <variable name=".." value=".."/> in the configuration's element of .cproject. */
package org.eclipse.cdt.internal.core.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Looks build variables up.
 */
public class CdtVariableManager implements ICdtVariableManager {

	/** The instance preferences node of the workspace variables. */
	public static final String WORKSPACE_VARIABLES_NODE = "org.eclipse.cdt.core.cdtvariables"; //$NON-NLS-1$

	@Override
	public ICdtVariable getVariable(String name, ICConfigurationDescription cfg) {
		if (name == null) {
			return null;
		}
		if (cfg != null) {
			IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(cfg);
			if (configuration instanceof Configuration) {
				String value = ((Configuration) configuration).getVariables().get(name);
				if (value != null) {
					return new StorableCdtVariable(name, ICdtVariable.VALUE_TEXT, value);
				}
			}
		}
		String value = InstanceScope.INSTANCE.getNode(WORKSPACE_VARIABLES_NODE).get(name, null);
		return value == null ? null : new StorableCdtVariable(name, ICdtVariable.VALUE_TEXT, value);
	}
}
