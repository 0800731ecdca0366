/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the operations a
 * project settings updater performs.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters;

/**
 * Operation applied by a {@link ProjectSettingsUpdater} to a setting of a configuration
 */
public enum UpdateOperation {

	/** Adds the values that are not present yet. */
	ADD(false),

	/** Removes the given values. */
	REMOVE(true),

	/** Replaces the current value(s) by the given ones. */
	REPLACE_EXISTING(true),

	/** Clears the setting (the given values are ignored). */
	CLEAN_EXISTING(true);

	private final boolean emptyValuesAllowed;

	UpdateOperation(boolean emptyValuesAllowed) {
		this.emptyValuesAllowed = emptyValuesAllowed;
	}

	/**
	 * @return whether the operation makes sense with no value at all (false for {@link #ADD}: adding nothing is no
	 *         update)
	 */
	public boolean isEmptyValuesAllowed() {
		return emptyValuesAllowed;
	}
}
