/*
 * Checks that reloading an attached SDK from its edited manifest leaves the project with the
 * edited values. Inside the workbench, the test attaches a loaded SDK to every configuration of a
 * new project, rewrites one symbol in the manifest on disk and reloads from that file. Afterwards
 * each configuration must carry the new symbol, the registry's descriptor for the same id must
 * still count as attached, and the copied header must be back in the project.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configurations;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.createProject;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.loadSdk;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * Reloading an attached SDK from its edited manifest detaches it, reloads it and attaches it again
 */
public class SdkAttachReloadTest {

	@Test
	public void reloadOfAnAttachedSdkAttachesTheEditedSdk() throws Exception {
		AttachFixture.boot();
		SdkDescriptor sdk = loadSdk("Rel", SdkAttachTest.BODY, null, true); //$NON-NLS-1$
		IProject project = createProject("reload"); //$NON-NLS-1$
		// The path comes from the loaded descriptor, so the edit below changes the very file that
		// the reload reads.
		Path manifest = Path.of(sdk.getDescriptorPath());

		// in the IDE: the attach (which opens the SDK's resources on the UI thread), then the reload
		IStatus status = OsgiRuntime.inWorkbench(() -> {
			SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
			Files.writeString(manifest, Files.readString(manifest).replace("DRV=1", "DRV=2")); //$NON-NLS-1$ //$NON-NLS-2$
			return ExternalSdkLoader.reloadSdkFromDescriptorFile(sdk, manifest.toString(), true);
		});

		assertTrue(status.toString(), status.isOK());
		for (IConfiguration cfg : configurations(project)) {
			// USER=1 is the value the project already holds before any attach; DRV=2 must take the
			// place of DRV=1, not sit beside it.
			assertEquals(Arrays.asList("USER=1", "DRV=2"), values(cfg, SdkAttachTest.DEF)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assertTrue(SdkAttachDataHolder.isSdkAttachedToProject(SdkDescriptors.getSdkDescriptor(sdk.getId()), project));
		assertTrue(project.getFile("Rel/inc/drv.h").exists()); //$NON-NLS-1$
	}
}
