package com.ralvelor.s32ds.cle.cdt.sdk.core;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Test support: boots the OSGi runtime through the host (one framework per test JVM), with a fresh workspace and
 * configuration that a test may restart with.
 */
public final class OsgiRuntime {

	/**
	 * Symbolic name of the plug-in's bundle, looked up by the tests among the bundles of the
	 * running framework.
	 */
	public static final String BUNDLE = "com.ralvelor.s32ds.cle.cdt.sdk.core"; //$NON-NLS-1$

	/**
	 * Set only while a framework runs in this JVM; start() boots a new one whenever it is null.
	 */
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
			// The parent folder is relative, so the working directory must already hold a target
			// folder, or the temporary directory cannot be created.
			Path root = Files.createTempDirectory(Path.of("target"), "runtime"); //$NON-NLS-1$
			workspace = root.resolve("workspace"); //$NON-NLS-1$
			configuration = root.resolve("configuration"); //$NON-NLS-1$
			framework = Host.start(workspace, configuration);
		}
		return framework;
	}

	/**
	 * Restarts as the IDE restarts: stops the runtime (the workspace and preferences are saved) and boots a new one on
	 * the same workspace and configuration in a new JVM (the platform cannot boot twice in one JVM: its jobs keep the
	 * first job manager in a static field), where the check runs once the persistent SDK load has ended.
	 * 
	 * @param check a class with a no-argument constructor whose {@code call()} asserts what the new runtime holds
	 * @return the new JVM's output; an {@link AssertionError} with it when the check fails
	 */
	public static synchronized String restart(Class<? extends Callable<?>> check) throws Exception {
		// Makes sure workspace and configuration are set and a framework exists to stop, even when
		// no test booted one first.
		start();
		Host.stop(framework);
		// Cleared so that no caller is handed the stopped framework.
		framework = null;
		// The child gets the same user home and class path and receives workspace, configuration
		// and check class name in the order main reads them.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				OsgiRuntime.class.getName(), workspace.toString(), configuration.toString(), check.getName())
				.redirectErrorStream(true).start();
		// Reads all the output before waiting, so the child cannot block on a full pipe; the error
		// stream is merged into it.
		String output = new String(process.getInputStream().readAllBytes());
		if (process.waitFor() != 0) {
			throw new AssertionError("After the restart: " + output); //$NON-NLS-1$
		}
		return output;
	}

	/**
	 * The new JVM of {@link #restart(Class)}: boots on the given workspace and configuration, waits for the
	 * persistent SDK load, runs the check and stops
	 */
	public static void main(String[] args) {
		// Stays 1 for any throwable, assertion errors included, so restart fails with the child's
		// output.
		int exit = 1;
		try {
			workspace = Path.of(args[0]);
			configuration = Path.of(args[1]);
			framework = Host.start(workspace, configuration);
			// Waits for all jobs of the SdksLoader family, so the check sees the SDKs restored
			// from the persisted state.
			Job.getJobManager().join(SdksLoader.class, null);
			((Callable<?>) Class.forName(args[2]).getDeclaredConstructor().newInstance()).call();
			exit = 0;
			// The framework is stopped only after a passed check; on failure System.exit ends the
			// JVM without stopping it.
			Host.stop(framework);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(exit);
	}

	/**
	 * Runs the work on the UI thread of the IDE's workbench (the stand-ins' workbench application, launched on a thread
	 * of its own), then closes the workbench
	 * 
	 * @return the work's result
	 */
	public static <T> T inWorkbench(Callable<T> work) throws Exception {
		BundleContext context = start().getBundleContext();
		Thread application = new Thread(() -> {
			try {
				Host.launch(context, Host.WORKBENCH_APPLICATION);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		application.start();
		// Waits at most 300 × 100 ms = 30 s for the workbench to run and finish starting, then
		// goes on either way.
		for (int i = 0; i < 300 && (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()); i++) {
			Thread.sleep(100);
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// syncExec blocks until the work has run on the UI thread; its exception is kept and
		// rethrown only after the workbench is closed.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		// Waits at most 30 s for the application thread to end once the workbench is closed.
		application.join(30000);
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static Path workspace() {
		return workspace;
	}

	public static Bundle bundle(String symbolicName) throws Exception {
		// null when no bundle has that symbolic name.
		return Arrays.stream(start().getBundleContext().getBundles())
				.filter(b -> symbolicName.equals(b.getSymbolicName())).findFirst().orElse(null);
	}
}
