/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): validation of
 * configuration option values.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.validators;

import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.OptionUpdater;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Checks the value of a configuration option. An option "has" a value when a list option contains it, a string or
 * enumerated option equals it, or a boolean option equals it parsed as a boolean; a missing option has no value.
 */
public class OptionsValidator {

	private static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.cdt.project.configuration"; //$NON-NLS-1$

	/**
	 * @param configuration the configuration
	 * @param optionId      the option id (the id of the option or of one of its super-classes)
	 * @param value         the expected value
	 * @param isEq          true: OK when the option has the value; false: OK when it does not
	 * @return OK, or an error saying why the check failed
	 */
	public IStatus validateOption(IConfiguration configuration, String optionId, String value, boolean isEq) {
		if (configuration == null || optionId == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to validate option: invalid parameters passed."); //$NON-NLS-1$
		}
		boolean hasValue;
		try {
			hasValue = hasValue(OptionUpdater.findOption(configuration, optionId), value != null ? value : ""); //$NON-NLS-1$
		} catch (BuildException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind("Unable to read option {0} of configuration {1}.", //$NON-NLS-1$
					optionId, configuration.getName()), e);
		}
		if (hasValue == isEq) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, PLUGIN_ID,
				NLS.bind(isEq ? "Option {0} of configuration {1} does not have value \"{2}\"." //$NON-NLS-1$
						: "Option {0} of configuration {1} has value \"{2}\".", //$NON-NLS-1$
						new Object[] { optionId, configuration.getName(), value }));
	}

	private static boolean hasValue(IOption option, String value) throws BuildException {
		if (option == null) {
			return false;
		}
		if (option.isListValueType()) {
			return Arrays.asList(option.getStringListValue()).contains(value);
		}
		if (option.getValueType() == IOption.BOOLEAN) {
			return option.getBooleanValue() == Boolean.parseBoolean(value.trim());
		}
		String current = option.getStringValue();
		return value.equals(current != null ? current : ""); //$NON-NLS-1$
	}
}
