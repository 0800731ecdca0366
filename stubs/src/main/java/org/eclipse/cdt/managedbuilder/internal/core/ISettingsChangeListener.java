/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.internal.core.ISettingsChangeListener). */
package org.eclipse.cdt.managedbuilder.internal.core;

/**
 * Listener of option changes, subscribed to {@link NotificationManager}.
 */
public interface ISettingsChangeListener {

	/**
	 * Called after an option value has changed (and has been written).
	 *
	 * @param event the change
	 */
	void settingsChanged(SettingsChangeEvent event);
}
