/*
 * Shared string constants for SDK support: the bundle name, a project property key prefix,
 * identifier patterns with {0}, {1} and {2} slots, and the import/export descriptor file name.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core;

public class CdtSdkCore {

	public static final String BUNDLE_SYMBOLIC_NAME = "com.ralvelor.s32ds.cle.cdt.sdk.core"; //$NON-NLS-1$

	public static final String SDKS_PROJECT_PROPERTY_KEY_PREFIX = "com.freescale.s32ds.cross.sdk.support"; //$NON-NLS-1$
	public static final String SDK_IDENTIFIER_NAME_VERSION_PATTERN = "{0} v {1}"; //$NON-NLS-1$
	public static final String SDK_IDENTIFIER_NAME_VERSION_TYPE_PATTERN = "{0} v {1} ({2})"; //$NON-NLS-1$

	public static final String IMPORT_EXPORT_SDK_DESCRIPTOR_FILE_NAME = "sources.xml"; //$NON-NLS-1$
	
	private CdtSdkCore() {
		super();
	}
	
}
