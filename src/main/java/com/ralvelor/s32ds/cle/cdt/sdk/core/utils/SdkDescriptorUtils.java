/*
 * Serializes a registered SDK descriptor and its related registry entries into a fresh "sdks" DOM
 * document and returns the sdk element. Environment, platform, resources with symbols, modules and
 * build steps for the SDK id are written in that order. Resource and symbol output depends on the
 * SDK's tool chains and is skipped when the base path fails validation. Absolute resource paths
 * are rewritten relative to the base path after its variables are expanded.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.utils;

import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkBasePathValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.buildstep.BuildStepSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.platform.PlatformSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.symbol.SymbolSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.VariablesPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SdkDescriptorUtils {

	private SdkDescriptorUtils() {}

	public static Element convertSdkDescriptorToXml(final SdkDescriptor sdkDescriptor) throws ParserConfigurationException, CoreException {
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		final DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
		final Document document = docBuilder.newDocument();

		final Element rootElement = document.createElement("sdks");
		document.appendChild(rootElement);

		// The descriptor creates its own element under the root, and each later writer attaches
		// its children to that element.
		final Element sdkElement = sdkDescriptor.convertToXml(document, rootElement);

		final String sdkId = sdkDescriptor.getId();
		EnvironmentSdkDescriptors.convertToXml(sdkId, document, sdkElement);
		PlatformSdkDescriptors.convertToXml(sdkId, document, sdkElement);
		convertResourcesToXml(sdkDescriptor, document, sdkElement);
		ModuleSdkDescriptors.convertToXml(sdkId, document, sdkElement);

		BuildStepSdkDescriptors.convertToXml(sdkId, document, sdkElement);

		return sdkElement;
	}

	private static void convertResourcesToXml(final SdkDescriptor sdkDescriptor, final Document document, final Element sdkElement) throws CoreException {
		final String sdkBasePath = sdkDescriptor.getBasePath();
		final IStatus validationStatus = new SdkBasePathValidator().validate(sdkBasePath);
		// An invalid base path only logs a warning; the rest of the SDK is still serialized, but
		// without symbols or resources.
		if (!validationStatus.isOK()) {
			SdkCoreActivator.getInstance().logWarning(validationStatus.getMessage());
			return;
		}

		final String sdkId = sdkDescriptor.getId();
		final List<ToolChainSdkDescriptor> toolChains = ToolChainSdkDescriptors.getToolChainSdkDescriptorsBySdkId(sdkId);

		// Also true when the SDK has no tool chains at all, because allMatch on an empty stream
		// returns true; the flat layout below is then used.
		final boolean isHandleOnlyRootToolChainResources = toolChains.stream().allMatch(ToolChainSdkDescriptor::isRootToolChain);
		if (!isHandleOnlyRootToolChainResources) {
			// Every tool chain gets its own holder element. For root tool chains, the symbols and
			// resources selected by that tool chain id are written with the sdk element as parent,
			// and relativizeResourcesPath then runs over each holder.
			for (final ToolChainSdkDescriptor toolChain : toolChains) {
				final Element holderElement = toolChain.convertToXml(document, sdkElement);
				if (toolChain.isRootToolChain()) {
					SymbolSdkDescriptors.convertToXml(sdkId, toolChain.getToolChainId(), document, sdkElement);
					ResourceSdkDescriptors.convertToXml(sdkId, toolChain.getToolChainId(), document, sdkElement);
				}
				relativizeResourcesPath(sdkBasePath, holderElement);
			}
			return;
		}

		// Root tool chain ids are joined with commas; for example, roots "a" and "b" give
		// toolchains="a,b".
		final String rootToolChainId = String.join(",", toolChains.stream().filter(ToolChainSdkDescriptor::isRootToolChain)
			.map(ToolChainSdkDescriptor::getToolChainId).collect(Collectors.toList()));
		sdkElement.setAttribute("toolchains", rootToolChainId);
		final List<SymbolSdkDescriptor> symbols = SymbolSdkDescriptors.getSymbolSdkDescriptorsBySdkId(sdkId);
		// Symbols go inside a single symbols group, while resources are appended directly to the
		// sdk element.
		if (!symbols.isEmpty()) {
			final Element symbolsElement = document.createElement("symbols");
			sdkElement.appendChild(symbolsElement);
			symbols.forEach(symbol -> symbol.convertToXml(document, symbolsElement));
		}

		final List<ResourceSdkDescriptor> resources = ResourceSdkDescriptors.getResourceSdkDescriptorsBySdkId(sdkId);
		if (!resources.isEmpty()) {
			resources.forEach(resource -> resource.convertToXml(document, sdkElement));
			// Runs only when resources were written, and scans the whole sdk element.
			relativizeResourcesPath(sdkBasePath, sdkElement);
		}
	}

	/**
	 * Expands Eclipse string variables in the base path, throwing CoreException for undefined
	 * ones, and normalizes the result. It then rewrites every absolute path attribute on resource
	 * elements of each valid kind beneath the holder so that the path is relative to that base.
	 */
	public static void relativizeResourcesPath(final String sdkBasePath, final Element holderElement) throws CoreException {
		final Path resolvedBasePath = Paths.get(VariablesPlugin.getDefault()
				.getStringVariableManager()
				.performStringSubstitution(sdkBasePath, true)).normalize();
		for (final ResourceSdkKind kind : ResourceSdkKind.validValues()) {
			// getElementsByTagName searches all descendants, not only direct children.
			final NodeList nl = holderElement.getElementsByTagName(kind.getXmlElementName());
			for (int j = 0; j < nl.getLength(); j++) {
				final Element resourceElement = (Element) nl.item(j);
				// Paths are trimmed before parsing, and relative paths are left unchanged.
				final Path resourcePath = Paths.get(resourceElement.getAttribute("path").trim());
				if (resourcePath.isAbsolute()) {
					// Example: base /sdk/root and resource /sdk/root/inc/a.h give inc/a.h; a
					// resource outside the base gets ".." segments, so /opt/x.h becomes
					// ../../opt/x.h.
					final String relativePath = resolvedBasePath.relativize(resourcePath).toString();
					resourceElement.setAttribute("path", relativePath);
				}
			}
		}
	}

}
