package com.ralvelor.s32ds.cle.cdt.sdk.core.utils;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.action.SdkActionsHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachData;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.condition.ConditionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkSmartFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utilities of the SDK management: selection of registered SDKs, their
 * serialization to the {@code <sdks>} manifest format, workspace projects and
 * user interaction around attaching SDKs.
 */
public class SdkManagementUtils {

	private static final String SDKS_ELEMENT = "sdks"; //$NON-NLS-1$

	private static final Pattern VARIABLE_REFERENCE_PATTERN = Pattern.compile("\\$\\{([^${}:]+)[^${}]*\\}"); //$NON-NLS-1$

	/**
	 * Values of the string value variables when each SDK was last loaded (see
	 * {@link #isSdkExists(String)}), by SDK id then by variable name.
	 */
	private static final Map<String, Map<String, String>> loadTimeVariableValues = new HashMap<>();

	private SdkManagementUtils() {}

	/**
	 * Gets the registered SDKs that pass the filter, in registry order. An SDK
	 * passes when {@link SdkFilter#accept(SdkDescriptor)} returns {@code true}
	 * and, for an {@link SdkSmartFilter}, also
	 * {@link SdkSmartFilter#acceptOptions(SdkDescriptor)}.
	 *
	 * @param filter the filter; {@code null} accepts every SDK
	 * @return the accepted SDKs, a new modifiable list
	 */
	public static List<SdkDescriptor> getFilteredSdks(SdkFilter filter) {
		return SdkDescriptors.getSdkDescriptors().stream()
				.filter(Objects::nonNull)
				.filter(sdk -> isAccepted(sdk, filter))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private static boolean isAccepted(SdkDescriptor sdk, SdkFilter filter) {
		if (filter == null) {
			return true;
		}
		if (!filter.accept(sdk)) {
			return false;
		}
		return !(filter instanceof SdkSmartFilter) || ((SdkSmartFilter) filter).acceptOptions(sdk);
	}

	/**
	 * Serializes the SDKs as an SDK manifest: an {@code <sdks>} root holding one
	 * {@code <sdk>} element per SDK (resource paths relative to the SDK base
	 * path, with the SDK's conditions and actions), which the SDK descriptor
	 * parser reads back.
	 *
	 * @param sdks the SDKs to serialize
	 * @return the manifest XML; an empty {@code <sdks>} document if there is
	 *         nothing to write
	 */
	public static String getSdksString(Collection<SdkDescriptor> sdks) {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
			Element rootElement = document.createElement(SDKS_ELEMENT);
			document.appendChild(rootElement);

			for (SdkDescriptor sdk : sdks) {
				if (sdk == null) {
					continue;
				}
				try {
					Element sdkElement = (Element) document.importNode(SdkDescriptorUtils.convertSdkDescriptorToXml(sdk), true);
					rootElement.appendChild(sdkElement);
					convertConditionsAndActionsToXml(sdk.getId(), document, sdkElement);
				} catch (ParserConfigurationException | CoreException e) {
					SdkCoreActivator.getInstance().logError(
							NLS.bind("Unable to convert SDK {0} to XML", sdk.getId()), e); //$NON-NLS-1$
				}
			}

			return toXmlString(document);
		} catch (ParserConfigurationException | TransformerException e) {
			SdkCoreActivator.getInstance().logError("Unable to create SDKs XML", e); //$NON-NLS-1$
			return new StringBuilder("<").append(SDKS_ELEMENT).append("/>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/*
	 * Conditions and actions are held by this plug-in, not by the registry: they are written to the SDK's root holder
	 * and to its tool chain holders, where the parser reads them.
	 */
	private static void convertConditionsAndActionsToXml(String sdkId, Document document, Element sdkElement) {
		ConditionsHolder.INSTANCE.convertToXml(sdkId, null, document, sdkElement);
		SdkActionsHandler.INSTANCE.convertToXml(sdkId, null, document, sdkElement);
		for (Element toolChainElement : SdkDescriptorParser.getChildElements(sdkElement, "toolchain")) { //$NON-NLS-1$
			String toolChainId = toolChainElement.getAttribute("id"); //$NON-NLS-1$
			ConditionsHolder.INSTANCE.convertToXml(sdkId, toolChainId, document, toolChainElement);
			SdkActionsHandler.INSTANCE.convertToXml(sdkId, toolChainId, document, toolChainElement);
		}
	}

	/**
	 * Serializes the registered SDKs that pass the filter as an SDK manifest, in
	 * registry order.
	 *
	 * @param filter the filter (see {@link #getFilteredSdks(SdkFilter)})
	 * @return the manifest XML
	 * @see #getSdksString(Collection)
	 */
	public static String getSdksString(SdkFilter filter) {
		return getSdksString(getFilteredSdks(filter));
	}

	/**
	 * Serializes the registered SDKs that pass the filter as an SDK manifest in
	 * which every module SDK comes before the SDKs that aggregate it, so that the
	 * module references resolve when the manifest is loaded again. Otherwise the
	 * registry order is kept.
	 *
	 * @param filter the filter (see {@link #getFilteredSdks(SdkFilter)})
	 * @return the manifest XML
	 * @see #getSdksString(Collection)
	 */
	public static String getOrderedSdksString(SdkFilter filter) {
		List<SdkDescriptor> sdks = getFilteredSdks(filter);
		Map<String, SdkDescriptor> sdksById = new LinkedHashMap<>();
		sdks.forEach(sdk -> sdksById.putIfAbsent(sdk.getId(), sdk));

		Set<String> visited = new LinkedHashSet<>();
		List<SdkDescriptor> ordered = new ArrayList<>();
		sdksById.keySet().forEach(sdkId -> addModulesFirst(sdkId, sdksById, visited, ordered));
		return getSdksString(ordered);
	}

	private static void addModulesFirst(String sdkId, Map<String, SdkDescriptor> sdksById, Set<String> visited,
			List<SdkDescriptor> ordered) {
		if (!visited.add(sdkId)) {
			return;
		}
		for (ModuleSdkDescriptor module : ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdkId)) {
			String moduleSdkId = module != null ? module.getModuleSdkId() : null;
			if (moduleSdkId != null && sdksById.containsKey(moduleSdkId)) {
				addModulesFirst(moduleSdkId, sdksById, visited, ordered);
			}
		}
		ordered.add(sdksById.get(sdkId));
	}

	private static String toXmlString(Document document) throws TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Reads an SDK manifest from the stream (UTF-8, a leading byte order mark is
	 * dropped). The stream is not closed.
	 *
	 * @param inputStream the stream to read
	 * @return the manifest text
	 * @throws IOException if the stream cannot be read
	 */
	public static String getSdksManifestXml(InputStream inputStream) throws IOException {
		String manifest = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		if (manifest.startsWith("\uFEFF")) { //$NON-NLS-1$
			manifest = manifest.substring(1);
		}
		return manifest;
	}

	/**
	 * Gets the projects of the workspace that are open.
	 *
	 * @return the open projects
	 */
	public static Collection<IProject> getAvailableProjects() {
		return Stream.of(ResourcesPlugin.getWorkspace().getRoot().getProjects())
				.filter(IProject::isAccessible)
				.collect(Collectors.toList());
	}

	/**
	 * Tells whether an SDK is registered under the id.
	 * <p>
	 * It is called when an SDK is loaded: if no SDK is registered under the id,
	 * the current values of the string value variables are recorded for it (see
	 * {@link #performStringSubstitution(String, String)}).
	 *
	 * @param sdkId the SDK id
	 * @return {@code true} if the SDK is registered
	 */
	public static boolean isSdkExists(String sdkId) {
		boolean exists = sdkId != null && SdkDescriptors.getSdkDescriptor(sdkId) != null;
		if (sdkId != null && !exists) {
			recordVariableValues(sdkId);
		}
		return exists;
	}

	/**
	 * Tells whether an SDK with the name and version is registered (both are
	 * compared ignoring case).
	 *
	 * @param name    the SDK name
	 * @param version the SDK version
	 * @return {@code true} if such an SDK is registered
	 */
	public static boolean isSdkExists(String name, String version) {
		return SdkDescriptors.getSdkDescriptors().stream()
				.filter(Objects::nonNull)
				.anyMatch(sdk -> sdk.getName() != null && sdk.getName().equalsIgnoreCase(name)
						&& sdk.getVersion() != null && sdk.getVersion().equalsIgnoreCase(version));
	}

	/**
	 * Deletes the folder and everything in it. Failures are logged.
	 *
	 * @param folder the folder to delete
	 */
	public static void deleteFolder(File folder) {
		if (folder == null || !folder.exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.deleteIfExists(path);
			}
		} catch (IOException | RuntimeException e) {
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to delete folder {0}", folder.getAbsolutePath()), e); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a short text naming the SDK: its name and version, with its type, and
	 * for a project-local SDK its project.
	 *
	 * @param sdk the SDK
	 * @return the text
	 */
	public static String getSdkBriefInfo(SdkDescriptor sdk) {
		SdkType type = sdk.getType();
		if (type == null || SdkType.UNKNOWN == type) {
			return NLS.bind(Messages.SdkManagementUtils_common_sdk_brief_info_name_version_template, sdk.getName(),
					sdk.getVersion());
		}
		if (SdkType.PROJECT_LOCAL == type) {
			ProjectSdkDescriptor projectSdk = ProjectSdkDescriptors.getProjectSdkDescriptorBySdkId(sdk.getId());
			if (projectSdk != null) {
				return NLS.bind(Messages.SdkManagementUtils_project_sdk_brief_info_name_version_type_template,
						new Object[] { sdk.getName(), sdk.getVersion(), type, projectSdk.getProjectName() });
			}
		}
		return NLS.bind(Messages.SdkManagementUtils_common_sdk_brief_info_name_version_type_template,
				new Object[] { sdk.getName(), sdk.getVersion(), type });
	}

	/**
	 * Opens in editors the resources of the SDK marked to be opened (and those of
	 * its compatible module SDKs) from the project. Must run on the UI thread.
	 *
	 * @param sdk     the SDK attached to the project
	 * @param project the project
	 */
	public static void openResources(SdkDescriptor sdk, IProject project) {
		if (sdk == null || project == null || !project.isAccessible()) {
			return;
		}
		String toolChainId = ProjectConfigurationUtils.getDefaultToolChainId(project);
		ResourcesHandler.openTargetResources(sdk, project, toolChainId);
	}

	/**
	 * Tells whether the SDK conflicts with another SDK that is being attached
	 * together with it or that is already attached to the project: another SDK
	 * (another id) with the same name (ignoring case), i.e. another version or
	 * type of the same SDK.
	 *
	 * @param sdksToAttach the SDKs being attached together
	 * @param sdk          the SDK to check
	 * @param project      the project
	 * @return {@code true} if the SDK conflicts
	 */
	public static boolean isSdkConflicting(List<SdkDescriptor> sdksToAttach, SdkDescriptor sdk, IProject project) {
		if (sdk == null) {
			return false;
		}
		List<SdkDescriptor> others = new ArrayList<>();
		if (sdksToAttach != null) {
			others.addAll(sdksToAttach);
		}
		if (project != null && project.isAccessible()) {
			SdkAttachDataHolder.getProjectAttachData(project).stream()
					.map(SdkAttachData::getSdkId)
					.filter(Objects::nonNull)
					.map(SdkDescriptors::getSdkDescriptor)
					.forEach(others::add);
		}
		return others.stream()
				.filter(Objects::nonNull)
				.filter(other -> !Objects.equals(other.getId(), sdk.getId()))
				.anyMatch(other -> other.getName() != null && other.getName().equalsIgnoreCase(sdk.getName()));
	}

	/**
	 * Asks the user whether to attach an SDK that conflicts with another one. The
	 * question is asked on the UI thread. Without a display (headless run) the
	 * SDK is accepted and a warning is logged.
	 *
	 * @param sdk the conflicting SDK
	 * @return {@code true} if the SDK is to be attached anyway
	 */
	public static boolean isAcceptWarning(SdkDescriptor sdk) {
		String message = NLS.bind(Messages.SdkManagementUtils_conflicting_sdk_message, getSdkBriefInfo(sdk));
		Display display = getDisplay();
		if (display == null || display.isDisposed()) {
			SdkCoreActivator.getInstance().logWarning(message);
			return true;
		}
		boolean[] accepted = new boolean[1];
		display.syncExec(() -> accepted[0] = MessageDialog.openQuestion(display.getActiveShell(),
				Messages.SdkManagementUtils_conflicting_sdk_title, message));
		return accepted[0];
	}

	private static Display getDisplay() {
		try {
			Display display = Display.getCurrent();
			if (display == null && PlatformUI.isWorkbenchRunning()) {
				display = PlatformUI.getWorkbench().getDisplay();
			}
			return display;
		} catch (SWTError | LinkageError e) {
			// no usable windowing system
			return null;
		}
	}

	/**
	 * Resolves an SDK base path as it was resolved when the SDKs having it were
	 * loaded, as far as one variable is concerned.
	 * <p>
	 * The variable referenced by {@code variableReference} (a {@code ${NAME}}
	 * reference) takes the value it had when a registered SDK with this base path
	 * was loaded, if that differs from its current value; every other variable
	 * takes its current value. The result therefore differs from a plain
	 * substitution of the expression exactly when the variable has changed since
	 * such an SDK was loaded. Unresolvable references are left as they are.
	 *
	 * @param expression        the expression (an SDK base path)
	 * @param variableReference the reference of the changed variable,
	 *                          {@code ${NAME}}
	 * @return the expression resolved with the load-time value of the variable
	 */
	public static synchronized String performStringSubstitution(String expression, String variableReference) {
		if (expression == null) {
			return null;
		}
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		String variableName = getVariableName(variableReference);
		IValueVariable variable = variableName != null ? manager.getValueVariable(variableName) : null;
		if (variable == null) {
			return substitute(manager, expression);
		}
		String currentValue = Objects.toString(variable.getValue(), ""); //$NON-NLS-1$
		String loadTimeValue = SdkDescriptors.getSdkDescriptors().stream()
				.filter(sdk -> sdk != null && expression.equals(sdk.getBasePath()))
				.map(sdk -> loadTimeVariableValues.getOrDefault(sdk.getId(), Collections.emptyMap()).get(variableName))
				.filter(value -> value != null && !value.equals(currentValue))
				.findFirst().orElse(currentValue);
		return substitute(manager, expression.replace(variableReference, loadTimeValue));
	}

	private static String substitute(IStringVariableManager manager, String expression) {
		try {
			return manager.performStringSubstitution(expression, false);
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to resolve {0}", expression), ce); //$NON-NLS-1$
			return expression;
		}
	}

	private static String getVariableName(String variableReference) {
		if (variableReference == null) {
			return null;
		}
		Matcher matcher = VARIABLE_REFERENCE_PATTERN.matcher(variableReference.trim());
		return matcher.matches() ? matcher.group(1) : null;
	}

	private static synchronized void recordVariableValues(String sdkId) {
		VariablesPlugin variablesPlugin = VariablesPlugin.getDefault();
		if (variablesPlugin == null) {
			return;
		}
		Map<String, String> values = new HashMap<>();
		for (IValueVariable variable : variablesPlugin.getStringVariableManager().getValueVariables()) {
			values.put(variable.getName(), Objects.toString(variable.getValue(), "")); //$NON-NLS-1$
		}
		loadTimeVariableValues.put(sdkId, values);
	}
}
