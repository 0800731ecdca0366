/*
 * Stand-in for the IDE's workbench application: runs a minimal Eclipse workbench (no perspective, no views) until it
 * is closed, as the IDE does when no other application is named.
 */
package com.ralvelor.s32ds.cle.host;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Minimal workbench application
 */
public class WorkbenchApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			context.applicationRunning();
			return PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return null;
				}
			}) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
