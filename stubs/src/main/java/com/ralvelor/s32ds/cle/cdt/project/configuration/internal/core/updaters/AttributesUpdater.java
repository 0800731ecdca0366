/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the updater of
 * the builder attributes, and of the launch configuration values kept with a managed build configuration.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Changes a builder attribute or a launch value of a configuration; the name is the attribute key. A value may hold
 * several entries, one per line:
 * <ul>
 * <li>ADD appends the entries that are not there yet;</li>
 * <li>REMOVE removes the given entries (the whole attribute when no entry is given), and the attribute when no entry
 * is left;</li>
 * <li>REPLACE_EXISTING sets the value to the given entries;</li>
 * <li>CLEAN_EXISTING removes the attribute.</li>
 * </ul>
 */
public class AttributesUpdater implements ProjectSettingsUpdater {

	/** Separator of the entries of one value. */
	public static final String SEPARATOR = "\n"; //$NON-NLS-1$

	private final boolean launchAttributes;

	/**
	 * @param launchAttributes true for the launch configuration values, false for the builder attributes
	 */
	public AttributesUpdater(boolean launchAttributes) {
		this.launchAttributes = launchAttributes;
	}

	@Override
	public IStatus update(IConfiguration configuration, String key, Collection<String> values,
			UpdateOperation operation) {
		if (configuration == null || key == null || key.isEmpty() || operation == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to update attribute: invalid parameters passed."); //$NON-NLS-1$
		}
		String oldValue = launchAttributes ? configuration.getLaunchAttribute(key)
				: configuration.getBuilderAttribute(key);
		List<String> entries = new ArrayList<>();
		if (oldValue != null && !oldValue.isEmpty()) {
			entries.addAll(Arrays.asList(oldValue.split(SEPARATOR, -1)));
		}
		List<String> requested = new ArrayList<>();
		if (values != null) {
			values.stream().filter(Objects::nonNull).forEach(requested::add);
		}

		String newValue;
		switch (operation) {
		case ADD:
			requested.stream().filter(value -> !value.isEmpty() && !entries.contains(value)).forEach(entries::add);
			newValue = entries.isEmpty() ? oldValue : String.join(SEPARATOR, entries);
			break;
		case REMOVE:
			if (requested.stream().allMatch(String::isEmpty)) {
				entries.clear();
			} else {
				entries.removeAll(requested);
			}
			newValue = entries.isEmpty() ? null : String.join(SEPARATOR, entries);
			break;
		case REPLACE_EXISTING:
			newValue = String.join(SEPARATOR, requested);
			break;
		case CLEAN_EXISTING:
		default:
			newValue = null;
			break;
		}

		String kind = launchAttributes ? "Launch value" : "Builder attribute"; //$NON-NLS-1$ //$NON-NLS-2$
		if (Objects.equals(oldValue, newValue)) {
			return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("{0} {1} of configuration {2} unchanged", //$NON-NLS-1$
					new Object[] { kind, key, configuration.getName() }));
		}
		if (launchAttributes) {
			configuration.setLaunchAttribute(key, newValue);
		} else {
			configuration.setBuilderAttribute(key, newValue);
		}
		return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("{0} {1} of configuration {2} changed from \"{3}\" to \"{4}\"", //$NON-NLS-1$
				new Object[] { kind, key, configuration.getName(), oldValue, newValue }));
	}
}
