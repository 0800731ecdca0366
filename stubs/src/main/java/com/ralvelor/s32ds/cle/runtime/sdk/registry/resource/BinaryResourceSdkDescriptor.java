/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a binary (library) resource of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.resource;

/** A {@link ResourceSdkKind#BINARY_FILE} resource. */
public interface BinaryResourceSdkDescriptor extends ResourceSdkDescriptor {

	/** @return the {@code prefix} attribute: the library is given by name with the "lib" prefix and extension */
	boolean hasPrefix();
}
