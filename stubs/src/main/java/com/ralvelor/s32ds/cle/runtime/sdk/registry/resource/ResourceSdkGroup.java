/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): groups of SDK resource kinds.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.resource;

/** What a resource is used for. */
public enum ResourceSdkGroup {
	SOURCE_RESOURCES, HEADER_RESOURCES, BINARY_RESOURCES, LINKER_RESOURCES, INCLUDE_FILE_RESOURCES, UNSPECIFIED_RESOURCES;

	/**
	 * @return the group of a kind, UNSPECIFIED_RESOURCES for null
	 */
	public static ResourceSdkGroup of(ResourceSdkKind kind) {
		return kind != null ? kind.getGroup() : UNSPECIFIED_RESOURCES;
	}
}
