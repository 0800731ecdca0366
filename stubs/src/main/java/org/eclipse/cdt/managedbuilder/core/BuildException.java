/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.BuildException): thrown when an option is read
 * as a value type it does not have. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A managed build error.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the error text
	 */
	public BuildException(String message) {
		super(message);
	}
}
