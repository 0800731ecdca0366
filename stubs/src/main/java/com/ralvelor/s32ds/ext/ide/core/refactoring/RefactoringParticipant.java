/*
 * Stand-in for the RCP base's IDE extension bundle (com.ralvelor.s32ds.ext.ide.core.refactoring): a participant that
 * the IDE calls when a project is renamed or copied.
 */
package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Takes part in a project refactoring: the source project became the target
 */
public interface RefactoringParticipant {

	IStatus apply(IProject target, IProject source, String oldName, String newName, IProgressMonitor monitor);
}
