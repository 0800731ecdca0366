/*
 * Writes one SDK descriptor either as a plain XML file or as a ZIP archive that holds the
 * descriptor under sources.xml followed by the files of the SDK's environment directory. exportSDK
 * picks the path from its flag, turns any exception into a logged error status and otherwise
 * returns an OK status naming the SDK and target. For the archive, exportZipSDK writes the
 * descriptor entry first and then compressContent walks the resolved environment directory, adding
 * each file under its path relative to that directory.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.exports;

import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Class responsible for exporting the selected {@link SdkDescriptor} from the
 * registry into a <code>ZIP</code> archive or a descriptor file.
 *
 */
public class SdkExporter {

	/**
	 * Exports a selected {@link SdkDescriptor} from the registry.
	 * 
	 * @param exportPath            export path
	 * @param sdkDescriptor         SDK descriptor to be exported
	 * @param isExportDescriptorOnly export only the registry SDK descriptor
	 * @return <code>IStatus.OK</code> if the operation was successful,
	 *         <code>IStatus.ERROR</code> otherwise
	 */
	public IStatus exportSDK(final String exportPath, final SdkDescriptor sdkDescriptor,
			final boolean isExportDescriptorOnly) {
		try {
			if (isExportDescriptorOnly) {
				exportOnlySdkDescriptor(exportPath, sdkDescriptor);
			} else {
				exportZipSDK(exportPath, sdkDescriptor);
			}
		} catch (Exception e) {
			// Catching Exception also turns runtime failures from either export path into the
			// returned error status rather than letting them escape to the caller.
			IStatus errorStatus = SdkCoreActivator.getInstance().createError(
					Messages.SdkExporter_error_export, e);
			SdkCoreActivator.getInstance().log(errorStatus);
			return errorStatus;
		}
		
		return SdkCoreActivator.getInstance().createStatus(IStatus.OK, NLS.bind(
				Messages.SdkExporter_message_sdk_successfully_exported, SdkManagementUtils.getSdkBriefInfo(sdkDescriptor), exportPath));
	}

	private void exportZipSDK(final String exportPath, final SdkDescriptor sdkDescriptor)
			throws IOException, CoreException {

		// The output file is created or truncated before the walk starts, so if the export path
		// lies inside the SDK directory the walker can meet the archive being written;
		// compressContent skips it by comparing paths.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(exportPath))) {

			String descriptorContent = SdkManagementUtils
					.getSdksString(Collections.singletonList(sdkDescriptor));

			// Add sdk descriptor to zip
			ZipEntry descriptorEntry = new ZipEntry("sources.xml"); //$NON-NLS-1$
			// The descriptor entry is written before any content, and the walk skips a top-level
			// sources.xml, so the archive never gets two entries with that name, which
			// ZipOutputStream rejects.
			zip.putNextEntry(descriptorEntry);
			zip.write(descriptorContent.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();

			// Add sdk content to zip
			EnvironmentSdkDescriptor environment = EnvironmentSdkDescriptors
					.getEnvironmentSdkDescriptorBySdkId(sdkDescriptor.getId());
			// An SDK without an environment descriptor yields an archive holding only sources.xml.
			if (environment != null) {
				compressContent(zip, Paths.get(environment.getValue()), exportPath);
			}
		}
	}

	private void exportOnlySdkDescriptor(final String exportPath, final SdkDescriptor sdkDescriptor)
			throws IOException {

		try (BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(new File(exportPath)))) {

			String descriptorContent = SdkManagementUtils
					.getSdksString(Collections.singletonList(sdkDescriptor));
			bout.write(descriptorContent.getBytes(StandardCharsets.UTF_8));
		}

	}

	private static void compressContent(final ZipOutputStream zip, final Path sdkPathIn, final String zipPath) throws IOException, CoreException {
		// The environment value may contain Eclipse string variables, which are resolved here; an
		// undefined variable raises CoreException and fails the export.
		final Path sdkPath = Paths.get(VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(sdkPathIn.toString()));
		Files.walkFileTree(sdkPath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				// For an SDK root /opt/sdk and file /opt/sdk/inc/a.h this gives inc/a.h, which
				// becomes the entry name.
				Path f = sdkPath.relativize(file);
				// exclude sources.xml and compressed file if previously created in the same
				// callback path
				if (f.toString().equals("sources.xml") || zipPath.equals(file.toFile().getPath())) //$NON-NLS-1$
					return FileVisitResult.CONTINUE;

				try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file.toFile()),
						2048)) {
					// ZIP entry names use forward slashes, so platform separators such as
					// backslashes on Windows are replaced.
					ZipEntry entry = new ZipEntry(f.toString().replace(File.separatorChar, '/'));
					zip.putNextEntry(entry);
					int count;
					byte data[] = new byte[2048];
					// Each read may return fewer than 2048 bytes, so only count bytes are written
					// per pass until read reports -1.
					while ((count = origin.read(data, 0, data.length)) != -1) {
						zip.write(data, 0, count);
					}
					zip.closeEntry();
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}
	
}
