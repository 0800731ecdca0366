/*
 * Stand-in for the S32DS cross core bundle (com.freescale.s32ds.cross.core): a preference node of a project, kept in
 * the project's preferences (ProjectScope, i.e. the file .settings/<node>.prefs of the project).
 */
package com.freescale.s32ds.cross.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A named preference node of a project
 */
public class ProjectSettings {

	private final IEclipsePreferences preferences;

	/**
	 * @param project the project
	 * @param node    the name of the node, e.g. {@code com.freescale.s32ds.cross.wizard}
	 */
	public ProjectSettings(IProject project, String node) {
		this.preferences = new ProjectScope(project).getNode(node);
	}

	/**
	 * @param key the key
	 * @return the value stored under the key, or an empty string
	 */
	public String load(String key) {
		return preferences.get(key, ""); //$NON-NLS-1$
	}

	/**
	 * Stores a value and writes the node to the project (a null value removes the key)
	 *
	 * @param key   the key
	 * @param value the value
	 * @throws BackingStoreException if the node cannot be written
	 */
	public void store(String key, String value) throws BackingStoreException {
		if (value == null) {
			preferences.remove(key);
		} else {
			preferences.put(key, value);
		}
		preferences.flush();
	}
}
