/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a descriptor that belongs to an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry;

/** A descriptor belonging to one SDK. */
public interface SdkReferenceDescriptor {

	/** @return the id of the SDK the descriptor belongs to */
	String getSdkId();
}
