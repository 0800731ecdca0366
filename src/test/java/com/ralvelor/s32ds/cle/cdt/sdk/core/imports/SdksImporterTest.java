/*
 * Exercises SdksImporter on an archive that SdkExporter writes from the TestSdk SDK Imp 1.0.0,
 * which stays registered as EXTERNAL. Every import of that archive clashes with a registered Imp.
 * The User handler answers with the next free major version, so the first test's imports land as
 * 2.0.0 to 6.0.0 in call order. The second test feeds a cancelled clash, a two-SDK archive, a
 * folder with no manifest, a non-zip file and wrong manifests. It checks the platform log and
 * SdkArchiveValidator messages. boot fills the static fields once, and both tests share them.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.exports.SdkExporter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.exports.TestSdk;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ImportedSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkArchiveValidator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import of SDK archives and folders as the IDE's import wizard and handlers do it
 */
public class SdksImporterTest {

	/**
	 * Temporary folder that holds the source SDK, the archives and every import destination.
	 */
	private static Path root;
	private static SdkDescriptor original;
	/**
	 * Summary of the original relative to its own base. Each imported copy must give the same set
	 * relative to its new base.
	 */
	private static Set<String> content;
	private static Path zip;

	/** Answers like a user: a clashing SDK gets the next free major version, the location stays the default one */
	static class User implements ImportSdkHandler {
		/**
		 * The name and version of each clash the importer reports, in call order.
		 */
		final List<String> asked = new ArrayList<>();
		/**
		 * When set, handleRename returns null; the importer then imports nothing for that SDK.
		 */
		boolean cancel;

		@Override
		public Map<String, String> handleRename(Map<String, String> sdkAttributes, String statusMessage) {
			asked.add(sdkAttributes.get("name") + " " + sdkAttributes.get("version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (cancel) {
				return null;
			}
			Map<String, String> renamed = new HashMap<>(sdkAttributes);
			// Keeps the incoming version if its id is free. Otherwise it tries 2.0.0, 3.0.0 and
			// on. Example: with 1.0.0 and 2.0.0 registered, 1.0.0 and 2.0.0 are both taken, so the
			// answer is 3.0.0.
			for (int major = 2; SdkDescriptors.getSdkDescriptor(renamed.get("name") + "_" + renamed.get("version") + "_PATH") != null; major++) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				renamed.put("version", major + ".0.0"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return renamed;
		}

		@Override
		public String handleChangeSourceLocation(Map<String, String> sdkAttributes, File sdkSourceLocation) {
			// Accepts the proposed location unchanged.
			return sdkSourceLocation.toString();
		}
	}

	@BeforeClass
	public static void boot() throws Exception {
		OsgiRuntime.start();
		Job.getJobManager().join(SdksLoader.class, null);
		root = Files.createTempDirectory("import"); //$NON-NLS-1$
		original = TestSdk.load(root, "Imp"); //$NON-NLS-1$
		content = TestSdk.content(original, root.resolve("Imp")); //$NON-NLS-1$
		zip = root.resolve("imp.zip"); //$NON-NLS-1$
		// The archive is built once and reused by every import in both tests.
		assertTrue(new SdkExporter().exportSDK(zip.toString(), original, false).isOK());
	}

	/**
	 * One SDK only, typed IMPORTED, its base the destination, and the same content and actions as
	 * the original. src/drv.c, marked copy="true", must exist under the new base.
	 */
	private static void assertImported(Collection<SdkDescriptor> imported, String version, Path base) throws Exception {
		assertEquals(1, imported.size());
		SdkDescriptor sdk = imported.iterator().next();
		assertEquals("Imp_" + version + "_PATH", sdk.getId()); //$NON-NLS-1$
		assertEquals(SdkType.IMPORTED, sdk.getType());
		assertEquals(base.toString(), sdk.getBasePath());
		assertEquals(content, TestSdk.content(sdk, base));
		assertEquals("actions attachActions message", TestSdk.actions(sdk.getId())); //$NON-NLS-1$
		assertTrue(Files.isRegularFile(base.resolve("src/drv.c"))); //$NON-NLS-1$
	}

	@Test
	public void importsArchiveAndFoldersRenamingOnClashAndPersistsThem() throws Exception {
		SdksImporter importer = new SdksImporter();
		User user = new User();
		importer.setSdkImportHandler(user);

		Path fromZip = root.resolve("fromZip"); //$NON-NLS-1$
		// The destination comes first, then the archive.
		assertImported(importer.importSdks(fromZip.toString(), zip.toString()), "2.0.0", fromZip); //$NON-NLS-1$
		Path fromFolder = root.resolve("fromFolder"); //$NON-NLS-1$
		// The source may also be a folder: here the folder the previous import filled.
		assertImported(importer.importSdks(fromFolder.toString(), fromZip.toString()), "3.0.0", fromFolder); //$NON-NLS-1$
		// Imports in place: the base stays fromZip, and the clash still yields a new version,
		// 4.0.0.
		assertImported(importer.importSdkFromDirectory(fromZip.toString()), "4.0.0", fromZip); //$NON-NLS-1$
		// Each clash is reported with the version from the source manifest, 1.0.0. This holds even
		// for the folder of an earlier import.
		assertEquals(List.of("Imp 1.0.0", "Imp 1.0.0", "Imp 1.0.0"), user.asked); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(SdkType.EXTERNAL, SdkDescriptors.getSdkDescriptor("Imp_1.0.0_PATH").getType()); //$NON-NLS-1$

		// the import wizard: headers of the archive first, then the import with the attributes the user chose
		Path wizard = root.resolve("wizard"); //$NON-NLS-1$
		// The wizard's first step extracts into wizard and returns headers keyed by their original
		// id, without renaming. The one-argument form reads the same headers back from the
		// extracted folder.
		Map<String, SdkDescriptor> headers = importer.loadSdkHeaders(zip.toString(), wizard.toString());
		assertEquals(Set.of("Imp_1.0.0_PATH"), headers.keySet()); //$NON-NLS-1$
		assertEquals(headers.keySet(), importer.loadSdkHeaders(wizard.toString()).keySet());
		assertEquals("drivers", headers.get("Imp_1.0.0_PATH").getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> chosen = Map.of("name", "Imp", "version", "5.0.0", "basePath", wizard.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Attributes the user chose are keyed by the original id. They set version 5.0.0 directly,
		// without asking the handler.
		assertImported(importer.performImport(Map.of("Imp_1.0.0_PATH", chosen), zip.toString(), wizard.toString()), "5.0.0", wizard); //$NON-NLS-1$ //$NON-NLS-2$

		// persisted: the imported SDKs' loader of the next start reads them back (PersistentSdksLoadTest restarts)
		String persisted = SdkPreferencesHelper.getPersistedSdksXml(SdkType.IMPORTED);
		List<String> versions = List.of("2.0.0", "3.0.0", "4.0.0", "5.0.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String version : versions) {
			assertTrue(persisted, persisted.contains("version=\"" + version + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
			// Unregistered, so loadImportedSdks must bring each one back from the persisted XML
			// alone.
			SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors("Imp_" + version + "_PATH"); //$NON-NLS-1$
		}
		// Exactly four: a Two from the other test must not be persisted at this point.
		assertEquals(4, ImportedSdkLoader.loadImportedSdks().size());
		for (String version : versions) {
			SdkDescriptor sdk = SdkDescriptors.getSdkDescriptor("Imp_" + version + "_PATH"); //$NON-NLS-1$
			assertEquals(SdkType.IMPORTED, sdk.getType());
			// Compared relative to the reloaded base path, so the persisted base path must also be
			// right.
			assertEquals(content, TestSdk.content(sdk, Path.of(sdk.getBasePath())));
		}

		// an archive that holds folder entries, as zip -r writes it
		Path withFolders = root.resolve("folders.zip"); //$NON-NLS-1$
		// Folder names already written, so each folder entry is added once across all files.
		Set<String> folders = new HashSet<>();
		try (ZipFile in = new ZipFile(zip.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(withFolders))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				// Walks every '/' in the name and adds each parent prefix, for example "include/"
				// before "include/drv.h". i > 0 skips a leading slash.
				for (int i = entry.getName().indexOf('/'); i > 0; i = entry.getName().indexOf('/', i + 1)) {
					if (folders.add(entry.getName().substring(0, i + 1))) {
						out.putNextEntry(new ZipEntry(entry.getName().substring(0, i + 1)));
					}
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				// File entries keep their content, so only the added folder entries set this
				// archive apart.
				in.getInputStream(entry).transferTo(out);
			}
		}
		// The exported archive holds nested files, so at least one folder entry was added.
		assertFalse(folders.isEmpty());
		Path fromFolders = root.resolve("fromFolders"); //$NON-NLS-1$
		// Versions 1.0.0 to 5.0.0 are taken, so the handler picks 6.0.0.
		assertImported(importer.importSdks(fromFolders.toString(), withFolders.toString()), "6.0.0", fromFolders); //$NON-NLS-1$
	}

	@Test
	public void refusesBadInputWithItsMessage() throws Exception {
		// Messages of all logged statuses, children included, because failures may arrive nested
		// inside one status.
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> collect(status, logged);
		Platform.addLogListener(listener);
		try {
			SdksImporter importer = new SdksImporter();
			User user = new User();
			user.cancel = true;
			importer.setSdkImportHandler(user);
			// a clash the user cancels: nothing is imported
			assertTrue(importer.importSdks(root.resolve("cancelled").toString(), zip.toString()).isEmpty()); //$NON-NLS-1$
			assertEquals(List.of("Imp 1.0.0"), user.asked); //$NON-NLS-1$
			// an archive of two SDKs: the other one is imported with its files
			Path two = root.resolve("two.zip"); //$NON-NLS-1$
			try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(two))) {
				out.putNextEntry(new ZipEntry("sources.xml")); //$NON-NLS-1$
				// Imp clashes and is cancelled; Two is new. The manifest's basePath does not
				// become the SDK's base.
				out.write(("<sdks><sdk name=\"Imp\" version=\"1.0.0\" basePath=\"x\"/><sdk name=\"Two\" version=\"1.0.0\" basePath=\"x\">" //$NON-NLS-1$
						+ "<sourceFile path=\"two.c\"/></sdk></sdks>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
				// An empty entry is enough: the test checks only that the file is copied.
				out.putNextEntry(new ZipEntry("two.c")); //$NON-NLS-1$
			}
			assertEquals(1, importer.importSdks(root.resolve("two").toString(), two.toString()).size()); //$NON-NLS-1$
			assertTrue(Files.isRegularFile(root.resolve("two/two.c"))); //$NON-NLS-1$
			// Two is unregistered and the persisted imported SDKs are updated. The first test's
			// reload count then stays at four whatever the test order.
			SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors("Two_1.0.0_PATH"); //$NON-NLS-1$
			ImportedSdkLoader.updatePersistedImportedSdks();

			// a folder without sources.xml
			Path empty = Files.createDirectories(root.resolve("empty")); //$NON-NLS-1$
			assertTrue(importer.importSdkFromDirectory(empty.toString()).isEmpty());
			// The log names the manifest expected in the given folder.
			assertTrue(logged.toString(), logged.contains("Could not read the SDK descriptor " + empty.resolve("sources.xml") + ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// a file that is not a zip archive
			Path text = Files.writeString(root.resolve("notzip.zip"), "no zip"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(importer.importSdks(root.resolve("nz").toString(), text.toString()).isEmpty()); //$NON-NLS-1$
			// The log names both the archive and the destination of the failed extraction.
			assertTrue(logged.toString(), logged.contains("Could not extract the archive " + text + " to " + root.resolve("nz") + ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			// a manifest with another root tag
			Path wrongRoot = Files.createDirectories(root.resolve("wrongRoot")); //$NON-NLS-1$
			// Root element sdk instead of sdks: no headers, no import, and X stays unregistered.
			Files.writeString(wrongRoot.resolve("sources.xml"), "<sdk name=\"X\" version=\"1.0.0\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(importer.loadSdkHeaders(wrongRoot.toString()).isEmpty());
			assertTrue(importer.importSdkFromDirectory(wrongRoot.toString()).isEmpty());
			assertNull(SdkDescriptors.getSdkDescriptor("X_1.0.0_PATH")); //$NON-NLS-1$

			// the archive checks of the import wizard
			Path noDescriptor = zip("nodesc.zip", "readme.txt", "text"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Path badRoot = zip("badroot.zip", "sources.xml", "<sdk name=\"X\" version=\"1.0.0\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			SdkArchiveValidator validator = new SdkArchiveValidator();
			// The validator reports each kind of bad archive with its own message. The non-zip
			// file from above is reused as an unreadable archive.
			assertEquals("The SDK descriptor sources.xml is missing in the archive " + noDescriptor + ".", validator.validate(noDescriptor.toString()).getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("The SDK descriptor sources.xml in the archive " + badRoot + " must have the root element sdks.", validator.validate(badRoot.toString()).getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("Could not read the archive " + text + ".", validator.validate(text.toString()).getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("The archive file name is empty.", validator.validate("").getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			Path nd = root.resolve("nd"); //$NON-NLS-1$
			// The archive without a manifest is extracted, then its descriptor cannot be read at
			// nd/sources.xml.
			assertTrue(importer.importSdks(nd.toString(), noDescriptor.toString()).isEmpty());
			assertTrue(logged.toString(), logged.contains("Could not read the SDK descriptor " + nd.resolve("sources.xml") + ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// Removed in finally, so a failed assertion does not leave the listener collecting for
			// later tests.
			Platform.removeLogListener(listener);
		}
		// Only an existing folder is a valid destination. An empty path and a missing folder are
		// both refused.
		assertFalse(new SdksImporter().isValidDestinationPath("")); //$NON-NLS-1$
		assertFalse(new SdksImporter().isValidDestinationPath(root.resolve("absent").toString())); //$NON-NLS-1$
		assertTrue(new SdksImporter().isValidDestinationPath(root.toString()));
	}

	/**
	 * Writes an archive with a single entry of the given UTF-8 text.
	 */
	private static Path zip(String name, String entry, String text) throws Exception {
		Path zip = root.resolve(name);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	/**
	 * Depth-first: a status's own message comes before its children's.
	 */
	private static void collect(IStatus status, List<String> messages) {
		messages.add(status.getMessage());
		for (IStatus child : status.getChildren()) {
			collect(child, messages);
		}
	}
}
