/*
 * Stand-in for the RCP base's CDT extension bundle (com.ralvelor.s32ds.ext.cdt.core.checker): a check of a resource
 * that the IDE runs, e.g. on a project it opens.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Checks a resource
 */
public interface IResourceChecker {

	IStatus check(IResource resource, IProgressMonitor monitor);
}
