/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the contract of
 * the updaters that change a managed build configuration (options, build steps, source entries, builder and launch
 * attributes).
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Changes one kind of setting of a configuration
 */
public interface ProjectSettingsUpdater {

	/** Plug-in id of the statuses the updaters return. */
	String PLUGIN_ID = "com.ralvelor.s32ds.cle.cdt.project.configuration"; //$NON-NLS-1$

	/**
	 * Applies an operation with several values to one setting.
	 *
	 * @param configuration the configuration to change
	 * @param name          the setting name (option id, build step command, attribute key; null for source entries)
	 * @param values        the values
	 * @param operation     the operation
	 * @return the status recording what was done
	 */
	IStatus update(IConfiguration configuration, String name, Collection<String> values, UpdateOperation operation);

	/**
	 * Applies an operation with one value to one setting.
	 *
	 * @param configuration the configuration to change
	 * @param name          the setting name
	 * @param value         the value (null: no value)
	 * @param operation     the operation
	 * @return the status recording what was done
	 */
	default IStatus update(IConfiguration configuration, String name, String value, UpdateOperation operation) {
		return update(configuration, name,
				value != null ? Collections.singletonList(value) : Collections.<String>emptyList(), operation);
	}

	/**
	 * Applies several requested updates.
	 *
	 * @param configuration the configuration to change
	 * @param updatesData   the updates, applied in iteration order
	 * @return a multi-status with one child per update
	 */
	default IStatus update(IConfiguration configuration, Set<SettingsUpdateData> updatesData) {
		MultiStatus result = new MultiStatus(PLUGIN_ID, 0, "", null); //$NON-NLS-1$
		if (updatesData != null) {
			for (SettingsUpdateData data : updatesData) {
				result.add(update(configuration, data.getName(), data.getValues(), data.getOperation()));
			}
		}
		return result;
	}
}
