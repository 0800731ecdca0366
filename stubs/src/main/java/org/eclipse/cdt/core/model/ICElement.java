/* Stand-in for CDT (org.eclipse.cdt.core.model.ICElement): an element of the C model. */
package org.eclipse.cdt.core.model;

/**
 * An element of the C model.
 */
public interface ICElement {

	/**
	 * @return the element's name
	 */
	String getElementName();
}
