/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): one requested
 * change of a setting (an option id, its values and the operation).
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * A requested update of one setting: its name (the option id), the values and the operation. Instances are compared
 * by all three, so two requests on the same option with different values are kept apart in a set.
 */
public class SettingsUpdateData {

	private final String name;
	private final Collection<String> values;
	private final UpdateOperation operation;

	/**
	 * @param name      the setting name (option id)
	 * @param values    the values (copied into a mutable list)
	 * @param operation the operation
	 */
	public SettingsUpdateData(String name, Collection<String> values, UpdateOperation operation) {
		this.name = name;
		this.values = values != null ? new ArrayList<>(values) : new ArrayList<>();
		this.operation = operation;
	}

	/**
	 * @param name      the setting name (option id)
	 * @param value     the single value (null: no value)
	 * @param operation the operation
	 */
	public SettingsUpdateData(String name, String value, UpdateOperation operation) {
		this.name = name;
		this.values = new ArrayList<>();
		if (value != null) {
			this.values.add(value);
		}
		this.operation = operation;
	}

	/**
	 * @return the setting name (option id)
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the live, mutable collection of values
	 */
	public Collection<String> getValues() {
		return values;
	}

	/**
	 * @return the operation
	 */
	public UpdateOperation getOperation() {
		return operation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, values, operation);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SettingsUpdateData)) {
			return false;
		}
		SettingsUpdateData other = (SettingsUpdateData) obj;
		return Objects.equals(name, other.name) && Objects.equals(values, other.values) && operation == other.operation;
	}

	@Override
	public String toString() {
		return operation + " " + name + " " + values; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
