/* Stand-in for CDT (org.eclipse.cdt.core.model.ICModel): the C model of the workspace. */
package org.eclipse.cdt.core.model;

/**
 * The root of the C model.
 */
public interface ICModel extends ICElement {

	/**
	 * @param name a project name
	 * @return the handle of the workspace project with this name (it may not exist)
	 */
	ICProject getCProject(String name);
}
