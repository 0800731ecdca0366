/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.ICSettingEntry): the flags of a setting entry. */
package org.eclipse.cdt.core.settings.model;

/**
 * A setting entry: a value with flags.
 */
public interface ICSettingEntry {

	/** The value is a workspace path. */
	int VALUE_WORKSPACE_PATH = 1 << 3;
	/** The value holds no variables. */
	int RESOLVED = 1 << 4;

	/**
	 * @return the value (a path string for source entries)
	 */
	String getValue();

	/**
	 * @return the flags
	 */
	int getFlags();
}
