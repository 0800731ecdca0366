/* Stand-in for CDT's configuration description (org.eclipse.cdt.internal.core.settings.model.
 * CConfigurationDescription): a copy of one configuration's id, name and source entries (as workspace paths). */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A copy of a configuration's settings.
 */
public class CConfigurationDescription implements ICConfigurationDescription {

	private final CProjectDescription projectDescription;
	private final String id;
	private final String name;
	private ICSourceEntry[] sourceEntries;
	private boolean changed;

	/**
	 * @param projectDescription the description holding this one
	 * @param configuration the configuration copied
	 */
	public CConfigurationDescription(CProjectDescription projectDescription, IConfiguration configuration) {
		this.projectDescription = projectDescription;
		this.id = configuration.getId();
		this.name = configuration.getName();
		IPath projectPath = projectDescription.getProject().getFullPath();
		this.sourceEntries = Arrays.stream(configuration.getSourceEntries())
				.map(entry -> new CSourceEntry(projectPath.append(entry.getValue()),
						entry.getExclusionPatterns(), entry.getFlags() | ICSettingEntry.VALUE_WORKSPACE_PATH))
				.toArray(ICSourceEntry[]::new);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public ICProjectDescription getProjectDescription() {
		return projectDescription;
	}

	public boolean isReadOnly() {
		return projectDescription.isReadOnly();
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		return sourceEntries.clone();
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) throws WriteAccessException {
		if (isReadOnly()) {
			throw new WriteAccessException();
		}
		IPath projectPath = projectDescription.getProject().getFullPath();
		this.sourceEntries = entries == null ? new ICSourceEntry[0]
				: Arrays.stream(entries).map(entry -> {
					IPath path = new Path(entry.getValue());
					IPath full = path.isAbsolute() ? path : projectPath.append(path);
					return new CSourceEntry(full, entry.getExclusionPatterns(),
							entry.getFlags() | ICSettingEntry.VALUE_WORKSPACE_PATH);
				}).toArray(ICSourceEntry[]::new);
		this.changed = true;
	}

	/**
	 * @return true when the source entries were set on this copy
	 */
	public boolean isChanged() {
		return changed;
	}
}
