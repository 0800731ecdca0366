/* Stand-in for CDT managed build's configuration (org.eclipse.cdt.managedbuilder.internal.core.Configuration): one
 * <configuration> of a project's .cproject file; every change is written to the file at once (see ManagedProject). */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A build configuration of a project.
 */
public class Configuration implements IConfiguration {

	private static final int ENTRY_FLAGS = ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED;

	private final ManagedProject managedProject;
	private final String id;
	private final String name;
	private final String parentId;
	private ToolChain toolChain;
	/** Project-relative entries; empty means the whole project. */
	private final List<ICSourceEntry> sourceEntries = new ArrayList<>();
	private String prebuildStep = ""; //$NON-NLS-1$
	private String preannouncebuildStep = ""; //$NON-NLS-1$
	private String postbuildStep = ""; //$NON-NLS-1$
	private String postannouncebuildStep = ""; //$NON-NLS-1$
	private final Map<String, String> builderAttributes = new LinkedHashMap<>();
	private final Map<String, String> launchAttributes = new LinkedHashMap<>();
	private final Map<String, String> variables = new LinkedHashMap<>();

	/**
	 * @param managedProject the project's model
	 * @param id the id
	 * @param name the name
	 * @param parentId the id of the configuration it is made from, or null
	 */
	public Configuration(ManagedProject managedProject, String id, String name, String parentId) {
		this.managedProject = managedProject;
		this.id = Objects.requireNonNull(id);
		this.name = name == null ? id : name;
		this.parentId = parentId == null || parentId.isEmpty() ? null : parentId;
	}

	/**
	 * @param toolChain the configuration's tool chain (set once while reading)
	 */
	void setToolChain(ToolChain toolChain) {
		this.toolChain = toolChain;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getBaseId() {
		return parentId != null ? parentId : id;
	}

	/**
	 * @return the parent id given in the file, or null
	 */
	public String getParentId() {
		return parentId;
	}

	@Override
	public IResource getOwner() {
		return managedProject.getProject();
	}

	@Override
	public ToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		synchronized (managedProject) {
			if (sourceEntries.isEmpty()) {
				return new ICSourceEntry[] { new CSourceEntry("", null, ENTRY_FLAGS) }; //$NON-NLS-1$
			}
			return sourceEntries.toArray(new ICSourceEntry[0]);
		}
	}

	/**
	 * @return the entries written to the file (empty when the whole project is the source folder)
	 */
	List<ICSourceEntry> getStoredSourceEntries() {
		return sourceEntries;
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		setSourceEntriesWithoutSave(entries);
		managedProject.save();
	}

	/**
	 * Sets the entries without writing the file.
	 *
	 * @param entries entries with project-relative or workspace paths
	 */
	void setSourceEntriesWithoutSave(ICSourceEntry[] entries) {
		IProject project = managedProject.getProject();
		synchronized (managedProject) {
			sourceEntries.clear();
			for (ICSourceEntry entry : entries == null ? new ICSourceEntry[0] : entries) {
				IPath path = new Path(entry.getValue());
				if (path.isAbsolute() && path.segmentCount() > 0 && path.segment(0).equals(project.getName())) {
					path = path.removeFirstSegments(1).makeRelative();
				}
				sourceEntries.add(new CSourceEntry(path, entry.getExclusionPatterns(), ENTRY_FLAGS));
			}
			if (sourceEntries.size() == 1 && sourceEntries.get(0).getValue().isEmpty()
					&& sourceEntries.get(0).getExclusionPatterns().length == 0) {
				sourceEntries.clear();
			}
		}
	}

	/**
	 * @param entries the entries read from the file
	 */
	void addStoredSourceEntries(List<ICSourceEntry> entries) {
		setSourceEntriesWithoutSave(entries.toArray(new ICSourceEntry[0]));
	}

	@Override
	public String getPrebuildStep() {
		return prebuildStep;
	}

	@Override
	public void setPrebuildStep(String step) {
		prebuildStep = step == null ? "" : step; //$NON-NLS-1$
		managedProject.save();
	}

	@Override
	public String getPreannouncebuildStep() {
		return preannouncebuildStep;
	}

	@Override
	public void setPreannouncebuildStep(String announceStep) {
		preannouncebuildStep = announceStep == null ? "" : announceStep; //$NON-NLS-1$
		managedProject.save();
	}

	@Override
	public String getPostbuildStep() {
		return postbuildStep;
	}

	@Override
	public void setPostbuildStep(String step) {
		postbuildStep = step == null ? "" : step; //$NON-NLS-1$
		managedProject.save();
	}

	@Override
	public String getPostannouncebuildStep() {
		return postannouncebuildStep;
	}

	@Override
	public void setPostannouncebuildStep(String announceStep) {
		postannouncebuildStep = announceStep == null ? "" : announceStep; //$NON-NLS-1$
		managedProject.save();
	}

	/**
	 * Sets the build steps read from the file.
	 */
	void setBuildSteps(String pre, String preAnnounce, String post, String postAnnounce) {
		prebuildStep = pre;
		preannouncebuildStep = preAnnounce;
		postbuildStep = post;
		postannouncebuildStep = postAnnounce;
	}

	@Override
	public String getBuilderAttribute(String attributeName) {
		synchronized (managedProject) {
			return builderAttributes.get(attributeName);
		}
	}

	@Override
	public void setBuilderAttribute(String attributeName, String value) {
		synchronized (managedProject) {
			put(builderAttributes, attributeName, value);
		}
		managedProject.save();
	}

	@Override
	public String getLaunchAttribute(String key) {
		synchronized (managedProject) {
			return launchAttributes.get(key);
		}
	}

	@Override
	public void setLaunchAttribute(String key, String value) {
		synchronized (managedProject) {
			put(launchAttributes, key, value);
		}
		managedProject.save();
	}

	/**
	 * @return the configuration's build variables (name to value), read-only
	 */
	public Map<String, String> getVariables() {
		return Collections.unmodifiableMap(variables);
	}

	/**
	 * @return the maps read from and written to the file: builder attributes, launch attributes, variables
	 */
	List<Map<String, String>> storedMaps() {
		return Arrays.asList(builderAttributes, launchAttributes, variables);
	}

	private static void put(Map<String, String> map, String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	@Override
	public String toString() {
		return name + " [" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
