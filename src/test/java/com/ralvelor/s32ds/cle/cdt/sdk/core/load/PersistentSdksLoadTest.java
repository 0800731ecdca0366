package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

/**
 * The persistent load of the next start brings back the workspace, project-local, imported and internal SDKs from
 * their preferences and registers the resource listeners
 */
public class PersistentSdksLoadTest {

	@Test
	public void everyPersistedSdkComesBackAfterRestart() throws Exception {
		OsgiRuntime.start();
		LoadSupport.joinLoading();
		Path base = LoadSupport.sdkFolder(OsgiRuntime.workspace().resolveSibling("persisted")); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("local"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// Creating and opening the project can schedule loading jobs, so they are awaited before
		// the SDKs are registered.
		LoadSupport.joinLoading();
		// The four registrations run as one workspace operation under the project's rule.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			load("Ws", base, null, SdkType.WORKSPACE); //$NON-NLS-1$
			load("Int", base, null, SdkType.INTERNAL); //$NON-NLS-1$
			load("Imp", base, null, SdkType.IMPORTED); //$NON-NLS-1$
			load("Loc", base, project, SdkType.PROJECT_LOCAL); //$NON-NLS-1$
		}, project, 0, null);
		// Registering through the parser does not persist anything; the restart reads only these
		// preferences, so they must be written before it.
		WorkspaceSdkLoader.updatePersistedWorkspaceSdks();
		InternalSdkLoader.updatePersistedInternalSdks();
		ImportedSdkLoader.updatePersistedImportedSdks();
		ProjectLocalSdkLoader.updatePersistedProjectLocalSdks(project);

		OsgiRuntime.restart(EverySdkIsBack.class);
	}

	private static void load(String name, Path base, IProject project, SdkType type) {
		try {
			// No descriptor path is given, and the base path is passed as the fourth argument.
			new SdkDescriptorParser().loadSdks("<sdks><sdk name=\"" + name + "\" version=\"1.0\" basePath=\"" + base //$NON-NLS-1$ //$NON-NLS-2$
					+ "\"><headerFile path=\"inc/drv.h\"/></sdk></sdks>", null, project, base.toString(), type); //$NON-NLS-1$
		} catch (LoadSdkException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * After the restart each SDK is back with its type; the project listener registered by the persistent load
	 * unloads the project-local SDK when its project closes
	 */
	public static class EverySdkIsBack implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			assertEquals(SdkType.WORKSPACE, LoadSupport.sdk("Ws").getType()); //$NON-NLS-1$
			assertEquals(SdkType.INTERNAL, LoadSupport.sdk("Int").getType()); //$NON-NLS-1$
			assertEquals(SdkType.IMPORTED, LoadSupport.sdk("Imp").getType()); //$NON-NLS-1$
			SdkDescriptor local = LoadSupport.sdk("Loc"); //$NON-NLS-1$
			assertNotNull(local);
			assertEquals(SdkType.PROJECT_LOCAL, local.getType());

			ResourcesPlugin.getWorkspace().getRoot().getProject("local").close(null); //$NON-NLS-1$
			// The project listener unloads the SDK asynchronously, so this waits up to 100 × 50
			// ms, about 5 s, before the assertion.
			for (int i = 0; i < 100 && LoadSupport.sdk("Loc") != null; i++) { //$NON-NLS-1$
				Thread.sleep(50);
			}
			assertNull(LoadSupport.sdk("Loc")); //$NON-NLS-1$
			return null;
		}
	}
}
