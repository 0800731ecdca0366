/*
 * Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk): the project a project-local SDK belongs to.
 */
package com.ralvelor.s32ds.cle.ide.internal.sdk.core;

import java.util.Objects;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorUtils;

/** A project-local SDK (given by its {@code <sdk>} element) and its project. */
public class ProjectSdkDescriptorImplementation implements ProjectSdkDescriptor {

	private final String sdkId;

	private final String projectName;

	/** The SDK of an {@code <sdk>} element held by a project. */
	public ProjectSdkDescriptorImplementation(Element sdkElement, String projectName) {
		this.sdkId = SdkDescriptorUtils.makeId(sdkElement);
		this.projectName = Objects.requireNonNull(projectName);
	}

	@Override
	public String getSdkId() {
		return sdkId;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProjectSdkDescriptorImplementation && sdkId.equals(((ProjectSdkDescriptorImplementation) obj).sdkId)
				&& projectName.equals(((ProjectSdkDescriptorImplementation) obj).projectName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sdkId, projectName);
	}
}
