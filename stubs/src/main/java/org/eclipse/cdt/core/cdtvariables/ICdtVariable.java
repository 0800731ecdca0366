/* Stand-in for CDT (org.eclipse.cdt.core.cdtvariables.ICdtVariable): a build variable. */
package org.eclipse.cdt.core.cdtvariables;

/**
 * A build variable.
 */
public interface ICdtVariable {

	/** A text value. */
	int VALUE_TEXT = 1;
}
