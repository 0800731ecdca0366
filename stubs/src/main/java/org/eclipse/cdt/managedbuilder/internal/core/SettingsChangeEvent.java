/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.internal.core.SettingsChangeEvent): an option
 * value change. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * An option value change.
 */
public class SettingsChangeEvent {

	/** The value of an option changed. */
	public static final int CHANGED = 1;

	private final IOption option;

	/**
	 * @param type {@link #CHANGED}
	 * @param configuration the configuration of the option
	 * @param holder the option's holder
	 * @param option the changed option
	 * @param oldValue the value before the change
	 */
	public SettingsChangeEvent(int type, IConfiguration configuration, IHoldsOptions holder, IOption option,
			Object oldValue) {
		this.option = option;
	}

	/**
	 * @return the changed option
	 */
	public IOption getOption() {
		return option;
	}
}
