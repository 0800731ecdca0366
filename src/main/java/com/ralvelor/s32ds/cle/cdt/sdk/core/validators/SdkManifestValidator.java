package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates the entry of one SDK in an SDK manifest before the SDK is loaded
 * again from it: the manifest must be well-formed XML with an {@code <sdks>}
 * root and hold an {@code <sdk>} whose id (its {@code id} attribute, or the id
 * made from its name and version) is the SDK id; that SDK must have a valid
 * name, version and target folder name and a base path naming a readable
 * folder. Manifest variables ({@code $[name]}) in the SDK attributes are
 * substituted first.
 * <p>
 * The result is a {@link MultiStatus} holding one error per problem found.
 */
public class SdkManifestValidator implements IValidator<String> {

	private static final String SDKS_ELEMENT = "sdks"; //$NON-NLS-1$

	private static final String SDK_ELEMENT = "sdk"; //$NON-NLS-1$

	private final String sdkId;

	/**
	 * Creates a validator of the manifest entry of an SDK.
	 *
	 * @param sdkId the id of the SDK to look for in the manifest
	 */
	public SdkManifestValidator(final String sdkId) {
		this.sdkId = sdkId;
	}

	@Override
	public IStatus validate(final String manifestXml) {
		final String loadErrorMessage = NLS.bind(Messages.SdkManifestValidator_manifest_load_error, sdkId);
		MultiStatus validationStatuses = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, loadErrorMessage, null); //$NON-NLS-1$

		if (Objects.toString(manifestXml, "").trim().isEmpty()) { //$NON-NLS-1$
			validationStatuses.add(ValidationStatus.error(loadErrorMessage));
			return validationStatuses;
		}

		Element rootElement;
		try {
			rootElement = parse(manifestXml);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			validationStatuses.add(ValidationStatus.error(loadErrorMessage, e));
			return validationStatuses;
		}

		if (!SDKS_ELEMENT.equals(rootElement.getNodeName())) {
			validationStatuses.add(ValidationStatus.error(loadErrorMessage));
			return validationStatuses;
		}

		Element sdkElement = findSdkElement(rootElement);
		if (sdkElement == null) {
			validationStatuses.add(ValidationStatus.error(loadErrorMessage));
			return validationStatuses;
		}

		SdkHeaderValidator.validateHeader(sdkElement.getAttribute("name"), sdkElement.getAttribute("version"), //$NON-NLS-1$ //$NON-NLS-2$
				sdkElement.getAttribute("targetFolderName"), validationStatuses); //$NON-NLS-1$

		IStatus basePathStatus = new SdkBasePathValidator().validate(sdkElement.getAttribute("basePath")); //$NON-NLS-1$
		if (!basePathStatus.isOK()) {
			validationStatuses.add(basePathStatus);
		}

		return validationStatuses;
	}

	/**
	 * Finds the {@code <sdk>} element of the SDK, with its manifest variables
	 * substituted.
	 */
	private Element findSdkElement(final Element rootElement) {
		NodeList sdkElements = rootElement.getElementsByTagName(SDK_ELEMENT);
		for (int i = 0; i < sdkElements.getLength(); i++) {
			Element sdkElement = (Element) sdkElements.item(i);
			if (Objects.equals(sdkId, getSdkId(sdkElement))) {
				return substituteVariables(sdkElement, rootElement);
			}
			Element substitutedSdkElement = substituteVariables(sdkElement, rootElement);
			if (Objects.equals(sdkId, getSdkId(substitutedSdkElement))) {
				return substitutedSdkElement;
			}
		}
		return null;
	}

	private static Element substituteVariables(final Element sdkElement, final Element rootElement) {
		Element copy = (Element) sdkElement.cloneNode(true);
		VariablesHolder variables = VariablesHelper.getMergedVariables(new VariablesHolder(sdkElement),
				new VariablesHolder(rootElement));
		VariablesHelper.performSdkVariablesSubstitution(copy, variables);
		return copy;
	}

	private static String getSdkId(final Element sdkElement) {
		String id = sdkElement.getAttribute("id"); //$NON-NLS-1$
		return !id.isEmpty() ? id : SdkDescriptorUtils.makeId(sdkElement);
	}

	private static Element parse(final String manifestXml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
		DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
		// keep parse errors out of the console
		builder.setErrorHandler(new DefaultHandler());
		try (ByteArrayInputStream input = new ByteArrayInputStream(manifestXml.getBytes(StandardCharsets.UTF_8))) {
			return builder.parse(input).getDocumentElement();
		}
	}

}
