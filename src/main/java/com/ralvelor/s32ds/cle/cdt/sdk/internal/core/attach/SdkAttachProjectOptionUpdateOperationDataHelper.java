package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Creator of SdkAttachProjectOptionUpdateOperationData for three cases:
 * - linker libs (requires prefix and suffix params)
 * - linker files
 * - all other resources
 *
 */
public class SdkAttachProjectOptionUpdateOperationDataHelper {
	
	/**
	 * This class only holds a static factory.
	 */
	private SdkAttachProjectOptionUpdateOperationDataHelper() {
		
	}
	
	public static SdkAttachProjectOptionUpdateOperationData create(final String resourceCode, IConfigurationElement ce) {
		Map<String, String> params = new HashMap<>();
		// Only "linkLib" reads the prefix and suffix attributes. Every other code gets an empty
		// map. A missing attribute is stored as null.
		if ("linkLib".equals(resourceCode)) {
			params.put("libraryPrefix", ce.getAttribute("libraryPrefix"));
			params.put("librarySuffix", ce.getAttribute("librarySuffix"));
		}
		
		return SdkAttachProjectOptionUpdateOperationData.create(ce, resourceCode, params); 
	}


}
