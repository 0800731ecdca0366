/*
 * Stand-in for the hardware debugger bundle (com.ralvelor.s32ds.cle.runtime.hardware.debugger): a debugger usable with
 * a device and a tool chain (optionally only for one revision of the device), read from the <debugger> children of a
 * <device> of the extension point com.ralvelor.s32ds.cle.runtime.hardware.registry.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger;

/**
 * A debugger of a device
 */
public class DeviceDebuggerDescriptor {

	private final String debuggerId;
	private final String deviceId;
	private final String toolChainId;
	private final String revisionId;

	/**
	 * @param debuggerId  the debugger id
	 * @param deviceId    the device id
	 * @param toolChainId the tool chain id
	 * @param revisionId  the device revision, empty for every revision
	 */
	public DeviceDebuggerDescriptor(String debuggerId, String deviceId, String toolChainId, String revisionId) {
		this.debuggerId = debuggerId;
		this.deviceId = deviceId;
		this.toolChainId = toolChainId;
		this.revisionId = revisionId == null ? "" : revisionId; //$NON-NLS-1$
	}

	/** @return the debugger id */
	public String getDebuggerId() {
		return debuggerId;
	}

	/** @return the device id */
	public String getDeviceId() {
		return deviceId;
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
