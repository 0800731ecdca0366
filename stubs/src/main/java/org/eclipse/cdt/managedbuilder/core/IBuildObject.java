/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.IBuildObject): the identity shared by
 * configurations, tool chains and options of the stand-in managed build model (see ManagedProject for the file). */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the managed build model.
 */
public interface IBuildObject {

	/**
	 * @return the id of this element (unique within its project for project elements)
	 */
	String getId();

	/**
	 * @return the display name (never null, may be empty)
	 */
	String getName();

	/**
	 * @return the id of the definition this element is made from: the super-class (or parent) id for a project
	 *         element, the element's own id for a definition (an extension element)
	 */
	String getBaseId();
}
