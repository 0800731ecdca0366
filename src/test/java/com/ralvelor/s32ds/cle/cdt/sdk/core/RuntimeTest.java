package com.ralvelor.s32ds.cle.cdt.sdk.core;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in's bundle boots in the OSGi runtime with the platform and the stand-ins
 */
public class RuntimeTest {

	@Test
	public void bundleStartsWithWorkspace() throws Exception {
		Bundle bundle = OsgiRuntime.bundle(OsgiRuntime.BUNDLE);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(Bundle.ACTIVE, OsgiRuntime.bundle("com.ralvelor.s32ds.cle.stubs").getState()); //$NON-NLS-1$
		// Both sides go through toRealPath so that links and relative forms of the same folder
		// compare equal.
		assertEquals(OsgiRuntime.workspace().toRealPath(),
				ResourcesPlugin.getWorkspace().getRoot().getLocation().toPath().toRealPath());
	}
}
