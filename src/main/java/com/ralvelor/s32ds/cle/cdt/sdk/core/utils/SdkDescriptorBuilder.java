/*
 * Collects SDK description data through chained calls and turns it into a DOM "sdk" element, which
 * becomes either a standalone descriptor or one registered in the SDK registry. A header must be
 * created before setFilterOptions, setProjectName or either build method, because each of them
 * throws NullPointerException when the header is missing. Resources, symbols and modules
 * accumulate in call order, while the header and the environment keep only the last value set.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.utils;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.FilterOptions;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol.SymbolSdkKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * It allow to create sdk descriptors objects.
 *
 */
public class SdkDescriptorBuilder {

	/**
	 * Built by either createHeader variant; a later call replaces it, which also drops any filter
	 * options set on the earlier header.
	 */
	private Header header;

	/**
	 * Only one environment variable is kept; each setEnvironment call overwrites the previous one,
	 * and no env element is written while this stays null.
	 */
	private Environment environment;

	private List<Resource> resources = new ArrayList<>();

	private List<Symbol> symbols = new ArrayList<>();

	private List<Module> modules = new ArrayList<>();

	/**
	 * Stays null unless setProjectName runs while the header is PROJECT_LOCAL; it is used only
	 * when registering.
	 */
	private String projectName;

	public SdkDescriptorBuilder createHeader(final String name,
			final String version,
			final String basePath,
			final SdkType type,
			final String description,
			final String targetFolderName) {
		header = new Header(name, version, basePath, type, description, targetFolderName);
		return this;
	}

	public SdkDescriptorBuilder createHeader(final Map<String, String> headerAttributes,
			final SdkType type) {
		// Every map entry is written as an attribute of the sdk element unchanged, instead of the
		// fixed name, version and path fields.
		header = new Header(headerAttributes, type);
		return this;
	}

	public SdkDescriptorBuilder setFilterOptions(final FilterOptions filterOptions) {
		// The options are stored on the current header, so this call must follow createHeader, and
		// a later createHeader discards them.
		Objects.requireNonNull(header);
		header.setFilterOptions(filterOptions);
		return this;
	}

	public SdkDescriptorBuilder setEnvironment(final String name, final String value, final boolean isSystem) {
		environment = new Environment(name, value, isSystem);
		return this;
	}

	/**
	 * Arguments are not checked here; the path and kind are read only when build creates the XML.
	 */
	public SdkDescriptorBuilder addResource(final String path, final ResourceSdkKind kind, final boolean isCopy) {
		resources.add(new Resource(path, kind, isCopy));
		return this;
	}

	public SdkDescriptorBuilder addSymbol(final String value, final SymbolSdkKind kind) {
		symbols.add(new Symbol(value, kind));
		return this;
	}

	public SdkDescriptorBuilder addModule(final String moduleId, final String moduleName, final String moduleSdkId, final String moduleDescription) {
		modules.add(new Module(moduleId, moduleName, moduleSdkId, moduleDescription));
		return this;
	}

	/**
	 * Sets the project name; it is kept only for project-local SDKs.
	 */
	public SdkDescriptorBuilder setProjectName(final String projectName) {
		Objects.requireNonNull(header);
		// For any other type the stored name is left as it was, so it stays null unless an earlier
		// project-local header set it.
		if (SdkType.PROJECT_LOCAL == header.type) {
			this.projectName = projectName;
		}
		return this;
	}

	public SdkDescriptor build() {
		return build(false);
	}

	public SdkDescriptor buildAndRegister() {
		return build(true);
	}

	/**
	 * Both public build methods share this path. Without registration the element is wrapped
	 * directly; with registration the descriptor is looked up in the registry afterwards, so the
	 * caller gets the registered instance. The result is null when registration does not return an
	 * OK status or the XML factory cannot be configured.
	 */
	private SdkDescriptor build(final boolean isRegisterDescriptor) {
		Objects.requireNonNull(header);
		try {
			final Element sdkElement = createSdkElement();
			if (!isRegisterDescriptor) {
				return new SdkDescriptorImplementation(sdkElement, header.type);
			}

			// The id is computed from the element before registration so that the registered
			// descriptor can be fetched by it afterwards.
			final String sdkId = com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkDescriptorUtils.makeId(sdkElement);
			if (!SdkDescriptorsRegitsrationHelper.registerSdkDescriptors(sdkElement, header.type, projectName).isOK()) {
				return null;
			}

			return SdkDescriptors.getSdkDescriptor(sdkId);
		}
		catch (ParserConfigurationException pce) {
			SdkCoreActivator.getInstance().logError("Unable create SDK due to exception", pce);
			// The failure is logged and reported as null instead of being thrown, so callers must
			// check the result.
			return null;
		}
	}

	private Element createSdkElement() throws ParserConfigurationException {
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
		documentBuilderFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
		documentBuilderFactory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		// setFeature or newDocumentBuilder throws ParserConfigurationException when the factory
		// cannot support the settings; build turns that into a logged null.
		final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		final Document document = documentBuilder.newDocument();
		// The sdk element is created by the document but never appended to it, so it remains a
		// detached node owned by that document.
		final Element sdkElement = document.createElement("sdk");
		header.convertToXml(sdkElement);
		// Children are appended in a fixed order: env, then resource elements, then the symbols
		// group, then the modules group; an empty collection produces no element.
		if (environment != null) {
			final Element envElement = document.createElement("env");
			envElement.setAttribute("name", environment.name);
			envElement.setAttribute("value", environment.value);
			envElement.setAttribute("isSystem", String.valueOf(environment.isSystem));
			sdkElement.appendChild(envElement);
		}

		if (!resources.isEmpty()) {
			for (final Resource resource : resources) {
				// Each resource becomes an element named after its kind, placed directly under sdk
				// with no wrapper, unlike symbols and modules.
				final Element resourceElement = document.createElement(resource.kind.getXmlElementName());
				resourceElement.setAttribute("path", resource.path);
				resourceElement.setAttribute("copy", String.valueOf(resource.isCopy));
				sdkElement.appendChild(resourceElement);
			}
		}

		if (!symbols.isEmpty()) {
			final Element symbolsElement = document.createElement("symbols");
			for (final Symbol symbol : symbols) {
				symbolsElement.appendChild(symbol.getElement(document));
			}
			sdkElement.appendChild(symbolsElement);
		}

		if (!modules.isEmpty()) {
			final Element modulesElement = document.createElement("modules");
			for (final Module module : modules) {
				final Element moduleElement = document.createElement("module");
				moduleElement.setAttribute("id", module.id);
				moduleElement.setAttribute("name", module.name);
				moduleElement.setAttribute("sdkId", module.sdkId);
				moduleElement.setAttribute("description", module.description);
				modulesElement.appendChild(moduleElement);
			}
			sdkElement.appendChild(modulesElement);
		}

		return sdkElement;
	}

	/**
	 * Holds the sdk element's own attributes in one of two forms, named fields or a raw attribute
	 * map, plus optional filter options.
	 */
	private static class Header {

		private String name;

		private String version;

		private String basePath;

		private SdkType type;

		private String description;

		private String targetFolderName;

		private FilterOptions filterOptions;

		// when set, these attributes replace the individual header fields
		private Map<String, String> attributes;

		/**
		 * Name, version and base path are required. A null description is stored as an empty
		 * string, so that attribute always has a value, while the type and the target folder name
		 * may be null.
		 */
		private Header(final String name, final String version, final String basePath, final SdkType type, final String description, final String targetFolderName) {
			this.name = Objects.requireNonNull(name);
			this.version = Objects.requireNonNull(version);
			this.basePath = Objects.requireNonNull(basePath);
			this.type = type;
			this.description = Objects.toString(description, "");
			this.targetFolderName = targetFolderName;
		}

		/**
		 * The named fields stay null in this form; convertToXml uses the map whenever it has
		 * entries.
		 */
		private Header(final Map<String, String> attributes, final SdkType type) {
			this.attributes = attributes;
			this.type = type;
		}

		private void setFilterOptions(final FilterOptions filterOptions) {
			this.filterOptions = filterOptions;
		}

		private void convertToXml(final Element sdkElement) {
			// The fixed fields are used when no attribute map was supplied or the map is empty.
			if (attributes == null || attributes.isEmpty()) {
				sdkElement.setAttribute("name", name);
				sdkElement.setAttribute("version", version);
				sdkElement.setAttribute("basePath", basePath);
				sdkElement.setAttribute("description", description);
				sdkElement.setAttribute("targetFolderName", targetFolderName);
			} else {
				attributes.entrySet().forEach(e -> sdkElement.setAttribute(e.getKey(), e.getValue()));
			}

			// Filter attributes are set after either form, and setAttribute replaces existing
			// values, so they override map entries with the same names, such as a "langs" key.
			if (filterOptions != null) {
				sdkElement.setAttribute("langs", filterOptions.getLang().getLang());
				sdkElement.setAttribute("cores", filterOptions.getHardwareIdsString());
				sdkElement.setAttribute("deviceRevisionId", filterOptions.getDeviceRevisionId());
				sdkElement.setAttribute("toolchains", filterOptions.getToolChainsIdsString());
			}
		}

	}

	private static class Environment {

		private String name;

		private String value;

		private boolean isSystem;

		private Environment(final String name, final String value, final boolean isSystem) {
			// Both name and value must be non-null, so setEnvironment throws at once when either
			// is missing.
			this.name = Objects.requireNonNull(name);
			this.value = Objects.requireNonNull(value);
			this.isSystem = isSystem;
		}

	}

	private static class Resource {

		private String path;

		private ResourceSdkKind kind;

		private boolean isCopy;

		private Resource(final String path, final ResourceSdkKind kind, final boolean isCopy) {
			this.path = path;
			this.kind = kind;
			this.isCopy = isCopy;
		}

	}

	private static class Symbol {

		private String value;

		private SymbolSdkKind kind;

		private Symbol(final String value, final SymbolSdkKind kind) {
			this.value = value;
			this.kind = kind;
		}

		/**
		 * Builds one symbol element from the name and the kind's XML type value; the caller
		 * attaches it under the symbols group.
		 */
		private Element getElement(final Document document) {
			final Element symbolElement = document.createElement("symbol");
			symbolElement.setAttribute("name", value);
			symbolElement.setAttribute("type", kind.getXmlTypeAttribueValue());

			return symbolElement;
		}

	}

	private static class Module {

		private String id;

		private String name;

		private String sdkId;

		private String description;

		/**
		 * Each field maps one-to-one to an attribute of a module element inside the modules group.
		 */
		private Module(final String id, final String name, final String sdkId, final String description) {
			this.id = id;
			this.name = name;
			this.sdkId = sdkId;
			this.description = description;
		}

	}

}
