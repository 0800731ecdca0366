package com.ralvelor.s32ds.cle.cdt.sdk.core.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkProjectPreferencesChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ProjectLocalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ProjectLocalSdkReloaderRefactoringParticipant;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project-local SDKs follow their project through the IDE's life cycle events
 */
public class ProjectLifeCycleTest {

	private static Path sdkDir;

	@BeforeClass
	public static void setUp() throws Exception {
		OsgiRuntime.start();
		Job.getJobManager().join(SdksLoader.class, null);
		sdkDir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "local"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test(timeout = 30000)
	public void projectLocalSdkFollowsProject() throws Exception {
		IProject project = projectWithLocalSdk("life", "life"); //$NON-NLS-1$ //$NON-NLS-2$
		project.close(null);
		awaitSdks(project, ""); //$NON-NLS-1$
		project.open(null);
		awaitSdks(project, "life_1.0"); //$NON-NLS-1$

		project.delete(false, true, null);
		awaitSdks(project, ""); //$NON-NLS-1$
		project.create(null); // the project comes back (its folder kept the settings)
		project.open(null);
		awaitSdks(project, "life_1.0"); //$NON-NLS-1$
	}

	@Test(timeout = 30000)
	public void renamedProjectKeepsItsLocalSdk() throws Exception {
		IProject project = projectWithLocalSdk("old", "moved"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("new"); //$NON-NLS-1$
		IProjectDescription description = project.getDescription();
		description.setName(renamed.getName());
		project.move(description, true, null);
		IStatus status = new ProjectLocalSdkReloaderRefactoringParticipant().apply(renamed, project, "old", "new", //$NON-NLS-1$ //$NON-NLS-2$
				new NullProgressMonitor());
		assertTrue(status.isOK());
		awaitSdks(renamed, "moved_1.0"); //$NON-NLS-1$
		awaitSdks(project, ""); //$NON-NLS-1$
	}

	@Test
	public void preferencesCheckerMovesOldSettings() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("legacy"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		SdkProjectPreferencesChecker checker = new SdkProjectPreferencesChecker();
		assertEquals(IStatus.CANCEL, checker.check(project, new NullProgressMonitor()).getSeverity());

		if (!project.getFolder(".settings").exists()) { //$NON-NLS-1$
			project.getFolder(".settings").create(true, true, null); //$NON-NLS-1$
		}
		project.getFile(".settings/com.freescale.s32ds.cross.sdk.support.prefs").create( //$NON-NLS-1$
				new ByteArrayInputStream("eclipse.preferences.version=1\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		assertTrue(checker.check(project, new NullProgressMonitor()).isOK());
		assertTrue(project.getFile(".settings/com.ralvelor.s32ds.cle.runtime.sdk.prefs").exists()); //$NON-NLS-1$
		assertFalse(project.getFile(".settings/com.freescale.s32ds.cross.sdk.support.prefs").exists()); //$NON-NLS-1$
		assertTrue(checker.check(project, new NullProgressMonitor()).isOK());
		assertTrue(checker.check(project.getFile(".project"), new NullProgressMonitor()).isOK()); //$NON-NLS-1$
	}

	/** A project (with a .cproject) having a project-local SDK, loaded and persisted in its settings */
	private static IProject projectWithLocalSdk(String name, String sdkName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		project.getFile(".cproject").create(new ByteArrayInputStream(("<cproject><configuration id=\"d\" name=\"Debug\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<toolChain id=\"tc\" superClass=\"cdt.standin.toolchain.gnu\"/></configuration></cproject>") //$NON-NLS-1$
						.getBytes(StandardCharsets.UTF_8)), true, null);
		// under the project's rule: the listener's job for the new project runs before or after, not during
		ResourcesPlugin.getWorkspace().run(monitor -> {
			new SdkDescriptorParser().loadSdks("<sdks><sdk name=\"" + sdkName + "\" version=\"1.0\" basePath=\"" //$NON-NLS-1$ //$NON-NLS-2$
					+ sdkDir + "\"/></sdks>", null, project, null, SdkType.PROJECT_LOCAL); //$NON-NLS-1$
			ProjectLocalSdkLoader.updatePersistedProjectLocalSdks(project);
		}, project, 0, null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		awaitSdks(project, sdkName + "_1.0"); //$NON-NLS-1$
		return project;
	}

	/** Waits until the project-local SDKs of the project (by its name) are the expected ones */
	private static void awaitSdks(IProject project, String expected) throws InterruptedException {
		Supplier<String> ids = () -> SdkManagementUtils.getFilteredSdks(new ProjectLocalSdksFilter(project)).stream()
				.map(SdkDescriptor::getId).collect(Collectors.joining(","));
		while (!expected.equals(ids.get())) {
			Thread.sleep(50);
		}
		Thread.sleep(300); // and stay so once the jobs have run
		assertEquals(expected, ids.get());
	}
}
