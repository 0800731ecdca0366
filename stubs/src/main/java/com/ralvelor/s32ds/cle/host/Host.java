/*
 * Stand-in for the IDE's launcher (the host program that loads this plug-in): boots Equinox through Apache Felix
 * Atomos with every bundle found on the class path, takes -data as the workspace, starts declarative services and
 * then every bundle, lets the stand-in software manager announce that package loading has finished and launches an
 * Eclipse application through its ApplicationDescriptor service, as the IDE's launcher does.
 */
package com.ralvelor.s32ds.cle.host;

import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.application.ApplicationDescriptor;

/**
 * Boots the runtime and runs an application: {@code Host [-data <workspace>] [-configuration <dir>]
 * [-application <id> <args...>]}. Without an application it runs the minimal workbench of the stand-ins until it is
 * closed.
 */
public class Host {

	/** Application that runs a minimal workbench (contributed by the stand-ins' plugin.xml) */
	public static final String WORKBENCH_APPLICATION = "com.ralvelor.s32ds.cle.stubs.workbench"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		Path workspace = Path.of(System.getProperty("user.dir"), "workspace"); //$NON-NLS-1$ //$NON-NLS-2$
		Path configuration = null;
		String application = WORKBENCH_APPLICATION;
		int i = 0;
		for (; i < args.length; i++) {
			if ("-data".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
				workspace = Path.of(args[++i]);
			} else if ("-configuration".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
				configuration = Path.of(args[++i]);
			} else if ("-application".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
				application = args[++i];
			} else {
				break;
			}
		}
		if (configuration == null) {
			configuration = Files.createTempDirectory("host-configuration"); //$NON-NLS-1$
		}
		Framework framework = start(workspace, configuration);
		try {
			Object exit = launch(framework.getBundleContext(), application, Arrays.copyOfRange(args, i, args.length));
			System.out.println("Application " + application + " ended: " + exit); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			stop(framework);
		}
	}

	/**
	 * Boots Equinox with every bundle on the class path, starts them and announces that software packages are loaded.
	 */
	public static Framework start(Path workspace, Path configuration) throws Exception {
		Files.createDirectories(workspace);
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, configuration.toAbsolutePath().toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", workspace.toAbsolutePath().toUri().toString()); //$NON-NLS-1$
		config.put("eclipse.application.launchDefault", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(Atomos.ATOMOS_CONTENT_START, "false"); // started below, declarative services first //$NON-NLS-1$
		Framework framework = Atomos.newAtomos(Host::fixHeaders).newFramework(config);
		framework.start();
		Bundle[] bundles = framework.getBundleContext().getBundles();
		Set<Bundle> started = new HashSet<>();
		Arrays.stream(bundles).filter(b -> "org.apache.felix.scr".equals(b.getSymbolicName())) //$NON-NLS-1$
				.forEach(b -> startWithProviders(b, started));
		Arrays.stream(bundles).forEach(b -> startWithProviders(b, started));
		SoftwareManager.announceLoadingFinished();
		return framework;
	}

	/**
	 * Launches the application through its ApplicationDescriptor service and waits for its end
	 * 
	 * @return the application's exit value
	 */
	public static Object launch(BundleContext context, String applicationId, String... args) throws Exception {
		Collection<ServiceReference<ApplicationDescriptor>> references = context.getServiceReferences(
				ApplicationDescriptor.class, "(" + Constants.SERVICE_PID + "=" + applicationId + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (references.isEmpty()) {
			throw new IllegalArgumentException("No application " + applicationId); //$NON-NLS-1$
		}
		ApplicationDescriptor descriptor = context.getService(references.iterator().next());
		return descriptor.launch(Map.of("application.args", args)).getExitValue(0); //$NON-NLS-1$
	}

	/**
	 * Stops the framework (the workspace is saved) and waits for it
	 */
	public static void stop(Framework framework) throws Exception {
		framework.stop();
		framework.waitForStop(60000);
	}

	/**
	 * Starts the bundles a bundle is wired to, then the bundle: classes all come from the class path here, so loading
	 * a class does not activate a lazy bundle as it does in the IDE
	 */
	private static void startWithProviders(Bundle bundle, Set<Bundle> started) {
		if (!started.add(bundle)) {
			return;
		}
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring != null) {
			wiring.getRequiredWires(null).forEach(w -> startWithProviders(w.getProvider().getBundle(), started));
		}
		if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) != 0) {
			return;
		}
		try {
			bundle.start();
		} catch (Exception e) {
			System.err.println("Bundle " + bundle.getSymbolicName() + " not started: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Makes bundles of the three jars the workbench's CSS support needs and that are not usable bundles as published
	 */
	private static Optional<Map<String, String>> fixHeaders(String location, Map<String, String> headers) {
		Map<String, String> fixed = new HashMap<>(headers);
		if (location.contains("batik-css-")) { //$NON-NLS-1$
			fixed.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css"); //$NON-NLS-1$
			fixed.put(Constants.BUNDLE_VERSION, "1.17.0"); //$NON-NLS-1$
			fixed.put(Constants.EXPORT_PACKAGE, exports(";version=1.17.0", "org.apache.batik.css.dom", //$NON-NLS-1$ //$NON-NLS-2$
					"org.apache.batik.css.engine", "org.apache.batik.css.engine.sac", //$NON-NLS-1$ //$NON-NLS-2$
					"org.apache.batik.css.engine.value", "org.apache.batik.css.engine.value.css2", //$NON-NLS-1$ //$NON-NLS-2$
					"org.apache.batik.css.engine.value.svg", "org.apache.batik.css.engine.value.svg12", //$NON-NLS-1$ //$NON-NLS-2$
					"org.apache.batik.css.parser")); //$NON-NLS-1$
		} else if (location.contains("xml-apis-ext-")) { //$NON-NLS-1$
			fixed.put(Constants.BUNDLE_SYMBOLICNAME, "org.w3c.css.sac"); //$NON-NLS-1$
			fixed.put(Constants.BUNDLE_VERSION, "1.3.0"); //$NON-NLS-1$
			fixed.put(Constants.EXPORT_PACKAGE, exports(";version=1.3.0", "org.w3c.css.sac", //$NON-NLS-1$ //$NON-NLS-2$
					"org.w3c.css.sac.helpers", "org.w3c.dom.smil", "org.w3c.dom.svg")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if (location.contains("commons-jxpath-")) { //$NON-NLS-1$
			fixed.put(Constants.IMPORT_PACKAGE, Arrays.stream(headers.get(Constants.IMPORT_PACKAGE).split(",(?=[a-z])")) //$NON-NLS-1$
					.map(p -> p.matches("(javax\\.servlet|org\\.apache\\.commons\\.beanutils|org\\.jdom).*") //$NON-NLS-1$
							? p + ";resolution:=optional" : p) //$NON-NLS-1$
					.collect(Collectors.joining(","))); //$NON-NLS-1$
		} else {
			return Optional.empty();
		}
		return Optional.of(fixed);
	}

	private static String exports(String version, String... packages) {
		return Arrays.stream(packages).map(p -> p + version).collect(Collectors.joining(",")); //$NON-NLS-1$
	}
}
