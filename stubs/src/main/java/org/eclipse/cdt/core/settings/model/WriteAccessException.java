/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.WriteAccessException): thrown when a read-only project
 * description is changed. */
package org.eclipse.cdt.core.settings.model;

/**
 * Change of a read-only description.
 */
public class WriteAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 */
	public WriteAccessException() {
		super("The description is read-only"); //$NON-NLS-1$
	}
}
