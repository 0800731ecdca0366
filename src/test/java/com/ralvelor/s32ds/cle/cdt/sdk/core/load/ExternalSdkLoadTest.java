/*
 * Checks that the user-facing external load refuses three bad manifests and that each refusal is
 * reported. The three cases are a base path that does not exist, a root tag other than sdks, and
 * an empty file. Each must yield no SDK, leave the persisted external-SDK preference unchanged,
 * and get its error message into the platform log. The parser is then run directly on the first
 * manifest to inspect the error status tree it keeps.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.osgi.util.NLS;
import org.junit.Test;

/**
 * Invalid manifests an SDK the user loads are refused with their message
 */
public class ExternalSdkLoadTest {

	@Test
	public void invalidManifestsAreRefused() throws Exception {
		OsgiRuntime.start();
		// Waits for the start-up loading jobs, so the persisted snapshot taken below is not
		// changed afterwards by them.
		LoadSupport.joinLoading();
		// The listener is added only now, so the log checks below see messages logged from this
		// point on.
		LoadSupport.recordLog();
		// The missing child of this folder is never created and serves as a base path that does
		// not exist.
		Path dir = Files.createDirectories(OsgiRuntime.workspace().resolveSibling("invalid").toAbsolutePath()); //$NON-NLS-1$
		Path missing = dir.resolve("missing"); //$NON-NLS-1$
		// A well-formed manifest whose only fault is its base path, so the base-path validator's
		// message is the one expected.
		Path noBase = LoadSupport.manifest(dir.resolve("nobase.xml"), //$NON-NLS-1$
				"name=\"NoBase\" version=\"1.0\" basePath=\"" + missing + "\"", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The root element is sdk rather than sdks, which is expected to give the invalid-root-tag
		// message.
		Path wrongRoot = Files.writeString(dir.resolve("root.xml"), //$NON-NLS-1$
				"<sdk name=\"WrongRoot\" version=\"1.0\" basePath=\"" + dir + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		Path empty = Files.writeString(dir.resolve("empty.xml"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Snapshot of the persisted external SDKs, compared afterwards to prove that refused loads
		// write nothing.
		String persisted = SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL);

		for (Path manifest : new Path[] { noBase, wrongRoot, empty }) {
			// An empty collection of loaded SDKs means the manifest was refused.
			assertTrue(ExternalSdkLoader.loadSdkFromDescriptorFile(manifest.toString(), true, true).isEmpty());
		}
		assertNull(LoadSupport.sdk("NoBase")); //$NON-NLS-1$
		assertNull(LoadSupport.sdk("WrongRoot")); //$NON-NLS-1$
		assertEquals(persisted, SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL));
		SdkDescriptorParser parser = new SdkDescriptorParser();
		// A fresh parser run on the same text throws and keeps the validation failure as the first
		// child of its parsing-errors status.
		assertThrows(LoadSdkException.class, () -> parser.loadSdks(Files.readString(noBase), noBase.toString(), null, null, SdkType.EXTERNAL));
		assertEquals(NLS.bind(Messages.SdkBasePathValidator_error_path_not_exists, missing), parser.getParsingErrors().getChildren()[0].getMessage());
		// The log listener flattens multi-statuses, so child messages are found by a plain
		// contains on the joined list text.
		String logged = LoadSupport.LOGGED.toString();
		assertTrue(logged, logged.contains(NLS.bind(Messages.SdkBasePathValidator_error_path_not_exists, missing)));
		assertTrue(logged, logged.contains(Messages.SdkDescriptorParser_error_load_sdks_invalid_root_tag));
		assertTrue(logged, logged.contains(Messages.SdkDescriptorParser_error_load_sdks_empty_descriptor));
	}
}
