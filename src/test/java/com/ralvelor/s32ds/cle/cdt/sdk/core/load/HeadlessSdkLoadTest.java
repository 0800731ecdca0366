/*
 * Runs the headless SDK-load application through Host.launch on a folder and checks what it
 * registers. The integration variables come from an XML file under the package's integration
 * folder, and SDKs come from manifests named itm*.xml; another manifest in the same folder is
 * ignored. The SDK's base path depends on an integration variable, so the assertions also show
 * that the variables are defined before the manifests are parsed. A second test launches with no
 * arguments and with a wrong flag, and expects the usage messages in the log.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.host.Host;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The headless application loads the integration variables and the itm*.xml SDK manifests of a package folder
 */
public class HeadlessSdkLoadTest {

	private static final String APPLICATION = "com.ralvelor.s32ds.cle.cdt.sdk.core.HeadlessSdkLoad"; //$NON-NLS-1$

	@Test
	public void headlessLoadRegistersTheSdksOfAFolder() throws Exception {
		BundleContext context = OsgiRuntime.start().getBundleContext();
		LoadSupport.joinLoading();
		Path pkg = OsgiRuntime.workspace().resolveSibling("pkg"); //$NON-NLS-1$
		// The SDK sits in pkg/sw/HlDrv and the integration file in pkg/integration/sub, outside
		// the path given to the application.
		Path sdk = LoadSupport.sdkFolder(pkg.resolve("sw/HlDrv")); //$NON-NLS-1$
		Files.createDirectories(pkg.resolve("integration/sub")); //$NON-NLS-1$
		Files.writeString(pkg.resolve("integration/sub/main.xml"), //$NON-NLS-1$
				"<integration><group><variable name=\"HL_ROOT\" value=\"" + sdk + "\"/></group></integration>"); //$NON-NLS-1$ //$NON-NLS-2$
		// basePath is ${HL_ROOT}, which only resolves once the integration variable exists; $[v]
		// turns the version into 3.0.
		Files.writeString(sdk.resolve("itm_hl.xml"), "<sdks><variables><variable name=\"v\" value=\"3.0\"/></variables>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<sdk name=\"HlDrv\" version=\"$[v]\" basePath=\"${HL_ROOT}\"><headerFile path=\"inc/drv.h\"/>" //$NON-NLS-1$
				+ "<sourceFile path=\"src/drv.c\"/></sdk></sdks>"); //$NON-NLS-1$
		// A valid manifest whose name does not start with itm, so it must not be loaded.
		LoadSupport.manifest(sdk.resolve("other.xml"), "name=\"NotItm\" version=\"1.0\" basePath=\"" + sdk + "\"", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// The application must return exit code 0 on success.
		assertEquals(0, Host.launch(context, APPLICATION, "-sdkPath", sdk.toString())); //$NON-NLS-1$

		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		IValueVariable root = variables.getValueVariable("HL_ROOT"); //$NON-NLS-1$
		assertNotNull(root);
		assertEquals(sdk.toString(), root.getValue());
		// The variable taken from the integration file must be writable.
		assertFalse(root.isReadOnly());
		SdkDescriptor loaded = LoadSupport.sdk("HlDrv"); //$NON-NLS-1$
		assertNotNull(loaded);
		assertEquals("3.0", loaded.getVersion()); //$NON-NLS-1$
		// The path variable name is the upper-cased SDK name, its version and _PATH, so HlDrv 3.0
		// gives HLDRV_3.0_PATH, resolving to the SDK folder.
		assertEquals(sdk.toString(), variables.performStringSubstitution("${HLDRV_3.0_PATH}")); //$NON-NLS-1$
		// Two resources, for the header and source file of the manifest.
		assertEquals(2, ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(loaded.getId()).size());
		assertNull(LoadSupport.sdk("NotItm")); //$NON-NLS-1$
	}

	@Test
	public void wrongArgumentsAreLogged() throws Exception {
		BundleContext context = OsgiRuntime.start().getBundleContext();
		LoadSupport.recordLog();
		// No arguments, then -path instead of -sdkPath; the test does not check which call logs
		// which usage message.
		Host.launch(context, APPLICATION);
		Host.launch(context, APPLICATION, "-path", "/tmp"); //$NON-NLS-1$ //$NON-NLS-2$
		// The first check searches the joined list text, while the second needs one logged message
		// to equal the text exactly.
		assertTrue(LoadSupport.LOGGED.toString(), LoadSupport.LOGGED
				.contains("Headless: Please add mandatory arguments -sdkPath %SDKDirectory% ")); //$NON-NLS-1$
		assertTrue(LoadSupport.LOGGED.contains(
				"Headless: Please add mandatory arguments -sdkPath followed by the location of the SDK")); //$NON-NLS-1$
	}
}
