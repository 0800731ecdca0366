/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): base of the
 * listeners of option value changes that CDT's NotificationManager calls.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.ISettingsChangeListener;
import org.eclipse.cdt.managedbuilder.internal.core.SettingsChangeEvent;

/**
 * Listener of option value changes, to be subscribed to CDT's {@code NotificationManager}
 */
public abstract class OptionUpdateValueChangeListener implements ISettingsChangeListener {

	@Override
	public abstract void settingsChanged(SettingsChangeEvent event);

	/**
	 * @param option an option of a project configuration
	 * @return the configuration the option belongs to, or null when it belongs to no configuration (a definition)
	 */
	protected IConfiguration getConfiguration(IOption option) {
		if (option == null) {
			return null;
		}
		IHoldsOptions holder = option.getOptionHolder();
		if (holder instanceof IToolChain) {
			return ((IToolChain) holder).getParent();
		}
		return null;
	}
}
