/*
 * Exercises attach and detach of loaded SDKs against the Debug and Release configurations of a C
 * project made by AttachFixture. Each test loads SDKs from a manifest body and attaches or
 * detaches them through SdkAttachProcessor. It then reads back the compiler and linker option
 * values, the source entries, the copied files and the attach data kept by SdkAttachDataHolder.
 * The static helpers snapshot, sourcePaths and names reduce a project's state to plain lists, so
 * that states before and after an attach and detach can be compared with assertEquals;
 * SdkAttachPersistenceTest reuses them together with BODY and DEF.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configuration;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.configurations;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.createProject;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.loadSdk;
import static com.ralvelor.s32ds.cle.cdt.sdk.core.attach.AttachFixture.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeListener;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * Attach and detach of loaded SDKs to the configurations of a C project of the CDT stand-in
 */
public class SdkAttachTest {

	static final String INC = "gnu.c.compiler.option.include.paths"; //$NON-NLS-1$
	static final String DEF = "gnu.c.compiler.option.preprocessor.def.symbols"; //$NON-NLS-1$
	static final String UNDEF = "gnu.c.compiler.option.preprocessor.undef.symbols"; //$NON-NLS-1$
	static final String LIBS = "gnu.c.link.option.libs"; //$NON-NLS-1$
	static final String LIB_PATHS = "gnu.c.link.option.paths"; //$NON-NLS-1$
	static final String SCRIPT = "gnu.c.link.option.script"; //$NON-NLS-1$
	static final String OPT = "gnu.c.compiler.option.optimization.flags"; //$NON-NLS-1$
	/**
	 * The order matters: snapshot records the values in this order, so two snapshots are equal
	 * only if every one of these options holds the same values in the same order.
	 */
	static final List<String> OPTIONS = Arrays.asList(INC, DEF, UNDEF, LIBS, LIB_PATHS, SCRIPT, OPT);

	/** Header, source, binary and linker resources (copied into the project) and symbols */
	static final String BODY = "<headerFolder path=\"inc\" copy=\"true\"/><sourceFolder path=\"src\" copy=\"true\"/>" //$NON-NLS-1$
			+ "<binaryFile path=\"lib/libdrv.a\" copy=\"true\"/><linkerFile path=\"ld/app.ld\" copy=\"true\"/>" //$NON-NLS-1$
			+ "<symbols><symbol name=\"DRV=1\"/><symbol name=\"NDEBUG\" type=\"undefined\"/></symbols>"; //$NON-NLS-1$

	/**
	 * Boots the runtime once for the whole class; each test then works on a project of its own
	 * name, so the tests do not read one another's options.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		AttachFixture.boot();
	}

	@Test
	public void attachAddsOptionsFilesSourceEntriesAndAttachData() throws Exception {
		// Drv carries the shared body plus a tool chain section for AttachFixture.TC, whose symbol
		// TC=1 is expected after the SDK's own DRV=1.
		SdkDescriptor drv = loadSdk("Drv", BODY + "<toolchain id=\"" + AttachFixture.TC //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"><symbols><symbol name=\"TC=1\"/></symbols></toolchain>", null); //$NON-NLS-1$
		// Pkg has an empty body and passes its header folder as the third argument; the asserts
		// below expect it under Pkg/PkgMod_10 and attach data for the id PkgMod_1.0_PATH.
		SdkDescriptor pkg = loadSdk("Pkg", "", "<headerFolder path=\"inc\" copy=\"true\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProject project = createProject("attach"); //$NON-NLS-1$
		// The listener collects the component change events fired during the attach and is removed
		// right after it, so that no later call adds to this list.
		List<ComponentChangeEvent> events = new ArrayList<>();
		ComponentChangeListener listener = events::add;
		ComponentListenerManager.INSTANCE.addComponentChangeListener(listener);
		// A LinkedHashMap keeps Drv before Pkg, which matches the order in which their include
		// paths are expected below.
		Map<SdkDescriptor, Collection<IConfiguration>> sdks = new LinkedHashMap<>();
		sdks.put(drv, configurations(project));
		sdks.put(pkg, configurations(project));
		IStatus status = SdkAttachProcessor.attachSdksToProjectConfigurations(sdks, project, true, null, false);
		ComponentListenerManager.INSTANCE.removeComponentChangeListener(listener);

		// The status text is the assertion message, so a failure shows what the status reported.
		assertTrue(status.toString(), status.isOK());
		for (IConfiguration cfg : configurations(project)) {
			// The first entry of each list (the user include path, USER=1 and the library m) is
			// what the new project already holds; the values from the attach follow it.
			assertEquals(Arrays.asList("\"${ProjDirPath}/user\"", "\"${ProjDirPath}/Drv/inc\"", "\"${ProjDirPath}/Pkg/PkgMod_10/inc\""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					values(cfg, INC));
			assertEquals(Arrays.asList("USER=1", "DRV=1", "TC=1"), values(cfg, DEF)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(Arrays.asList("NDEBUG"), values(cfg, UNDEF)); //$NON-NLS-1$
			// The binary file lib/libdrv.a adds its file name to the libraries and its folder,
			// Drv/lib, to the library paths.
			assertEquals(Arrays.asList("m", "libdrv.a"), values(cfg, LIBS)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Arrays.asList("\"${ProjDirPath}/Drv/lib\""), values(cfg, LIB_PATHS)); //$NON-NLS-1$
			assertEquals(Arrays.asList("\"${ProjDirPath}/Drv/ld/app.ld\""), values(cfg, SCRIPT)); //$NON-NLS-1$
			assertTrue(sourcePaths(cfg).toString(), sourcePaths(cfg).contains("Drv")); //$NON-NLS-1$
		}
		// Every resource marked copy=true must exist as a file under a project folder named after
		// its SDK.
		for (String file : Arrays.asList("Drv/inc/drv.h", "Drv/src/drv.c", "Drv/lib/libdrv.a", "Drv/ld/app.ld", "Pkg/PkgMod_10/inc/mod.h")) { //$NON-NLS-1$
			assertTrue(file, project.getFile(file).exists());
		}
		assertEquals(Arrays.asList("Debug", "Release"), names(SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, pkg.getId()))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(SdkAttachDataHolder.isSdkAttachedToProject("PkgMod_1.0_PATH", project)); //$NON-NLS-1$
		// Exactly two events are expected, both with the attach action id, for the two SDKs
		// attached in this one call.
		assertEquals(Arrays.asList("s32ds.project.action.sdk.attach", "s32ds.project.action.sdk.attach"), //$NON-NLS-1$ //$NON-NLS-2$
				events.stream().map(ComponentChangeEvent::getActionId).collect(Collectors.toList()));
	}

	@Test
	public void linkedSdkGetsItsVariableIncludePathAndItsCopiedLinkerFile() throws Exception {
		// Folders with copy=false are not copied: their include path refers to the SDK through the
		// variable named by its id instead of ${ProjDirPath}. The linker file has copy=true and
		// applies to Release only.
		SdkDescriptor sdk = loadSdk("Lnk", "<headerFolder path=\"inc\" copy=\"false\"/><sourceFolder path=\"src\" copy=\"false\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<linkerFile path=\"ld/app.ld\" copy=\"true\" configurations=\"Release\"/>" //$NON-NLS-1$
				// a manifest variable naming a folder of the SDK gives the include path of the folders below it
				+ "<variables><variable name=\"LNK_MOD\" value=\"${SDK_DIR}/mod\"/></variables><headerFolder path=\"mod/inc\" copy=\"false\"/>", null); //$NON-NLS-1$
		IProject project = createProject("linked"); //$NON-NLS-1$
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		for (IConfiguration cfg : configurations(project)) {
			// The last entry comes from the manifest variable LNK_MOD, whose value is the SDK's
			// mod folder; unlike the other entries, the expected value ends in a slash.
			assertEquals(Arrays.asList("\"${ProjDirPath}/user\"", "\"${LNK_1.0_PATH}/inc\"", "\"${LNK_MOD}/inc/\""), values(cfg, INC)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		assertEquals(Arrays.asList("\"${ProjDirPath}/Lnk/ld/app.ld\""), values(configuration(project, "Release"), SCRIPT)); //$NON-NLS-1$ //$NON-NLS-2$
		// getLocation().toFile() checks the file system, not only the workspace tree, so the
		// copied linker file must really be on disk.
		assertTrue(project.getFile("Lnk/ld/app.ld").getLocation().toFile().isFile()); //$NON-NLS-1$
	}

	@Test
	public void detachPutsTheProjectBackAsItWas() throws Exception {
		SdkDescriptor sdk = loadSdk("Det", BODY, null); //$NON-NLS-1$
		IProject project = createProject("detach"); //$NON-NLS-1$
		// before holds the state of the new project; each detach below must bring the project back
		// to exactly this state.
		Map<String, List<String>> before = snapshot(project);
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk.getId(), configurations(project), project, true);
		assertTrue(project.getFolder("Det").exists()); //$NON-NLS-1$

		// detach from Debug only: Release keeps the SDK, its values and files
		SdkAttachProcessor.detachSdkFromProjectConfigurations(sdk, Arrays.asList(configuration(project, "Debug")), null); //$NON-NLS-1$
		// Debug must equal its state before the attach, while Release keeps DRV=1 and the copied
		// header, so a detach from some configurations leaves the SDK's files in place.
		assertEquals(before.get("Debug"), snapshot(project).get("Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(values(configuration(project, "Release"), DEF).contains("DRV=1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Release"), names(SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdk.getId()))); //$NON-NLS-1$
		assertTrue(project.getFile("Det/inc/drv.h").exists()); //$NON-NLS-1$

		IStatus status = SdkAttachProcessor.detachSdkFromProject(sdk, project, null);
		assertTrue(status.toString(), status.isOK());
		assertEquals(before, snapshot(project));
		assertFalse(project.getFolder("Det").exists()); //$NON-NLS-1$
		assertFalse(SdkAttachDataHolder.isSdkAttachedToProject(sdk, project));
		// The project's preferences, not only the holder, must hold no attach data after the full
		// detach.
		assertTrue(SdkAttachDataHelper.loadSdkAttachDataFromProjectPreferences(project).isEmpty());

		// the same through detachSdkFromAllProjects and detachSdksFromProjectConfigurations
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		// Both of these other detach entries must give the same state as detachSdkFromProject.
		SdkAttachProcessor.detachSdkFromAllProjects(sdk);
		assertEquals(before, snapshot(project));
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		SdkAttachProcessor.detachSdksFromProjectConfigurations(Map.of(sdk, configurations(project)), project, null);
		assertEquals(before, snapshot(project));
		assertFalse(project.getFolder("Det").exists()); //$NON-NLS-1$

		// a detach that first reads the attach data back from the preferences (as after a start) forgets the SDK
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, Arrays.asList(configuration(project, "Release")), false, null); //$NON-NLS-1$
		// After cleanupProjectAttachData, the detach by id and configuration name must still
		// succeed and must leave the SDK no longer attached.
		SdkAttachDataHolder.cleanupProjectAttachData(project);
		assertTrue(SdkAttachDataHolder.detachSdkFromProjectConfiguration(sdk.getId(), "Release", project).isOK()); //$NON-NLS-1$
		assertFalse(SdkAttachDataHolder.isSdkAttachedToProject(sdk, project));
	}

	@Test
	public void reAttachAndDetachOfAnUnresolvedSdk() throws Exception {
		SdkDescriptor sdk = loadSdk("Re", BODY, null); //$NON-NLS-1$
		IProject project = createProject("reattach"); //$NON-NLS-1$
		// before is the state of the new project and attached the state just after attaching to
		// Release only; deleting a copied header then makes the project differ from attached.
		Map<String, List<String>> before = snapshot(project);
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, Arrays.asList(configuration(project, "Release")), false, null); //$NON-NLS-1$
		Map<String, List<String>> attached = snapshot(project);
		project.getFile("Re/inc/drv.h").delete(true, null); //$NON-NLS-1$

		// The re-attach must restore the deleted file and give exactly the attached snapshot, so
		// that no value is added twice and Debug stays without the SDK.
		SdkAttachProcessor.reAttachSdkToProject(sdk, project);
		assertEquals(attached, snapshot(project));
		assertTrue(project.getFile("Re/inc/drv.h").exists()); //$NON-NLS-1$
		assertEquals(Arrays.asList("Release"), names(SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project, sdk.getId()))); //$NON-NLS-1$

		// the SDK goes away: its values are cleaned up from what the project recorded
		ExternalSdkLoader.unregisterSdkDescriptor(sdk);
		// With the descriptor unregistered, the detach can only go by what the attach recorded;
		// the project's own USER=1 and m must stay, while DRV=1, NDEBUG, the linker script and the
		// SDK's include path must be gone.
		SdkAttachProcessor.detachUnresolvedSdk(sdk, project);
		IConfiguration release = configuration(project, "Release"); //$NON-NLS-1$
		assertEquals(Arrays.asList("USER=1"), values(release, DEF)); //$NON-NLS-1$
		assertEquals(Arrays.asList("m"), values(release, LIBS)); //$NON-NLS-1$
		assertTrue(values(release, UNDEF).isEmpty() && values(release, SCRIPT).isEmpty());
		assertFalse(values(release, INC).toString().contains("Re/")); //$NON-NLS-1$
		assertFalse(SdkAttachDataHolder.isSdkAttachedToProject(sdk, project));
	}

	@Test
	public void valuesPresentBeforeTheAttachStayAfterDetach() throws Exception {
		SdkDescriptor sdk = loadSdk("Keep", BODY, null); //$NON-NLS-1$
		IProject project = createProject("keep"); //$NON-NLS-1$
		IConfiguration debug = configuration(project, "Debug"); //$NON-NLS-1$
		// With false, the SDK's values are written into Debug outside any attach; the detach that
		// follows must leave them in place, as the assert on DRV=1 shows, and this gives the
		// starting state.
		SdkProjectConfigurationUpdater.updateOptions(debug, sdk, false); // the user has the SDK's values already
		SdkAttachProcessor.detachSdkFromProjectConfigurations(sdk, Arrays.asList(debug), null);
		Map<String, List<String>> before = snapshot(project);
		assertTrue(before.get("Debug").toString(), values(debug, DEF).contains("DRV=1")); //$NON-NLS-1$ //$NON-NLS-2$

		// This attach finds the SDK's values already in Debug; the detach after it may remove only
		// what the attach added, so the final snapshot must equal before.
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		SdkAttachDataHolder.cleanupProjectAttachData(project); // what was skipped is read back from the preferences
		SdkAttachProcessor.detachSdkFromProject(sdk, project, null);
		assertEquals(before, snapshot(project));
	}

	@Test
	public void resourcesForOtherConfigurationsLanguagesOrConditionsAreNotApplied() throws Exception {
		// One SDK whose resources are filtered four ways: by configuration (inc and REL=1 only for
		// Release), by language (the src headers and CPP=1 only in C++ options), by a condition
		// that no configuration meets (mod/inc) and by a condition that holds for Debug only (the
		// linker file).
		SdkDescriptor sdk = loadSdk("Sel", "<headerFolder path=\"inc\" copy=\"true\" configurations=\"Release\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<headerFolder path=\"src\" copy=\"true\" lang=\"cpp\"/><headerFolder path=\"mod/inc\" copy=\"true\" conditionRef=\"never\"/>" //$NON-NLS-1$
				+ "<linkerFile path=\"ld/app.ld\" copy=\"true\" conditionRef=\"debug\"/>" //$NON-NLS-1$
				+ "<symbols><symbol name=\"CPP=1\" lang=\"cpp\"/><symbol name=\"REL=1\" configurations=\"Release\"/></symbols>" //$NON-NLS-1$
				+ "<conditions><condition id=\"never\"><check configurations=\"Nothing\"/></condition>" //$NON-NLS-1$
				+ "<condition id=\"debug\"><check configurations=\"Debug\"/></condition></conditions>", null); //$NON-NLS-1$
		IProject project = createProject("select"); //$NON-NLS-1$
		SdkAttachProcessor.attachSdkToProjectConfigurations(sdk, configurations(project), false, null);
		IConfiguration debug = configuration(project, "Debug"); //$NON-NLS-1$
		IConfiguration release = configuration(project, "Release"); //$NON-NLS-1$
		assertEquals(Arrays.asList("\"${ProjDirPath}/user\""), values(debug, INC)); //$NON-NLS-1$
		assertEquals(Arrays.asList("\"${ProjDirPath}/user\"", "\"${ProjDirPath}/Sel/inc\""), values(release, INC)); //$NON-NLS-1$ //$NON-NLS-2$
		// The cpp header folder goes to the C++ include option and not to INC, so the C include
		// list of Debug holds only the user path.
		assertEquals(Arrays.asList("\"${ProjDirPath}/Sel/src\""), values(debug, "gnu.cpp.compiler.option.include.paths")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("\"${ProjDirPath}/Sel/ld/app.ld\""), values(debug, SCRIPT)); //$NON-NLS-1$
		assertTrue(values(release, SCRIPT).isEmpty());
		assertEquals(Arrays.asList("USER=1"), values(debug, DEF)); //$NON-NLS-1$
		assertEquals(Arrays.asList("USER=1", "REL=1"), values(release, DEF)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("CPP=1"), values(debug, "gnu.cpp.compiler.option.preprocessor.def")); //$NON-NLS-1$ //$NON-NLS-2$
		// A resource whose condition never holds is not copied into the project at all.
		assertFalse(project.getFolder("Sel/mod").exists()); //$NON-NLS-1$
	}

	/** Per configuration: the SDK options' values, then the source entries */
	static Map<String, List<String>> snapshot(IProject project) throws Exception {
		// The LinkedHashMap keeps the configurations in their order; for each one the state lists
		// every option id followed by its values, then the source entry paths.
		Map<String, List<String>> result = new LinkedHashMap<>();
		for (IConfiguration cfg : configurations(project)) {
			List<String> state = new ArrayList<>();
			for (String option : OPTIONS) {
				// Prefixing the option id keeps the values of different options apart, so a value
				// that moves to another option changes the snapshot.
				state.add(option + values(cfg, option));
			}
			state.add(sourcePaths(cfg).toString());
			result.put(cfg.getName(), state);
		}
		return result;
	}

	static List<String> sourcePaths(IConfiguration cfg) {
		// Full paths of the configuration's source entries, as strings and in the order they are
		// given.
		return Arrays.stream(cfg.getSourceEntries()).map(e -> e.getFullPath().toString()).collect(Collectors.toList());
	}

	/**
	 * Configuration names in the list's order; the callers compare them with lists such as Debug,
	 * Release.
	 */
	static List<String> names(List<IConfiguration> configurations) {
		return configurations.stream().map(IConfiguration::getName).collect(Collectors.toList());
	}
}
