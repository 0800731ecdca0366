/*
 * Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk): the SDKs persisted in Eclipse preferences.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.utils;

import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkRegistryCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.buildstep.BuildStepSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

/**
 * Persisted SDKs, as {@code <sdks>} documents, in the preference node {@value #NODE}:
 * <ul>
 * <li>EXTERNAL: configuration scope, key {@value #EXTERNAL_SDKS_KEY};</li>
 * <li>INTERNAL: configuration scope, key {@value #INTERNAL_SDKS_KEY};</li>
 * <li>IMPORTED: instance (workspace) scope, key {@value #IMPORTED_SDKS_KEY};</li>
 * <li>WORKSPACE: instance (workspace) scope, key {@value #WORKSPACE_SDKS_KEY};</li>
 * <li>PROJECT_LOCAL: project scope of each project, key {@value #PROJECT_LOCAL_SDKS_KEY} (with
 * {@value #MGMT_VERSION_KEY}).</li>
 * </ul>
 */
public final class SdkPreferencesHelper {

	/** The preference node */
	public static final String NODE = "com.ralvelor.s32ds.cle.runtime.sdk"; //$NON-NLS-1$

	/** Key of the external SDKs (configuration scope) */
	public static final String EXTERNAL_SDKS_KEY = NODE + ".external.sdks"; //$NON-NLS-1$

	/** Key of the internal SDKs (configuration scope) */
	public static final String INTERNAL_SDKS_KEY = NODE + ".internal.sdks"; //$NON-NLS-1$

	/** Key of the imported SDKs (instance scope) */
	public static final String IMPORTED_SDKS_KEY = NODE + ".imported.sdks"; //$NON-NLS-1$

	/** Key of the workspace SDKs (instance scope) */
	public static final String WORKSPACE_SDKS_KEY = NODE + ".workspace.sdks"; //$NON-NLS-1$

	/** Key of the project-local SDKs (project scope) */
	public static final String PROJECT_LOCAL_SDKS_KEY = NODE + ".project.local.sdks"; //$NON-NLS-1$

	/** Key of the SDK management version (project scope) */
	public static final String MGMT_VERSION_KEY = NODE + ".mgmt.version"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.ide.sdk"; //$NON-NLS-1$

	private SdkPreferencesHelper() {
	}

	/**
	 * @return the persisted {@code <sdks>} document of a type, "" when none (always "" for PROJECT_LOCAL and UNKNOWN)
	 */
	public static String getPersistedSdksXml(SdkType type) {
		IEclipsePreferences node = getNode(type);
		return node != null ? node.get(getKey(type), "") : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the persisted {@code <sdks>} document of the project-local SDKs of a project, "" when none
	 */
	public static String getPersistedProjectLocalSdksXml(IProject project) {
		if (project == null || !project.isAccessible()) {
			return ""; //$NON-NLS-1$
		}
		return new ProjectScope(project).getNode(NODE).get(PROJECT_LOCAL_SDKS_KEY, ""); //$NON-NLS-1$
	}

	/**
	 * Writes the registered SDKs of a type (for PROJECT_LOCAL: of each open project holding some) as an
	 * {@code <sdks>} document; the key is removed when there are none.
	 */
	public static void updatePersistedSdks(SdkType type) {
		if (type == SdkType.PROJECT_LOCAL) {
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (project.isAccessible()) {
					updatePersistedProjectLocalSdks(project);
				}
			}
			return;
		}
		IEclipsePreferences node = getNode(type);
		if (node == null) {
			return;
		}
		List<SdkDescriptor> sdks = SdkDescriptors.getSdkDescriptors().stream().filter(sdk -> sdk.getType() == type)
				.collect(Collectors.toList());
		store(node, getKey(type), sdks, false);
	}

	/**
	 * Writes the registered project-local SDKs of a project as an {@code <sdks>} document in its project scope.
	 */
	public static void updatePersistedProjectLocalSdks(IProject project) {
		List<String> sdkIds = ProjectSdkDescriptors.getProjectSdkDescriptorsByProjectName(project.getName()).stream()
				.map(ProjectSdkDescriptor::getSdkId).collect(Collectors.toList());
		List<SdkDescriptor> sdks = SdkDescriptors.getSdkDescriptors().stream()
				.filter(sdk -> sdk.getType() == SdkType.PROJECT_LOCAL && sdkIds.contains(sdk.getId())).collect(Collectors.toList());
		IEclipsePreferences node = new ProjectScope(project).getNode(NODE);
		if (sdks.isEmpty() && node.get(PROJECT_LOCAL_SDKS_KEY, null) == null) {
			return;
		}
		store(node, PROJECT_LOCAL_SDKS_KEY, sdks, true);
	}

	private static void store(IEclipsePreferences node, String key, Collection<SdkDescriptor> sdks, boolean withVersion) {
		try {
			if (sdks.isEmpty()) {
				node.remove(key);
			} else {
				node.put(key, toXml(sdks));
				if (withVersion) {
					node.put(MGMT_VERSION_KEY, SdkRegistryCore.getSdkManagementVersion());
				}
			}
			node.flush();
		}
		catch (Exception e) {
			ILog.of(SdkPreferencesHelper.class).log(new Status(IStatus.ERROR, PLUGIN_ID, "Unable to persist SDKs", e)); //$NON-NLS-1$
		}
	}

	private static IEclipsePreferences getNode(SdkType type) {
		switch (type) {
			case EXTERNAL:
			case INTERNAL:
				return ConfigurationScope.INSTANCE.getNode(NODE);
			case IMPORTED:
			case WORKSPACE:
				return InstanceScope.INSTANCE.getNode(NODE);
			default:
				return null;
		}
	}

	private static String getKey(SdkType type) {
		switch (type) {
			case EXTERNAL:
				return EXTERNAL_SDKS_KEY;
			case INTERNAL:
				return INTERNAL_SDKS_KEY;
			case IMPORTED:
				return IMPORTED_SDKS_KEY;
			case WORKSPACE:
				return WORKSPACE_SDKS_KEY;
			default:
				return PROJECT_LOCAL_SDKS_KEY;
		}
	}

	/**
	 * @return an {@code <sdks>} document holding the SDKs with everything registered for them
	 */
	public static String toXml(Collection<SdkDescriptor> sdks) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element root = document.createElement("sdks"); //$NON-NLS-1$
		document.appendChild(root);
		for (SdkDescriptor sdk : sdks) {
			String sdkId = sdk.getId();
			Element sdkElement = sdk.convertToXml(document, root);
			EnvironmentSdkDescriptors.convertToXml(sdkId, document, sdkElement);
			PlatformSdkDescriptors.convertToXml(sdkId, document, sdkElement);
			SymbolSdkDescriptors.convertToXml(sdkId, null, document, sdkElement);
			ResourceSdkDescriptors.convertToXml(sdkId, null, document, sdkElement);
			for (ToolChainSdkDescriptor toolChain : ToolChainSdkDescriptors.getToolChainSdkDescriptorsBySdkId(sdkId)) {
				toolChain.convertToXml(document, sdkElement);
			}
			ModuleSdkDescriptors.convertToXml(sdkId, document, sdkElement);
			BuildStepSdkDescriptors.convertToXml(sdkId, document, sdkElement);
			relativizeResourcePaths(sdk, sdkElement);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/* resource paths under the SDK folder are written relative to it, so the SDK may move with its base path */
	private static void relativizeResourcePaths(SdkDescriptor sdk, Element sdkElement) {
		String basePath = EnvironmentSdkCore.resolve(sdk.getBasePath());
		if (basePath == null || basePath.isEmpty()) {
			return;
		}
		Path base = Paths.get(basePath).normalize();
		for (ResourceSdkKind kind : ResourceSdkKind.validValues()) {
			NodeList resources = sdkElement.getElementsByTagName(kind.getXmlElementName());
			for (int i = 0; i < resources.getLength(); i++) {
				Element resource = (Element) resources.item(i);
				Path path = Paths.get(resource.getAttribute("path")); //$NON-NLS-1$
				if (path.isAbsolute() && path.startsWith(base)) {
					resource.setAttribute("path", base.relativize(path).toString()); //$NON-NLS-1$
				}
			}
		}
	}
}
