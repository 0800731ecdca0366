/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the updater of
 * the pre- or post-build step (command and description) of a managed build configuration.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Changes the pre- or post-build step of a configuration. The name is a command, the value its description. A
 * configuration step holds several commands joined by {@value #SEPARATOR} (their descriptions likewise):
 * <ul>
 * <li>ADD appends the command (and the description) unless the command is already there;</li>
 * <li>REMOVE removes the command and the description;</li>
 * <li>REPLACE_EXISTING sets the step to the command and the description;</li>
 * <li>CLEAN_EXISTING clears the step and its description.</li>
 * </ul>
 */
public class BuildStepUpdater implements ProjectSettingsUpdater {

	/** Separator of the commands (and of the descriptions) of one step. */
	public static final String SEPARATOR = " && "; //$NON-NLS-1$

	private final boolean preBuildStep;

	/**
	 * @param preBuildStep true for the pre-build step, false for the post-build step
	 */
	public BuildStepUpdater(boolean preBuildStep) {
		this.preBuildStep = preBuildStep;
	}

	@Override
	public IStatus update(IConfiguration configuration, String command, Collection<String> values,
			UpdateOperation operation) {
		if (configuration == null || operation == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to update build step: invalid parameters passed."); //$NON-NLS-1$
		}
		String description = values == null ? null
				: values.stream().filter(Objects::nonNull).collect(Collectors.joining(SEPARATOR));
		String oldStep = preBuildStep ? configuration.getPrebuildStep() : configuration.getPostbuildStep();
		String oldDescription = preBuildStep ? configuration.getPreannouncebuildStep()
				: configuration.getPostannouncebuildStep();
		List<String> steps = split(oldStep);
		List<String> descriptions = split(oldDescription);
		String trimmedCommand = command != null ? command.trim() : ""; //$NON-NLS-1$
		String trimmedDescription = description != null ? description.trim() : ""; //$NON-NLS-1$

		switch (operation) {
		case ADD:
			if (!trimmedCommand.isEmpty() && !steps.contains(trimmedCommand)) {
				steps.add(trimmedCommand);
				if (!trimmedDescription.isEmpty()) {
					descriptions.add(trimmedDescription);
				}
			}
			break;
		case REMOVE:
			if (steps.remove(trimmedCommand)) {
				descriptions.remove(trimmedDescription);
			}
			break;
		case REPLACE_EXISTING:
			steps.clear();
			descriptions.clear();
			if (!trimmedCommand.isEmpty()) {
				steps.add(trimmedCommand);
			}
			if (!trimmedDescription.isEmpty()) {
				descriptions.add(trimmedDescription);
			}
			break;
		case CLEAN_EXISTING:
		default:
			steps.clear();
			descriptions.clear();
			break;
		}

		String newStep = String.join(SEPARATOR, steps);
		String newDescription = String.join(SEPARATOR, descriptions);
		String kind = preBuildStep ? "Pre-build" : "Post-build"; //$NON-NLS-1$ //$NON-NLS-2$
		if (newStep.equals(nullToEmpty(oldStep)) && newDescription.equals(nullToEmpty(oldDescription))) {
			return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("{0} step of configuration {1} unchanged: {2}", //$NON-NLS-1$
					new Object[] { kind, configuration.getName(), newStep }));
		}
		if (preBuildStep) {
			configuration.setPrebuildStep(newStep);
			configuration.setPreannouncebuildStep(newDescription);
		} else {
			configuration.setPostbuildStep(newStep);
			configuration.setPostannouncebuildStep(newDescription);
		}
		return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("{0} step of configuration {1} changed from \"{2}\" to \"{3}\"", //$NON-NLS-1$
				new Object[] { kind, configuration.getName(), nullToEmpty(oldStep), newStep }));
	}

	private static List<String> split(String value) {
		List<String> result = new ArrayList<>();
		if (value != null && !value.trim().isEmpty()) {
			Arrays.stream(value.split(java.util.regex.Pattern.quote(SEPARATOR))).map(String::trim)
					.filter(part -> !part.isEmpty()).forEach(result::add);
		}
		return result;
	}

	private static String nullToEmpty(String value) {
		return value != null ? value : ""; //$NON-NLS-1$
	}
}
