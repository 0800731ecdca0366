/*
 * Checks the exporter on a temporary SDK built by TestSdk. The SDK is exported once as a zip and
 * once as a bare descriptor, and the two descriptors are compared. The SDK is then unregistered
 * and reloaded from that descriptor, and the registry must hold the same resources, symbols,
 * modules and actions. A second test aims both export modes at a path whose parent folder does not
 * exist. It expects an error status, and no folder may be created.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.s32ds.cle.cdt.sdk.core.OsgiRuntime;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkArchiveValidator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Export of a loaded SDK as a zip archive or as its descriptor alone, read back by the plug-in
 */
public class SdkExporterTest {

	@BeforeClass
	public static void boot() throws Exception {
		OsgiRuntime.start();
		// Waits for the jobs of the SdksLoader family to finish, so SDK loading at start is done
		// before the tests register and export their own SDKs.
		Job.getJobManager().join(SdksLoader.class, null);
	}

	@Test
	public void exportsZipAndDescriptorThatReadBack() throws Exception {
		Path root = Files.createTempDirectory("export"); //$NON-NLS-1$
		Path base = root.resolve("Drv"); //$NON-NLS-1$
		// Also registers DrvMod 1.0.0, the module SDK that module m1 points to, so the module
		// entry resolves.
		SdkDescriptor sdk = TestSdk.load(root, "Drv"); //$NON-NLS-1$
		Set<String> content = TestSdk.content(sdk, base);
		// Entries read "kind:relative path", "symbol:name:kind" and "module:id:sdkId", so one set
		// comparison covers all three registries.
		assertTrue(content.toString(), content.contains("symbol:DRV_ON:DEFINED_SYMBOL") && content.contains("module:m1:DrvMod_1.0.0_PATH")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("actions attachActions message", TestSdk.actions(sdk.getId())); //$NON-NLS-1$

		// zip: sources.xml (the registry's descriptor, not the folder's manifest) and the SDK's files
		Path zip = root.resolve("drv.zip"); //$NON-NLS-1$
		IStatus status = new SdkExporter().exportSDK(zip.toString(), sdk, false);
		assertTrue(status.getMessage(), status.isOK());
		assertTrue(status.getMessage(), status.getMessage().contains(zip.toString()));
		String zipped;
		Set<String> entries = new TreeSet<>();
		try (ZipFile zipFile = new ZipFile(zip.toFile())) {
			zipFile.stream().forEach(e -> entries.add(e.getName()));
			zipped = new String(zipFile.getInputStream(zipFile.getEntry("sources.xml")).readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
		}
		// Exact set: entries are relative to the base path, and no folder entries or other files
		// appear.
		assertEquals(Set.of("sources.xml", "include/drv.h", "src/drv.c"), entries); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The import wizard's archive check must accept what the exporter writes.
		assertTrue(new SdkArchiveValidator().validate(zip.toString()).isOK());

		// descriptor alone: the same text, which loads back as the same SDK
		Path descriptor = root.resolve("drv.xml"); //$NON-NLS-1$
		assertTrue(new SdkExporter().exportSDK(descriptor.toString(), sdk, true).isOK());
		// Text equality shows that both modes write the same descriptor.
		assertEquals(zipped, Files.readString(descriptor));
		// The SDK is unregistered first, so the reload below registers the id anew instead of
		// meeting an existing one.
		SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdk.getId());
		assertEquals(null, SdkDescriptors.getSdkDescriptor(sdk.getId()));
		List<SdkDescriptor> reloaded = ExternalSdkLoader.loadSdkFromDescriptorFile(descriptor.toString(), false, false);
		assertEquals(1, reloaded.size());
		assertEquals(sdk.getId(), reloaded.get(0).getId());
		// Compared relative to the original base, so the reloaded resources must point at the same
		// files on disk.
		assertEquals(content, TestSdk.content(reloaded.get(0), base));
		assertEquals("actions attachActions message", TestSdk.actions(sdk.getId())); //$NON-NLS-1$
	}

	@Test
	public void refusesUnwritableTarget() throws Exception {
		Path root = Files.createTempDirectory("export"); //$NON-NLS-1$
		SdkDescriptor sdk = TestSdk.load(root, "Bad"); //$NON-NLS-1$
		// Both modes must fail the same way on the same target.
		for (boolean descriptorOnly : new boolean[] { true, false }) {
			IStatus status = new SdkExporter().exportSDK(root.resolve("missing/out").toString(), sdk, descriptorOnly); //$NON-NLS-1$
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals("Could not export the SDK.", status.getMessage()); //$NON-NLS-1$
			assertNotNull(status.getException());
		}
		// A failed export leaves no parent folder behind.
		assertFalse(Files.exists(root.resolve("missing"))); //$NON-NLS-1$
	}
}
