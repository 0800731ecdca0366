/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.ICSourceEntry): a source folder with exclusion patterns. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * A source entry: a folder path and paths excluded from it (relative to it). Two entries are equal when their
 * values and their sets of exclusion patterns are equal.
 */
public interface ICSourceEntry extends ICSettingEntry {

	/**
	 * @return the value as a path
	 */
	IPath getFullPath();

	/**
	 * @return the exclusion patterns, relative to the entry's path (never null)
	 */
	IPath[] getExclusionPatterns();
}
