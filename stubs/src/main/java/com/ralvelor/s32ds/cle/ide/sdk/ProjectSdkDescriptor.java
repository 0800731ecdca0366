/*
 * Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk): the project a project-local SDK belongs to.
 */
package com.ralvelor.s32ds.cle.ide.sdk;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/** A project-local SDK and the project holding it. */
public interface ProjectSdkDescriptor extends SdkReferenceDescriptor {

	/** @return the name of the project */
	String getProjectName();
}
