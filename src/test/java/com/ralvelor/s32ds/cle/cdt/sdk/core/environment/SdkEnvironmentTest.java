package com.ralvelor.s32ds.cle.cdt.sdk.core.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkDescriptorBuilder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK variables: created, removed and cleaned by SdkEnvironmentUtils, guarded and followed by the activator's
 * variable listener
 */
public class SdkEnvironmentTest {

	private static IStringVariableManager variables;

	@BeforeClass
	public static void setUp() throws Exception {
		OsgiRuntime.start();
		// Waits for the start-up SDK loading so it cannot race with the variables these tests
		// check.
		Job.getJobManager().join(SdksLoader.class, null);
		variables = VariablesPlugin.getDefault().getStringVariableManager();
	}

	@Test
	public void environmentIsCreatedRemovedAndCleaned() throws Exception {
		Path dir = sdkFolder("env", "<sdk name=\"envA\" version=\"1.0\" basePath=\"%s\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		ExternalSdkLoader.loadSdkFromDescriptorFile(dir.resolve("sources.xml").toString(), false, false); //$NON-NLS-1$
		IPathVariableManager pathVariables = ResourcesPlugin.getWorkspace().getPathVariableManager();
		// The string variable is the id upper-cased, and the workspace path variable also turns
		// dots into underscores. envA_1.0_PATH gives ENVA_1.0_PATH and ENVA_1_0_PATH.
		assertEquals(dir.toString(), variables.getValueVariable("ENVA_1.0_PATH").getValue()); //$NON-NLS-1$
		assertEquals(dir, Path.of(pathVariables.getURIValue("ENVA_1_0_PATH"))); //$NON-NLS-1$
		assertEquals(dir.toString(), SdkEnvironmentUtils.getEnvironment(SdkDescriptors.getSdkDescriptor("envA_1.0_PATH"))); //$NON-NLS-1$

		SdkEnvironmentUtils.removeEnvironment("envA_1.0_PATH"); //$NON-NLS-1$
		assertNull(variables.getValueVariable("ENVA_1.0_PATH")); //$NON-NLS-1$
		SdkEnvironmentUtils.createEnvironment(SdkDescriptors.getSdkDescriptor("envA_1.0_PATH")); //$NON-NLS-1$
		assertEquals(dir.toString(), variables.getValueVariable("ENVA_1.0_PATH").getValue()); //$NON-NLS-1$

		// cleaning drops the variable of an SDK gone from the registry (its environment still known), keeps the rest
		variables.addVariables(new IValueVariable[] { variables.newValueVariable("USER_PATH", null, false, "x") }); //$NON-NLS-1$ //$NON-NLS-2$
		// The SDK is removed from the registry directly, not unloaded, so its environment is still
		// known when cleaning runs.
		SdkDescriptors.removeSdkDescriptor("envA_1.0_PATH"); //$NON-NLS-1$
		SdkEnvironmentUtils.cleanEnvironments();
		assertNull(variables.getValueVariable("ENVA_1.0_PATH")); //$NON-NLS-1$
		assertEquals("x", variables.getValueVariable("USER_PATH").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void listenerRestoresRemovedSdkVariable() throws Exception {
		Path dir = sdkFolder("restore", "<sdk name=\"envB\" version=\"1.0\" basePath=\"%s\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		// an SDK without environment (built through the plug-in's builder) registered before
		new SdkDescriptorBuilder().createHeader("noEnv", "1.0", dir.toString(), SdkType.EXTERNAL, "", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.buildAndRegister();
		ExternalSdkLoader.loadSdkFromDescriptorFile(dir.resolve("sources.xml").toString(), false, false); //$NON-NLS-1$

		variables.removeVariables(new IValueVariable[] { variables.getValueVariable("ENVB_1.0_PATH") }); //$NON-NLS-1$
		// The variable is read right after the removal, so the listener has put it back before
		// removeVariables returns.
		assertEquals(dir.toString(), variables.getValueVariable("ENVB_1.0_PATH").getValue()); //$NON-NLS-1$
	}

	@Test(timeout = 120000)
	public void changedBasePathVariableReloadsExternalSdks() throws Exception {
		// two SDKs of one manifest, with one base path
		String sdks = "<sdk name=\"moving\" version=\"1.0\" basePath=\"${MOVING_ROOT}/sdk\">" //$NON-NLS-1$
				+ "<symbols><symbol name=\"%1$s\" type=\"defined\"/></symbols></sdk>" //$NON-NLS-1$
				+ "<sdk name=\"moving2\" version=\"1.0\" basePath=\"${MOVING_ROOT}/sdk\">" //$NON-NLS-1$
				+ "<symbols><symbol name=\"%1$s\" type=\"defined\"/></symbols></sdk>"; //$NON-NLS-1$
		// sdkFolder returns the folder "sdk". Its parent is what MOVING_ROOT points at, matching
		// basePath ${MOVING_ROOT}/sdk.
		Path first = sdkFolder("first", String.format(sdks, "FIRST")).getParent(); //$NON-NLS-1$ //$NON-NLS-2$
		Path second = sdkFolder("second", String.format(sdks, "SECOND")).getParent(); //$NON-NLS-1$ //$NON-NLS-2$
		IValueVariable root = variables.newValueVariable("MOVING_ROOT", null, false, first.toString()); //$NON-NLS-1$
		// This has the same value as MOVING_ROOT but is used by no SDK.
		IValueVariable other = variables.newValueVariable("OTHER_ROOT", null, false, first.toString()); //$NON-NLS-1$
		variables.addVariables(new IValueVariable[] { root, other });
		// The manifest path itself goes through the variable, so a changed value moves both SDKs.
		ExternalSdkLoader.loadSdkFromDescriptorFile("${MOVING_ROOT}/sdk/sources.xml", false, false); //$NON-NLS-1$
		assertEquals("[FIRST, FIRST]", symbols()); //$NON-NLS-1$

		List<String> seen = OsgiRuntime.inWorkbench(() -> {
			// Each symbols() call follows setValue without waiting, so the reload has finished by
			// the time setValue returns.
			root.setValue(second.toString());
			String moved = symbols();
			// The second manifest now says AGAIN. The symbols stay SECOND only if the next two
			// changes reload nothing.
			Files.writeString(second.resolve("sdk/sources.xml"), String.format(sdks, "AGAIN")); //$NON-NLS-1$ //$NON-NLS-2$
			root.setValue(second.toString()); // unchanged value: no reload
			other.setValue(second.toString()); // a variable the SDKs do not use: no reload
			String kept = symbols();
			// This goes back to the first folder, whose manifest still says FIRST.
			root.setValue(first.toString());
			return List.of(moved, kept, symbols());
		});
		assertEquals(List.of("[SECOND, SECOND]", "[SECOND, SECOND]", "[FIRST, FIRST]"), seen); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String symbols() {
		// There is one symbol per SDK of the manifest, so "[X, X]" means both SDKs were reloaded.
		return List.of("moving_1.0_PATH", "moving2_1.0_PATH").stream() //$NON-NLS-1$ //$NON-NLS-2$
				.flatMap(id -> SymbolSdkDescriptors.getSymbolSdkDescriptorsBySdkId(id).stream())
				.map(SymbolSdkDescriptor::getName).collect(Collectors.toList()).toString();
	}

	/** A new SDK folder "sdk" (inside a new temporary folder) whose manifest holds the SDK (%s: the folder) */
	private static Path sdkFolder(String name, String sdk) throws Exception {
		// The temporary folder is created under target with the given name as prefix, and the SDK
		// folder "sdk" inside it.
		Path dir = Files.createDirectories(
				Files.createTempDirectory(Path.of("target").toAbsolutePath(), name).resolve("sdk")); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(dir.resolve("sources.xml"), "<sdks>" + String.format(sdk, dir) + "</sdks>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return dir;
	}
}
