/*
 * Stand-in for the IDE's launcher (the host program that loads this plug-in): boots Equinox through Apache Felix
 * Atomos with every bundle found on the class path, takes -data as the workspace and the working directory as the
 * install location, starts declarative services and
 * then every bundle, lets the stand-in software manager announce that package loading has finished and launches an
 * Eclipse application through its ApplicationDescriptor service, as the IDE's launcher does; run from the command line
 * it shows the log on the console and prints the registered SDKs when the application has ended.
 */
package com.ralvelor.s32ds.cle.host;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.ResourcesPlugin;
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
		Framework framework = start(workspace, configuration, Map.of("eclipse.consoleLog", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Object exit = launch(framework.getBundleContext(), application, Arrays.copyOfRange(args, i, args.length));
			System.out.println("Application " + application + " ended: " + exit); //$NON-NLS-1$ //$NON-NLS-2$
			Collection<SdkDescriptor> sdks = SdkDescriptors.getSdkDescriptors();
			System.out.println("Registered SDKs: " + sdks.size()); //$NON-NLS-1$
			sdks.forEach(sdk -> System.out.println("  " + sdk.getName() + " " + sdk.getVersion() + " " + sdk.getType() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " " + sdk.getBasePath() + " -> " + EnvironmentSdkCore.resolve(sdk.getBasePath()))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			stop(framework);
		}
	}

	/**
	 * Boots Equinox with every bundle on the class path, starts them and announces that software packages are loaded.
	 */
	public static Framework start(Path workspace, Path configuration) throws Exception {
		return start(workspace, configuration, Map.of());
	}

	/**
	 * Boots as {@link #start(Path, Path)} with further framework properties. The working directory is the install
	 * location (${eclipse_home}), as the IDE's folder is for the IDE's launcher.
	 */
	public static Framework start(Path workspace, Path configuration, Map<String, String> properties) throws Exception {
		Files.createDirectories(workspace);
		Map<String, String> config = new HashMap<>(properties);
		config.put("osgi.install.area", Path.of("").toAbsolutePath().toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(Constants.FRAMEWORK_STORAGE, configuration.toAbsolutePath().toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", workspace.toAbsolutePath().toUri().toString()); //$NON-NLS-1$
		config.put("eclipse.application.launchDefault", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(Atomos.ATOMOS_CONTENT_START, "false"); // started below, declarative services first //$NON-NLS-1$
		Framework framework = Atomos.newAtomos(Host::fixHeaders).newFramework(config);
		framework.start();
		for (Bundle bundle : startOrder(framework)) {
			try {
				bundle.start(Bundle.START_TRANSIENT);
			} catch (Exception e) {
				System.err.println("Bundle " + bundle.getSymbolicName() + " not started: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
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
	 * Saves the workspace as the IDE does on exit, stops the bundles in the reverse order of their start (a bundle
	 * before the bundles it uses, so the workspace is still open when the plug-in stops), then the framework, and
	 * waits for it
	 */
	public static void stop(Framework framework) throws Exception {
		ResourcesPlugin.getWorkspace().save(true, null);
		List<Bundle> order = startOrder(framework);
		Collections.reverse(order);
		for (Bundle bundle : order) {
			try {
				bundle.stop(Bundle.STOP_TRANSIENT);
			} catch (Exception e) {
				System.err.println("Bundle " + bundle.getSymbolicName() + " not stopped: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		framework.stop();
		framework.waitForStop(60000);
	}

	/**
	 * The order the bundles start in: declarative services first, and the bundles a bundle is wired to before it
	 * (classes all come from the class path here, so loading a class does not activate a lazy bundle as it does in the
	 * IDE); fragments and the system bundle are left out. Bundles are started transiently so that a restart on the same
	 * storage starts them in this order again.
	 */
	private static List<Bundle> startOrder(Framework framework) {
		Bundle[] bundles = framework.getBundleContext().getBundles();
		Set<Bundle> visited = new HashSet<>();
		List<Bundle> order = new ArrayList<>();
		Arrays.stream(bundles).filter(b -> "org.apache.felix.scr".equals(b.getSymbolicName())) //$NON-NLS-1$
				.forEach(b -> addWithProviders(b, visited, order));
		Arrays.stream(bundles).forEach(b -> addWithProviders(b, visited, order));
		return order;
	}

	private static void addWithProviders(Bundle bundle, Set<Bundle> visited, List<Bundle> order) {
		if (!visited.add(bundle)) {
			return;
		}
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring != null) {
			wiring.getRequiredWires(null).forEach(w -> addWithProviders(w.getProvider().getBundle(), visited, order));
		}
		if (bundle.getBundleId() != 0 && (bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0) {
			order.add(bundle);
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
