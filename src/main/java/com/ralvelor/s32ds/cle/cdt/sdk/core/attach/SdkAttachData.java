/*
 * Holds what is recorded when one SDK is attached to a project: its id, its target folder, its
 * configuration names, a missed flag, and a list of update statuses for each configuration.
 * toRecord flattens the id and configuration names into one separator-joined string. convertToXml
 * writes the target folder and each configuration's statuses as an indented XML fragment. Identity
 * is the SDK id alone, so equals and hashCode treat two instances for the same SDK as equal
 * whatever their other fields hold.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.UpdateStatus;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkAttachData {

	public static final String SDKS_PROJECT_PROPERTY_KEY = "com.freescale.s32ds.cross.sdk.support.attachedSDKs"; //$NON-NLS-1$
	public static final String SDKS_ATTACHED_DATA_KEY = "com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data"; //$NON-NLS-1$

	/**
	 * toRecord uses SDK_GROUP_SEPARATOR to join the id and the configuration names.
	 */
	public static final String SDK_IDS_SEPARATOR = ":"; //$NON-NLS-1$
	public static final String SDK_GROUP_SEPARATOR = "|"; //$NON-NLS-1$

//----------------------------------------------------------------------

	public static final String PROJECT_ATTACH_DATA_QUALIFIER = "com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data";

	/**
	 * Names used in the XML that convertToXml produces: an attachData root holding one
	 * targetFolder element and one config element for each attach data entry.
	 */
	public static final String ATTACH_DATA_ELEMENT = "attachData";

	public static final String ATTACHED_SDK_DATA_TARGET_FOLDER_ELEMENT = "targetFolder";
	public static final String ATTACHED_SDK_DATA_TARGET_FOLDER_PATH_ATTRIBUTE = "path";

	public static final String ATTACHED_SDK_DATA_CONFIG_ELEMENT = "config";
	public static final String ATTACHED_SDK_DATA_CONFIG_NAME_ATTRIBUTE = "name";

//----------------------------------------------------------------------

	private String sdkId;
	/**
	 * Stays null until it is set; it is written as the path attribute of the targetFolder element.
	 */
	private String sdkTargetFolder;
	private List<String> configurations;
	/**
	 * Defaults to false; toString appends a missed suffix when it is set.
	 */
	private boolean isSdkMissed;
	/**
	 * Maps a configuration name to its update statuses. The default LinkedHashMap keeps insertion
	 * order, and that order fixes the order of the config elements in the XML.
	 */
	private Map<String, List<UpdateStatus>> attachData;

//----------------------------------------------------------------------

	public SdkAttachData(final String sdkId) {
		// A null id fails here with NullPointerException, so equals and hashCode always see a
		// non-null id from either constructor.
		this.sdkId = Objects.requireNonNull(sdkId);
		configurations = new ArrayList<>();
		attachData = new LinkedHashMap<>();
	} // SdkAttachData()

	public SdkAttachData(final String sdkId, final List<String> configurations) {
		this.sdkId = Objects.requireNonNull(sdkId);
		// The given list is stored rather than copied, so later addConfiguration calls also change
		// the caller's list.
		this.configurations = Objects.requireNonNull(configurations);
		attachData = new LinkedHashMap<>();
	} // SdkAttachData()

//----------------------------------------------------------------------

	@Override
	public String toString() {
		// Example: id S with configurations [Debug] and the missed flag set gives "[AttachData:
		// S|[Debug] (missed) ]".
		return new StringBuilder("[AttachData: ").append(sdkId).append(SDK_GROUP_SEPARATOR).append(configurations)
				.append(isSdkMissed ? " (missed)" : "").append(" ]").toString();
	} // toString()

//----------------------------------------------------------------------

	public String getSdkId() {
		return sdkId;
	}

//----------------------------------------------------------------------

	public void setSdkTargetFolder(final String sdkTargetFolder) {
		this.sdkTargetFolder = sdkTargetFolder;
	}

	public String getSdkTargetFolder() {
		return sdkTargetFolder;
	}

//----------------------------------------------------------------------

	public List<String> getConfigurations() {
		// Returns the live list, so changes made through it affect this object.
		return configurations;
	}

	public void setConfigurations(final List<String> configurations) {
		this.configurations = Objects.requireNonNull(configurations);
	} // setConfigurations()

	public void addConfiguration(final String configuration) {
		configurations.add(configuration);
	} // addConfiguration()

//----------------------------------------------------------------------

	public boolean isSdkMissed() {
		return isSdkMissed;
	}

	public void setIsSdkMissed(final boolean isSdkMissed) {
		this.isSdkMissed = isSdkMissed;
	}

//----------------------------------------------------------------------

	public void setAttachData(final Map<String, List<UpdateStatus>> attachData) {
		this.attachData = Objects.requireNonNull(attachData);
	} // setAttachData()

	public Map<String, List<UpdateStatus>> getAttachData() {
		return attachData;
	} // getAttachData()

//----------------------------------------------------------------------

	public String toRecord() {
		// Example: id S with configurations Debug and Release gives "S|Debug|Release"; with no
		// configurations the result is just "S".
		final StringBuilder sb = new StringBuilder(sdkId);
		for (final String configurationName : configurations) {
			if (sb.length() > 0) {
				sb.append(SDK_GROUP_SEPARATOR);
			}
			sb.append(configurationName);
		}

		return sb.toString();
	} // toRecord()

//----------------------------------------------------------------------

	public String convertToXml() {
		try {
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			
			// Secure processing is enabled on both the document builder factory and the
			// transformer factory. The transformer factory also gets empty external DTD and
			// stylesheet access lists, so no external resource is loaded during output.
			documentBuilderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);			
			
			final Document document = documentBuilderFactory.newDocumentBuilder().newDocument();

			final Element rootElement = document.createElement(ATTACH_DATA_ELEMENT);
			document.appendChild(rootElement);

			convertToXml(document, rootElement);

			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				final TransformerFactory factory = TransformerFactory.newInstance();
				factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
				factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");				
				factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
				
				final Transformer transformer = factory.newTransformer();
				// The output has no XML declaration and is indented.
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(new DOMSource(document), new StreamResult(baos));

				// The bytes are decoded as UTF-8, which matches the transformer's default output
				// encoding for the xml method.
				return baos.toString(StandardCharsets.UTF_8.toString());
			}
		}
		catch (IOException | ParserConfigurationException | TransformerException e) {
			// Any failure is logged together with the SDK id, and the method then falls through to
			// return an empty string instead of throwing.
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable transform SDK {0} attach data to XML.", getSdkId()), e);
		}
		return ""; //$NON-NLS-1$
	} // convertToXml()

//----------------------------------------------------------------------

	private void convertToXml(final Document document, final Element rootElement) {
		final Element targetFolderElement = document.createElement(ATTACHED_SDK_DATA_TARGET_FOLDER_ELEMENT);
		// Written first, so the targetFolder element always comes before the config elements.
		targetFolderElement.setAttribute(ATTACHED_SDK_DATA_TARGET_FOLDER_PATH_ATTRIBUTE, sdkTargetFolder);
		rootElement.appendChild(targetFolderElement);

		for (final Map.Entry<String, List<UpdateStatus>> e : attachData.entrySet()) {
			final Element configElement = document.createElement(ATTACHED_SDK_DATA_CONFIG_ELEMENT);
			configElement.setAttribute(ATTACHED_SDK_DATA_CONFIG_NAME_ATTRIBUTE, e.getKey());

			// Each UpdateStatus appends its own XML under the config element, and the config
			// element is attached to the root only after its children are built.
			e.getValue().forEach(attachDataElement -> attachDataElement.convertToXml(document, configElement));

			rootElement.appendChild(configElement);
		}
	} // convertToXml()

//----------------------------------------------------------------------

	@Override
	public int hashCode() {
		// Hashing and equality use only sdkId and stay consistent with each other. For example,
		// two objects for SDK S with different configurations are equal and hash the same, so a
		// set keeps only one of them.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sdkId == null) ? 0 : sdkId.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also admits subclasses, so a subclass instance with the same id compares as
		// equal.
		if (!(obj instanceof SdkAttachData)) {
			return false;
		}

		final SdkAttachData other = (SdkAttachData) obj;
		if (sdkId == null) {
			if (other.sdkId != null) {
				return false;
			}
		}
		else if (!sdkId.equals(other.sdkId)) {
			return false;
		}

		return true;
	}

//----------------------------------------------------------------------

} // class SdkAttachData
