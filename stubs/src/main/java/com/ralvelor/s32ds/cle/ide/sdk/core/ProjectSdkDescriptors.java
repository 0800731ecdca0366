/*
 * Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk): the registry of project-local SDKs.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import java.util.List;

import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;

/** The registered project-local SDKs with their projects. */
public final class ProjectSdkDescriptors {

	private static final SdkReferenceRegistry<ProjectSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private ProjectSdkDescriptors() {
	}

	/** Registers a project-local SDK. */
	public static void addProjectSdkDescriptor(ProjectSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the records of an SDK. */
	public static void removeProjectSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/** @return the records of an SDK (one per project that holds it) */
	public static List<ProjectSdkDescriptor> getProjectSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** @return the first record of an SDK, null when it is not project-local */
	public static ProjectSdkDescriptor getProjectSdkDescriptorBySdkId(String sdkId) {
		return REGISTRY.getFirstBySdkId(sdkId);
	}

	/** @return the records of a project */
	public static List<ProjectSdkDescriptor> getProjectSdkDescriptorsByProjectName(String projectName) {
		return REGISTRY.get(d -> d.getProjectName().equals(projectName));
	}
}
