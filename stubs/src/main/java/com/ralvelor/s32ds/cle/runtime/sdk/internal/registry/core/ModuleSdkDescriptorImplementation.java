/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a module of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;

/** A {@code <module id name sdkId description/>}. */
public class ModuleSdkDescriptorImplementation extends ElementSdkDescriptor implements ModuleSdkDescriptor {

	/** Reads a {@code <module>} element of an SDK. */
	public ModuleSdkDescriptorImplementation(String sdkId, Element element) {
		super(sdkId, null, element);
	}

	@Override
	public String getModuleId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public String getModuleSdkId() {
		return getAttribute("sdkId"); //$NON-NLS-1$
	}
}
