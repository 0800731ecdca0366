/* Stand-in for CDT's project description (org.eclipse.cdt.internal.core.settings.model.CProjectDescription): a copy
 * of a managed project's configurations taken when CoreModel hands it out. */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * A copy of a C project's description.
 */
public class CProjectDescription implements ICProjectDescription {

	private final IProject project;
	private final boolean readOnly;
	private final List<CConfigurationDescription> configurations = new ArrayList<>();
	private final String activeId;

	/**
	 * @param managedProject the project's managed build model
	 * @param readOnly true for a read-only copy
	 */
	public CProjectDescription(ManagedProject managedProject, boolean readOnly) {
		this.project = managedProject.getProject();
		this.readOnly = readOnly;
		for (IConfiguration configuration : managedProject.getConfigurations()) {
			configurations.add(new CConfigurationDescription(this, configuration));
		}
		IConfiguration active = managedProject.getActiveConfiguration();
		this.activeId = active == null ? null : active.getId();
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[0]);
	}

	@Override
	public ICConfigurationDescription getConfigurationByName(String name) {
		return configurations.stream().filter(cd -> cd.getName().equals(name)).findFirst().orElse(null);
	}

	public ICConfigurationDescription getConfigurationById(String id) {
		return configurations.stream().filter(cd -> cd.getId().equals(id)).findFirst().orElse(null);
	}

	/**
	 * @return the active configuration (the one named by the file's {@code active} attribute, else the first), or
	 *         null when there is none
	 */
	public ICConfigurationDescription getActiveConfiguration() {
		ICConfigurationDescription active = activeId == null ? null : getConfigurationById(activeId);
		return active != null || configurations.isEmpty() ? active : configurations.get(0);
	}

	@Override
	public ICConfigurationDescription getDefaultSettingConfiguration() {
		return getActiveConfiguration();
	}
}
