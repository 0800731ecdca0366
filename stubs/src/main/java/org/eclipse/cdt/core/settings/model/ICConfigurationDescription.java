/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.ICConfigurationDescription): one configuration of a project
 * description (a copy of the managed build configuration's settings, applied by CoreModel.setProjectDescription). */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * A configuration of a project description.
 */
public interface ICConfigurationDescription {

	/**
	 * @return the configuration id
	 */
	String getId();

	/**
	 * @return the project description holding this configuration
	 */
	ICProjectDescription getProjectDescription();

	/**
	 * @return the source entries with workspace paths ("/proj/src"; the project itself is "/proj")
	 */
	ICSourceEntry[] getSourceEntries();

	/**
	 * Sets the source entries of this copy; {@code CoreModel.setProjectDescription} applies them.
	 *
	 * @param entries entries with workspace paths (project-relative paths are taken as relative to the project)
	 * @throws CoreException never in the stand-in (declared as CDT does)
	 * @throws WriteAccessException when the description is read-only
	 */
	void setSourceEntries(ICSourceEntry[] entries) throws CoreException, WriteAccessException;
}
