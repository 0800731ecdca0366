/*
 * Checks the UI entry that attaches SDKs, given by id, to every configuration of a project, run
 * through OsgiRuntime.inWorkbench. One of the ids names a loaded SDK and the other names none. The
 * status must still be OK, every configuration must gain DRV=1 after the project's USER=1, and the
 * SDK's header must be copied into the project.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configurations;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.createProject;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.loadSdk;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * The UI entry: SDKs chosen by id attached to all configurations of a project inside the workbench's progress service
 */
public class SdkAttachWorkbenchTest {

	@Test
	public void attachSdksToProjectInTheWorkbench() throws Exception {
		AttachFixture.boot();
		SdkDescriptor sdk = loadSdk("Ui", SdkAttachTest.BODY, null); //$NON-NLS-1$
		IProject project = createProject("ui"); //$NON-NLS-1$
		// Unknown_1.0_PATH matches no loaded SDK; the OK status asserted below means that an
		// unknown id does not make the whole call fail.
		IStatus status = OsgiRuntime.inWorkbench(
				() -> SdkAttachProcessor.attachSdksToProject(Arrays.asList(sdk.getId(), "Unknown_1.0_PATH"), project)); //$NON-NLS-1$

		assertTrue(status.toString(), status.isOK());
		for (IConfiguration cfg : configurations(project)) {
			assertEquals(Arrays.asList("USER=1", "DRV=1"), values(cfg, SdkAttachTest.DEF)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assertTrue(project.getFile("Ui/inc/drv.h").exists()); //$NON-NLS-1$
	}
}
