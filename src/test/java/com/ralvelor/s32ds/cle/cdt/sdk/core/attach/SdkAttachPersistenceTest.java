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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * The attach data persisted in the project's preferences is read back in a new session and drives the detach
 */
public class SdkAttachPersistenceTest {

	@Test
	public void attachDataIsReadBackFromTheProjectPreferences() throws Exception {
		AttachFixture.boot();
		SdkDescriptor sdk = loadSdk("Per", SdkAttachTest.BODY, null); //$NON-NLS-1$
		IProject project = createProject("persist"); //$NON-NLS-1$
		Map<String, List<String>> before = snapshot(project);
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		Map<String, List<String>> attached = snapshot(project);

		// a new session: the project's preferences and the plug-in's cache are read again from the project's files
		// (OsgiRuntime.restart() cannot serve here: the jobs of a second framework in this JVM cannot be scheduled, as
		// every Job keeps the first framework's JobManager, shut down with it)
		project.close(null);
		SdkAttachDataHolder.cleanupProjectAttachData(project);
		project.open(null);
		assertEquals(attached, snapshot(project));
		assertTrue(SdkAttachDataHolder.isSdkAttachedToProject(sdk, project));
		assertEquals(Arrays.asList("Debug", "Release"), names(SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdk.getId()))); //$NON-NLS-1$ //$NON-NLS-2$

		// another SDK's attach rewrites the attach data of all; then a detach from Debug only still drops the SDK's
		// source entry of Debug
		SdkDescriptor other = loadSdk("Oth", "<sourceFolder path=\"src\" copy=\"true\"/>", null); //$NON-NLS-1$ //$NON-NLS-2$
		SdkAttachProcessor.attachSdkToProjectConfigurations(other, configurations(project), false, null);
		SdkAttachProcessor.detachSdkFromProjectConfigurations(sdk, Arrays.asList(configuration(project, "Debug")), null); //$NON-NLS-1$
		assertFalse(sourcePaths(configuration(project, "Debug")).contains("Per")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sourcePaths(configuration(project, "Release")).contains("Per")); //$NON-NLS-1$ //$NON-NLS-2$
		SdkAttachProcessor.detachSdkFromProject(other, project, null);
		SdkAttachProcessor.detachSdkFromProject(sdk, project, null);
		assertEquals(before, snapshot(project));
		assertFalse(project.getFolder("Per").exists()); //$NON-NLS-1$
	}
}
