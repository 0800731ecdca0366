/*
 * Stand-in for the IDE SDK bundle (com.ralvelor.s32ds.cle.ide.sdk): registration of a processed <sdk> element and of
 * everything it declares in the SDK registry.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core.utils.register;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ralvelor.s32ds.cle.ide.internal.sdk.core.ProjectSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.BuildStepSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.ElementSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.EnvironmentSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.HardwareSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.LangSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.ModuleSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.PlatformSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.ResourceSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SymbolSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.ToolChainSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.buildstep.BuildStepSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.CoreSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.DeviceCoreSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.DeviceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.hardware.HardwareSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.lang.LangSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

/**
 * Registers an {@code <sdk>} element (already processed by the loader: fragments, variables and resource tags resolved)
 * and everything it declares:
 * <ul>
 * <li>attributes: the header ({@link SdkDescriptor}), {@code langs} (language), {@code cores} (comma list of
 * {@code device:deviceCore:core}) and {@code deviceRevisionId} (hardware), {@code toolchains} (comma list of root tool
 * chain ids);</li>
 * <li>direct children: {@code <env>}, {@code <platform target host/>}, resource elements (tags of
 * {@link ResourceSdkKind}), {@code <symbols><symbol/></symbols>}, {@code <toolchain id>} (with its own resources and
 * symbols), {@code <modules><module/></modules>}, {@code <buildSteps><buildStep/></buildSteps>}.</li>
 * </ul>
 */
public final class SdkDescriptorsRegitsrationHelper {

	private static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.ide.sdk"; //$NON-NLS-1$

	private SdkDescriptorsRegitsrationHelper() {
	}

	/**
	 * Registers an SDK and its descriptors.
	 *
	 * @return OK, or an error when the element is not a valid {@code <sdk>} or its id is already registered
	 */
	public static IStatus registerSdkDescriptors(Element sdkElement, SdkType type, IProgressMonitor monitor) {
		try {
			return register(sdkElement, type);
		}
		finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Registers an SDK and its descriptors; a project-local SDK with a project name is also recorded as belonging to
	 * that project.
	 *
	 * @return OK, or an error when the element is not a valid {@code <sdk>} or its id is already registered
	 */
	public static IStatus registerSdkDescriptors(Element sdkElement, SdkType type, String projectName) {
		IStatus status = register(sdkElement, type);
		if (status.isOK() && type == SdkType.PROJECT_LOCAL && projectName != null && !projectName.isEmpty()) {
			ProjectSdkDescriptors.addProjectSdkDescriptor(new ProjectSdkDescriptorImplementation(sdkElement, projectName));
		}
		return status;
	}

	/**
	 * Removes an SDK and every descriptor of it (nothing happens for an unknown id).
	 *
	 * @return OK
	 */
	public static IStatus unregisterSdkDescriptors(String sdkId) {
		EnvironmentSdkDescriptors.removeEnvironmentSdkDescriptors(sdkId);
		PlatformSdkDescriptors.removePlatformSdkDescriptors(sdkId);
		LangSdkDescriptors.removeLangSdkDescriptors(sdkId);
		HardwareSdkDescriptors.removeHardwareSdkDescriptors(sdkId);
		ResourceSdkDescriptors.removeResourceSdkDescriptors(sdkId);
		SymbolSdkDescriptors.removeSymbolSdkDescriptors(sdkId);
		ToolChainSdkDescriptors.removeToolChainSdkDescriptors(sdkId);
		ModuleSdkDescriptors.removeModuleSdkDescriptors(sdkId);
		BuildStepSdkDescriptors.removeBuildStepSdkDescriptors(sdkId);
		ProjectSdkDescriptors.removeProjectSdkDescriptors(sdkId);
		SdkDescriptors.removeSdkDescriptor(sdkId);
		return Status.OK_STATUS;
	}

	private static IStatus register(Element sdkElement, SdkType type) {
		if (sdkElement == null || !"sdk".equals(sdkElement.getTagName())) { //$NON-NLS-1$
			return error("Not an <sdk> element"); //$NON-NLS-1$
		}
		if (sdkElement.getAttribute("name").trim().isEmpty() || sdkElement.getAttribute("version").trim().isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
			return error("The <sdk> element has no name or no version"); //$NON-NLS-1$
		}
		SdkDescriptor sdk = new SdkDescriptorImplementation(sdkElement, type);
		String sdkId = sdk.getId();
		if (!SdkDescriptors.addSdkDescriptor(sdk)) {
			return error("The SDK " + sdkId + " is already registered"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String resolvedBasePath = EnvironmentSdkCore.resolve(sdk.getBasePath());
		if (resolvedBasePath == null) {
			resolvedBasePath = sdk.getBasePath();
		}
		String langs = sdkElement.getAttribute("langs"); //$NON-NLS-1$

		for (Element env : getChildren(sdkElement, "env")) { //$NON-NLS-1$
			EnvironmentSdkDescriptors.addEnvironmentSdkDescriptor(new EnvironmentSdkDescriptorImplementation(sdkId, env));
		}
		for (Element platform : getChildren(sdkElement, "platform")) { //$NON-NLS-1$
			PlatformSdkDescriptors.addPlatformSdkDescriptor(new PlatformSdkDescriptorImplementation(sdkId, platform));
		}
		if (!langs.trim().isEmpty()) {
			LangSdkDescriptors.addLangSdkDescriptor(new LangSdkDescriptorImplementation(sdkId, langs));
		}
		registerHardware(sdkId, sdkElement);

		List<String> rootToolChainIds = new ArrayList<>(ElementSdkDescriptor.splitList(sdkElement.getAttribute("toolchains"))); //$NON-NLS-1$
		if (rootToolChainIds.isEmpty()) {
			rootToolChainIds.add(""); //$NON-NLS-1$
		}
		rootToolChainIds.forEach(id -> ToolChainSdkDescriptors.addToolChainSdkDescriptor(new ToolChainSdkDescriptorImplementation(sdkId, id)));
		registerHolderContent(sdkId, null, sdkElement, resolvedBasePath, langs);
		for (Element toolChain : getChildren(sdkElement, "toolchain")) { //$NON-NLS-1$
			ToolChainSdkDescriptorImplementation descriptor = new ToolChainSdkDescriptorImplementation(sdkId, toolChain);
			ToolChainSdkDescriptors.addToolChainSdkDescriptor(descriptor);
			registerHolderContent(sdkId, descriptor.getToolChainId(), toolChain, resolvedBasePath, langs);
		}

		for (Element modules : getChildren(sdkElement, "modules")) { //$NON-NLS-1$
			for (Element module : getChildren(modules, "module")) { //$NON-NLS-1$
				ModuleSdkDescriptors.addModuleSdkDescriptor(new ModuleSdkDescriptorImplementation(sdkId, module));
			}
		}
		for (Element steps : getChildren(sdkElement, "buildSteps")) { //$NON-NLS-1$
			for (Element step : getChildren(steps, "buildStep")) { //$NON-NLS-1$
				BuildStepSdkDescriptors.addBuildStepSdkDescriptor(new BuildStepSdkDescriptorImplementation(sdkId, step));
			}
		}
		return Status.OK_STATUS;
	}

	private static void registerHardware(String sdkId, Element sdkElement) {
		for (String entry : ElementSdkDescriptor.splitList(sdkElement.getAttribute("cores"))) { //$NON-NLS-1$
			HardwareSdkDescriptorImplementation hardware = new HardwareSdkDescriptorImplementation(sdkId, entry);
			if (!hardware.getDeviceId().isEmpty()) {
				DeviceSdkDescriptors.addDeviceSdkDescriptor(hardware);
			}
			if (!hardware.getDeviceCoreId().isEmpty()) {
				DeviceCoreSdkDescriptors.addDeviceCoreSdkDescriptor(hardware);
			}
			if (!hardware.getCoreId().isEmpty()) {
				CoreSdkDescriptors.addCoreSdkDescriptor(hardware);
			}
		}
		String revision = sdkElement.getAttribute("deviceRevisionId").trim(); //$NON-NLS-1$
		if (!revision.isEmpty()) {
			HardwareSdkDescriptors.setDeviceRevisionId(sdkId, revision);
		}
	}

	private static void registerHolderContent(String sdkId, String toolChainId, Element holder, String resolvedBasePath,
			String langs) {
		for (Element child : getChildren(holder, null)) {
			if (ResourceSdkKind.of(child.getTagName()) != null) {
				ResourceSdkDescriptors.addResourceSdkDescriptor(
						ResourceSdkDescriptorImplementation.create(sdkId, toolChainId, child, resolvedBasePath, langs));
			} else if ("symbols".equals(child.getTagName())) { //$NON-NLS-1$
				for (Element symbol : getChildren(child, "symbol")) { //$NON-NLS-1$
					SymbolSdkDescriptors.addSymbolSdkDescriptor(new SymbolSdkDescriptorImplementation(sdkId, toolChainId, symbol, langs));
				}
			}
		}
	}

	private static List<Element> getChildren(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
