/* Stand-in for CDT (org.eclipse.cdt.core.settings.model.CSourceEntry): the plain source entry. */
package org.eclipse.cdt.core.settings.model;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An immutable source entry.
 */
public final class CSourceEntry implements ICSourceEntry {

	private final String value;
	private final IPath[] exclusionPatterns;
	private final int flags;

	/**
	 * @param value the folder path (a workspace path "/proj/src" or a project-relative path "src")
	 * @param exclusionPatterns excluded paths relative to {@code value}, may be null
	 * @param flags {@link ICSettingEntry} flags
	 */
	public CSourceEntry(String value, IPath[] exclusionPatterns, int flags) {
		this.value = value == null ? "" : new Path(value).toString(); //$NON-NLS-1$
		this.exclusionPatterns = exclusionPatterns == null ? new IPath[0] : exclusionPatterns.clone();
		this.flags = flags;
	}

	/**
	 * @param path the folder path
	 * @param exclusionPatterns excluded paths relative to {@code path}, may be null
	 * @param flags {@link ICSettingEntry} flags
	 */
	public CSourceEntry(IPath path, IPath[] exclusionPatterns, int flags) {
		this(path == null ? null : path.toString(), exclusionPatterns, flags);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public IPath getFullPath() {
		return new Path(value);
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return exclusionPatterns.clone();
	}

	private Set<String> exclusionSet() {
		return Arrays.stream(exclusionPatterns).map(IPath::toString).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ICSourceEntry)) {
			return false;
		}
		ICSourceEntry other = (ICSourceEntry) obj;
		Set<String> otherExclusions = Arrays.stream(other.getExclusionPatterns()).map(IPath::toString)
				.collect(Collectors.toSet());
		return value.equals(other.getValue()) && exclusionSet().equals(otherExclusions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, exclusionSet());
	}

	@Override
	public String toString() {
		return value + (exclusionPatterns.length == 0 ? "" : " excluding " + String.join("|", exclusionSet())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
