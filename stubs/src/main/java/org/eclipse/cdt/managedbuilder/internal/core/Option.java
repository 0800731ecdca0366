/* Stand-in for CDT managed build's option (org.eclipse.cdt.managedbuilder.internal.core.Option): an option
 * definition (of a tool chain definition) or an option of a project configuration's tool chain, whose value, when
 * not set, is the one of its super-class. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * An option.
 */
public class Option implements IOption {

	private static final String[] TYPE_NAMES = { "boolean", "enumerated", "string", "stringList", "includePath", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles", "undefDefinedSymbols" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private final String id;
	private final String name;
	private final Integer valueType;
	private final Option superClass;
	private final ToolChain holder;
	private final boolean declared;
	/** Boolean, String or an unmodifiable List of String; null when inherited from the super-class. */
	private Object value;

	/**
	 * @param id the id
	 * @param name the name, null to use the super-class's
	 * @param valueType the value type, null to use the super-class's
	 * @param superClass the option this one is made from, or null
	 * @param holder the tool chain holding it
	 * @param declared true when it is written to .cproject even without a value of its own
	 * @param value its own value (Boolean, String or a collection of strings), or null
	 */
	public Option(String id, String name, Integer valueType, Option superClass, ToolChain holder, boolean declared,
			Object value) {
		this.id = Objects.requireNonNull(id);
		this.name = name;
		this.valueType = valueType;
		this.superClass = superClass;
		this.holder = holder;
		this.declared = declared;
		this.value = value == null ? null : normalize(value);
	}

	/**
	 * @param name a value-type name of the .cproject file
	 * @return its value-type constant, or null when unknown
	 */
	public static Integer parseValueType(String name) {
		int index = Arrays.asList(TYPE_NAMES).indexOf(name);
		return index < 0 ? null : Integer.valueOf(index);
	}

	/**
	 * @param valueType a value-type constant
	 * @return its name in the .cproject file
	 */
	public static String valueTypeName(int valueType) {
		return TYPE_NAMES[valueType];
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		return superClass != null ? superClass.getName() : id;
	}

	/**
	 * @return the name given to this option itself, or null
	 */
	public String getOwnName() {
		return name;
	}

	@Override
	public String getBaseId() {
		return superClass != null && holder != null && holder.getParent() != null ? superClass.getId() : id;
	}

	public IOption getSuperClass() {
		return superClass;
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return holder;
	}

	/**
	 * @return the value type (no exception)
	 */
	public int valueType() {
		if (valueType != null) {
			return valueType.intValue();
		}
		return superClass != null ? superClass.valueType() : STRING;
	}

	@Override
	public int getValueType() throws BuildException {
		return valueType();
	}

	@Override
	public boolean isListValueType() {
		return isListType(valueType());
	}

	private static boolean isListType(int type) {
		return type != BOOLEAN && type != ENUMERATED && type != STRING;
	}

	/**
	 * @param id an option id
	 * @return true when this option's id or one of its super-classes' ids equals {@code id}
	 */
	public boolean isOrExtends(String id) {
		for (Option option = this; option != null; option = option.superClass) {
			if (option.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when it is written to .cproject
	 */
	public boolean isPersisted() {
		return declared || value != null;
	}

	/**
	 * @return true when this option has a value of its own
	 */
	public boolean hasOwnValue() {
		return value != null;
	}

	/**
	 * @return the effective value: Boolean, String or unmodifiable List of String
	 */
	public Object effectiveValue() {
		if (value != null) {
			return value;
		}
		if (superClass != null) {
			return superClass.effectiveValue();
		}
		int type = valueType();
		return type == BOOLEAN ? Boolean.FALSE : isListType(type) ? Collections.emptyList() : ""; //$NON-NLS-1$
	}

	@Override
	public Object getValue() {
		Object effective = effectiveValue();
		return effective instanceof List ? ((List<?>) effective).toArray(new String[0]) : effective;
	}

	/**
	 * @param newValue a Boolean, String, String[] or collection of strings
	 * @return true when the value fits this option's value type
	 */
	public boolean accepts(Object newValue) {
		int type = valueType();
		if (type == BOOLEAN) {
			return newValue instanceof Boolean;
		}
		if (isListType(type)) {
			return newValue instanceof Collection || newValue instanceof String[];
		}
		return newValue instanceof String;
	}

	/**
	 * Sets this option's own value (no check, no write, no notification: see ManagedBuildManager.setOption).
	 *
	 * @param newValue a value accepted by {@link #accepts(Object)}, or null to inherit the super-class's value
	 */
	public void setValue(Object newValue) {
		this.value = newValue == null ? null : normalize(newValue);
	}

	private Object normalize(Object newValue) {
		int type = valueType();
		if (type == BOOLEAN) {
			return newValue instanceof Boolean ? newValue : Boolean.valueOf(String.valueOf(newValue).trim());
		}
		if (isListType(type)) {
			Collection<?> values = newValue instanceof String[] ? Arrays.asList((String[]) newValue)
					: newValue instanceof Collection ? (Collection<?>) newValue
					: Collections.singletonList(newValue);
			List<String> list = new ArrayList<>();
			values.stream().filter(Objects::nonNull).map(String::valueOf).forEach(list::add);
			return Collections.unmodifiableList(list);
		}
		return String.valueOf(newValue);
	}

	private BuildException wrongType(String expected) {
		return new BuildException("Option " + id + " is not of type " + expected); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getStringValue() throws BuildException {
		int type = valueType();
		if (type != STRING && type != ENUMERATED) {
			throw wrongType("string"); //$NON-NLS-1$
		}
		return (String) effectiveValue();
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		if (valueType() != BOOLEAN) {
			throw wrongType("boolean"); //$NON-NLS-1$
		}
		return ((Boolean) effectiveValue()).booleanValue();
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		if (!isListValueType()) {
			throw wrongType("list"); //$NON-NLS-1$
		}
		return ((List<?>) effectiveValue()).toArray(new String[0]);
	}

	private String[] listOf(int type) throws BuildException {
		if (valueType() != type) {
			throw wrongType(valueTypeName(type));
		}
		return getStringListValue();
	}

	@Override
	public String[] getIncludePaths() throws BuildException {
		return listOf(INCLUDE_PATH);
	}

	@Override
	public String toString() {
		return id + "=" + effectiveValue(); //$NON-NLS-1$
	}
}
