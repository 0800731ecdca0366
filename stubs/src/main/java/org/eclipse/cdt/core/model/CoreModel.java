/* Stand-in for CDT (org.eclipse.cdt.core.model.CoreModel): hands out copies of a C project's description (its
 * configurations and source entries, read from the .cproject file through the managed build stand-in) and applies
 * changed copies back to the file. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The C model.
 */
public final class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	private final ICModel cModel = new ICModel() {
		@Override
		public String getElementName() {
			return ""; //$NON-NLS-1$
		}

		@Override
		public ICProject getCProject(String name) {
			return new ICProject() {
				@Override
				public String getElementName() {
					return name;
				}
			};
		}
	};

	private CoreModel() {
	}

	/**
	 * @return the single instance
	 */
	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the C model of the workspace
	 */
	public ICModel getCModel() {
		return cModel;
	}

	/**
	 * @param project a project
	 * @return a writable copy of its description, or null when it is not an open project with a .cproject file
	 */
	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescription(project, true);
	}

	/**
	 * @param project a project
	 * @param write true for a writable copy
	 * @return a copy of its description, or null when it is not an open project with a .cproject file
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		ManagedProject managedProject = ManagedProject.get(project);
		return managedProject == null ? null : new CProjectDescription(managedProject, !write);
	}

	/**
	 * Applies the source entries of a writable description's configurations to the project and writes its .cproject
	 * file.
	 *
	 * @param project the project
	 * @param description a description obtained from {@link #getProjectDescription(IProject)}
	 * @throws CoreException when the project has no .cproject file or the description is not of it
	 * @throws WriteAccessException when the description is read-only
	 */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		if (description == null || !(description instanceof CProjectDescription)
				|| !project.equals(description.getProject())) {
			throw new CoreException(Status.error("Not a description of project " + project)); //$NON-NLS-1$
		}
		if (description.isReadOnly()) {
			throw new WriteAccessException();
		}
		ManagedProject managedProject = ManagedProject.get(project);
		if (managedProject == null) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", //$NON-NLS-1$
					"No .cproject file in project " + project.getName())); //$NON-NLS-1$
		}
		for (ICConfigurationDescription cd : description.getConfigurations()) {
			if (((CConfigurationDescription) cd).isChanged()) {
				managedProject.applySourceEntries(cd.getId(), cd.getSourceEntries());
			}
		}
		managedProject.save();
	}
}
