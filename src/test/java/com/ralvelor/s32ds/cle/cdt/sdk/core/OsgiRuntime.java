package com.ralvelor.s32ds.cle.cdt.sdk.core;

import com.ralvelor.s32ds.cle.host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Test support: boots the OSGi runtime through the host (one framework per test JVM), with a fresh workspace and
 * configuration that a test may restart with.
 */
public final class OsgiRuntime {

	public static final String BUNDLE = "com.ralvelor.s32ds.cle.cdt.sdk.core"; //$NON-NLS-1$

	private static Framework framework;
	private static Path workspace;
	private static Path configuration;

	private OsgiRuntime() {
	}

	/**
	 * Boots the runtime once; later calls return the running framework
	 */
	public static synchronized Framework start() throws Exception {
		if (framework == null) {
			Path root = Files.createTempDirectory(Path.of("target"), "runtime"); //$NON-NLS-1$
			workspace = root.resolve("workspace"); //$NON-NLS-1$
			configuration = root.resolve("configuration"); //$NON-NLS-1$
			framework = Host.start(workspace, configuration);
		}
		return framework;
	}

	/**
	 * Stops the runtime (the workspace and preferences are saved) and boots it again on the same folders
	 */
	public static synchronized Framework restart() throws Exception {
		start();
		Host.stop(framework);
		framework = Host.start(workspace, configuration);
		return framework;
	}

	public static Path workspace() {
		return workspace;
	}

	public static Bundle bundle(String symbolicName) throws Exception {
		return Arrays.stream(start().getBundleContext().getBundles())
				.filter(b -> symbolicName.equals(b.getSymbolicName())).findFirst().orElse(null);
	}
}
