/*
 * Registers a fixed set of SDKs once, each differing from the fully compatible "good" in one
 * attribute. Each SDK filter is then run through SdkManagementUtils.getFilteredSdks, and the test
 * checks which ids come back. Project fp carries the device, device core, core, language and
 * platform the SDKs are matched against. Project op owns the single project-local SDK. All tests
 * share one workspace and registry, so each expected set follows from what setUp registered.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkProjectCompatibilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.FilterOptions;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK filters select the registered SDKs as the IDE's wizards and loaders use them
 */
public class SdkFiltersTest {

	/**
	 * One Debug configuration whose tool chain has the superclass that "good" lists and
	 * "toolchain" does not. Each project created from it is matched on that tool chain.
	 */
	private static final String CPROJECT = "<cproject><configuration id=\"debug\" name=\"Debug\">" //$NON-NLS-1$
			+ "<toolChain id=\"tc.debug\" superClass=\"cdt.standin.toolchain.gnu\"/></configuration></cproject>"; //$NON-NLS-1$

	private static IProject project;
	private static IProject other;

	@BeforeClass
	public static void setUp() throws Exception {
		OsgiRuntime.start();
		Job.getJobManager().join(SdksLoader.class, null);
		project = createProject("fp", CPROJECT); //$NON-NLS-1$
		other = createProject("op", CPROJECT); //$NON-NLS-1$
		// Project context values play the role of the target hardware. They are compared with an
		// SDK's "cores" triple, its "langs" and its platform target.
		ProjectContextSettings context = new ProjectContextSettings(project);
		context.setAttributeByKey(ProjectContextSettings.KEY_DEVICE, "S32G274A"); //$NON-NLS-1$
		context.setAttributeByKey(ProjectContextSettings.KEY_DEVICE_CORE, "S32G274A_M7_0"); //$NON-NLS-1$
		context.setAttributeByKey(ProjectContextSettings.KEY_CORE, "cortex-m7"); //$NON-NLS-1$
		context.setAttributeByKey(ProjectContextSettings.KEY_LANG, "c"); //$NON-NLS-1$
		context.setAttributeByKey(ProjectContextSettings.KEY_PLATFORM, "baremetal"); //$NON-NLS-1$

		// Triple in the order device:device core:core, identical to fp's context, so any SDK given
		// m7 matches fp's hardware.
		String m7 = "cores=\"S32G274A:S32G274A_M7_0:cortex-m7\" "; //$NON-NLS-1$
		// In manifest f, "plain" has no constraints, and "core", "device", "lang", "platform" and
		// "toolchain" each break one rule. "aggGood" and "aggBad" differ only in the SDK their
		// module refers to. "latest" comes in two versions. The manifest registers 11 SDKs.
		loadExternal("f", //$NON-NLS-1$
				sdk("plain", "1.0", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sdk("good", "1.0", m7 + "toolchains=\"cdt.standin.toolchain.gnu\" langs=\"c\"", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"<platform target=\"baremetal\" host=\"\"/>") //$NON-NLS-1$
				+ sdk("core", "1.0", "cores=\"S32G274A:S32G274A_A53_0:cortex-a53\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sdk("device", "1.0", "cores=\"S32K144::\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sdk("lang", "1.0", m7 + "langs=\"cpp\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sdk("platform", "1.0", m7, "<platform target=\"linux\" host=\"\"/>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ sdk("toolchain", "1.0", m7 + "toolchains=\"other.toolchain\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sdk("aggGood", "1.0", "", module("good_1.0_PATH")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ sdk("aggBad", "1.0", "", module("core_1.0_PATH")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ sdk("latest", "1.0", "") + sdk("latest", "1.2", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// "gone" matches fp's hardware, but its folder is deleted after loading. It stays
		// registered with a base path that no longer exists.
		Path gone = loadExternal("gone", sdk("gone", "1.0", m7)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		FileUtils.deleteDirectory(gone.toFile());
		// Registers one project-local SDK owned by op, with ${SDK_DIR} set to op's location.
		new SdkDescriptorParser().loadSdks(("<sdks>" + sdk("local", "1.0", "") + "</sdks>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.replace("${SDK_DIR}", other.getLocation().toOSString()), null, other, null, SdkType.PROJECT_LOCAL); //$NON-NLS-1$
	}

	@Test
	public void projectCompatibleFilterKeepsOnlyCompatibleSdks() {
		// Traced: "plain" is unconstrained, "good" matches everything, "aggGood" refers to "good",
		// and both "latest" versions are unconstrained. "aggBad" drops out through its module
		// "core". "gone" drops out although its hardware matches. "local" belongs to op.
		assertEquals(Set.of("plain_1.0_PATH", "good_1.0_PATH", "aggGood_1.0_PATH", "latest_1.0_PATH", "latest_1.2_PATH"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				ids(new ProjectCompatibleSdksFilter(project)));
	}

	@Test
	public void filtersSelectAsNamed() {
		// A project-local SDK is returned only for its owning project.
		assertEquals(Set.of("local_1.0_PATH"), ids(new ProjectLocalSdksFilter(other))); //$NON-NLS-1$
		assertEquals(Set.of(), ids(new ProjectLocalSdksFilter(project)));
		assertEquals(Set.of(), ids(new ExternalSdksFilter(true)));
		// 12 is the 11 SDKs of manifest f plus "gone"; the project-local SDK is not among them.
		assertEquals(12, ids(new ExternalSdksFilter(false)).size());
		// Of the two "latest" versions only 1.2 is kept.
		Set<String> latest = ids(new LatestSdkVersionFilter(true));
		assertEquals(Set.of("latest_1.2_PATH"), latest.stream().filter(id -> id.startsWith("latest")) //$NON-NLS-1$ //$NON-NLS-2$
				.collect(Collectors.toSet()));
		assertFalse(latest.contains("local_1.0_PATH")); // only global SDKs //$NON-NLS-1$
		// Device-only query: every SDK whose triple names S32G274A, five through m7 plus "core".
		// "aggGood" is absent although its module "good" matches, so modules play no part here.
		// "device" names S32K144.
		assertEquals(Set.of("good_1.0_PATH", "lang_1.0_PATH", "platform_1.0_PATH", "toolchain_1.0_PATH", "gone_1.0_PATH", "core_1.0_PATH"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				ids(new SdkHardwareFilter("S32G274A", null, null))); //$NON-NLS-1$
		// With device core or core alone, only "core" lists the A53 core and cortex-a53.
		assertEquals(Set.of("core_1.0_PATH"), ids(new SdkHardwareFilter(null, "S32G274A_A53_0", null))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Set.of("core_1.0_PATH"), ids(new SdkHardwareFilter(null, null, "cortex-a53"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The processor and core a project of the older wizard names select the SDKs that list them */
	@Test
	public void wizardSettingsAcceptTheSdksOfTheirCoreAndDevice() throws Exception {
		// Project wp has no ProjectContextSettings, only the older wizard's processor and coreType
		// in the project preferences. flush writes them before the check reads them.
		IProject wizard = createProject("wp", CPROJECT); //$NON-NLS-1$
		IEclipsePreferences settings = new ProjectScope(wizard).getNode("com.freescale.s32ds.cross.wizard"); //$NON-NLS-1$
		settings.put("processor", "S32G274A"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.put("coreType", "cortex-m7"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.flush();
		// "good" names the same device and core. "core" names another core of the same device, and
		// "device" names another device with empty core parts; both fail.
		assertTrue(SdkProjectCompatibilityChecker.checkCore("good_1.0_PATH", wizard).isOK()); //$NON-NLS-1$
		assertFalse(SdkProjectCompatibilityChecker.checkCore("core_1.0_PATH", wizard).isOK()); //$NON-NLS-1$
		assertFalse(SdkProjectCompatibilityChecker.checkCore("device_1.0_PATH", wizard).isOK()); //$NON-NLS-1$
	}

	/** Filter options: the hardware of a device core, and equality whatever the order of the tool chains */
	@Test
	public void filterOptionsDescribeTheirHardwareAndCompareByContent() throws Exception {
		// The core is passed as null, yet the ids string ends in cortex-m7. The core is filled in
		// from device core S32G274A_M7_0.
		FilterOptions deviceCore = new FilterOptionsImplementation(LangSdkKind.C, List.of(),
				FilterOptionsUtils.createHardwareParams("S32G274A", "S32G274A_M7_0", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("S32G274A:S32G274A_M7_0:cortex-m7", deviceCore.getHardwareIdsString()); //$NON-NLS-1$

		// Adds a second configuration, Release, with the same tool chain superclass, so the
		// project yields two tool chains to order.
		IProject two = createProject("tc2", CPROJECT.replace("</cproject>", //$NON-NLS-1$ //$NON-NLS-2$
				"<configuration id=\"release\" name=\"Release\"><toolChain id=\"tc.release\" superClass=\"cdt.standin.toolchain.gnu\"/></configuration></cproject>")); //$NON-NLS-1$
		List<IToolChain> toolChains = ProjectConfigurationUtils.getProjectConfigurations(two).stream()
				.map(IConfiguration::getToolChain).collect(Collectors.toList());
		FilterOptions options = new FilterOptionsImplementation(LangSdkKind.C, toolChains, FilterOptionsUtils.emptyHardwareParams());
		// Reverses the list after the first options were built; equality and hash must then hold
		// across both orders.
		Collections.reverse(toolChains);
		FilterOptions reversed = new FilterOptionsImplementation(LangSdkKind.C, toolChains, FilterOptionsUtils.emptyHardwareParams());
		assertEquals(options, reversed);
		assertEquals(options.hashCode(), reversed.hashCode());
	}

	/**
	 * Collected into a TreeSet; Set equality does not depend on order, and the sorted ids make
	 * failure messages readable.
	 */
	private static Set<String> ids(SdkFilter filter) {
		return SdkManagementUtils.getFilteredSdks(filter).stream().map(SdkDescriptor::getId)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * Attributes are inserted raw, so "" gives an SDK with only name, version and base path. The
	 * ${SDK_DIR} placeholder is replaced by the caller before loading.
	 */
	static String sdk(String name, String version, String attributes, String... children) {
		return String.format("<sdk name=\"%s\" version=\"%s\" basePath=\"${SDK_DIR}\" %s>%s</sdk>", name, version, //$NON-NLS-1$
				attributes, String.join("", children)); //$NON-NLS-1$
	}

	/**
	 * The reference uses the name_version_PATH form of SDK ids, for example "good_1.0_PATH".
	 */
	private static String module(String sdkId) {
		return "<modules><module id=\"m\" name=\"M\" sdkId=\"" + sdkId + "\"/></modules>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Writes the SDKs' manifest into a new SDK folder (their base path) and loads it as the IDE does */
	static Path loadExternal(String folder, String sdks) throws Exception {
		// Created under target, so the base path is a new, unique, existing folder per call.
		Path dir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), folder); //$NON-NLS-1$
		Path manifest = dir.resolve("sources.xml"); //$NON-NLS-1$
		Files.writeString(manifest, "<sdks>" + sdks.replace("${SDK_DIR}", dir.toString()) + "</sdks>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), false, false);
		return dir;
	}

	/**
	 * Fails on an existing project name, so each test uses its own names (fp, op, wp, tc2).
	 */
	static IProject createProject(String name, String cproject) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		// The .cproject file is written with force set to true.
		p.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		return p;
	}
}
