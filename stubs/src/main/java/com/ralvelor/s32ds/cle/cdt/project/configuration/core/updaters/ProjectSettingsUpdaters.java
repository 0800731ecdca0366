/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): access to the
 * updaters of the settings of a managed build configuration.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters;

import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.AttributesUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.BuildStepUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.OptionUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.SourceEntriesUpdater;

/**
 * The updaters of the configuration settings (the updaters keep no state, one instance of each is shared)
 */
public final class ProjectSettingsUpdaters {

	private static final ProjectSettingsUpdater OPTION_UPDATER = new OptionUpdater();
	private static final ProjectSettingsUpdater PRE_BUILD_STEP_UPDATER = new BuildStepUpdater(true);
	private static final ProjectSettingsUpdater POST_BUILD_STEP_UPDATER = new BuildStepUpdater(false);
	private static final ProjectSettingsUpdater SOURCE_ENTRIES_UPDATER = new SourceEntriesUpdater();
	private static final ProjectSettingsUpdater BUILDER_ATTRIBUTES_UPDATER = new AttributesUpdater(false);
	private static final ProjectSettingsUpdater LAUNCH_CONFIGURATION_UPDATER = new AttributesUpdater(true);

	private ProjectSettingsUpdaters() {
	}

	/**
	 * @return the updater of tool-chain options (name: option id)
	 */
	public static ProjectSettingsUpdater getOptionUpdater() {
		return OPTION_UPDATER;
	}

	/**
	 * @return the updater of the pre-build step (name: command, value: description)
	 */
	public static ProjectSettingsUpdater getPreBuildStepUpdater() {
		return PRE_BUILD_STEP_UPDATER;
	}

	/**
	 * @return the updater of the post-build step (name: command, value: description)
	 */
	public static ProjectSettingsUpdater getPostBuildStepUpdater() {
		return POST_BUILD_STEP_UPDATER;
	}

	/**
	 * @return the updater of the source entries (name unused, values: paths)
	 */
	public static ProjectSettingsUpdater getSourceEntriesUpdater() {
		return SOURCE_ENTRIES_UPDATER;
	}

	/**
	 * @return the updater of the builder attributes (name: attribute name)
	 */
	public static ProjectSettingsUpdater getBuilderAttributesUpdater() {
		return BUILDER_ATTRIBUTES_UPDATER;
	}

	/**
	 * @return the updater of the launch configuration values kept with a configuration (name: key)
	 */
	public static ProjectSettingsUpdater getLaunchConfigurationUpdater() {
		return LAUNCH_CONFIGURATION_UPDATER;
	}
}
