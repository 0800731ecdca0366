package com.ralvelor.s32ds.cle.cdt.sdk.core;

import com.ralvelor.s32ds.cle.host.Host;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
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
		prepareRestart();
		framework = Host.start(workspace, configuration);
		return framework;
	}

	/**
	 * A restart runs in the same JVM, so platform state kept in static fields, which a new IDE process would have
	 * fresh, is set back: every job keeps the job manager of the first boot (a static final field of InternalJob),
	 * which the stop shut down: it is made the manager again and reactivated; the UI plug-in's preference callback,
	 * which may only be set once, is cleared.
	 */
	private static void prepareRestart() throws Exception {
		field(Class.forName("org.eclipse.ui.internal.util.PrefUtil"), "uiCallback").set(null, null); //$NON-NLS-1$ //$NON-NLS-2$
		Class<?> type = Class.forName("org.eclipse.core.internal.jobs.JobManager"); //$NON-NLS-1$
		Object manager = field(Class.forName("org.eclipse.core.internal.jobs.InternalJob"), "manager").get(null); //$NON-NLS-1$ //$NON-NLS-2$
		field(type, "instance").set(null, manager); //$NON-NLS-1$
		field(type, "active").set(manager, true); //$NON-NLS-1$
		Constructor<?> workerConstructor = Class.forName("org.eclipse.core.internal.jobs.InternalWorker") //$NON-NLS-1$
				.getDeclaredConstructor(type);
		workerConstructor.setAccessible(true);
		Thread worker = (Thread) workerConstructor.newInstance(manager);
		worker.setDaemon(true);
		field(type, "internalWorker").set(manager, worker); //$NON-NLS-1$
		worker.start();
		Object listeners = field(type, "jobListeners").get(manager); //$NON-NLS-1$
		Method add = listeners.getClass().getDeclaredMethod("add", IJobChangeListener.class); //$NON-NLS-1$
		add.setAccessible(true);
		add.invoke(listeners, field(type, "jobGroupUpdater").get(manager)); //$NON-NLS-1$
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public static Path workspace() {
		return workspace;
	}

	public static Bundle bundle(String symbolicName) throws Exception {
		return Arrays.stream(start().getBundleContext().getBundles())
				.filter(b -> symbolicName.equals(b.getSymbolicName())).findFirst().orElse(null);
	}
}
