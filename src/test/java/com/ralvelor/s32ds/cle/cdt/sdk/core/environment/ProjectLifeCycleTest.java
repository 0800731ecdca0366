/*
 * Checks that the project-local SDKs persisted in a project's settings are registered and dropped
 * as the project is closed, opened, deleted, recreated, renamed or imported, and that a clash with
 * another SDK and a package announcement are handled. Each test builds its project with
 * projectWithLocalSdk, which parses manifests as project-local SDKs, persists them and waits until
 * they are listed. After each life cycle step, awaitSdks polls the ids that the project-local
 * filter yields. All tests share the workspace and one SDK folder, so each one uses its own
 * project and SDK names.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachProcessor;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ProjectLocalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ProjectLocalSdkReloaderRefactoringParticipant;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManager;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPayload;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project-local SDKs follow their project through the IDE's life cycle events
 */
public class ProjectLifeCycleTest {

	/**
	 * Folder under target that every manifest of the class uses as its basePath; it is created
	 * once in setUp.
	 */
	private static Path sdkDir;

	@BeforeClass
	public static void setUp() throws Exception {
		OsgiRuntime.start();
		// Waits for the jobs of the SdksLoader family started by the runtime, so that the tests
		// begin after the initial loading.
		Job.getJobManager().join(SdksLoader.class, null);
		sdkDir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "local"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test(timeout = 30000)
	public void projectLocalSdkFollowsProject() throws Exception {
		IProject project = projectWithLocalSdk("life", "life"); //$NON-NLS-1$ //$NON-NLS-2$
		// Closing must remove the local SDK from the filter's list, and reopening must bring it
		// back.
		project.close(null);
		awaitSdks(project, ""); //$NON-NLS-1$
		project.open(null);
		awaitSdks(project, "life_1.0_PATH"); //$NON-NLS-1$

		// With false as its first argument, delete keeps the contents on disk, so the settings
		// that hold the persisted SDK are still there when the project is created again.
		project.delete(false, true, null);
		awaitSdks(project, ""); //$NON-NLS-1$
		project.create(null); // the project comes back (its folder kept the settings)
		project.open(null);
		awaitSdks(project, "life_1.0_PATH"); //$NON-NLS-1$
	}

	@Test(timeout = 30000)
	public void renamedProjectKeepsItsLocalSdk() throws Exception {
		IProject project = projectWithLocalSdk("old", "moved"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("new"); //$NON-NLS-1$
		IProjectDescription description = project.getDescription();
		description.setName(renamed.getName());
		// The move renames the project; the refactoring participant is then applied by hand with
		// the new and old project and names, and the SDK must be listed for new and no longer for
		// old.
		project.move(description, true, null);
		IStatus status = new ProjectLocalSdkReloaderRefactoringParticipant().apply(renamed, project, "old", "new", //$NON-NLS-1$ //$NON-NLS-2$
				new NullProgressMonitor());
		assertTrue(status.isOK());
		awaitSdks(renamed, "moved_1.0_PATH"); //$NON-NLS-1$
		awaitSdks(project, ""); //$NON-NLS-1$
	}

	@Test(timeout = 30000)
	public void importedProjectWithOldPreferencesKeepsItsSdks() throws Exception {
		IProject project = projectWithLocalSdk("legacy", "legacy"); //$NON-NLS-1$ //$NON-NLS-2$
		SdkAttachProcessor.attachSdkToProjectConfigurations(SdkDescriptors.getSdkDescriptor("legacy_1.0_PATH"), //$NON-NLS-1$
				ProjectConfigurationUtils.getProjectConfigurations(project), false, null);
		// The persisted data lives in the project's .settings folder; moving the current
		// preferences file to the older name leaves a project that has only that older file.
		Path settings = project.getLocation().toFile().toPath().resolve(".settings"); //$NON-NLS-1$
		Path newFile = settings.resolve("com.ralvelor.s32ds.cle.runtime.sdk.prefs"); //$NON-NLS-1$
		Path oldFile = settings.resolve("com.freescale.s32ds.cross.sdk.support.prefs"); //$NON-NLS-1$
		// The project is out of the workspace, and its SDK gone, before the file is renamed, so
		// the rename happens while the project is not loaded.
		project.delete(false, true, null); // out of the workspace, its folder kept
		awaitSdks(project, ""); //$NON-NLS-1$
		Files.move(newFile, oldFile);

		project.create(null); // imported back, with only the old preferences file
		project.open(null);
		awaitSdks(project, "legacy_1.0_PATH"); //$NON-NLS-1$
		// On import the old file must be replaced by the new one, and the attach data read from it
		// must still mark the SDK as attached.
		assertTrue(Files.exists(newFile));
		assertFalse(Files.exists(oldFile));
		assertTrue(SdkAttachDataHolder.isSdkAttachedToProject("legacy_1.0_PATH", project)); //$NON-NLS-1$
	}

	@Test(timeout = 30000)
	public void clashingLocalSdkMarksItsProjectAndTheOthersLoad() throws Exception {
		// The project has two local SDKs; while it is closed an external SDK takes LdDup's id, so
		// on reopening only LdOk may register and the project must carry one marker that names the
		// clashing id.
		IProject project = projectWithLocalSdk("clash", "LdDup", "LdOk"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.close(null);
		awaitSdks(project, ""); //$NON-NLS-1$
		// while the project is closed, the user loads an SDK with the id of its first local SDK
		Path manifest = Files.writeString(sdkDir.resolve("dup.xml"), "<sdks><sdk name=\"LdDup\" version=\"1.0\" basePath=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ sdkDir + "\"/></sdks>"); //$NON-NLS-1$
		ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), true, true);
		project.open(null);
		awaitSdks(project, "LdOk_1.0_PATH"); //$NON-NLS-1$
		// A null type with DEPTH_ZERO finds markers of any type, but only on the project resource
		// itself.
		IMarker[] markers = project.findMarkers(null, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertEquals("com.ralvelor.s32ds.cle.cdt.sdk.core.ConflictingSdkMarker", markers[0].getType()); //$NON-NLS-1$
		assertEquals("LdDup_1.0_PATH", markers[0].getAttribute("sdkId")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test(timeout = 30000)
	public void softwarePackageEventAddsNoSecondResourceListeners() throws Exception {
		IProject project = projectWithLocalSdk("event", "evt"); //$NON-NLS-1$ //$NON-NLS-2$
		SdkAttachProcessor.attachSdkToProjectConfigurations(SdkDescriptors.getSdkDescriptor("evt_1.0_PATH"), //$NON-NLS-1$
				ProjectConfigurationUtils.getProjectConfigurations(project), false, null);
		// Announces an empty package list and then waits for any SdksLoader jobs, so that the
		// counting below starts after they are done.
		SoftwareManager.announcePackages(new SoftwareManagerPayload(List.of()));
		Job.getJobManager().join(SdksLoader.class, null);

		List<String> validations = new CopyOnWriteArrayList<>();
		// Records the name of every job scheduled while the project is refreshed; exactly one of
		// them may start with Validate SDK.
		IJobChangeListener counter = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				validations.add(event.getJob().getName());
			}
		};
		Job.getJobManager().addJobChangeListener(counter);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		Job.getJobManager().removeJobChangeListener(counter);
		assertEquals(1, validations.stream().filter(name -> name.startsWith("Validate SDK")).count()); //$NON-NLS-1$

		project.close(null);
		awaitSdks(project, ""); //$NON-NLS-1$
		project.open(null);
		awaitSdks(project, "evt_1.0_PATH"); //$NON-NLS-1$
		// After a close and reopen the project must have no markers at all; listing their messages
		// makes a failure show what was reported.
		assertEquals(List.of(), Arrays.stream(project.findMarkers(null, true, IResource.DEPTH_ZERO)) //
				.map(marker -> marker.getAttribute(IMarker.MESSAGE, "")).collect(Collectors.toList())); //$NON-NLS-1$
	}

	/** A project (with a .cproject) having project-local SDKs, loaded and persisted in its settings */
	private static IProject projectWithLocalSdk(String name, String... sdkNames) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// A .cproject with one Debug configuration on the tool chain cdt.standin.toolchain.gnu, so
		// that the project has a configuration to attach to.
		project.getFile(".cproject").create(new ByteArrayInputStream(("<cproject><configuration id=\"d\" name=\"Debug\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<toolChain id=\"tc\" superClass=\"cdt.standin.toolchain.gnu\"/></configuration></cproject>") //$NON-NLS-1$
						.getBytes(StandardCharsets.UTF_8)), true, null);
		// under the project's rule: the listener's job for the new project runs before or after, not during
		ResourcesPlugin.getWorkspace().run(monitor -> {
			// Each name becomes an sdk element of version 1.0 based on sdkDir, and the ids are
			// then expected as name_1.0_PATH.
			new SdkDescriptorParser().loadSdks(Arrays.stream(sdkNames).map(sdkName -> "<sdk name=\"" + sdkName //$NON-NLS-1$
					+ "\" version=\"1.0\" basePath=\"" + sdkDir + "\"/>").collect(Collectors.joining("", "<sdks>", "</sdks>")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					null, project, null, SdkType.PROJECT_LOCAL);
			// Writes the loaded project-local SDKs into the project's settings; the close, delete
			// and import tests depend on finding them there later.
			ProjectLocalSdkLoader.updatePersistedProjectLocalSdks(project);
		}, project, 0, null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// The expected ids are sorted and joined with commas, the same form that awaitSdks builds
		// from the filter.
		awaitSdks(project, Arrays.stream(sdkNames).map(sdkName -> sdkName + "_1.0_PATH").sorted().collect(Collectors.joining(","))); //$NON-NLS-1$ //$NON-NLS-2$
		return project;
	}

	/** Waits until the project-local SDKs of the project (by its name) are the expected ones */
	private static void awaitSdks(IProject project, String expected) throws InterruptedException {
		// Ids of the SDKs that the project-local filter yields for this project, sorted and joined
		// with commas; an empty string means there are none.
		Supplier<String> ids = () -> SdkManagementUtils.getFilteredSdks(new ProjectLocalSdksFilter(project)).stream()
				.map(SdkDescriptor::getId).sorted().collect(Collectors.joining(","));
		// Polls every 50 ms with no limit of its own; the 30 second timeout of each test ends a
		// wait that never matches.
		while (!expected.equals(ids.get())) {
			Thread.sleep(50);
		}
		Thread.sleep(300); // and stay so once the jobs have run
		// The check after the pause fails if a job that ran in the meantime changed the list
		// again.
		assertEquals(expected, ids.get());
	}
}
