/*
 * Checks that a path names a zip archive whose root holds a non-empty sources.xml manifest with an
 * sdks root element. It returns an error status at the first failed step and the OK status
 * otherwise. The manifest is passed through SdkManagementUtils.getSdksManifestXml, re-encoded as
 * UTF-8 and parsed into a DOM tree. Missing-file, read and parse failures each map to their own
 * message.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Validator class designed for validation of SDK archive.
 *
 */
public class SdkArchiveValidator implements IValidator<String> {

	/**
	 * Looked up by exact entry name, so the manifest must sit at the archive root, not in a
	 * subfolder.
	 */
	private static final String SDK_SRC_MANIFEST_NAME = "sources.xml";

	@Override
	public IStatus validate(final String archiveFileName) {
		// Archive file should not be null or empty
		if (Objects.toString(archiveFileName, "").isEmpty()) {
			return ValidationStatus.error(Messages.SdkArchiveValidator_error_file_name_empty);
		}

		// Try-with-resources closes the archive on every return path, including the early error
		// returns inside the block.
		try (ZipFile zipFile = new ZipFile(archiveFileName)) {
			// check that archive file contains sources descriptor
			ZipEntry sourceXmlEntry = zipFile.getEntry(SDK_SRC_MANIFEST_NAME);
			if (sourceXmlEntry == null) {
				return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_missed,
						SDK_SRC_MANIFEST_NAME, archiveFileName));
			} else if (sourceXmlEntry.getSize() == 0) {
				// A size of zero means an empty manifest; an unknown size (-1) is not rejected
				// here and is left to the parse step.
				return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_structure,
						SDK_SRC_MANIFEST_NAME, archiveFileName));
			}

			// check that archive file contains valid sources descriptor
			try (InputStream zfis = zipFile.getInputStream(sourceXmlEntry);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							SdkManagementUtils.getSdksManifestXml(zfis).getBytes(StandardCharsets.UTF_8));) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				// The factory is configured before newDocumentBuilder, so the parser it returns
				// carries these limits on external DTD and schema access.
				documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
				Document doc = parser.parse(bais);
				Element root = doc.getDocumentElement();

				// Only the root element name is checked; for example a root of sdk fails here,
				// while sdks passes whatever its children are.
				if (!"sdks".equals(root.getNodeName())) {
					return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_invalid_root_tag,
							SDK_SRC_MANIFEST_NAME, archiveFileName));
				}
			}
		} catch (FileNotFoundException fnfe) {
			// FileNotFoundException must be caught before its parent IOException, or this clause
			// would be unreachable and would not compile.
			return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_file_not_found, archiveFileName), fnfe);
		}catch (IOException ioe) {
			return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_file_processing, archiveFileName), ioe);
		}catch (ParserConfigurationException | SAXException e) {
			return ValidationStatus.error(NLS.bind(Messages.SdkArchiveValidator_error_descriptor_structure,
					SDK_SRC_MANIFEST_NAME, archiveFileName), e);
		}

		return Status.OK_STATUS;
	}

}
