/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): access to the
 * validators of configuration settings.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.validators;

/**
 * The validators of configuration settings
 */
public final class ProjectSettingsValidators {

	private static final OptionsValidator OPTION_VALIDATOR = new OptionsValidator();

	private ProjectSettingsValidators() {
	}

	/**
	 * @return the validator of option values
	 */
	public static OptionsValidator getOptionValidator() {
		return OPTION_VALIDATOR;
	}
}
