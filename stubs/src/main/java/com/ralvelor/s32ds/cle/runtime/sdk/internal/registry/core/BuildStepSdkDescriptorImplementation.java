/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a build step of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.buildstep.BuildStepSdkDescriptor;

/** A {@code <buildStep type="pre|post" command description/>}; a missing or other {@code type} means "post". */
public class BuildStepSdkDescriptorImplementation extends ElementSdkDescriptor implements BuildStepSdkDescriptor {

	/** Reads a {@code <buildStep>} element of an SDK. */
	public BuildStepSdkDescriptorImplementation(String sdkId, Element element) {
		super(sdkId, null, element);
	}

	@Override
	public boolean isPreBuildStep() {
		return "pre".equalsIgnoreCase(getAttribute("type").trim()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getCommand() {
		return getAttribute("command"); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return getAttribute("description"); //$NON-NLS-1$
	}
}
