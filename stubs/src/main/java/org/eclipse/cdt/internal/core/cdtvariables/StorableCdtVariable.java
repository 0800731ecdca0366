/* Stand-in for CDT (org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariable): a user-defined (stored) build
 * variable, from the workspace preferences or from a configuration in the .cproject file. */
package org.eclipse.cdt.internal.core.cdtvariables;

import org.eclipse.cdt.core.cdtvariables.ICdtVariable;

/**
 * A stored build variable.
 */
public class StorableCdtVariable implements ICdtVariable {

	/**
	 * @param name the name
	 * @param type the value type ({@link ICdtVariable#VALUE_TEXT})
	 * @param value the value
	 */
	public StorableCdtVariable(String name, int type, String value) {
	}
}
