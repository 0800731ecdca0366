/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the platform of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.platform.PlatformSdkDescriptor;

/** A {@code <platform target host/>}. */
public class PlatformSdkDescriptorImplementation extends ElementSdkDescriptor implements PlatformSdkDescriptor {

	/** Reads a {@code <platform>} element of an SDK. */
	public PlatformSdkDescriptorImplementation(String sdkId, Element element) {
		super(sdkId, null, element);
	}

	@Override
	public String getTarget() {
		return getAttribute("target").trim(); //$NON-NLS-1$
	}

	@Override
	public String getHost() {
		return getAttribute("host").trim(); //$NON-NLS-1$
	}
}
