/*
 * Loads an SDK from a user manifest and checks that it is registered as user-loaded, mapped by id
 * to its manifest path, and written to the persisted external preference. The test then restarts
 * the runtime and runs the nested callable there, to check that the start-up load brought the SDK
 * back with its type, description, path and resources. The callable cannot use the first run's
 * locals, so it rebuilds the expected manifest path from the workspace location.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * An SDK the user loads from its manifest is registered, validated and persisted, and the persistent load of the next
 * start brings it back
 */
public class ExternalSdkPersistenceTest {

	@Test
	public void userSdkIsPersistedAndComesBackAfterRestart() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		// The folder holds inc/drv.h and src/drv.c, but the manifest lists only the source file,
		// so exactly one resource is expected after the restart.
		Path sdk = LoadSupport.sdkFolder(OsgiRuntime.workspace().resolveSibling("UserDrv")); //$NON-NLS-1$
		String manifest = LoadSupport.manifest(sdk.resolve("user.xml"), "name=\"UserDrv\" version=\"1.2\" basePath=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ sdk + "\" description=\"User drivers\"", "<sourceFile path=\"src/drv.c\"/>").toString(); //$NON-NLS-1$ //$NON-NLS-2$

		// A manifest holding one SDK must give exactly one loaded SDK.
		assertEquals(1, ExternalSdkLoader.loadSdkFromDescriptorFile(manifest, true, true).size());
		SdkDescriptor loaded = LoadSupport.sdk("UserDrv"); //$NON-NLS-1$
		assertTrue(loaded.isLoadedByUser());
		// The descriptor map is keyed by SDK id and holds the manifest path string exactly as it
		// was passed in.
		assertEquals(manifest, ExternalSdkLoader.getSdksDescriptors().get(loaded.getId()));
		assertTrue(SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL).contains("UserDrv")); //$NON-NLS-1$

		// Restarts the runtime and runs UserSdkIsBack inside the new one.
		OsgiRuntime.restart(UserSdkIsBack.class);
	}

	/**
	 * After the restart the persistent load has brought the SDK back
	 */
	public static class UserSdkIsBack implements Callable<Void> {
		@Override
		public Void call() {
			SdkDescriptor back = LoadSupport.sdk("UserDrv"); //$NON-NLS-1$
			assertNotNull(back);
			assertEquals(SdkType.EXTERNAL, back.getType());
			assertTrue(back.isLoadedByUser());
			assertEquals("User drivers", back.getDescription()); //$NON-NLS-1$
			// The same absolute path as in the first run, rebuilt from the workspace because no
			// local variable survives the restart.
			assertEquals(OsgiRuntime.workspace().resolveSibling("UserDrv").toAbsolutePath().resolve("user.xml").toString(), //$NON-NLS-1$ //$NON-NLS-2$
					back.getDescriptorPath());
			assertEquals(back.getDescriptorPath(), ExternalSdkLoader.getSdksDescriptors().get(back.getId()));
			// One resource, the src/drv.c source file, shows the manifest content was reloaded and
			// not just the header attributes.
			assertEquals(1, ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(back.getId()).size());
			return null;
		}
	}
}
