/*
 * Loads a user SDK whose version comes from a manifest variable. It then rewrites the manifest
 * with a new description and an extra header file and reloads it inside the workbench. Finally it
 * checks that the registered SDK, its resource count and the persisted preference all reflect the
 * edit. One format template serves both writes, so they differ only in the two slots.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * Reload of a user-loaded SDK whose manifest was edited, inside a running workbench (no project attached)
 */
public class ExternalSdkReloadTest {

	@Test
	public void reloadPicksUpTheEditedManifest() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		Path sdk = LoadSupport.sdkFolder(OsgiRuntime.workspace().resolveSibling("ReDrv")); //$NON-NLS-1$
		// the version comes from a manifest variable, as in the README sample
		Path manifest = sdk.resolve("re.xml"); //$NON-NLS-1$
		// The slots are the description and any extra resource elements; $[v] resolves from the
		// variables block to 1.0 in both writes.
		String xml = "<sdks><variables><variable name=\"v\" value=\"1.0\"/></variables><sdk name=\"ReDrv\" version=\"$[v]\" basePath=\"" //$NON-NLS-1$
				+ sdk + "\" description=\"%s\"><sourceFile path=\"src/drv.c\"/>%s</sdk></sdks>"; //$NON-NLS-1$
		Files.writeString(manifest, String.format(xml, "old", "")); //$NON-NLS-1$ //$NON-NLS-2$
		ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), true, true);
		// The descriptor from the first load is the one the reload replaces.
		SdkDescriptor loaded = LoadSupport.sdk("ReDrv"); //$NON-NLS-1$
		// The second write changes the description to new and adds a header file, so two resources
		// (source plus header) are expected after the reload.
		Files.writeString(manifest, String.format(xml, "new", "<headerFile path=\"inc/drv.h\"/>")); //$NON-NLS-1$ //$NON-NLS-2$

		// The reload runs through the workbench helper with the old descriptor and the same
		// manifest path, and returns a status that must be OK.
		IStatus status = OsgiRuntime.inWorkbench(() -> ExternalSdkLoader.reloadSdkFromDescriptorFile(loaded, manifest.toString(), true));

		assertTrue(status.toString(), status.isOK());
		SdkDescriptor reloaded = LoadSupport.sdk("ReDrv"); //$NON-NLS-1$
		assertEquals("new", reloaded.getDescription()); //$NON-NLS-1$
		// The reloaded SDK keeps its user-loaded flag.
		assertTrue(reloaded.isLoadedByUser());
		assertEquals(2, ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(reloaded.getId()).size());
		// The quoted search proves the persisted XML holds new as an attribute value, not merely
		// as text somewhere.
		assertTrue(SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL).contains("\"new\"")); //$NON-NLS-1$
	}
}
