/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): the updater of
 * the source entries (build path) of a managed build configuration.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Changes the source entries of a configuration. The values are paths: workspace paths ({@code /project/folder}) or
 * paths relative to the project; the name is not used.
 * <ul>
 * <li>ADD: adds a source entry for each path that has none;</li>
 * <li>REMOVE: removes the source entry of each path; a path that has no entry of its own but lies in a source entry
 * is excluded from that entry;</li>
 * <li>REPLACE_EXISTING: the paths are exclusions: the exclusion patterns of each source entry enclosing some of them
 * are replaced by those paths (made relative to the entry);</li>
 * <li>CLEAN_EXISTING: removes the exclusion patterns of the entries of the paths (of all entries when no path is
 * given).</li>
 * </ul>
 * The configuration (and so its project file) is written before the method returns.
 */
public class SourceEntriesUpdater implements ProjectSettingsUpdater {

	/**
	 * Creates a source entries updater.
	 */
	public SourceEntriesUpdater() {
		// nothing to initialize
	}

	/**
	 * @param path          a workspace path
	 * @param sourceEntries source entries with workspace paths
	 * @return the entry of the path or the innermost entry enclosing it, or null
	 */
	public static ICSourceEntry getMatchedEnclosedSourceEntry(IPath path, List<ICSourceEntry> sourceEntries) {
		if (path == null || sourceEntries == null) {
			return null;
		}
		ICSourceEntry result = null;
		for (ICSourceEntry sourceEntry : sourceEntries) {
			IPath entryPath = new Path(sourceEntry.getValue());
			if (entryPath.isPrefixOf(path)
					&& (result == null || entryPath.segmentCount() > new Path(result.getValue()).segmentCount())) {
				result = sourceEntry;
			}
		}
		return result;
	}

	@Override
	public IStatus update(IConfiguration configuration, String name, Collection<String> values,
			UpdateOperation operation) {
		if (configuration == null || operation == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unable to update source entries: invalid parameters passed."); //$NON-NLS-1$
		}
		IProject project = configuration.getOwner().getProject();
		// project-relative entry path -> exclusion patterns (relative to the entry)
		Map<IPath, Set<IPath>> entries = readEntries(configuration);
		Map<IPath, Set<IPath>> initialEntries = copy(entries);

		List<IPath> paths = new ArrayList<>();
		if (values != null) {
			values.stream().filter(Objects::nonNull).map(value -> toProjectRelative(project, value))
					.filter(Objects::nonNull).forEach(paths::add);
		}

		switch (operation) {
		case ADD:
			paths.forEach(path -> entries.putIfAbsent(path, new LinkedHashSet<>()));
			break;
		case REMOVE:
			for (IPath path : paths) {
				if (entries.remove(path) == null) {
					IPath enclosing = findEnclosing(entries.keySet(), path, false);
					if (enclosing != null) {
						entries.get(enclosing).add(path.removeFirstSegments(enclosing.segmentCount()));
					}
				}
			}
			break;
		case REPLACE_EXISTING:
			Map<IPath, Set<IPath>> exclusions = new LinkedHashMap<>();
			for (IPath path : paths) {
				IPath enclosing = findEnclosing(entries.keySet(), path, true);
				if (enclosing != null) {
					exclusions.computeIfAbsent(enclosing, p -> new LinkedHashSet<>())
							.add(path.removeFirstSegments(enclosing.segmentCount()));
				}
			}
			exclusions.forEach(entries::put);
			break;
		case CLEAN_EXISTING:
		default:
			entries.forEach((path, entryExclusions) -> {
				if (paths.isEmpty() || paths.contains(path)) {
					entryExclusions.clear();
				}
			});
			break;
		}

		String configurationName = configuration.getName();
		if (entries.equals(initialEntries)) {
			return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("Source entries of configuration {0} unchanged ({1} {2})", //$NON-NLS-1$
					new Object[] { configurationName, operation, values }));
		}
		configuration.setSourceEntries(toSourceEntries(entries));
		return new Status(IStatus.OK, PLUGIN_ID, NLS.bind("Source entries of configuration {0} changed from {1} to {2} ({3} {4})", //$NON-NLS-1$
				new Object[] { configurationName, initialEntries, entries, operation, values }));
	}

	private static Map<IPath, Set<IPath>> readEntries(IConfiguration configuration) {
		Map<IPath, Set<IPath>> entries = new LinkedHashMap<>();
		ICSourceEntry[] sourceEntries = configuration.getSourceEntries();
		if (sourceEntries == null || sourceEntries.length == 0) {
			entries.put(Path.EMPTY, new LinkedHashSet<>());
			return entries;
		}
		for (ICSourceEntry sourceEntry : sourceEntries) {
			IPath path = new Path(sourceEntry.getValue()).makeRelative().removeTrailingSeparator();
			entries.computeIfAbsent(path, p -> new LinkedHashSet<>())
					.addAll(Arrays.asList(sourceEntry.getExclusionPatterns()));
		}
		return entries;
	}

	private static Map<IPath, Set<IPath>> copy(Map<IPath, Set<IPath>> entries) {
		Map<IPath, Set<IPath>> result = new LinkedHashMap<>();
		entries.forEach((path, exclusions) -> result.put(path, new LinkedHashSet<>(exclusions)));
		return result;
	}

	private static ICSourceEntry[] toSourceEntries(Map<IPath, Set<IPath>> entries) {
		return entries.entrySet().stream()
				.map(entry -> new CSourceEntry(entry.getKey(), entry.getValue().toArray(new IPath[0]),
						ICSettingEntry.RESOLVED))
				.toArray(ICSourceEntry[]::new);
	}

	// the innermost entry path enclosing the path (strictly when required), or null
	private static IPath findEnclosing(Set<IPath> entryPaths, IPath path, boolean strictly) {
		IPath result = null;
		for (IPath entryPath : entryPaths) {
			if (entryPath.isPrefixOf(path) && !(strictly && entryPath.equals(path))
					&& (result == null || entryPath.segmentCount() > result.segmentCount())) {
				result = entryPath;
			}
		}
		return result;
	}

	// a workspace path of the project or a project-relative path, as a relative path; null for another project
	private static IPath toProjectRelative(IProject project, String value) {
		IPath path = new Path(value.trim()).removeTrailingSeparator();
		if (!path.isAbsolute()) {
			return path.makeRelative();
		}
		if (path.segmentCount() > 0 && project.getName().equals(path.segment(0))) {
			return path.removeFirstSegments(1).makeRelative();
		}
		return null;
	}
}
