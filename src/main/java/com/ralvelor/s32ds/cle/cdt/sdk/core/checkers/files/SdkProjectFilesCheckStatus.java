package com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Status;

/**
 * The SDK project files checker status.
 * 
 */
public class SdkProjectFilesCheckStatus extends Status {

	/**
	 * Keyed by SDK id. Stored and returned exactly as passed in.
	 */
	private Map<String, Set<ResourceSdkDescriptor>> resultFiles;

	/**
	 * @param severity The status severity.
	 * @param resultFiles The resultFiles collected from checking.
	 * @param message The status message.
	 */
	public SdkProjectFilesCheckStatus(int severity,
			Map<String, Set<ResourceSdkDescriptor>> resultFiles, String message) {
		// The plug-in id is the same for every instance, whatever the caller.
		super(severity, "com.ralvelor.s32ds.cle.ide.sdk.core", message); //$NON-NLS-1$
		this.resultFiles = resultFiles;
	}

	/**
	 * Getter for the result files.
	 * 
	 * @return The result files, grouped by SDK id.
	 */
	public Map<String, Set<ResourceSdkDescriptor>> getResultFiles() {
		return resultFiles;
	}
}
