/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the {@code <env>} of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

/** An {@code <env name value isSystem/>}. */
public class EnvironmentSdkDescriptorImplementation extends ElementSdkDescriptor implements EnvironmentSdkDescriptor {

	/** Reads an {@code <env>} element of an SDK. */
	public EnvironmentSdkDescriptorImplementation(String sdkId, Element element) {
		super(sdkId, null, element);
	}

	@Override
	public String getName() {
		return getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public String getValue() {
		return getAttribute("value"); //$NON-NLS-1$
	}

	@Override
	public boolean isSystem() {
		return Boolean.parseBoolean(getAttribute("isSystem")); //$NON-NLS-1$
	}
}
