/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the updater of
 * the tool-chain options of a managed build configuration.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.OptionUpdateStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Changes the value of an option of a configuration's tool chain. The option is the one whose id, or the id of one
 * of whose super-classes, equals the requested name.
 * <ul>
 * <li>list options: ADD appends the missing values (those already present are recorded as skipped), REMOVE removes
 * values through {@link #removeOptionValues(Set, List)}, REPLACE_EXISTING sets the values, CLEAN_EXISTING empties the
 * list;</li>
 * <li>string and enumerated options: ADD and REPLACE_EXISTING set the values joined by a space (ADD records an equal
 * value as skipped), REMOVE clears the value when it equals one of the values or all of them joined, CLEAN_EXISTING
 * clears it;</li>
 * <li>boolean options: ADD and REPLACE_EXISTING set the first value, REMOVE and CLEAN_EXISTING set false.</li>
 * </ul>
 * The returned {@link OptionUpdateStatus} records the values added, removed and skipped.
 */
public class OptionUpdater implements ProjectSettingsUpdater {

	private static final String SEPARATOR = " "; //$NON-NLS-1$

	/**
	 * Creates an option updater.
	 */
	public OptionUpdater() {
		// nothing to initialize
	}

	@Override
	public IStatus update(IConfiguration configuration, String optionId, Collection<String> values,
			UpdateOperation operation) {
		String configurationName = configuration != null ? configuration.getName() : null;
		if (configuration == null || optionId == null || operation == null) {
			return new OptionUpdateStatus(IStatus.ERROR, configurationName, optionId, operation,
					"Unable to update option: invalid parameters passed."); //$NON-NLS-1$
		}
		IOption option = findOption(configuration, optionId);
		if (option == null) {
			return new OptionUpdateStatus(IStatus.WARNING, configurationName, optionId, operation,
					NLS.bind("Option {0} not found in configuration {1}.", optionId, configurationName)); //$NON-NLS-1$
		}
		List<String> requested = values == null ? Collections.emptyList()
				: values.stream().filter(Objects::nonNull).collect(Collectors.toList());
		try {
			if (option.isListValueType()) {
				return updateListOption(configuration, option, optionId, requested, operation);
			}
			if (option.getValueType() == IOption.BOOLEAN) {
				return updateBooleanOption(configuration, option, optionId, requested, operation);
			}
			return updateStringOption(configuration, option, optionId, requested, operation);
		} catch (BuildException e) {
			return new OptionUpdateStatus(IStatus.ERROR, configurationName, optionId, operation,
					NLS.bind("Unable to update option {0} of configuration {1}: {2}", //$NON-NLS-1$
							new Object[] { optionId, configurationName, e.getMessage() }));
		}
	}

	/**
	 * Removes values from the current values of a list option (REMOVE). This implementation removes the values that
	 * are equal to one of the given values.
	 *
	 * @param currentOptionValues the current values, changed in place
	 * @param optionValues        the values of the update
	 */
	protected void removeOptionValues(Set<String> currentOptionValues, List<String> optionValues) {
		if (optionValues != null) {
			currentOptionValues.removeAll(optionValues);
		}
	}

	/** @return the option of the configuration's tool chain with that id, else with that super-class id, or null */
	public static IOption findOption(IConfiguration configuration, String optionId) {
		IToolChain toolChain = configuration.getToolChain();
		if (toolChain == null) {
			return null;
		}
		IOption option = toolChain.getOptionById(optionId);
		return option != null ? option : toolChain.getOptionBySuperClassId(optionId);
	}

	private IStatus updateListOption(IConfiguration configuration, IOption option, String optionId,
			List<String> values, UpdateOperation operation) throws BuildException {
		List<String> oldValues = Arrays.asList(option.getStringListValue());
		Set<String> newValues = new LinkedHashSet<>(oldValues);
		List<String> added = new ArrayList<>();
		List<String> skipped = new ArrayList<>();

		switch (operation) {
		case ADD:
			for (String value : values) {
				if (value.isEmpty()) {
					continue;
				}
				if (newValues.add(value)) {
					added.add(value);
				} else if (!skipped.contains(value)) {
					skipped.add(value);
				}
			}
			break;
		case REMOVE:
			removeOptionValues(newValues, new ArrayList<>(values));
			break;
		case REPLACE_EXISTING:
			newValues.clear();
			for (String value : values) {
				if (!value.isEmpty() && newValues.add(value)) {
					if (oldValues.contains(value)) {
						skipped.add(value);
					} else {
						added.add(value);
					}
				}
			}
			break;
		case CLEAN_EXISTING:
		default:
			newValues.clear();
			break;
		}

		List<String> removed = oldValues.stream().filter(value -> !newValues.contains(value)).distinct()
				.collect(Collectors.toList());
		List<String> result = new ArrayList<>(newValues);
		if (!result.equals(oldValues)
				&& ManagedBuildManager.setOption(configuration, option.getOptionHolder(), option,
						result.toArray(new String[0])) == null) {
			return failed(configuration, optionId, operation);
		}
		return new OptionUpdateStatus(configuration.getName(), optionId, operation, added, removed, skipped);
	}

	private static IStatus updateStringOption(IConfiguration configuration, IOption option, String optionId,
			List<String> values, UpdateOperation operation) throws BuildException {
		String oldValue = option.getStringValue();
		if (oldValue == null) {
			oldValue = ""; //$NON-NLS-1$
		}
		String joined = values.stream().filter(value -> !value.isEmpty()).collect(Collectors.joining(SEPARATOR));
		String newValue;
		switch (operation) {
		case ADD:
			if (joined.isEmpty() || joined.equals(oldValue)) {
				return new OptionUpdateStatus(configuration.getName(), optionId, operation, null, null,
						joined.isEmpty() ? null : Collections.singletonList(joined));
			}
			newValue = joined;
			break;
		case REPLACE_EXISTING:
			newValue = joined;
			break;
		case REMOVE:
			newValue = !oldValue.isEmpty() && (oldValue.equals(joined) || values.contains(oldValue)) ? "" : oldValue; //$NON-NLS-1$
			break;
		case CLEAN_EXISTING:
		default:
			newValue = ""; //$NON-NLS-1$
			break;
		}
		if (newValue.equals(oldValue)) {
			List<String> skipped = operation == UpdateOperation.REPLACE_EXISTING && !newValue.isEmpty()
					? Collections.singletonList(newValue)
					: null;
			return new OptionUpdateStatus(configuration.getName(), optionId, operation, null, null, skipped);
		}
		if (ManagedBuildManager.setOption(configuration, option.getOptionHolder(), option, newValue) == null) {
			return failed(configuration, optionId, operation);
		}
		return new OptionUpdateStatus(configuration.getName(), optionId, operation,
				newValue.isEmpty() ? null : Collections.singletonList(newValue),
				oldValue.isEmpty() ? null : Collections.singletonList(oldValue), null);
	}

	private static IStatus updateBooleanOption(IConfiguration configuration, IOption option, String optionId,
			List<String> values, UpdateOperation operation) throws BuildException {
		boolean oldValue = option.getBooleanValue();
		boolean newValue;
		switch (operation) {
		case ADD:
		case REPLACE_EXISTING:
			newValue = !values.isEmpty() && Boolean.parseBoolean(values.get(0).trim());
			break;
		case REMOVE:
		case CLEAN_EXISTING:
		default:
			newValue = false;
			break;
		}
		if (newValue == oldValue) {
			return new OptionUpdateStatus(configuration.getName(), optionId, operation, null, null,
					Collections.singletonList(String.valueOf(oldValue)));
		}
		if (ManagedBuildManager.setOption(configuration, option.getOptionHolder(), option, newValue) == null) {
			return failed(configuration, optionId, operation);
		}
		return new OptionUpdateStatus(configuration.getName(), optionId, operation,
				Collections.singletonList(String.valueOf(newValue)), Collections.singletonList(String.valueOf(oldValue)),
				null);
	}

	private static IStatus failed(IConfiguration configuration, String optionId, UpdateOperation operation) {
		return new OptionUpdateStatus(IStatus.ERROR, configuration.getName(), optionId, operation,
				NLS.bind("Unable to set option {0} of configuration {1}.", optionId, configuration.getName())); //$NON-NLS-1$
	}
}
