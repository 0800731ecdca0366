package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

/**
 * Test input for the attach tests: an SDK folder with its manifest (loaded through the plug-in) and a C project of
 * the CDT stand-in with two configurations of the GNU tool chain.
 */
final class AttachFixture {

	/**
	 * Declared by the SDK manifest and used as super-class of the project tool chains, so the SDK
	 * matches the project's tool chain.
	 */
	static final String TC = "cdt.standin.toolchain.gnu"; //$NON-NLS-1$

	private AttachFixture() {
	}

	static void boot() throws Exception {
		OsgiRuntime.start();
		// Waits for the SDK load jobs started at boot, so a test does not race them.
		Job.getJobManager().join(SdksLoader.class, null);
	}

	/**
	 * Writes an SDK "name 1.0" (files inc/drv.h, src/drv.c, lib/libdrv.a, ld/app.ld, mod/inc/mod.h) with the given
	 * body (${SDK_DIR} standing for its folder) inside its &lt;sdk&gt; element and, when moduleBody is not null, a
	 * module SDK "nameMod 1.0" (based in mod/)
	 * with that body; loads the manifest through the plug-in and returns the main SDK.
	 */
	static SdkDescriptor loadSdk(String name, String body, String moduleBody) throws Exception {
		return loadSdk(name, body, moduleBody, false);
	}

	/** As {@link #loadSdk(String, String, String)}, loaded by the user and persisted when byUser is set */
	static SdkDescriptor loadSdk(String name, String body, String moduleBody, boolean byUser) throws Exception {
		// A new folder on each call, so two SDKs never share files.
		Path dir = Files.createTempDirectory(Path.of("target"), name).toAbsolutePath(); //$NON-NLS-1$
		// Each file holds "// " and its own path, so none is empty.
		for (String f : Arrays.asList("inc/drv.h", "src/drv.c", "lib/libdrv.a", "ld/app.ld", "mod/inc/mod.h")) { //$NON-NLS-1$
			Files.createDirectories(dir.resolve(f).getParent());
			Files.writeString(dir.resolve(f), "// " + f); //$NON-NLS-1$
		}
		// Names and body go into the XML unescaped and must be XML-safe. The module's sdkId must
		// equal the id the registry gives the module SDK, name "Mod", "_1.0_PATH"; it has no
		// targetFolderName.
		String xml = "<sdks><sdk name=\"" + name + "\" version=\"1.0\" basePath=\"" + dir + "\" langs=\"all\" toolchains=\"" //$NON-NLS-1$
				+ TC + "\" targetFolderName=\"" + name + "\">" + body.replace("${SDK_DIR}", dir.toString()) //$NON-NLS-1$ //$NON-NLS-2$
				+ (moduleBody == null ? "</sdk>" //$NON-NLS-1$
						: "<modules><module id=\"m\" name=\"M\" sdkId=\"" + name + "Mod_1.0_PATH\"/></modules></sdk>" //$NON-NLS-1$
								+ "<sdk name=\"" + name + "Mod\" version=\"1.0\" basePath=\"" + dir //$NON-NLS-1$
								+ "/mod\" langs=\"all\" toolchains=\"" + TC + "\">" + moduleBody + "</sdk>") //$NON-NLS-1$
				+ "</sdks>"; //$NON-NLS-1$
		Path manifest = dir.resolve("sdk.xml"); //$NON-NLS-1$
		Files.writeString(manifest, xml);
		// The same flag is passed for both boolean arguments.
		List<SdkDescriptor> sdks = ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), byUser, byUser);
		// The manifest also declares the module SDK; only the one with the given name is returned.
		return sdks.stream().filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * A project with configurations Debug and Release whose C include paths, symbols and libraries hold user values
	 * (Debug also -Wall) and a file main.c
	 */
	static IProject createProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// The active configuration is Debug.
		StringBuilder xml = new StringBuilder("<cproject active=\"" + name + ".debug\">"); //$NON-NLS-1$
		for (String cfg : Arrays.asList("Debug", "Release")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Configuration ids are the project name plus ".debug" or ".release".
			xml.append("<configuration id=\"" + name + "." + cfg.toLowerCase() + "\" name=\"" + cfg + "\">") //$NON-NLS-1$
					.append("<toolChain id=\"tc." + cfg + "\" superClass=\"" + TC + "\">") //$NON-NLS-1$
					.append(option("gnu.c.compiler.option.include.paths", "\"${ProjDirPath}/user\"")) //$NON-NLS-1$
					.append(option("gnu.c.compiler.option.preprocessor.def.symbols", "USER=1")) //$NON-NLS-1$
					.append(option("gnu.c.link.option.libs", "m")) //$NON-NLS-1$
					.append(option("gnu.c.link.option.paths", "")) //$NON-NLS-1$
					.append(option("gnu.c.link.option.script", "")) //$NON-NLS-1$
					.append("Debug".equals(cfg) ? "<option id=\"gnu.c.compiler.option.warnings.allwarn\" value=\"true\"/>" : "") //$NON-NLS-1$ //$NON-NLS-2$
					.append("</toolChain></configuration>"); //$NON-NLS-1$
		}
		xml.append("</cproject>"); //$NON-NLS-1$
		project.getFile(".cproject").create( //$NON-NLS-1$
				new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)), true, null);
		project.getFile("main.c").create(new ByteArrayInputStream("int main;".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		return project;
	}

	/**
	 * An empty value gives an option with no value element, e.g. option("gnu.c.link.option.paths",
	 * "") gives an option with id gnu.c.link.option.paths.1 and nothing inside.
	 */
	private static String option(String id, String value) {
		return "<option id=\"" + id + ".1\" superClass=\"" + id + "\">" //$NON-NLS-1$
				+ (value.isEmpty() ? "" : "<value>" + value + "</value>") + "</option>"; //$NON-NLS-1$
	}

	static List<IConfiguration> configurations(IProject project) {
		return ProjectConfigurationUtils.getProjectConfigurations(project);
	}

	static IConfiguration configuration(IProject project, String name) {
		return configurations(project).stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
	}

	/** The values of an option (by its super-class id) of a configuration */
	static List<String> values(IConfiguration cfg, String optionId) throws Exception {
		// Looked up by super-class id because the option ids carry the ".1" suffix.
		IOption option = cfg.getToolChain().getOptionBySuperClassId(optionId);
		Object value = option.getValue();
		// Arrays and lists are returned as lists; any other value as one string, e.g. Boolean true
		// gives ["true"] and null gives ["null"].
		return value instanceof String[] ? Arrays.asList((String[]) value)
				: value instanceof List ? (List<String>) value : Arrays.asList(String.valueOf(value));
	}
}
