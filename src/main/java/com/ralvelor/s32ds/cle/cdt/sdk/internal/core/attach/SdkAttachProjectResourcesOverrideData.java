/*
 * Holds the choices for overriding SDK resource files during attach: the files to override, the
 * conflicting files, and whether files are backed up. Both maps are keyed by string and map to
 * sets of resource SDK descriptors.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.util.Map;
import java.util.Set;

public class SdkAttachProjectResourcesOverrideData
{

	/**
	 * Null until setFilesToOverride stores the caller's map by reference.
	 */
	private Map<String, Set<ResourceSdkDescriptor>> filesToOverride;

	/**
	 * Null until setConflictingFiles is called.
	 */
	private Map<String, Set<ResourceSdkDescriptor>> conflictingFiles;

	/**
	 * False until setBackupFiles is called.
	 */
	private boolean isBackupFiles;

	public SdkAttachProjectResourcesOverrideData()
	{
	}

	public Map<String, Set<ResourceSdkDescriptor>> getConflictingFiles()
	{
		return conflictingFiles;
	}

	public void setConflictingFiles(Map<String, Set<ResourceSdkDescriptor>> conflictingFiles)
	{
		this.conflictingFiles = conflictingFiles;
	}

	public void setFilesToOverride(Map<String, Set<ResourceSdkDescriptor>> filesToOverride)
	{
		this.filesToOverride = filesToOverride;
	}

	public void setBackupFiles(boolean isBackupFiles)
	{
		this.isBackupFiles = isBackupFiles;
	}

	public Map<String, Set<ResourceSdkDescriptor>> getFilesToOverride()
	{
		return filesToOverride;
	}

	public boolean isBackupFiles()
	{
		return isBackupFiles;
	}

}
