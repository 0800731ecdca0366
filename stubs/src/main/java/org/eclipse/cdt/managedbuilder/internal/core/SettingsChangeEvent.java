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

	private final int type;
	private final IConfiguration configuration;
	private final IHoldsOptions holder;
	private final IOption option;
	private final Object oldValue;

	/**
	 * @param type {@link #CHANGED}
	 * @param configuration the configuration of the option
	 * @param holder the option's holder
	 * @param option the changed option
	 * @param oldValue the value before the change
	 */
	public SettingsChangeEvent(int type, IConfiguration configuration, IHoldsOptions holder, IOption option,
			Object oldValue) {
		this.type = type;
		this.configuration = configuration;
		this.holder = holder;
		this.option = option;
		this.oldValue = oldValue;
	}

	/**
	 * @return the kind of change
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the configuration of the option
	 */
	public IConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @return the option's holder
	 */
	public IHoldsOptions getHolder() {
		return holder;
	}

	/**
	 * @return the changed option
	 */
	public IOption getOption() {
		return option;
	}

	/**
	 * @return the value before the change (Boolean, String or String[])
	 */
	public Object getOldValue() {
		return oldValue;
	}
}
