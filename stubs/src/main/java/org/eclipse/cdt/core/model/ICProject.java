/* Stand-in for CDT (org.eclipse.cdt.core.model.ICProject): the C model handle of a workspace project. */
package org.eclipse.cdt.core.model;

/**
 * A C project handle.
 */
public interface ICProject extends ICElement {
}
