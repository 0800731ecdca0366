/*
 * Stand-in for the project configuration bundle (com.ralvelor.s32ds.cle.cdt.project.configuration): queries on the
 * managed build configurations of projects.
 */
package com.ralvelor.s32ds.cle.cdt.project.configuration.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;

/**
 * Queries on project configurations
 */
public final class ProjectConfigurationUtils {

	private ProjectConfigurationUtils() {
	}

	/**
	 * @param project a project
	 * @return its managed build configurations in their stable (file) order; empty, never null, when it has none
	 */
	public static List<IConfiguration> getProjectConfigurations(IProject project) {
		if (project == null || !project.isAccessible()) {
			return new ArrayList<>();
		}
		IConfiguration[] configurations = ManagedBuildManager.getConfigurations(project);
		return configurations != null ? new ArrayList<>(Arrays.asList(configurations)) : new ArrayList<>();
	}

	/**
	 * @param project a project
	 * @return the base id of the tool chain of the project's default (active) configuration, or null
	 */
	public static String getDefaultToolChainId(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		IConfiguration configuration = ManagedBuildManager.getDefaultConfiguration(project);
		if (configuration == null) {
			List<IConfiguration> configurations = getProjectConfigurations(project);
			configuration = configurations.isEmpty() ? null : configurations.get(0);
		}
		IToolChain toolChain = configuration != null ? configuration.getToolChain() : null;
		return toolChain != null ? toolChain.getBaseId() : null;
	}

	/**
	 * The projects of a multi-core application: the accessible projects the configuration's project references.
	 *
	 * @param configuration a configuration
	 * @return the referenced projects, empty when none
	 */
	public static List<IProject> getMultiCoreProjects(IConfiguration configuration) {
		if (configuration == null || configuration.getOwner() == null) {
			return Collections.emptyList();
		}
		IProject project = configuration.getOwner().getProject();
		if (project == null || !project.isAccessible()) {
			return Collections.emptyList();
		}
		try {
			List<IProject> result = new ArrayList<>();
			for (IProject referenced : project.getReferencedProjects()) {
				if (referenced.isAccessible()) {
					result.add(referenced);
				}
			}
			return result;
		} catch (CoreException e) {
			ILog.of(ProjectConfigurationUtils.class).log(e.getStatus());
			return Collections.emptyList();
		}
	}
}
