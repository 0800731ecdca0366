package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManager;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerComponent;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPackageDescriptor;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPayload;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.variables.VariablesPlugin;
import org.junit.Test;

/**
 * Plug-in start: the persistent load runs when the software manager says loading has finished, and the SDK
 * components of a software-manager payload are loaded first
 */
public class SdkCoreStartTest {

	@Test
	public void startLoadsPersistentAndSoftwareManagerSdks() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		// the host's announcement at start ran the persistent load to its end
		assertEquals(1, SdksLoader.sdkLoaderSemaphore.availablePermits());

		Path root = OsgiRuntime.workspace().resolveSibling("packages"); //$NON-NLS-1$
		Path sdk = LoadSupport.sdkFolder(root.resolve("PkgDrv")); //$NON-NLS-1$
		Path manifest = LoadSupport.manifest(sdk.resolve("itm_pkg.xml"), //$NON-NLS-1$
				"name=\"PkgDrv\" version=\"2.1\" basePath=\"" + sdk + "\"", "<headerFile path=\"inc/drv.h\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path other = LoadSupport.manifest(sdk.resolve("itm_doc.xml"), //$NON-NLS-1$
				"name=\"PkgDoc\" version=\"1.0\" basePath=\"" + sdk + "\"", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SoftwareManager.announcePackages(new SoftwareManagerPayload(List.of(new SoftwareManagerPackageDescriptor(List.of(
				new SoftwareManagerComponent("sdk", "PkgDrv", manifest.toString()), //$NON-NLS-1$ //$NON-NLS-2$
				new SoftwareManagerComponent("doc", "PkgDoc", other.toString())))))); //$NON-NLS-1$ //$NON-NLS-2$
		// This also waits for the persistent load that the integration load schedules when it
		// finishes.
		LoadSupport.joinLoading();

		SdkDescriptor loaded = LoadSupport.sdk("PkgDrv"); //$NON-NLS-1$
		assertNotNull(loaded);
		assertEquals(SdkType.EXTERNAL, loaded.getType());
		// An SDK loaded from a software-manager payload counts as not loaded by the user.
		assertFalse(loaded.isLoadedByUser());
		assertEquals(sdk.toString(), VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution("${PKGDRV_2.1_PATH}")); //$NON-NLS-1$
		assertNull("only components of type sdk are loaded", LoadSupport.sdk("PkgDoc")); //$NON-NLS-1$ //$NON-NLS-2$
		// after the integration load the persistent load ran again
		assertTrue(SdksLoader.sdkLoaderSemaphore.availablePermits() >= 2);
	}
}
