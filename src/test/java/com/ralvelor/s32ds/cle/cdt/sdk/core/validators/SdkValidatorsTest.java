/*
 * Drives each validator the way a wizard does, passing a string or descriptor and reading the
 * IStatus it returns. The flattened error messages are compared with the expected Messages texts
 * bound to their arguments. setUp starts the runtime once, waits for the loading jobs, and makes a
 * temporary folder under target. The base-path, archive and registered-SDK tests write their files
 * into that folder. The messages helper turns OK into an empty list and a multi-status into its
 * leaves in order, so both the number and the order of errors are checked.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The validators as the IDE's wizards call them: good input passes, bad input gets its own message
 */
public class SdkValidatorsTest {

	/**
	 * Shared by all tests, created once in setUp; each test writes files with distinct names into
	 * it.
	 */
	private static Path dir;

	@BeforeClass
	public static void setUp() throws Exception {
		OsgiRuntime.start();
		// A single join, so a job that a finished loading job schedules is not waited for here.
		Job.getJobManager().join(SdksLoader.class, null);
		dir = Files.createTempDirectory(Path.of("target").toAbsolutePath(), "val"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void headerValidators() {
		SdkVersionValidator version = new SdkVersionValidator();
		// A dotted version with a text last part passes; empty input, a part with a leading zero
		// and 1.x each get their own message.
		assertEquals(List.of(), messages(version.validate("1.2.3.rc"))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkVersionValidator_erorr_version_is_empty), messages(version.validate(""))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkVersion_error_sdk_version_has_zeros), messages(version.validate("1.02"))); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkVersion_error_sdk_version, "1.x")), messages(version.validate("1.x"))); //$NON-NLS-1$ //$NON-NLS-2$

		SdkTargetFolderNameValidator folder = new SdkTargetFolderNameValidator();
		// An empty folder name is accepted; a leading digit, a hyphen and 251 characters (the
		// limit is 250) each fail with one message.
		assertEquals(List.of(), messages(folder.validate(""))); //$NON-NLS-1$
		assertEquals(List.of(), messages(folder.validate("src_1"))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkTargetFolderNameValidator_error_target_folder_name_start_symbol),
				messages(folder.validate("1src"))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkTargetFolderNameValidator_error_target_folder_name_characters),
				messages(folder.validate("a-b"))); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkTargetFolderNameValidator_error_target_folder_name_length, 250)),
				messages(folder.validate("a".repeat(251)))); //$NON-NLS-1$
	}

	@Test
	public void symbolsValidator() {
		SdkSymbolsValidator symbols = new SdkSymbolsValidator();
		// A bare name and NAME=value both pass, and a quoted value may hold spaces.
		assertEquals(List.of(), messages(symbols.validate("_FOO1"))); //$NON-NLS-1$
		assertEquals(List.of(), messages(symbols.validate("FOO=\"a b\""))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkSymbolValidator_error_symbol_is_empty), messages(symbols.validate(""))); //$NON-NLS-1$
		// 1FOO breaks two rules and yields two messages, start symbol first, then characters.
		assertEquals(List.of(NLS.bind(Messages.SdkSymbolValidator_error_symbol_start_symbol, "1FOO"), //$NON-NLS-1$
				NLS.bind(Messages.SdkSymbolValidator_error_symbol_characters, "1FOO")), messages(symbols.validate("1FOO"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The character message is bound to F-O, the part before the equals sign.
		assertEquals(List.of(NLS.bind(Messages.SdkSymbolValidator_error_symbol_characters, "F-O")), //$NON-NLS-1$
				messages(symbols.validate("F-O=1"))); //$NON-NLS-1$
		// An unquoted value with a space is reported against the name FOO.
		assertEquals(List.of(NLS.bind(Messages.SdkSymbolValidator_error_symbol_value_with_spaces_is_not_quoted, "FOO")), //$NON-NLS-1$
				messages(symbols.validate("FOO=a b"))); //$NON-NLS-1$
		// 512 is the length limit, so 513 characters fail.
		assertEquals(List.of(NLS.bind(Messages.SdkSymbolValidator_error_symbol_length, 512)),
				messages(symbols.validate("F".repeat(513)))); //$NON-NLS-1$
		// Once FOO counts as existing it is refused as a duplicate, but after the input is marked
		// as initial the same name passes.
		symbols.setExistingSymbols(List.of("FOO")); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkSymbolValidator_error_symbol_exists, "FOO")), messages(symbols.validate("FOO"))); //$NON-NLS-1$ //$NON-NLS-2$
		symbols.setIsInitialInput(true);
		assertEquals(List.of(), messages(symbols.validate("FOO"))); //$NON-NLS-1$
	}

	@Test
	public void environmentNameValidators() throws Exception {
		SdkEnvironmentNameValidator name = new SdkEnvironmentNameValidator();
		// Dots are allowed, as in SDK path variable names such as MY_SDK_1.0_PATH.
		assertEquals(List.of(), messages(name.validate("MY_SDK_1.0_PATH"))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkEnvironmentValidator_error_name_is_empty), messages(name.validate(""))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkEnvironmentValidator_error_name_start_symbol), messages(name.validate("1A"))); //$NON-NLS-1$
		assertEquals(List.of(Messages.SdkEnvironmentValidator_error_name_characters), messages(name.validate("A-B"))); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkEnvironmentValidator_error_name_length, 250)),
				messages(name.validate("A".repeat(251)))); //$NON-NLS-1$

		// Existing names come from three places: a CDT variable in instance preferences, a build
		// variable in the project's .cproject file, and the process environment.
		InstanceScope.INSTANCE.getNode("org.eclipse.cdt.core.cdtvariables").put("WS_VAR", "x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("envp"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFile(".cproject").create(new ByteArrayInputStream(("<cproject><configuration id=\"d\" name=\"Debug\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<variable name=\"PRJ_VAR\" value=\"x\"/></configuration></cproject>").getBytes(StandardCharsets.UTF_8)), //$NON-NLS-1$
				true, null);
		SdkEnvironmentNameExistsValidator exists = new SdkEnvironmentNameExistsValidator();
		assertEquals(List.of(), messages(exists.validate("FRESH_NAME"))); //$NON-NLS-1$
		// Uses the first key of the real environment, so this loop needs at least one environment
		// variable to be set.
		for (String existing : List.of(System.getenv().keySet().iterator().next(), "WS_VAR", "PRJ_VAR")) { //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(List.of(NLS.bind(Messages.SdkEnvironmentValidator_error_name_exists, existing)),
					messages(exists.validate(existing)));
		}
	}

	@Test
	public void basePathValidator() throws Exception {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		// A variable whose value refers to itself, used to get the recursive-declaration message.
		manager.addVariables(new IValueVariable[] {
				manager.newValueVariable("VAL_LOOP", null, false, "${VAL_LOOP}") }); //$NON-NLS-1$ //$NON-NLS-2$
		Path file = Files.writeString(dir.resolve("file.txt"), "x"); //$NON-NLS-1$ //$NON-NLS-2$
		SdkBasePathValidator basePath = new SdkBasePathValidator();
		// An existing directory passes, while an empty path, a missing path and a regular file
		// each get their message bound to the input.
		assertEquals(List.of(), messages(basePath.validate(dir.toString())));
		assertEquals(List.of(Messages.SdkBasePathValidator_error_empty_path), messages(basePath.validate(""))); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkBasePathValidator_error_path_not_exists, dir.resolve("no"))), //$NON-NLS-1$
				messages(basePath.validate(dir.resolve("no").toString()))); //$NON-NLS-1$
		assertEquals(List.of(NLS.bind(Messages.SdkBasePathValidator_error_path_not_directory, file)),
				messages(basePath.validate(file.toString())));
		assertEquals(List.of(NLS.bind(Messages.SdkBasePathValidator_error_path_has_recursive_variables_declarations, "${VAL_LOOP}")), //$NON-NLS-1$
				messages(basePath.validate("${VAL_LOOP}"))); //$NON-NLS-1$
		// The expected text binds an empty second argument, so only its start is compared and
		// whatever the validator puts there is ignored.
		assertTrue(messages(basePath.validate("${VAL_UNDEFINED}")).get(0) //$NON-NLS-1$
				.startsWith(NLS.bind(Messages.SdkBasePathValidator_error_path_not_resolved, "${VAL_UNDEFINED}", ""))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void archiveValidator() throws Exception {
		SdkArchiveValidator archive = new SdkArchiveValidator();
		// Each archive holds one entry; sources.xml with root sdks is the valid case.
		String good = zip("good", "sources.xml", "<sdks/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(), messages(archive.validate(good)));
		assertEquals(List.of(Messages.SdkArchiveValidator_error_file_name_empty), messages(archive.validate(""))); //$NON-NLS-1$
		String noManifest = zip("none", "other.xml", "<sdks/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The missing-descriptor message names both the expected entry and the archive path.
		assertEquals(List.of(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_missed, "sources.xml", noManifest)), //$NON-NLS-1$
				messages(archive.validate(noManifest)));
		// Empty content and an unclosed tag both count as bad structure.
		for (String content : List.of("", "<sdks")) { //$NON-NLS-1$ //$NON-NLS-2$
			String bad = zip("bad", "sources.xml", content); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(List.of(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_structure, "sources.xml", bad)), //$NON-NLS-1$
					messages(archive.validate(bad)));
		}
		// Well-formed XML, but the root is sdk rather than sdks.
		String root = zip("root", "sources.xml", "<sdk/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_invalid_root_tag, "sources.xml", root)), //$NON-NLS-1$
				messages(archive.validate(root)));
		// Plain text with a .zip name gives the file-processing message.
		String notZip = Files.writeString(dir.resolve("plain.zip"), "text").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(NLS.bind(Messages.SdkArchiveValidator_error_file_processing, notZip)),
				messages(archive.validate(notZip)));
		// a missing archive is refused (as unreadable: ZipFile throws NoSuchFileException, not FileNotFoundException)
		assertEquals(IStatus.ERROR, archive.validate(dir.resolve("missing.zip").toString()).getSeverity()); //$NON-NLS-1$
	}

	@Test
	public void registeredSdkValidators() throws Exception {
		// One manifest holds two SDKs. good has a valid file, a source folder that points at a
		// file, and a missing header. bad sdk# has a bad name, a symbol starting with a digit, and
		// a module that refers to an absent SDK id.
		Path sdkDir = Files.createDirectories(dir.resolve("sdk")); //$NON-NLS-1$
		Files.writeString(sdkDir.resolve("a.c"), "int a;"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(sdkDir.resolve("sources.xml"), "<sdks>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<sdk name=\"good\" version=\"1.0\" basePath=\"" + sdkDir + "\"><sourceFile path=\"a.c\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<sourceFolder path=\"a.c\"/><headerFile path=\"missing.h\"/>" //$NON-NLS-1$
				+ "<symbols><symbol name=\"GOOD\" type=\"defined\"/></symbols></sdk>" //$NON-NLS-1$
				+ "<sdk name=\"bad sdk#\" version=\"1.0\" basePath=\"" + sdkDir + "\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<symbols><symbol name=\"9BAD\" type=\"defined\"/></symbols>" //$NON-NLS-1$
				+ "<modules><module id=\"m\" name=\"M\" sdkId=\"absent_1.0_PATH\"/></modules></sdk></sdks>"); //$NON-NLS-1$
		// The bad SDK is still registered by this load, since the validator below finds it among
		// the registered descriptors.
		ExternalSdkLoader.loadSdkFromDescriptorFile(sdkDir.resolve("sources.xml").toString(), false, false); //$NON-NLS-1$

		// The map holds only SDKs with errors, so good is absent even though its resource entries
		// are broken.
		Map<String, IStatus> invalid = new SdksValidator().validate(SdkDescriptors.getSdkDescriptors());
		// An SDK id is the name, underscore, version and _PATH, so bad sdk# at 1.0 gives bad
		// sdk#_1.0_PATH.
		assertEquals(List.of("bad sdk#_1.0_PATH"), new ArrayList<>(invalid.keySet())); //$NON-NLS-1$
		// The errors come in this order: the name, the two symbol messages, then the module.
		assertEquals(List.of(Messages.SdkNameValidator_erorr_name_characters,
				NLS.bind(Messages.SdkSymbolValidator_error_symbol_start_symbol, "9BAD"), //$NON-NLS-1$
				NLS.bind(Messages.SdkSymbolValidator_error_symbol_characters, "9BAD"), //$NON-NLS-1$
				NLS.bind(Messages.SdkModuleValidator_module_sdk_id_not_exist, "m", "absent_1.0_PATH")), //$NON-NLS-1$ //$NON-NLS-2$
				messages(invalid.get("bad sdk#_1.0_PATH"))); //$NON-NLS-1$

		// Resources come back in manifest order: source file, source folder, header file.
		List<ResourceSdkDescriptor> resources = ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId("good_1.0_PATH"); //$NON-NLS-1$
		IValidator<ResourceSdkDescriptor> resource = new SdkResourceValidator();
		// Each resource's messages are joined into one string, so the valid source file gives an
		// empty string. The folder entry that points at a file and the missing header get messages
		// naming the path and the SDK id.
		assertEquals(Arrays.asList("", //$NON-NLS-1$
				NLS.bind(Messages.SdkResourceValidator_error_path_not_directory, sdkDir.resolve("a.c"), "good_1.0_PATH"), //$NON-NLS-1$ //$NON-NLS-2$
				NLS.bind(Messages.SdkResourceValidator_error_path_not_exists, sdkDir.resolve("missing.h"), "good_1.0_PATH")), //$NON-NLS-1$ //$NON-NLS-2$
				resources.stream().map(r -> String.join("", messages(resource.validate(r)))).collect(Collectors.toList())); //$NON-NLS-1$
	}

	/** The messages of the errors of the status (of its leaves for a multi-status); empty when it is OK */
	private static List<String> messages(IStatus status) {
		// A non-OK multi-status whose children are all OK still ends up as an empty list, because
		// each OK child adds nothing.
		if (status.isOK()) {
			return List.of();
		}
		if (!status.isMultiStatus()) {
			return List.of(status.getMessage());
		}
		// Recursion flattens nested multi-statuses depth-first, keeping the children's order.
		return Arrays.stream(status.getChildren()).flatMap(c -> messages(c).stream()).collect(Collectors.toList());
	}

	private String zip(String name, String entry, String content) throws Exception {
		// A fresh temporary file in dir, so repeated calls with the same name never collide.
		Path zip = Files.createTempFile(dir, name, ".zip"); //$NON-NLS-1$
		// Closing the stream finishes the archive before the validator reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		return zip.toString();
	}
}
