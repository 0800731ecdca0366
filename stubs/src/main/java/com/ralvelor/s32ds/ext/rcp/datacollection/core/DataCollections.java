/*
 * Stand-in for the RCP base bundle's usage-data service (com.ralvelor.s32ds.ext.rcp.datacollection.core): it sends
 * nothing anywhere and only logs the event.
 */
package com.ralvelor.s32ds.ext.rcp.datacollection.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Usage-data events
 */
public final class DataCollections {

	private DataCollections() {
	}

	/**
	 * Records that an SDK was attached to a project of the given device and core
	 */
	public static void sendEventCollectSdk(String id, String name, String version, String deviceId, String coreId) {
		ILog.of(DataCollections.class).log(new Status(IStatus.INFO, "com.ralvelor.s32ds.cle.stubs", //$NON-NLS-1$
				"Usage data: SDK " + id + " (" + name + " " + version + ") on " + deviceId + "/" + coreId)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
