/*
 * Stand-in for the RCP base bundle (com.ralvelor.s32ds.ext.rcp.runtime): the activator base of the maker's plug-ins,
 * with status creation and logging to the bundle's Eclipse log.
 */
package com.ralvelor.s32ds.ext.rcp.runtime;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Activator base: statuses carry the subclass's bundle id
 */
public abstract class RcpBundle extends Plugin {

	/**
	 * @return the id of the bundle, used as the plug-in id of its statuses
	 */
	protected abstract String getBundleId();

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void logError(String message) {
		log(createError(message));
	}

	public void logError(String message, Throwable exception) {
		log(createError(message, exception));
	}

	public void logWarning(String message) {
		log(createWarning(message));
	}

	public IStatus createStatus(int severity, String message) {
		return new Status(severity, getBundleId(), message);
	}

	public IStatus createError(String message) {
		return createStatus(IStatus.ERROR, message);
	}

	public IStatus createError(String message, Throwable exception) {
		return new Status(IStatus.ERROR, getBundleId(), message, exception);
	}

	public IStatus createWarning(String message) {
		return createStatus(IStatus.WARNING, message);
	}

	/**
	 * @return an OK multi-status of this bundle: the statuses added later decide its severity
	 */
	public MultiStatus createMultiStatus() {
		return new MultiStatus(getBundleId(), IStatus.OK, "", null); //$NON-NLS-1$
	}
}
