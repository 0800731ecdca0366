/*
 * Stand-in for the RCP base bundle (com.ralvelor.s32ds.ext.rcp.statushandlers): a handler of statuses.
 */
package com.ralvelor.s32ds.ext.rcp.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Handles a status (shows, logs or answers it)
 */
public interface RcpStatusHandler {

	/**
	 * @return the handler's answer, if any
	 */
	Object handleStatus(IStatus status, Object source) throws CoreException;
}
