/* Stand-in for CDT (org.eclipse.cdt.core.CCorePlugin): the build-variable manager and an index manager that only
 * logs re-index requests. */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.internal.core.cdtvariables.CdtVariableManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.runtime.IStatus;

/**
 * The CDT core.
 */
public final class CCorePlugin {

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	/**
	 * This index manager only logs, unlike CDT's, whose reindex rebuilds the project's index.
	 */
	private static final IIndexManager INDEX_MANAGER = project -> ManagedProject.log(IStatus.INFO,
			"Re-index requested for " + (project == null ? "no project" : project.getElementName()), null); //$NON-NLS-1$ //$NON-NLS-2$

	private final ICdtVariableManager variableManager = new CdtVariableManager();

	private CCorePlugin() {
	}

	/**
	 * @return the single instance
	 */
	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the index manager
	 */
	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	/**
	 * @return the build-variable manager
	 */
	public ICdtVariableManager getCdtVariableManager() {
		return variableManager;
	}
}
