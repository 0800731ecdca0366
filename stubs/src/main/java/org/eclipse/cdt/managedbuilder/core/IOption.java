/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.IOption): a tool-chain option with a value
 * type and a value (Boolean, String or list of Strings), persisted in the project's .cproject file. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option. The value of a list-typed option is a {@code String[]} copy of its values.
 */
public interface IOption extends IBuildObject {

	/** A boolean value. */
	int BOOLEAN = 0;
	/** One of a set of strings, kept as a string. */
	int ENUMERATED = 1;
	/** A string value. */
	int STRING = 2;
	/** A list of strings. */
	int STRING_LIST = 3;
	/** A list of include paths. */
	int INCLUDE_PATH = 4;
	/** A list of defined preprocessor symbols. */
	int PREPROCESSOR_SYMBOLS = 5;
	/** A list of libraries. */
	int LIBRARIES = 6;
	/** A list of include files. */
	int INCLUDE_FILES = 8;
	/** A list of library paths. */
	int LIBRARY_PATHS = 9;
	/** A list of undefined preprocessor symbols. */
	int UNDEF_PREPROCESSOR_SYMBOLS = 11;

	/**
	 * @return the holder (tool chain) of this option
	 */
	IHoldsOptions getOptionHolder();

	/**
	 * @return one of the value-type constants of this interface
	 * @throws BuildException never in the stand-in (declared as CDT does)
	 */
	int getValueType() throws BuildException;

	/**
	 * @return true when the value type is one of the list types
	 */
	boolean isListValueType();

	/**
	 * @return the value: a Boolean, a String or a String[] copy for list types
	 */
	Object getValue();

	/**
	 * @return the value of a STRING or ENUMERATED option
	 * @throws BuildException when the option has another value type
	 */
	String getStringValue() throws BuildException;

	/**
	 * @return the value of a BOOLEAN option
	 * @throws BuildException when the option has another value type
	 */
	boolean getBooleanValue() throws BuildException;

	/**
	 * @return a copy of the values of an option of any list type
	 * @throws BuildException when the option is not of a list type
	 */
	String[] getStringListValue() throws BuildException;

	/**
	 * @return the values of an INCLUDE_PATH option
	 * @throws BuildException when the option has another value type
	 */
	String[] getIncludePaths() throws BuildException;
}
