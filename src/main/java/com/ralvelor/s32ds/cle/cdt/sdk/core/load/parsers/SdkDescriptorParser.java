package com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.LoadSdkException;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers.AbstractSdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers.SdkDescriptorParsers;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SdkDescriptorParser {

	/**
	 * Work units for the progress monitor. The per-SDK steps are divided by the SDK count. For
	 * example, with 4 SDKs each one reports 80/4 = 20 for parsing. Integer division truncates:
	 * 5/len is 0 once there are more than 5 SDKs, and with 3 SDKs 80/3 = 26, so 78 of 80 units are
	 * reported.
	 */
	private enum ProgressCounter {
		TotalWork(100),
		GetRootElement(5),
		PerformSubstitution(5),
		PreprocessingElement(5),
		LoadSDKFromTemplate(80),
		ParseSDK(80),
		EndPreprocessing(5);
		
		private final int value;
		
		ProgressCounter(int work) {
			value = work;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/*
	 * Multistatus with errors that appeared during registration process.
	 */
	private MultiStatus errorStatuses = SdkCoreActivator.getInstance()
			.createMultiStatus(IStatus.OK, Messages.SdkDescriptorParser_error_load_sdks);
	
	/**
	 * Reloads one SDK by unregistering it and parsing the new XML. If that fails, the old
	 * definition is registered again and the original exception is rethrown.
	 */
	public List<SdkDescriptor> reloadSdksFromDescriptor(String sdkDescriptorXml, SdkDescriptor sdkDescriptor,
			String descriptorPath, SdkType type, boolean isSdkLoadedByUser) throws LoadSdkException {
		
		// This must be serialized before the unregister call, because this XML is the only copy
		// the failure path uses to restore the previous definition.
		final String existingSdkXml = SdkManagementUtils.getSdksString(Collections.singletonList(sdkDescriptor));
		final String sdkToReloadId = sdkDescriptor.getId();
		try {
			SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdkToReloadId);
			return loadSdksFromManifest(sdkDescriptorXml, descriptorPath, null, null, type, isSdkLoadedByUser, sdkToReloadId);
		} catch (LoadSdkException lse) {
			// Passing the same id limits the restore to the SDK being reloaded, so other entries
			// in the old XML are not registered again.
			loadSdksFromManifest(existingSdkXml, descriptorPath, null, null, type, isSdkLoadedByUser, sdkToReloadId);
			throw lse;
		}
	}
	
	/**
	 * <p>Loads SDKs from SDK manifest containing all {@link SdkDescriptor}s.</><br>
	 * <p>Processing of SDK manifest:<br>
	 * <ul> 
	 * 		<li>Separate SDK entries. SDKs are separated. For each generated SDK, 
	 * such part of the generated is merged to all specific attributes for SDK (e.g. ecuIndex)
	 * all user variables with their value for the SDK must be retrieved. Cross references between 
	 * user variables must be resolved.(??)</li>
	 *		<li>If the SDK does not have a template, has a specific entry in the SDK manifest, 
	 * 	the content of the specific entry is considered. Fill in the value fields by replacing 
	 * 	the variable names with their values, e.g. ${name} ->AUTOSAR.</li>
	 * 		<li>If the SDK has a template, i.e. a path is specified in the template field, 
	 * 	the SDK is specified in a separate XML descriptor, i.e. an SDK manifest. 
	 * 	Fill in the value fields in this SDK manifest by replacing the variable 
	 * 	names with their values from the SDK entry in the entire SDK manifest or from the global section. 
	 * 	(The names are predefined names, which are used only internally.) 
	 * 	For each SDK element in the SDK template file, extend data by object extends, via matching 
	 * 	id attributes or via RTE meta-information from a global section in the SDK template 
	 * 	and via values defined in specific section of SDK in main file. </li>
	 * 		<li>(There can be a different course of processing, i.e., first bind everything, 
	 * 	and then do all substitutions, for all ways of obtaining SDK contents).(??)</li>
	 *
	 * </ul>
	 * @param descriptorXml input SDKs descriptors XML
	 * @return List of SDK descriptors
	 */
	public List<SdkDescriptor> loadSdksFromDescriptor(String descriptorXml, String descriptorPath, SdkType type, boolean isSdkLoadedByUser)
			throws LoadSdkException {
		
		return loadSdksFromDescriptor(descriptorXml, descriptorPath, type, isSdkLoadedByUser, new NullProgressMonitor());
	}
	
	/**
	 * <p>Loads SDKs from SDK manifest containing all {@link SdkDescriptor}s.</><br>
	 * <p>Processing of SDK manifest:<br>
	 * <ul> 
	 * 		<li>Separate SDK entries. SDKs are separated. For each generated SDK, 
	 * such part of the generated is merged to all specific attributes for SDK (e.g. ecuIndex)
	 * all user variables with their value for the SDK must be retrieved. Cross references between 
	 * user variables must be resolved.(??)</li>
	 *		<li>If the SDK does not have a template, has a specific entry in the SDK manifest, 
	 * 	the content of the specific entry is considered. Fill in the value fields by replacing 
	 * 	the variable names with their values, e.g. ${name} ->AUTOSAR.</li>
	 * 		<li>If the SDK has a template, i.e. a path is specified in the template field, 
	 * 	the SDK is specified in a separate XML descriptor, i.e. an SDK manifest. 
	 * 	Fill in the value fields in this SDK manifest by replacing the variable 
	 * 	names with their values from the SDK entry in the entire SDK manifest or from the global section. 
	 * 	(The names are predefined names, which are used only internally.) 
	 * 	For each SDK element in the SDK template file, extend data by object extends, via matching 
	 * 	id attributes or via RTE meta-information from a global section in the SDK template 
	 * 	and via values defined in specific section of SDK in main file. </li>
	 * 		<li>(There can be a different course of processing, i.e., first bind everything, 
	 * 	and then do all substitutions, for all ways of obtaining SDK contents).(??)</li>
	 *
	 * </ul>
	 * @param descriptorXml input SDKs descriptors XML
	 * @param progressMonitor for SDK installation operation
	 * @return List of SDK descriptors
	 */
	public List<SdkDescriptor> loadSdksFromDescriptor(String descriptorXml, String descriptorPath, 
			SdkType type, boolean isSdkLoadedByUser, IProgressMonitor progressMonitor) throws LoadSdkException {
		
		return  loadSdksFromManifest(descriptorXml, descriptorPath, null, null, type, isSdkLoadedByUser, progressMonitor);
	}
	
	/**
	 * <p>Loads SDKs from metadata (SDK template, RTE index) for SDKs which are installed in the old way.
	 * It loads {@link SdkDescriptor}s, from given template file. The approach is similar to 
	 * loadSdksFromDescriptor.</p>
	 * 
	 * <p>Processing of SDK metadata:<br>
	 * <ul> 
	 * 		<li>Separate SDK entries. SDKs are separated. For each generated SDK, 
	 * such part of the generated is merged to all specific attributes for SDK (e.g. ecuIndex)
	 * all user variables with their value for the SDK must be retrieved. Cross references between 
	 * user variables must be resolved.(??)</li>
	 * 		<li>Get Version, Name, Description and DocFile for from this SDK metadata and 
	 * 	RTE meta-information retrieved from this SDK metadata. Do necessary variable subsitutions.</li>
	 * 		<li>Check in global section of SDK template for additional SDK meta-info referenced in general header files.</li>
	 *      <li>Fill in values defining snippets and module variabiles, which can be obtained from SDK template(?)</li>
	 * </ul>
	 * @param descriptorXml input SDKs descriptors XML
	 * @return List of SDK descriptors
	 */
	public List<SdkDescriptor> loadSdks(String descriptorXml, String descriptorPath, IProject project, String alterEnvValue, SdkType type)
				throws LoadSdkException {
			
		return  loadSdksFromManifest(descriptorXml, descriptorPath, project, alterEnvValue, type, false);	
	}

	/**
	 * Loads SDKs from SDK descriptor
	 *
	 * @param descriptorXml descriptor in XML format
	 * @param descriptorPath - path to descriptor
	 * @param type - the type of SDK
	 * @return  Collection of {@link SdkDescriptor} objects
	 * @throws LoadSdkException
	 */
	private List<SdkDescriptor> loadSdksFromManifest(String descriptorXml, String descriptorPath, 
			IProject project, String alterEnvValue, SdkType type, boolean isLoadedByUser)
			throws LoadSdkException {
		
		return loadSdksFromManifest(descriptorXml, descriptorPath, project, alterEnvValue, type, isLoadedByUser,
				new NullProgressMonitor());
	}

	/**
	 * Loads SDKs from SDK descriptor
	 *
	 * @param descriptorXml descriptor in XML format
	 * @param descriptorPath - path to descriptor
	 * @param type - the type of SDK
	 * @param progressMonitor - existing progress monitor, to track progress on importing SDK metadata.
	 * @return  Collection of {@link SdkDescriptor} objects
	 * @throws LoadSdkException
	 */
	private List<SdkDescriptor> loadSdksFromManifest(String descriptorXml, String descriptorPath, 
			IProject project, String alterEnvValue, SdkType type, boolean isLoadedByUser, IProgressMonitor progressMonitor)
					throws LoadSdkException {
		
		return loadSdksFromManifest(descriptorXml, descriptorPath, project, alterEnvValue, type, isLoadedByUser, null, progressMonitor);
	}

	/**
	 * Load only specified SDK
	 *
	 * @param descriptorXml manifest to load from
	 * @param descriptorPath path of the manifest
	 * @param type of the SDK
	 * @param sdkToLoadId identifier of the SDK to load
	 * @return List of SDK descriptors
	 * @throws LoadSdkException
	 */
	private List<SdkDescriptor> loadSdksFromManifest(String descriptorXml, String descriptorPath, 
			IProject project, String alterEnvValue, SdkType type, boolean isLoadedByUser, String sdkToLoadId)
					throws LoadSdkException {

		return loadSdksFromManifest(descriptorXml, descriptorPath, project, alterEnvValue, type, isLoadedByUser,
				sdkToLoadId, new NullProgressMonitor());
	}

	/**
	 * Load only specified SDK
	 *
	 * @param descriptorXml manifest to load from
	 * @param descriptorPath path of the manifest
	 * @param type of the SDK
	 * @param sdkToLoadId identifier of the SDK to load
	 * @param progressMonitor - existing progress monitor, to track progress on importing SDK metadata.
	 * @return List of SDK descriptors
	 * @throws LoadSdkException
	 */
	private List<SdkDescriptor> loadSdksFromManifest(String descriptorXml, String descriptorPath, 
			IProject project, String alterEnvValue, SdkType type, boolean isLoadedByUser, String sdkToLoadId, 
			IProgressMonitor progressMonitor)
					throws LoadSdkException {

		// The eight-argument overload is where all the loading overloads end up. A null
		// sdkToLoadId loads every SDK in the manifest; otherwise only the SDK whose computed id
		// matches is parsed.
		final SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());
		List<SdkDescriptor> result = new ArrayList<>();
		try {
			Element rootElement = getRootElement(descriptorXml);
			subMonitor.worked(ProgressCounter.GetRootElement.getValue());
			
			FragmentsHolder globalFragments = FragmentsHelper.loadFragments(rootElement);
			// Global fragments are substituted into the whole tree before any SDK is examined, so
			// each per-SDK id and template path sees the expanded content.
			FragmentsHelper.performSdkFragmentsSubstitution(rootElement, globalFragments);
			subMonitor.worked(ProgressCounter.PerformSubstitution.getValue());
	
			Collection<Element> sdkElements = getSdkElementsToProcess(rootElement);

			// When the manifest has no sdk elements the loop body never runs, so the divisions by
			// len cannot divide by zero.
			final int len = sdkElements.size();
			for (Element sdkElement : sdkElements) {
				VariablesHolder sdkVariables = VariablesHelper.getMergedVariables(new VariablesHolder(sdkElement), new VariablesHolder(rootElement));
				FragmentsHolder sdkFragments = FragmentsHelper.getMergedFragments(sdkElement, globalFragments);
	
				// This searches all descendants, not only direct children. Exactly one template
				// element selects the external-template branch; zero or several fall through to
				// parsing the element inline.
				NodeList templateElements = sdkElement.getElementsByTagName("template");
				subMonitor.worked(ProgressCounter.PreprocessingElement.getValue()/len);
				if (templateElements.getLength() == 1) { 
					String sdkTemplatePath = getSdkTemplatePath((Element) templateElements.item(0), sdkVariables, descriptorPath);
					String templateSdkXml = loadSourceXml(new File(sdkTemplatePath));
					subMonitor.worked(ProgressCounter.PreprocessingElement.getValue()/len);
					result.addAll(loadSdksFromTemplate(templateSdkXml, project, alterEnvValue, type, sdkVariables, sdkFragments, descriptorPath, isLoadedByUser, sdkToLoadId));
					subMonitor.worked(ProgressCounter.LoadSDKFromTemplate.getValue()/len);
				} else {
					AbstractSdkDescriptorParser parser = SdkDescriptorParsers.getParser(type, project, alterEnvValue, sdkVariables, sdkFragments, descriptorPath, isLoadedByUser);
					subMonitor.worked(ProgressCounter.PreprocessingElement.getValue()/len);
					// getSdkId substitutes fragments and variables into sdkElement in place, so
					// the parser below receives the already-substituted element. The order of this
					// condition therefore matters.
					if (sdkToLoadId == null || sdkToLoadId.equals(getSdkId(sdkElement, sdkVariables, sdkFragments))) {
						// The parse step gets a split child monitor instead of a worked() call, so
						// the parser can report its own finer progress within this SDK's share.
						SdkDescriptor parsedSdk = parser.parseSdkElement(sdkElement, subMonitor.split(ProgressCounter.ParseSDK.getValue()/len));
						if (parsedSdk != null) {
							result.add(parsedSdk);
						}
					}
				}
				subMonitor.worked(ProgressCounter.EndPreprocessing.getValue()/len);
			}
		} catch (LoadSdkException sle) {
			SdkCoreActivator.getInstance().logError(sle.getMessage(), sle);
			errorStatuses.add(sle.getStatus());
			throw sle;
		} catch (CoreException ce) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_invalid_xml_structure, ce);
		}
		// Reached only on success. On failure the exception leaves the method before the monitor
		// is marked done.
		subMonitor.done();
		return result;
	}
	
	/**
	 * Returns the Elements for each SDK from a fragmented manifest. It shall be used to get the elements without
	 * parsing the whole manifests for all the SDKs from the manifest.
	 *
	 * @param descriptorXml XML descriptor as string
	 * @param descriptorPath path of descriptor
	 * @return a Map of sdkId - Element from manifest
	 * @throws LoadSdkException if the manifest is not well formed
	 */
	public Map<String,Element> getElementsFromFragmentedManifest(String descriptorXml, String descriptorPath)
					throws LoadSdkException {
		Map<String,Element> fragmentedElements = new HashMap<>();
		try {
			Element rootElement = getRootElement(descriptorXml);
			
			FragmentsHolder globalFragments = FragmentsHelper.loadFragments(rootElement);
			FragmentsHelper.performSdkFragmentsSubstitution(rootElement, globalFragments);
	
			Collection<Element> sdkElements = getSdkElementsToProcess(rootElement);
			for (Element sdkElement : sdkElements) {
				VariablesHolder sdkVariables = VariablesHelper.getMergedVariables(new VariablesHolder(sdkElement), new VariablesHolder(rootElement));
				FragmentsHolder sdkFragments = FragmentsHelper.getMergedFragments(sdkElement, globalFragments);
	
				NodeList templateElements = sdkElement.getElementsByTagName("template");
				if (templateElements.getLength() == 1) { 
					String sdkTemplatePath = getSdkTemplatePath((Element) templateElements.item(0), sdkVariables, descriptorPath);
					String templateSdkXml = loadSourceXml(new File(sdkTemplatePath));
					storeElementsFromTemplate(templateSdkXml, sdkVariables, sdkFragments, fragmentedElements);
				}
			}
			return fragmentedElements;
		} catch (LoadSdkException sle) {
			SdkCoreActivator.getInstance().logError(sle.getMessage(), sle);
			throw sle;
		} catch (CoreException ce) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_invalid_xml_structure, ce);
		}
	}
	
	/*
	 * Stores elements from template that is obtained from fragmented manifest on getElementsFromFragmentedManifest.
	 * Map is populated with [ sdkId, elementFromManifest ] values.
	 */
	private static void storeElementsFromTemplate(String sourceXml, VariablesHolder templateSdkVariables,
			FragmentsHolder templateSdkFragments, Map<String,Element> fragmentedElements)
					throws LoadSdkException {
		Element rootElement = getRootElement(sourceXml);
		
		// Fragments declared in the template's own root are merged with those handed down from the
		// manifest entry before each SDK merges its own.
		FragmentsHolder globalFragments = FragmentsHelper.getMergedFragments(rootElement, templateSdkFragments);
		
		NodeList sdkNodes = rootElement.getElementsByTagName("sdk"); 
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkElement = (Element) sdkNodes.item(i);
			FragmentsHolder sdkFragments = FragmentsHelper.getMergedFragments(sdkElement, globalFragments);
			// The id is computed after substitution, so it reflects resolved variable and fragment
			// values rather than raw placeholders.
			String sdkId = getSdkId(sdkElement, templateSdkVariables, sdkFragments);
			parseSdkElement(sdkElement, templateSdkVariables);
			// A null id is skipped. A later element with the same id replaces the earlier one in
			// the map.
			if (sdkId != null) {
				fragmentedElements.put(sdkId, sdkElement);
			}
		}
	}
	
	/*
	 * Retrieve SDK ID
	 */
	private static String getSdkId(Element sdkElement, VariablesHolder sdkVariables,
			FragmentsHolder fragments) {
		// This mutates sdkElement. Fragments are expanded before variables, so variables
		// introduced by a fragment are also resolved before makeId reads the attributes.
		FragmentsHelper.performSdkFragmentsSubstitution(sdkElement, fragments);
		VariablesHelper.performSdkVariablesSubstitution(sdkElement, sdkVariables);
		return SdkDescriptorUtils.makeId(sdkElement);
	}
	
	/*
	 * Returns elements to process from SDK manifest 'sdks' element
	 */
	private static Collection<Element> getSdkElementsToProcess(Element rootElement) {
		Collection<Element> sdkElementsToProcess = new ArrayList<>();
		NodeList sdkNodes = rootElement.getElementsByTagName("sdk"); 
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkElement = (Element) sdkNodes.item(i);
			sdkElementsToProcess.add(sdkElement);
		}
		return sdkElementsToProcess;
	}

	/*
	 * Get path by substituting variables in the template element
	 */
	private static String getSdkTemplatePath(Element templateElement, VariablesHolder sdkVariables, String descriptorPath) throws CoreException {
		// Two passes run here. The SDK's own variables are substituted first, then Eclipse string
		// variables. The false argument keeps undefined Eclipse variables from being reported as
		// errors.
		VariablesHelper.performSdkVariablesSubstitution(templateElement, sdkVariables);
		String path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(templateElement.getAttribute("path"), false);
		
		// A relative template path is resolved against the directory holding the descriptor and
		// then normalized. For example, /opt/sdks/manifest.xml with ../tpl/sdk.xml gives
		// /opt/tpl/sdk.xml. An absolute path is returned unchanged by resolve. Without a
		// descriptor path, the substituted path is used as given.
		if (Objects.nonNull(descriptorPath) && !descriptorPath.isEmpty()) {
			path = Paths.get(descriptorPath)
					.getParent()
					.resolve(Paths.get(path))
					.normalize()
					.toString();
		}
		
		return path;
	}
	
	/*
	 * Performs SDK manifest processing - loads SDKs from external template(e.g. RTE index etc).
	 */
	private List<SdkDescriptor> loadSdksFromTemplate(String sourceXml, IProject project, String alterEnvValue, SdkType type, VariablesHolder templateSdkVariables,
			FragmentsHolder templateSdkFragments, String sdkDescriptorPath, boolean isSdkLoadedByUser, String sdkToLoadId) throws LoadSdkException {
		// A template file must also have the sdks root element, because getRootElement rejects
		// anything else.
		Element rootElement = getRootElement(sourceXml);
		FragmentsHolder globalFragments = FragmentsHelper.getMergedFragments(rootElement, templateSdkFragments);

		List<SdkDescriptor> result = new ArrayList<>();

		NodeList sdkNodes = rootElement.getElementsByTagName("sdk"); 
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkElement = (Element) sdkNodes.item(i);
			FragmentsHolder sdkFragments = FragmentsHelper.getMergedFragments(sdkElement, globalFragments);
			// Unlike the inline branch, a failure for one template SDK is recorded in
			// parseSdkElement and yields null, so the remaining SDKs in the template are still
			// processed.
			if (sdkToLoadId == null || sdkToLoadId.equals(getSdkId(sdkElement, templateSdkVariables, sdkFragments))) {
				SdkDescriptor parsedSdk = parseSdkElement(sdkElement, project, alterEnvValue, type, templateSdkVariables, sdkFragments, sdkDescriptorPath, isSdkLoadedByUser);
				if (Objects.nonNull(parsedSdk)) {
					result.add(parsedSdk);
				}
			}
		}
		
		return result;
	}
	
	/*
	 * Returns root element of provided XML.
	 * External DTD and schema access is disabled to prevent XXE.
	 */
	private static Element getRootElement(String sourceXml) throws LoadSdkException {
		Element root = null;
		// Null and zero-length input are rejected before parsing. Whitespace-only input reaches
		// the parser and fails there as invalid structure.
		if ((sourceXml == null) || (sourceXml.length() == 0)) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_empty_descriptor);
		}
		
		// The string is re-encoded as UTF-8 bytes, so the parser reads it as UTF-8 and not in the
		// platform default charset.
		try (ByteArrayInputStream bais = new ByteArrayInputStream(sourceXml.getBytes(StandardCharsets.UTF_8))) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			
			// prevent DocumentBuilder from printing errors/stack trace
			parser.setErrorHandler(new DefaultHandler());
			Document document = parser.parse(bais);
			root = document.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_invalid_xml_structure, ex);
		}
		
		// Any document whose root is not sdks is refused, so every caller can rely on the returned
		// element being the sdks root.
		if (!"sdks".equals(root.getNodeName())) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_invalid_root_tag);
		}

		return root;
	}
	
	/*
	 * Perform SDK variables substitution and parse SDK Element
	 */
	private SdkDescriptor parseSdkElement(Element sdkElement, IProject project, String alterEnvValue, SdkType type, 
			VariablesHolder sdkVariables, FragmentsHolder fragments, String sdkDescriptorPath,  boolean isLoadedByUser) {
		// Never throws. Load errors and a null parse result are both logged and added to
		// errorStatuses, and the caller receives null.
		SdkDescriptor parsedSdk = null;
		try {
			AbstractSdkDescriptorParser parser =  SdkDescriptorParsers.getParser(type, project, alterEnvValue, sdkVariables, fragments, sdkDescriptorPath, isLoadedByUser);
			parsedSdk = parser.parseSdkElement(sdkElement);
			if (parsedSdk == null) {
				IStatus error = SdkCoreActivator.getInstance().createError(NLS.bind(Messages.SdkDescriptorParser_error_load_sdk, sdkElement.getAttribute("name"), sdkElement.getAttribute("version")));
				SdkCoreActivator.getInstance().log(error);
				errorStatuses.add(error);
			}
		} catch (LoadSdkException sle) {
			SdkCoreActivator.getInstance().logError(sle.getMessage(), sle);
			errorStatuses.add(sle.getStatus());
		}
		return parsedSdk;
	}

	/**
	 * Loads SDK features and minimal required information
	 *
	 */
	public Map<String, SdkDescriptor> loadSdksHeaders(String sourceXml) throws LoadSdkException {
		if (Objects.isNull(sourceXml) || sourceXml.trim().isEmpty()) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_empty_descriptor);
		}
		
		Map<String, SdkDescriptor> result = new HashMap<>();
		
		NodeList sdkNodes = getRootElement(sourceXml).getElementsByTagName("sdk"); 
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkNode = (Element) sdkNodes.item(i);
			result.put(getSdkId(sdkNode), new SdkDescriptorImplementation(sdkNode));
		}
		
		return result;
	}
	
	/**
	 * Loads SDK IDs from descriptor
	 *
	 * @param sourceXml descriptor in XML format
	 * @return  List of SDK IDs
	 * @throws LoadSdkException
	 */
	public List<String> loadSdkIdsFromHeaders(String sourceXml) throws LoadSdkException {
		// Unlike loadSdksHeaders, variables are substituted into each element before its id is
		// read. Document order is kept and duplicate ids are not removed.
		if (Objects.isNull(sourceXml) || sourceXml.trim().isEmpty()) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_empty_descriptor);
		}
		
		List<String> sdkIds = new LinkedList<>();
		
		Element rootElement = getRootElement(sourceXml);
		NodeList sdkNodes = rootElement.getElementsByTagName("sdk"); 
		for (int i = 0; i < sdkNodes.getLength(); i++) {
			Element sdkNode = (Element) sdkNodes.item(i);
			VariablesHelper.performSdkVariablesSubstitution(sdkNode, VariablesHelper.getMergedVariables(new VariablesHolder(sdkNode), new VariablesHolder(rootElement)));
			sdkIds.add(getSdkId(sdkNode));
		}
		
		return sdkIds;
	}
	
	/**
	 * 
	 * This method will change existing SDK metadata inside the descriptor xml. 
	 * It will remove the 'id' and set the changed attributes. This is needed to imported SDK metadata to be added correctly into the application.
	 *
	 *@param sourceXml - the SDK descriptor xml as string
	 *@param sdkId - the id of the SDK updated by the user
	 *@return the registered descriptor of the imported SDK
	 *@throws LoadSdkException
	 */
	public SdkDescriptor loadImportingSdk (String sourceXml, String sdkId, IProject project, String alterEnvValue, Map<String, String> changedAttributes) throws LoadSdkException {
		// getRootElement also rejects a null or empty sourceXml, with the empty-descriptor error.
		NodeList sdkNodes = getRootElement(sourceXml).getElementsByTagName("sdk");
		if (Objects.isNull(sdkNodes) || sdkNodes.getLength() == 0) {
			throw new LoadSdkException(Messages.SdkDescriptorParser_error_load_sdks_invalid_xml_structure);
		}

		SdkDescriptor sdk = null;

		for (int i = 0; i < sdkNodes.getLength(); i++) {
			final Element element = (Element) sdkNodes.item(i);
			// The match uses the explicit id attribute when one is present, otherwise the id
			// computed by makeId. Only the first matching element is changed.
			String elementSdkId = getSdkId(element);
			if (elementSdkId.equals(sdkId)) {
				// if there is existing id, the id substitution won't work 
				element.removeAttribute("id");
				// The new name and version take the place of the removed id, so the id is rebuilt
				// from the values the user changed.
				element.setAttribute("name", changedAttributes.get("name"));
				element.setAttribute("version", changedAttributes.get("version"));
				element.setAttribute("basePath", alterEnvValue);
				sdk = SdkDescriptorParsers.getParser(SdkType.IMPORTED, project, alterEnvValue, null).parseSdkElement(element);
				break;
			}
		}

		if(Objects.isNull(sdk)){
			throw new LoadSdkException("Unable to load SDK due to error.");
		}

		// The result is looked up from the registry by the parsed id, not taken from the parser's
		// return value.
		return SdkDescriptors.getSdkDescriptor(sdk.getId());
	}
	
	/**
	 * Returns error multistatus of SDK parsing
	 *
	 * @return {@link MultiStatus}
	 */
	public MultiStatus getParsingErrors() {
		// While no error has been added, a new empty multistatus is returned instead of the shared
		// instance.
		return !errorStatuses.isOK() ? errorStatuses : SdkCoreActivator.getInstance().createMultiStatus();
	}

	/*
	 * Returns SDK manifest 
	 */
	private static String loadSourceXml(File sourceXmlFile) throws LoadSdkException {
		String sourceXml = null;
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceXmlFile))) {
			sourceXml = SdkManagementUtils.getSdksManifestXml(bis);
		} catch (IOException ioe) {
			// This covers a missing or unreadable template file as well as read errors, and
			// reports them all as one load failure.
			throw new LoadSdkException("Unable to load SDK manifest due to error.", ioe);
		}
		return sourceXml;
	}

	/**
	 * Returns SDK ID
	 *
	 * @param sdkElement the SDK element
	 * @return {@link String} SDK ID
	 */
	private static String getSdkId(Element sdkElement) {
		// Under DOM rules, getAttribute returns an empty string for a missing attribute, so an
		// absent id falls back to makeId.
		String sdkId = sdkElement.getAttribute("id");
		return !sdkId.isEmpty() ? sdkId : SdkDescriptorUtils.makeId(sdkElement);
	}

	/*
	 * Performs variable substitution in SDK element.
	 */
	private static void parseSdkElement(Element sdkElement, VariablesHolder sdkVariables) {
		// Only symbol elements under symbols and module elements under modules are substituted
		// here. Both levels are matched as direct children.
		parseSubElement(sdkElement, sdkVariables, "symbols", "symbol");
		parseSubElement(sdkElement, sdkVariables, "modules", "module");
	}

	/*
	 * Performs variable substitution in modules and symbols
	 */
	private static void parseSubElement(Element sdkElement, VariablesHolder sdkVariables, String elementTag, String elementSubTag) {
		getChildElements(sdkElement, elementTag)
		.stream()
		.flatMap(modulesEl -> getChildElements(modulesEl, elementSubTag).stream())
		.forEach(moduleElement ->
		VariablesHelper.performSdkVariablesSubstitution(moduleElement, sdkVariables));
	}

	/**
	 * Returns all child nodes of a element
	 * 
	 * @param parentElement {@link Element} to get the child elements from
	 * @param childElementNames - The set of names to filter the child nodes. If empty,
	 *                  all the child nodes will be included in the collection
	 * @return {@link Collection} of child elements 
	 * 
	 * */
	public static Collection<Element> getChildElements(Element parentElement, String ...childElementNames) {
		// Only direct children are examined, unlike getElementsByTagName, which descends the whole
		// subtree. Matching is by node name.
		Collection<Element> elements = new ArrayList<>();
		
		List<String> filterNames = Arrays.asList(childElementNames);
		NodeList nodeList = parentElement.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i ++) {
			Node node = nodeList.item(i);
			if(filterNames.contains(node.getNodeName()) || filterNames.isEmpty()){
				elements.add(Element.class.cast(node));
			}
		}
		return elements;
	}
}
