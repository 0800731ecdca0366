package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configuration;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configurations;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.createProject;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.loadSdk;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.names;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.snapshot;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.sourcePaths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

/**
 * The attach data persisted in the project's preferences is read back after a restart and drives the detach
 */
public class SdkAttachPersistenceTest {

	@Test
	public void attachDataComesBackAfterRestart() throws Exception {
		AttachFixture.boot();
		// Persisted, so it is still registered after the restart.
		SdkDescriptor sdk = loadSdk("Per", SdkAttachTest.BODY, null, true); //$NON-NLS-1$
		IProject project = createProject("persist"); //$NON-NLS-1$
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		// an SDK that is not persisted: unregistered after the restart
		SdkAttachProcessor.attachSdkToProjectConfigurations(loadSdk("Gone", SdkAttachTest.BODY, null), configurations(project), false, null); //$NON-NLS-1$
		// The attach data must name the SDK before the restart for the check after it to mean
		// anything.
		assertTrue(snapshot(project).toString().contains("Per")); //$NON-NLS-1$
		OsgiRuntime.restart(AttachedAfterRestart.class);
	}

	/**
	 * After the restart the SDK is attached to both configurations, the SDK that was not persisted is undefined and its
	 * detach cleans it up; another SDK's attach rewrites the attach data of
	 * all, then a detach from Debug only still drops the SDK's source entry of Debug, and the detach from the project
	 * removes its values and files
	 */
	public static class AttachedAfterRestart implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("persist"); //$NON-NLS-1$
			SdkDescriptor sdk = SdkDescriptors.getSdkDescriptor("Per_1.0_PATH"); //$NON-NLS-1$
			// Attach state read back from the project's preferences in the new JVM.
			assertTrue(SdkAttachDataHolder.isSdkAttachedToProject(sdk, project));
			assertEquals(Arrays.asList("Debug", "Release"), //$NON-NLS-1$ //$NON-NLS-2$
					names(SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdk.getId())));

			// Only "Gone" is undefined: it was not persisted, so its type is UNKNOWN.
			List<SdkDescriptor> undefined = SdkAttachDataHolder.getUndefinedSdksByProject(project);
			assertEquals("Gone 1.0 UNKNOWN", undefined.stream().map(s -> s.getName() + " " + s.getVersion() + " " + s.getType()) //$NON-NLS-1$ //$NON-NLS-2$
					.collect(Collectors.joining(", "))); //$NON-NLS-1$
			// Must drop its attach data although the SDK is not registered.
			assertTrue(SdkAttachProcessor.detachUnresolvedSdk(undefined.get(0), project).isOK());
			assertFalse(snapshot(project).toString().contains("Gone")); //$NON-NLS-1$
			assertFalse(SdkAttachDataHolder.isSdkAttachedToProject(undefined.get(0), project));

			// Attaching another SDK rewrites the attach data of every SDK attached to the project.
			SdkDescriptor other = loadSdk("Oth", "<sourceFolder path=\"src\" copy=\"true\"/>", null); //$NON-NLS-1$ //$NON-NLS-2$
			SdkAttachProcessor.attachSdkToProjectConfigurations(other, configurations(project), false, null);
			// After that rewrite, a detach from Debug alone must still drop Per's source entry of
			// Debug and leave Release's.
			SdkAttachProcessor.detachSdkFromProjectConfigurations(sdk, Arrays.asList(configuration(project, "Debug")), null); //$NON-NLS-1$
			assertFalse(sourcePaths(configuration(project, "Debug")).contains("Per")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(sourcePaths(configuration(project, "Release")).contains("Per")); //$NON-NLS-1$ //$NON-NLS-2$
			// The other SDK is detached first, so only Per's values and files are left for the
			// last detach.
			SdkAttachProcessor.detachSdkFromProject(other, project, null);
			SdkAttachProcessor.detachSdkFromProject(sdk, project, null);
			assertFalse(snapshot(project).toString().contains("Per")); //$NON-NLS-1$
			// The detach removes the folder named by targetFolderName.
			assertFalse(project.getFolder("Per").exists()); //$NON-NLS-1$
			return null;
		}
	}
}
