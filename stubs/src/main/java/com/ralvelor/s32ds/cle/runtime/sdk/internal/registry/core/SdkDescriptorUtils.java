/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): SDK ids.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import org.w3c.dom.Element;

/** Helpers for {@code <sdk>} elements. */
public final class SdkDescriptorUtils {

	private SdkDescriptorUtils() {
	}

	/** @return the id of an SDK: {@code <name>_<version>_PATH} from its attributes (trimmed); its upper-case form names the SDK's base path variable */
	public static String makeId(Element sdkElement) {
		return sdkElement.getAttribute("name").trim() + "_" + sdkElement.getAttribute("version").trim() + "_PATH"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
