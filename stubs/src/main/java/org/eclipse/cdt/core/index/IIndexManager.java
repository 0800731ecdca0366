/* Stand-in for CDT (org.eclipse.cdt.core.index.IIndexManager): the stand-in keeps no index, it only logs requests. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICElement;

/**
 * The index manager.
 */
public interface IIndexManager {

	/**
	 * Requests a new index of a project (the stand-in only logs the request).
	 *
	 * @param project the C project, may be null
	 */
	void reindex(ICElement project);
}
