/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): a resource of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

/**
 * A resource element: {@code <kind path copy copyToProjectPath open lang configurations conditionRef prefix mask/>}.
 * A relative {@code path} is resolved against the SDK's resolved base path; the element is written back with the
 * absolute path.
 */
public class ResourceSdkDescriptorImplementation extends ElementSdkDescriptor implements ResourceSdkDescriptor {

	private final ResourceSdkKind kind;

	private final String path;

	/**
	 * @param sdkId            owning SDK
	 * @param toolChainId      holding tool chain, null for the SDK root
	 * @param element          the resource element (its tag is a {@link ResourceSdkKind})
	 * @param resolvedBasePath the SDK's base path with {@code ${..}} resolved
	 * @param sdkLangs         the SDK's {@code langs} attribute (not used: an element without {@code lang} is common)
	 */
	public ResourceSdkDescriptorImplementation(String sdkId, String toolChainId, Element element, String resolvedBasePath,
			String sdkLangs) {
		super(sdkId, toolChainId, element);
		this.kind = ResourceSdkKind.of(element.getTagName());
		this.path = toAbsolutePath(getAttribute("path").trim(), resolvedBasePath); //$NON-NLS-1$
	}

	/**
	 * @return a {@link BinaryResourceSdkDescriptorImplementation} for a kind of the binary group, else a plain one
	 */
	public static ResourceSdkDescriptor create(String sdkId, String toolChainId, Element element, String resolvedBasePath,
			String sdkLangs) {
		if (ResourceSdkGroup.of(ResourceSdkKind.of(element.getTagName())) == ResourceSdkGroup.BINARY_RESOURCES) {
			return new BinaryResourceSdkDescriptorImplementation(sdkId, toolChainId, element, resolvedBasePath, sdkLangs);
		}
		return new ResourceSdkDescriptorImplementation(sdkId, toolChainId, element, resolvedBasePath, sdkLangs);
	}

	private static String toAbsolutePath(String path, String basePath) {
		String resolved = EnvironmentSdkCore.resolve(path);
		Path result = Paths.get(resolved != null ? resolved : path);
		if (!result.isAbsolute() && basePath != null) {
			result = Paths.get(basePath).resolve(result);
		}
		return result.normalize().toString();
	}

	@Override
	public ResourceSdkKind getKind() {
		return kind;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean isCopy() {
		return Boolean.parseBoolean(getAttribute("copy")); //$NON-NLS-1$
	}

	@Override
	public String getCopyToProjectPath() {
		return getAttribute("copyToProjectPath"); //$NON-NLS-1$
	}

	@Override
	public boolean isToOpen() {
		return Boolean.parseBoolean(getAttribute("open")); //$NON-NLS-1$
	}

	@Override
	public String getLangId() {
		// no lang: common to all languages ("", what the plug-in's collectors ask for besides c/cpp/asm)
		return getAttribute("lang"); //$NON-NLS-1$
	}

	@Override
	public Set<String> getConfigurations() {
		return splitList(getAttribute("configurations")); //$NON-NLS-1$
	}

	@Override
	public String getConditionRef() {
		return hasAttribute("conditionRef") ? getAttribute("conditionRef") : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Map<String, String> getXmlAttributes() {
		Map<String, String> result = new LinkedHashMap<>(attributes);
		result.put("path", path); //$NON-NLS-1$
		return result;
	}
}
