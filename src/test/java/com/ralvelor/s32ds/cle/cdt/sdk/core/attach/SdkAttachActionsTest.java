/*
 * Runs the attach and detach actions of an SDK manifest against a real project across two JVMs.
 * The test boots the runtime, loads a persisted user SDK whose body carries ACTIONS, prepares a
 * Debug/Release project with extra folders on disk, and attaches it. It then checks options,
 * builder and launch attributes, source paths and files, and restarts. In the new JVM,
 * DetachedAfterRestart looks the SDK up by id, checks what its serialized XML kept, detaches it
 * and checks that each change was reversed.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configuration;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configurations;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.createProject;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.loadSdk;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.values;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.DEF;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.OPT;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachTest.sourcePaths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

/**
 * The attach and detach actions of an SDK manifest, run under their conditions
 */
public class SdkAttachActionsTest {

	/**
	 * Action block for the fixture's tool chain: condition "debug" selects the Debug
	 * configuration, the pre step is tied to configId Debug, and the detach block lists
	 * counterparts of the post-step attach actions that the asserts below check.
	 */
	private static final String ACTIONS = "<toolchain id=\"" + AttachFixture.TC + "\">" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<conditions><condition id=\"debug\"><check configurations=\"Debug\"/></condition></conditions>" //$NON-NLS-1$
			+ "<actions><attachActions executionStep=\"pre\" configId=\"Debug\">" //$NON-NLS-1$
			+ "<createProjectFolder path=\"gen\" buildPath=\"true\"/><backupProjectFile path=\"main.c\"/>" //$NON-NLS-1$
			+ "</attachActions><attachActions executionStep=\"post\">" //$NON-NLS-1$
			+ "<setOptionValue id=\"" + OPT + "\" value=\"-Os\" conditionRef=\"debug\"/>" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<addOptionValue id=\"" + DEF + "\" value=\"ACT=1\"/><removeOptionValue id=\"" + DEF + "\" value=\"USER=1\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "<setBuilderAttribute name=\"parallel\" value=\"true\"><message type=\"info\" text=\"b\"/></setBuilderAttribute>" //$NON-NLS-1$
			+ "<setLaunchValue key=\"sdk.key\" value=\"v\"><message type=\"info\" text=\"l\"/></setLaunchValue>" //$NON-NLS-1$
			+ "<checkOptionValue id=\"gnu.c.compiler.option.warnings.allwarn\" value=\"true\"><createProjectFolder path=\"wall\"/></checkOptionValue>" //$NON-NLS-1$
			+ "<backupProjectFolder path=\"old\"/><excludeProjectFolderFromBuildPath path=\"old\"/>" //$NON-NLS-1$
			+ "<message type=\"info\" text=\"attached\"/>" //$NON-NLS-1$
			+ "</attachActions><detachActions executionStep=\"post\">" //$NON-NLS-1$
			+ "<cleanupOptionValue id=\"" + OPT + "\"/><removeOptionValue id=\"" + DEF + "\" value=\"ACT=1\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "<cleanupBuilderAttribute name=\"parallel\"/><cleanupLaunchValue key=\"sdk.key\"/>" //$NON-NLS-1$
			+ "<removeProjectFolder path=\"gen\"/><cleanupProjectFolder path=\"wall\"/><removeProjectFile path=\"main.c.bak\"/>" //$NON-NLS-1$
			+ "<includeProjectFolderToBuildPath path=\"old\"/><cleanupProjectFolder path=\"keep\" backup=\"true\"/>" //$NON-NLS-1$
			+ "</detachActions></actions></toolchain>"; //$NON-NLS-1$

	/** Attach actions run; the SDK is persisted, and after a restart its detach actions run (DetachedAfterRestart) */
	@Test
	public void attachAndDetachActionsRunUnderTheirConditions() throws Exception {
		AttachFixture.boot();
		// byUser is true so the SDK is persisted; the restarted JVM can only find it by id
		// "Act_1.0_PATH" if it was saved.
		SdkDescriptor sdk = loadSdk("Act", SdkAttachTest.BODY + ACTIONS, null, true); //$NON-NLS-1$
		IProject project = createProject("actions"); //$NON-NLS-1$
		// The folder "old" gets a.c through the workspace, so backupProjectFolder has content to
		// copy into old.bak.
		project.getFolder("old").create(true, true, null); //$NON-NLS-1$
		project.getFile("old/a.c").create(new java.io.ByteArrayInputStream(new byte[0]), true, null); //$NON-NLS-1$
		// a subfolder with the backup of an earlier run, and a folder whose backup cannot be made (keep.bak is a file)
		for (String file : Arrays.asList("old/sub/b.c", "old.bak/sub/stale.c", "keep/k.c", "keep.bak")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// These files are written straight to disk, bypassing the workspace, so the
			// refreshLocal below is needed before the workspace sees them.
			java.nio.file.Path path = project.getLocation().toFile().toPath().resolve(file);
			Files.createDirectories(path.getParent());
			Files.writeString(path, file);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IStatus status = SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		assertFalse(status.toString(), status.isOK()); // the option checked by checkOptionValue is false in Release

		IConfiguration debug = configuration(project, "Debug"); //$NON-NLS-1$
		IConfiguration release = configuration(project, "Release"); //$NON-NLS-1$
		// Only Debug passes the "debug" condition and gets -Os; Release keeps its empty string
		// value, which values() turns into the list [""] via String.valueOf.
		assertEquals(Arrays.asList("-Os"), values(debug, OPT)); //$NON-NLS-1$
		assertEquals(Arrays.asList(""), values(release, OPT)); //$NON-NLS-1$
		for (IConfiguration cfg : Arrays.asList(debug, release)) {
			// Starting from USER=1, removeOptionValue drops it and addOptionValue appends ACT=1
			// after the SDK's own DRV=1, giving [DRV=1, ACT=1] in both configurations.
			assertEquals(Arrays.asList("DRV=1", "ACT=1"), values(cfg, DEF)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("true", cfg.getBuilderAttribute("parallel")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("v", cfg.getLaunchAttribute("sdk.key")); //$NON-NLS-1$ //$NON-NLS-2$
			// createProjectFolder with buildPath adds "gen" as a source path, and
			// excludeProjectFolderFromBuildPath removes "old".
			assertTrue(sourcePaths(cfg).toString(), sourcePaths(cfg).contains("gen")); //$NON-NLS-1$
			assertFalse(sourcePaths(cfg).toString(), sourcePaths(cfg).contains("old")); //$NON-NLS-1$
		}
		assertTrue(project.getFolder("gen").getLocation().toFile().isDirectory()); //$NON-NLS-1$
		// "wall" exists because checkOptionValue runs its nested createProjectFolder for Debug,
		// where allwarn is true.
		assertTrue(project.getFolder("wall").exists()); //$NON-NLS-1$
		assertTrue(project.getFile("main.c.bak").exists()); //$NON-NLS-1$
		// The backup copies nested content too: old/sub/b.c ends up as old.bak/sub/b.c, next to
		// the stale file planted there earlier.
		assertTrue(project.getFile("old.bak/a.c").exists()); //$NON-NLS-1$
		assertTrue(project.getFile("old.bak/sub/b.c").exists()); //$NON-NLS-1$
		// Stops this runtime and runs DetachedAfterRestart in a new JVM on the same workspace; a
		// failing check surfaces as an AssertionError carrying that JVM's output.
		OsgiRuntime.restart(DetachedAfterRestart.class);
	}

	/** The detach actions of the SDK read back from its persisted XML */
	public static class DetachedAfterRestart implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("actions"); //$NON-NLS-1$
			// The folder created at attach survived the restart, so the removal checked below is
			// the work of the detach actions.
			assertTrue(project.getFolder("gen").exists()); //$NON-NLS-1$
			SdkDescriptor sdk = SdkDescriptors.getSdkDescriptor("Act_1.0_PATH"); //$NON-NLS-1$
			String xml = SdkManagementUtils.getSdksString(Arrays.asList(sdk));
			// The persisted XML must still hold the configId of the pre step and the message
			// children of setBuilderAttribute and setLaunchValue, or re-read actions would lose
			// them.
			for (String kept : Arrays.asList("<attachActions[^>]*configId=\"Debug\"", "<setBuilderAttribute[^>]*>\\s*<message", "<setLaunchValue[^>]*>\\s*<message")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertTrue(xml, Pattern.compile(kept).matcher(xml).find());
			}
			SdkAttachProcessor.detachSdkFromProject(sdk, project, null);
			for (IConfiguration cfg : configurations(project)) {
				assertEquals(Arrays.asList(""), values(cfg, OPT)); //$NON-NLS-1$
				// Every value is gone: ACT=1 by removeOptionValue, DRV=1 with the SDK, and USER=1,
				// removed at attach, is not restored.
				assertTrue(values(cfg, DEF).toString(), values(cfg, DEF).isEmpty());
				assertNull(cfg.getBuilderAttribute("parallel")); //$NON-NLS-1$
				assertNull(cfg.getLaunchAttribute("sdk.key")); //$NON-NLS-1$
				assertFalse(sourcePaths(cfg).toString(), sourcePaths(cfg).contains("gen")); //$NON-NLS-1$
				// includeProjectFolderToBuildPath puts "old" back as a source path.
				assertTrue(sourcePaths(cfg).toString(), sourcePaths(cfg).contains("old")); //$NON-NLS-1$
			}
			assertFalse(project.getFolder("gen").exists()); //$NON-NLS-1$
			// cleanupProjectFolder keeps the "wall" folder but empties it, unlike
			// removeProjectFolder on "gen".
			assertTrue(project.getFolder("wall").exists() && project.getFolder("wall").members().length == 0); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(project.getFile("main.c.bak").exists()); //$NON-NLS-1$
			assertTrue(project.getFile("keep/k.c").exists()); // not cleaned up without its backup //$NON-NLS-1$
			return null;
		}
	}
}
