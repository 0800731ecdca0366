/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.internal.core.NotificationManager): keeps the
 * subscribed settings listeners and tells them of each option value change made through ManagedBuildManager. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IStatus;

/**
 * The option change notifier.
 */
public final class NotificationManager {

	private static final NotificationManager INSTANCE = new NotificationManager();

	private final CopyOnWriteArrayList<ISettingsChangeListener> listeners = new CopyOnWriteArrayList<>();

	private NotificationManager() {
	}

	/**
	 * @return the single instance
	 */
	public static NotificationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param listener a listener (added once)
	 */
	public void subscribe(ISettingsChangeListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	/**
	 * @param listener a subscribed listener
	 */
	public void unsubscribe(ISettingsChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every subscribed listener that an option value changed. A listener that fails is logged.
	 *
	 * @param configuration the configuration of the option
	 * @param holder the option's holder
	 * @param option the changed option
	 * @param oldValue the value before the change
	 */
	public void optionChanged(IConfiguration configuration, IHoldsOptions holder, IOption option, Object oldValue) {
		SettingsChangeEvent event = new SettingsChangeEvent(SettingsChangeEvent.CHANGED, configuration, holder, option,
				oldValue);
		for (ISettingsChangeListener listener : listeners) {
			try {
				listener.settingsChanged(event);
			} catch (RuntimeException e) {
				ManagedProject.log(IStatus.ERROR, "A settings listener failed", e); //$NON-NLS-1$
			}
		}
	}
}
