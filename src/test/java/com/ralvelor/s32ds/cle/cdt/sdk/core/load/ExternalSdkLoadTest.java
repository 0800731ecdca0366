package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.osgi.util.NLS;
import org.junit.Test;

/**
 * An SDK the user loads from its manifest is registered, validated and persisted, and the persistent load of the next
 * start brings it back; invalid manifests are refused with their message
 */
public class ExternalSdkLoadTest {

	@Test
	public void userSdkIsPersistedAndComesBackAfterRestart() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		Path sdk = LoadSupport.sdkFolder(OsgiRuntime.workspace().resolveSibling("UserDrv")); //$NON-NLS-1$
		String manifest = LoadSupport.manifest(sdk.resolve("user.xml"), "name=\"UserDrv\" version=\"1.2\" basePath=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ sdk + "\" description=\"User drivers\"", "<sourceFile path=\"src/drv.c\"/>").toString(); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(1, ExternalSdkLoader.loadSdkFromDescriptorFile(manifest, true, true).size());
		SdkDescriptor loaded = LoadSupport.sdk("UserDrv"); //$NON-NLS-1$
		assertTrue(loaded.isLoadedByUser());
		assertEquals(manifest, ExternalSdkLoader.getSdksDescriptors().get(loaded.getId()));
		assertTrue(SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL).contains("UserDrv")); //$NON-NLS-1$

		// a new IDE process starts without the SDK in memory
		SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(loaded.getId());
		SdkEnvironmentUtils.removeEnvironment(loaded.getId());
		OsgiRuntime.restart();
		LoadSupport.joinLoading();

		SdkDescriptor back = LoadSupport.sdk("UserDrv"); //$NON-NLS-1$
		assertNotNull(back);
		assertEquals(SdkType.EXTERNAL, back.getType());
		assertTrue(back.isLoadedByUser());
		assertEquals("User drivers", back.getDescription()); //$NON-NLS-1$
		assertEquals(manifest, back.getDescriptorPath());
		assertEquals(1, ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(back.getId()).size());
	}

	@Test
	public void invalidManifestsAreRefused() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		LoadSupport.recordLog();
		Path dir = Files.createDirectories(OsgiRuntime.workspace().resolveSibling("invalid").toAbsolutePath()); //$NON-NLS-1$
		Path missing = dir.resolve("missing"); //$NON-NLS-1$
		Path noBase = LoadSupport.manifest(dir.resolve("nobase.xml"), //$NON-NLS-1$
				"name=\"NoBase\" version=\"1.0\" basePath=\"" + missing + "\"", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path wrongRoot = Files.writeString(dir.resolve("root.xml"), //$NON-NLS-1$
				"<sdk name=\"WrongRoot\" version=\"1.0\" basePath=\"" + dir + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		Path empty = Files.writeString(dir.resolve("empty.xml"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		String persisted = SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL);

		for (Path manifest : new Path[] { noBase, wrongRoot, empty }) {
			assertTrue(ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), true, true).isEmpty());
		}
		assertNull(LoadSupport.sdk("NoBase")); //$NON-NLS-1$
		assertNull(LoadSupport.sdk("WrongRoot")); //$NON-NLS-1$
		assertEquals(persisted, SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL));
		String logged = LoadSupport.LOGGED.toString();
		assertTrue(logged, logged.contains(NLS.bind(Messages.SdkBasePathValidator_error_path_not_exists, missing)));
		assertTrue(logged, logged.contains(Messages.SdkDescriptorParser_error_load_sdks_invalid_root_tag));
		assertTrue(logged, logged.contains(Messages.SdkDescriptorParser_error_load_sdks_empty_descriptor));
	}
}
