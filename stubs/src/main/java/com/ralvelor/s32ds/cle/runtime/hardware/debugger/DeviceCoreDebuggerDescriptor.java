/*
 * Stand-in for the hardware debugger bundle (com.ralvelor.s32ds.cle.runtime.hardware.debugger): a debugger usable with
 * a device core and a tool chain (optionally only for one revision of the device), read from the <debugger> children
 * of a <deviceCore> of the extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger;

/**
 * A debugger of a device core
 */
public class DeviceCoreDebuggerDescriptor {

	private final String debuggerId;
	private final String deviceCoreId;
	private final String toolChainId;
	private final String revisionId;

	/**
	 * @param debuggerId   the debugger id
	 * @param deviceCoreId the device core id
	 * @param toolChainId  the tool chain id
	 * @param revisionId   the device revision, empty for every revision
	 */
	public DeviceCoreDebuggerDescriptor(String debuggerId, String deviceCoreId, String toolChainId,
			String revisionId) {
		this.debuggerId = debuggerId;
		this.deviceCoreId = deviceCoreId;
		this.toolChainId = toolChainId;
		this.revisionId = revisionId == null ? "" : revisionId; //$NON-NLS-1$
	}

	/** @return the debugger id */
	public String getDebuggerId() {
		return debuggerId;
	}

	/** @return the device core id */
	public String getDeviceCoreId() {
		return deviceCoreId;
	}

	/** @return the tool chain id */
	public String getToolChainId() {
		return toolChainId;
	}

	/** @return the device revision, empty for every revision */
	public String getRevisionId() {
		return revisionId;
	}
}
