/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): where an SDK comes from.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry;

/** Origin of an SDK. */
public enum SdkType {
	INTERNAL, EXTERNAL, IMPORTED, PROJECT_LOCAL, WORKSPACE, UNKNOWN
}
