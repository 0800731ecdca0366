/*
 * Reads the SDK attach records that a project keeps in Eclipse project preferences and turns them
 * into attach data, update statuses and problem markers. One preference value lists the attached
 * SDKs, separated by ':', and each entry lists its configuration names after the SDK id, separated
 * by '|'. A second preference node keeps one XML document per SDK id. That document's root must be
 * attachData, and its config elements hold sourceEntries, option, buildStep, launchAttribute and
 * builderAttribute change elements. UpdateStatus.createUpdateStatus turns each change element into
 * a status, and null results are dropped. The status checks ask SdkAttachDataHolder for missed or
 * unavailable SDKs, clear the project's MissedSdkMarker markers, then add a marker and log an
 * error for each problem.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.UpdateStatus;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.MissedSdkMarker;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SdkAttachDataHelper {

	/**
	 * The CDT build variable that stands for the project directory.
	 */
	public static final String PROJDIRPATH = "${ProjDirPath}";

	private SdkAttachDataHelper() {
	}

	/**
	 * Example: "sdkA|Debug|Release:sdkB" gives sdkA with Debug and Release plus the changes loaded
	 * from its XML, and sdkB with the name of every project configuration. A blank or absent
	 * preference gives a new, mutable, empty list.
	 */
	public static List<SdkAttachData> loadSdkAttachDataFromProjectPreferences(IProject project) {
		ProjectScope projectScope = new ProjectScope(project);
		String sdksConfigData = projectScope.getNode("com.ralvelor.s32ds.cle.runtime.sdk") //$NON-NLS-1$
				.get("com.freescale.s32ds.cross.sdk.support.attachedSDKs", ""); //$NON-NLS-1$ //$NON-NLS-2$

		if (sdksConfigData == null || sdksConfigData.trim().length() == 0) {
			return new ArrayList<>();
		}

		// Fetched once and used only for entries that name no configuration.
		List<IConfiguration> configurations = ProjectConfigurationUtils.getProjectConfigurations(project);
		List<SdkAttachData> projectAttachData = new ArrayList<>();
		for (String attachedSdkData : sdksConfigData.split(":")) { //$NON-NLS-1$
			// '|' is regex alternation, so it must be quoted; unquoted, split would cut the entry
			// between every character. Only the SDK id is trimmed, not the configuration names.
			String[] attachedSdkParams = attachedSdkData.split(Pattern.quote("|")); //$NON-NLS-1$
			SdkAttachData sdkAttachData = new SdkAttachData(attachedSdkParams[0].trim());
			int attachedConfigsCount = attachedSdkParams.length - 1;
			if (attachedConfigsCount > 0) {
				String[] attachedConfigurations = new String[attachedConfigsCount];
				System.arraycopy(attachedSdkParams, 1, attachedConfigurations, 0, attachedConfigsCount);
				Arrays.stream(attachedConfigurations).forEach(sdkAttachData::addConfiguration);
				// XML change data is loaded only for entries that name configurations explicitly.
				initSdkConfigurationsAttachData(project, sdkAttachData);
			} else if (configurations != null) {
				// If the project has no configurations, the SDK is added with an empty
				// configuration list.
				configurations.stream().map(IBuildObject::getName).forEach(sdkAttachData::addConfiguration);
			}

			projectAttachData.add(sdkAttachData);
		}

		return projectAttachData;
	}

	/**
	 * Returns the statuses of the first config element whose name matches, grouped by tag in a
	 * fixed order: sourceEntries, option, buildStep, launchAttribute, builderAttribute. The
	 * LinkedHashSet keeps that order and drops statuses that UpdateStatus treats as equal. It
	 * returns an immutable empty set when there is no usable XML or no matching config.
	 */
	public static Set<UpdateStatus> getAttachUpdateStatuses(String sdkId, IConfiguration config) {
		Element root = createRootElement(sdkId, config);
		if (root == null) {
			return Collections.emptySet();
		}

		String configName = config.getName();
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList configNodes = root.getElementsByTagName("config"); //$NON-NLS-1$

		Element configElement = null;
		for (int i = 0; i < configNodes.getLength(); i++) {
			Element configNode = (Element) configNodes.item(i);

			if (configName.equals(configNode.getAttribute("name"))) { //$NON-NLS-1$
				configElement = configNode;
				// The first matching config wins; later config elements with the same name are
				// ignored.
				break;
			}
		}
		if (configElement == null) {
			return Collections.emptySet();
		}

		Set<UpdateStatus> attachUpdateStatuses = new LinkedHashSet<>();

		NodeList sourceEntriesNodes = configElement.getElementsByTagName("sourceEntries"); //$NON-NLS-1$
		for (int i = 0; i < sourceEntriesNodes.getLength(); i++) {
			Element element = (Element) sourceEntriesNodes.item(i);
			addAttachUpdateStatus(element, configName, attachUpdateStatuses);
		}
		NodeList optionNodes = configElement.getElementsByTagName("option"); //$NON-NLS-1$
		for (int i = 0; i < optionNodes.getLength(); i++) {
			Element element = (Element) optionNodes.item(i);
			addAttachUpdateStatus(element, configName, attachUpdateStatuses);
		}
		NodeList buildStepNodes = configElement.getElementsByTagName("buildStep"); //$NON-NLS-1$
		for (int i = 0; i < buildStepNodes.getLength(); i++) {
			Element element = (Element) buildStepNodes.item(i);
			addAttachUpdateStatus(element, configName, attachUpdateStatuses);
		}
		NodeList launchAttributeNodes = configElement.getElementsByTagName("launchAttribute"); //$NON-NLS-1$
		for (int i = 0; i < launchAttributeNodes.getLength(); i++) {
			Element element = (Element) launchAttributeNodes.item(i);
			addAttachUpdateStatus(element, configName, attachUpdateStatuses);
		}
		NodeList builderAttributeNodes = configElement.getElementsByTagName("builderAttribute"); //$NON-NLS-1$
		for (int i = 0; i < builderAttributeNodes.getLength(); i++) {
			Element element = (Element) builderAttributeNodes.item(i);
			addAttachUpdateStatus(element, configName, attachUpdateStatuses);
		}

		return attachUpdateStatuses;
	}

	/**
	 * Returns the path attribute of the first entry element found anywhere under the root, or ""
	 * when there is no usable attach XML or no entry.
	 */
	public static String getSourceEntryPath(IProject project, String sdkId, IConfiguration config) {
		Element rootElement = createRootElement(sdkId, config);
		if (rootElement == null) {
			return ""; //$NON-NLS-1$
		}

		return getSdkFolderPath(rootElement);
	}

	/**
	 * The configuration's owner is cast to IProject, so the configuration must belong to a
	 * project. Returns null when the preference is missing or empty, when parsing fails, or when
	 * the root is not attachData; the last two are logged.
	 */
	private static Element createRootElement(String sdkId, IConfiguration config) {
		IProject project = (IProject) config.getOwner();
		ProjectScope projectScope = new ProjectScope(project);
		IEclipsePreferences prefs = projectScope.getNode("com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data"); //$NON-NLS-1$
		String sdkAttachDataXml = prefs.get(sdkId, null);

		if (sdkAttachDataXml == null || sdkAttachDataXml.isEmpty()) {
			return null;
		}

		Element root = null;
		try (ByteArrayInputStream bais = new ByteArrayInputStream(sdkAttachDataXml.getBytes(StandardCharsets.UTF_8))) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors but throws on fatal errors,
			// so malformed XML still ends in the catch below.
			parser.setErrorHandler(new DefaultHandler());
			root = parser.parse(bais).getDocumentElement();
		} catch (Exception e) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to parse SDK {0} attach data.", sdkId), e); //$NON-NLS-1$
			return null;
		}

		String rootNodeName = root.getNodeName();
		if (!rootNodeName.equals("attachData")) { //$NON-NLS-1$
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to parse SDK {0} attach data: wrong format.", sdkId)); //$NON-NLS-1$
			return null;
		}
		return root;
	}

	private static String getSdkFolderPath(Element rootElement) {
		NodeList entryNodes = rootElement.getElementsByTagName("entry"); //$NON-NLS-1$

		for (int i = 0; i < entryNodes.getLength(); i++) {
			Element entryElement = (Element) entryNodes.item(i);

			Node item = entryElement.getAttributes().getNamedItem("path"); //$NON-NLS-1$
			String path = item.getNodeValue();

			if (path != null) {
				return path;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Collects the list of SDKs attached to the given project and optionally checks their statuses and creates error markers.
	 *
	 * @param project
	 *            the project to check.
	 * @param verbose
	 *            if {@code true} error markers will be created for SDKs with problems.
	 * @return the list of SDKs available for the given project.
	 */
	public static List<SdkDescriptor> getSdksAttachedToProject(IProject project, boolean verbose) {
		// A null project yields an immutable empty list.
		if (project == null) {
			return Collections.emptyList();
		}

		Map<String, String> unavailableSdks = new LinkedHashMap<>();
		Map<String, String> missedSdks = new LinkedHashMap<>();
		// Both maps are filled with SDK id keys and error message values; their insertion order
		// sets the order in which markers are made.
		List<SdkDescriptor> result = SdkAttachDataHolder.verboseProjectAttachData(project, unavailableSdks, missedSdks);
		if (verbose) {
			// Old markers are cleared before new ones are made, so only current problems stay
			// marked. When verbose is false, existing markers are left as they are.
			MissedSdkMarker.delete(project);
			unavailableSdks.entrySet().forEach(e -> handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
			missedSdks.entrySet().forEach(e -> handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
		}
		return result;
	}

	/**
	 * Unlike getSdksAttachedToProject, this method always clears the project's markers, even when
	 * every SDK is fine. It returns OK or a single error status that covers all problems.
	 */
	public static IStatus checkStatusOfSdksAttachedToProject(IProject project) {
		Map<String, String> unavailableSdks = new LinkedHashMap<>();
		Map<String, String> missedSdks = new LinkedHashMap<>();
		SdkAttachDataHolder.verboseProjectAttachData(project, unavailableSdks, missedSdks);
		MissedSdkMarker.delete(project);

		if (unavailableSdks.isEmpty() && missedSdks.isEmpty()) {
			return Status.OK_STATUS;
		}

		unavailableSdks.entrySet().forEach(e -> handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
		missedSdks.entrySet().forEach(e -> handleNotAvailableSDKError(e.getKey(), project, e.getValue()));
		return SdkCoreActivator.getInstance().createError(
				NLS.bind("At least one of SDK(s) attached to project {0} is missed or unavailble", project.getName())); //$NON-NLS-1$
	}

	public static void checkStatusOfAttachedSdks() {
		// Build info is saved, forced, only for projects that SdkAttachDataHolder reports as
		// having attached SDKs.
		for (IProject project : SdkManagementUtils.getAvailableProjects()) {
			if (project != null && SdkAttachDataHolder.hasProjectAttachedSdks(project.getName())) {
				checkStatusOfSdksAttachedToProject(project);
				ManagedBuildManager.saveBuildInfo(project, true);
			}
		}
	}

	private static void handleNotAvailableSDKError(String sdkId, IProject project, String errorMessage) {
		MissedSdkMarker.create(sdkId, project, errorMessage);
		SdkCoreActivator.getInstance().logError(errorMessage);
	}

	/**
	 * Null statuses from createUpdateStatus are skipped.
	 */
	private static void addAttachUpdateStatus(Element element, String configName, Set<UpdateStatus> attachUpdateStatuses) {
		UpdateStatus updateStatus = UpdateStatus.createUpdateStatus(element, configName);
		if (updateStatus != null) {
			attachUpdateStatuses.add(updateStatus);
		}
	}

	/**
	 * Fills sdkAttachData's attach data map, keyed by configuration name, from the SDK's XML.
	 * Every named config in the XML is loaded, whether or not it was listed in the preference
	 * entry. A missing XML or a wrong root is logged as a warning; a parse failure is logged as an
	 * error.
	 */
	private static void initSdkConfigurationsAttachData(IProject project, SdkAttachData sdkAttachData) {
		String sdkId = sdkAttachData.getSdkId();
		ProjectScope projectScope = new ProjectScope(project);
		IEclipsePreferences prefs = projectScope.getNode("com.ralvelor.s32ds.cle.ide.sdk.attached.sdks.data"); //$NON-NLS-1$
		String sdkAttachXml = prefs.get(sdkId, ""); //$NON-NLS-1$

		if (sdkAttachXml == null || sdkAttachXml.trim().length() == 0) {
			SdkCoreActivator.getInstance().logWarning(NLS.bind("Unable to load SDK {0} attach data for project {1}.", sdkId, project.getName())); //$NON-NLS-1$
			return;
		}

		try {
			// 1. Parse XML
			Element rootElement = null;
			// The stream closes here; parse exceptions go to the outer catch. Runtime exceptions
			// are not caught and reach the caller.
			try (ByteArrayInputStream bais = new ByteArrayInputStream(sdkAttachXml.getBytes(StandardCharsets.UTF_8))) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
				parser.setErrorHandler(new DefaultHandler());
				rootElement = parser.parse(bais).getDocumentElement();
			}

			String rootNodeName = rootElement.getNodeName();
			if (!"attachData".equals(rootNodeName)) { //$NON-NLS-1$
				SdkCoreActivator.getInstance()
						.logWarning(NLS.bind("Unable to load SDK {0} attach data for project {1}: wrong format.", sdkId, project.getName())); //$NON-NLS-1$
				return;
			}

			// 2. Find config elements
			NodeList configElements = rootElement.getElementsByTagName("config"); //$NON-NLS-1$
			for (int i = 0; i < configElements.getLength(); i++) {
				Element configElement = (Element) configElements.item(i);
				String configurationName = configElement.getAttribute("name"); //$NON-NLS-1$
				// getAttribute returns "" for an absent attribute, so config elements without a
				// name are skipped.
				if (!configurationName.isEmpty()) {
					loadAttachedSdkChangedAttributeData(configElement, "sourceEntries", configurationName, sdkAttachData); //$NON-NLS-1$
					loadAttachedSdkChangedAttributeData(configElement, "option", configurationName, sdkAttachData); //$NON-NLS-1$
					loadAttachedSdkChangedAttributeData(configElement, "buildStep", configurationName, sdkAttachData); //$NON-NLS-1$
					loadAttachedSdkChangedAttributeData(configElement, "launchAttribute", configurationName, sdkAttachData); //$NON-NLS-1$
					loadAttachedSdkChangedAttributeData(configElement, "builderAttribute", configurationName, sdkAttachData); //$NON-NLS-1$
				}
			}
		} catch (ParserConfigurationException | IOException | SAXException e) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to load SDK {0} attach data for project {1}.", sdkId, project.getName()), e); //$NON-NLS-1$
		}
	}

	/**
	 * Appends the statuses for one tag name to the list of configurationName, matching at any
	 * depth below the config element. The list is created on the first non-null status, so a
	 * configuration without valid changes gets no map entry. Config elements that repeat a name
	 * add to the same list.
	 */
	private static void loadAttachedSdkChangedAttributeData(Element configElement, String elementName, String configurationName,
			SdkAttachData sdkAttachData) {
		// Find elements with the given name
		NodeList changesElements = configElement.getElementsByTagName(elementName);
		for (int i = 0; i < changesElements.getLength(); i++) {
			Element changes = (Element) changesElements.item(i);
			UpdateStatus updateStatus = UpdateStatus.createUpdateStatus(changes, configurationName);
			if (updateStatus != null) {
				sdkAttachData.getAttachData().computeIfAbsent(configurationName, s -> new ArrayList<>()).add(updateStatus);
			}
		}
	}

}
