/* Stand-in for CDT managed build's per-project build information (what CDT keeps in a project's .cproject file):
 * the configurations of one project, read from the project's ".cproject" file when first asked (and again whenever
 * the file's content has changed since it was last read or written) and written back after every change.
 *
 * The .cproject format (plain XML, everything optional except ids):
 *
 * <cproject active="debug.id">                         active: id of the active (default) configuration, else the first
 *   <toolChain id="my.arm.gcc" name="ARM GCC" superClass="cdt.standin.toolchain.gnu">
 *       ... a tool chain definition of the project (an "extension" tool chain); superClass names another
 *       definition of the file or a built-in one (GnuToolChain.TOOL_CHAIN_ID); it may hold <option> definitions
 *       like those below (their values are the defaults).
 *   </toolChain>
 *   <configuration id="debug.id" name="Debug" parent="base.debug.id">    parent: the base id (else the id)
 *     <toolChain id="my.arm.gcc.1" name="..." superClass="my.arm.gcc">   the configuration's tool chain: it gets
 *                                              an option for every option of the definitions up its super-class chain
 *                                              (an unknown superClass is a bare definition with that id, no options)
 *       <option id="gnu.c.compiler.option.include.paths.1" superClass="gnu.c.compiler.option.include.paths"
 *               valueType="includePath">       list types: one <value> child per value, in order
 *         <value>"${ProjDirPath}/include"</value>
 *       </option>
 *       <option id="gnu.c.compiler.option.optimization.flags" value="-O2"/>   scalar types: value attribute
 *       <option id="gnu.c.compiler.option.warnings.allwarn" value="true"/>
 *     </toolChain>
 *     <sourceEntry path="src" excluding="sub1|sub2/x"/>   project-relative path ("" = the project), exclusions
 *                                                         relative to it separated by '|'; no sourceEntry element
 *                                                         means the whole project is the source folder
 *     <buildSteps preBuild="cmd" preBuildDescription="text" postBuild="cmd" postBuildDescription="text"/>
 *     <builderAttribute name="..." value="..."/>
 *     <launchAttribute key="..." value="..."/>
 *     <variable name="..." value="..."/>                  build variables of the configuration (StorableCdtVariable)
 *   </configuration>
 * </cproject>
 *
 * An <option> without superClass whose id is the id of an option of the tool chain's definitions is that option's
 * value for the configuration. valueType names: boolean, enumerated, string, stringList, includePath,
 * definedSymbols, libs, userObjs, includeFiles, libPaths, libFiles, undefDefinedSymbols; it may be left out when the
 * option has a superClass (the super-class's type is used); else the default is string. A configuration option with
 * no value of its own has the value of its super-class (the definition's default: false, "" or no values). */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The managed build model of one project, kept in its .cproject file.
 */
public final class ManagedProject {

	/** Name of the file in the project. */
	public static final String FILE_NAME = ".cproject"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	private static final Map<IProject, ManagedProject> PROJECTS = new HashMap<>();

	private final IProject project;
	private byte[] content;
	private final List<ToolChain> fileDefinitions = new ArrayList<>();
	private final List<Configuration> configurations = new ArrayList<>();
	private String activeId;

	private ManagedProject(IProject project) {
		this.project = project;
	}

	/**
	 * @param project a project
	 * @return its model, or null when it is not an open project with a readable .cproject file
	 */
	public static ManagedProject get(IProject project) {
		if (project == null || !project.isOpen()) {
			return null;
		}
		File file = getFile(project);
		synchronized (PROJECTS) {
			if (file == null || !file.isFile()) {
				PROJECTS.remove(project);
				return null;
			}
			byte[] bytes;
			try {
				bytes = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				log("Cannot read " + file, e); //$NON-NLS-1$
				return null;
			}
			ManagedProject cached = PROJECTS.get(project);
			if (cached != null) {
				synchronized (cached) {
					if (Arrays.equals(cached.content, bytes)) {
						return cached;
					}
				}
			}
			try {
				ManagedProject loaded = new ManagedProject(project);
				loaded.read(bytes);
				loaded.content = bytes;
				PROJECTS.put(project, loaded);
				return loaded;
			} catch (Exception e) {
				log("Cannot read the managed build information of " + file, e); //$NON-NLS-1$
				PROJECTS.remove(project);
				return null;
			}
		}
	}

	private static File getFile(IProject project) {
		IPath location = project.getFile(FILE_NAME).getLocation();
		return location == null ? null : location.toFile();
	}

	/**
	 * Logs a message of the stand-in (to the platform log, or to the standard error outside OSGi).
	 *
	 * @param severity an IStatus severity
	 * @param message the message
	 * @param e the cause, or null
	 */
	public static void log(int severity, String message, Throwable e) {
		try {
			ILog.of(ManagedProject.class).log(new Status(severity, PLUGIN_ID, message, e));
		} catch (RuntimeException notInOsgi) {
			System.err.println(message);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	private static void log(String message, Throwable e) {
		log(IStatus.ERROR, message, e);
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @return the configurations in file order
	 */
	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[0]);
	}

	/**
	 * @param id a configuration id
	 * @return the configuration, or null
	 */
	public Configuration getConfigurationById(String id) {
		return configurations.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
	}

	/**
	 * @return the active configuration, or null when there is none
	 */
	public IConfiguration getActiveConfiguration() {
		Configuration active = activeId == null ? null : getConfigurationById(activeId);
		return active != null || configurations.isEmpty() ? active : configurations.get(0);
	}

	/**
	 * Sets an option value of a configuration, writes the file and, when the value changed, tells the
	 * NotificationManager's listeners.
	 *
	 * @param config a configuration of this project
	 * @param option an option of the configuration's tool chain, or an option it extends
	 * @param value Boolean, String or list of strings
	 * @return the changed option, or null (logged) when not found or the value does not fit its type
	 */
	public IOption setOptionValue(IConfiguration config, IOption option, Object value) {
		Configuration configuration = getConfigurationById(config.getId());
		ToolChain toolChain = configuration == null ? null : configuration.getToolChain();
		Option target = toolChain == null ? null : toolChain.getOptionBySuperClassId(option.getId());
		if (target == null) {
			log("No option " + option.getId() + " in configuration " + config.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		Object oldValue;
		synchronized (this) {
			if (value == null || !target.accepts(value)) {
				log("Value " + value + " does not fit option " + target.getId(), null); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			oldValue = target.getValue();
			target.setValue(value);
		}
		save();
		if (!Objects.deepEquals(oldValue, target.getValue())) {
			NotificationManager.getInstance().optionChanged(configuration, toolChain, target, oldValue);
		}
		return target;
	}

	/**
	 * Sets the source entries of a configuration without writing the file.
	 *
	 * @param configurationId the configuration id
	 * @param entries entries with workspace or project-relative paths
	 */
	public void applySourceEntries(String configurationId, ICSourceEntry[] entries) {
		Configuration configuration = getConfigurationById(configurationId);
		if (configuration != null) {
			configuration.setSourceEntriesWithoutSave(entries);
		}
	}

	// ---------------------------------------------------------------- reading

	private void read(byte[] bytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new java.io.ByteArrayInputStream(bytes)).getDocumentElement();
		activeId = attribute(root, "active"); //$NON-NLS-1$

		Map<String, Element> definitionElements = new LinkedHashMap<>();
		for (Element element : children(root, "toolChain")) { //$NON-NLS-1$
			definitionElements.put(element.getAttribute("id"), element); //$NON-NLS-1$
		}
		Map<String, ToolChain> resolved = new HashMap<>();
		for (String id : definitionElements.keySet()) {
			fileDefinitions.add(resolveDefinition(id, definitionElements, resolved, new ArrayList<>()));
		}

		for (Element element : children(root, "configuration")) { //$NON-NLS-1$
			Configuration configuration = new Configuration(this, element.getAttribute("id"), //$NON-NLS-1$
					attribute(element, "name"), attribute(element, "parent")); //$NON-NLS-1$ //$NON-NLS-2$
			List<Element> toolChainElements = children(element, "toolChain"); //$NON-NLS-1$
			ToolChain toolChain;
			if (toolChainElements.isEmpty()) {
				toolChain = new ToolChain(configuration.getId() + ".toolchain", null, null, configuration); //$NON-NLS-1$
			} else {
				Element tcElement = toolChainElements.get(0);
				String superId = attribute(tcElement, "superClass"); //$NON-NLS-1$
				ToolChain superClass = superId == null ? null
						: resolveDefinition(superId, definitionElements, resolved, new ArrayList<>());
				toolChain = new ToolChain(tcElement.getAttribute("id"), attribute(tcElement, "name"), superClass, //$NON-NLS-1$ //$NON-NLS-2$
						configuration);
				for (Element optionElement : children(tcElement, "option")) { //$NON-NLS-1$
					toolChain.addOption(readOption(optionElement, superClass, toolChain));
				}
				if (superClass != null) {
					for (Option template : superClass.getOptionList()) {
						if (toolChain.getOptionList().stream().noneMatch(o -> o.isOrExtends(template.getId()))) {
							toolChain.addOption(new Option(template.getId(), null, null, template, toolChain, false, null));
						}
					}
				}
			}
			configuration.setToolChain(toolChain);

			List<ICSourceEntry> entries = new ArrayList<>();
			for (Element entryElement : children(element, "sourceEntry")) { //$NON-NLS-1$
				String excluding = entryElement.getAttribute("excluding"); //$NON-NLS-1$
				IPath[] exclusions = Arrays.stream(excluding.split("\\|")).map(String::trim) //$NON-NLS-1$
						.filter(s -> !s.isEmpty()).map(Path::new).toArray(IPath[]::new);
				entries.add(new CSourceEntry(entryElement.getAttribute("path"), exclusions, 0)); //$NON-NLS-1$
			}
			configuration.addStoredSourceEntries(entries);

			for (Element steps : children(element, "buildSteps")) { //$NON-NLS-1$
				configuration.setBuildSteps(steps.getAttribute("preBuild"), steps.getAttribute("preBuildDescription"), //$NON-NLS-1$ //$NON-NLS-2$
						steps.getAttribute("postBuild"), steps.getAttribute("postBuildDescription")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<Map<String, String>> maps = configuration.storedMaps();
			readMap(element, "builderAttribute", "name", maps.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
			readMap(element, "launchAttribute", "key", maps.get(1)); //$NON-NLS-1$ //$NON-NLS-2$
			readMap(element, "variable", "name", maps.get(2)); //$NON-NLS-1$ //$NON-NLS-2$
			configurations.add(configuration);
		}
	}

	private ToolChain resolveDefinition(String id, Map<String, Element> elements, Map<String, ToolChain> resolved,
			List<String> visiting) {
		ToolChain toolChain = resolved.get(id);
		if (toolChain != null) {
			return toolChain;
		}
		Element element = elements.get(id);
		if (element == null || visiting.contains(id)) {
			toolChain = GnuToolChain.getDefinitions().stream().filter(tc -> tc.getId().equals(id)).findFirst()
					.orElseGet(() -> new ToolChain(id, null, null, null));
		} else {
			visiting.add(id);
			String superId = attribute(element, "superClass"); //$NON-NLS-1$
			ToolChain superClass = superId == null ? null : resolveDefinition(superId, elements, resolved, visiting);
			toolChain = new ToolChain(id, attribute(element, "name"), superClass, null); //$NON-NLS-1$
			for (Element optionElement : children(element, "option")) { //$NON-NLS-1$
				toolChain.addOption(readOption(optionElement, superClass, toolChain));
			}
		}
		resolved.put(id, toolChain);
		return toolChain;
	}

	private static Option readOption(Element element, ToolChain superToolChain, ToolChain holder) {
		String id = element.getAttribute("id"); //$NON-NLS-1$
		String superId = attribute(element, "superClass"); //$NON-NLS-1$
		Option superClass = null;
		if (superToolChain != null) {
			superClass = superToolChain.getOptionBySuperClassId(superId != null ? superId : id);
		}
		String typeName = attribute(element, "valueType"); //$NON-NLS-1$
		Integer valueType = typeName == null ? null : Option.parseValueType(typeName);
		if (valueType == null && superClass == null) {
			valueType = Integer.valueOf(IOption.STRING);
		}
		Option option = new Option(id, attribute(element, "name"), valueType, superClass, holder, true, null); //$NON-NLS-1$
		List<Element> values = children(element, "value"); //$NON-NLS-1$
		if (option.isListValueType()) {
			if (!values.isEmpty() || element.hasAttribute("value")) { //$NON-NLS-1$
				List<String> list = values.stream().map(Node::getTextContent).collect(Collectors.toList());
				if (values.isEmpty()) {
					list.add(element.getAttribute("value")); //$NON-NLS-1$
				}
				option.setValue(list);
			} else if (superClass == null) {
				option.setValue(new ArrayList<String>());
			}
		} else if (element.hasAttribute("value")) { //$NON-NLS-1$
			option.setValue(element.getAttribute("value")); //$NON-NLS-1$
		} else if (!values.isEmpty()) {
			option.setValue(values.get(0).getTextContent());
		}
		return option;
	}

	private static void readMap(Element parent, String tag, String keyAttribute, Map<String, String> map) {
		for (Element element : children(parent, tag)) {
			map.put(element.getAttribute(keyAttribute), element.getAttribute("value")); //$NON-NLS-1$
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && tag.equals(((Element) nodes.item(i)).getTagName())) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Writes the model to the project's .cproject file (and refreshes the file in the workspace when allowed).
	 *
	 * @return true when written
	 */
	public boolean save() {
		File file = getFile(project);
		if (file == null) {
			return false;
		}
		synchronized (PROJECTS) {
			synchronized (this) {
				try {
					byte[] bytes = write();
					Files.write(file.toPath(), bytes);
					content = bytes;
				} catch (Exception e) {
					log("Cannot write " + file, e); //$NON-NLS-1$
					return false;
				}
			}
		}
		refresh();
		return true;
	}

	private void refresh() {
		IFile file = project.getFile(FILE_NAME);
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (Exception e) {
			// the workspace is locked or another rule is held: the file is refreshed later
		}
	}

	private byte[] write() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = factory.newDocumentBuilder().newDocument();
		document.setXmlStandalone(true);
		Element root = document.createElement("cproject"); //$NON-NLS-1$
		document.appendChild(root);
		if (activeId != null) {
			root.setAttribute("active", activeId); //$NON-NLS-1$
		}
		for (ToolChain definition : fileDefinitions) {
			root.appendChild(writeToolChain(document, definition));
		}
		for (Configuration configuration : configurations) {
			Element element = document.createElement("configuration"); //$NON-NLS-1$
			root.appendChild(element);
			element.setAttribute("id", configuration.getId()); //$NON-NLS-1$
			element.setAttribute("name", configuration.getName()); //$NON-NLS-1$
			if (configuration.getParentId() != null) {
				element.setAttribute("parent", configuration.getParentId()); //$NON-NLS-1$
			}
			element.appendChild(writeToolChain(document, configuration.getToolChain()));
			for (ICSourceEntry entry : configuration.getStoredSourceEntries()) {
				Element entryElement = document.createElement("sourceEntry"); //$NON-NLS-1$
				entryElement.setAttribute("path", entry.getValue()); //$NON-NLS-1$
				entryElement.setAttribute("excluding", Arrays.stream(entry.getExclusionPatterns()) //$NON-NLS-1$
						.map(IPath::toString).collect(Collectors.joining("|"))); //$NON-NLS-1$
				element.appendChild(entryElement);
			}
			if (!(configuration.getPrebuildStep() + configuration.getPreannouncebuildStep()
					+ configuration.getPostbuildStep() + configuration.getPostannouncebuildStep()).isEmpty()) {
				Element steps = document.createElement("buildSteps"); //$NON-NLS-1$
				steps.setAttribute("preBuild", configuration.getPrebuildStep()); //$NON-NLS-1$
				steps.setAttribute("preBuildDescription", configuration.getPreannouncebuildStep()); //$NON-NLS-1$
				steps.setAttribute("postBuild", configuration.getPostbuildStep()); //$NON-NLS-1$
				steps.setAttribute("postBuildDescription", configuration.getPostannouncebuildStep()); //$NON-NLS-1$
				element.appendChild(steps);
			}
			List<Map<String, String>> maps = configuration.storedMaps();
			writeMap(document, element, "builderAttribute", "name", maps.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
			writeMap(document, element, "launchAttribute", "key", maps.get(1)); //$NON-NLS-1$ //$NON-NLS-2$
			writeMap(document, element, "variable", "name", maps.get(2)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	private static Element writeToolChain(Document document, ToolChain toolChain) {
		Element element = document.createElement("toolChain"); //$NON-NLS-1$
		element.setAttribute("id", toolChain.getId()); //$NON-NLS-1$
		if (toolChain.getOwnName() != null) {
			element.setAttribute("name", toolChain.getOwnName()); //$NON-NLS-1$
		}
		if (toolChain.getSuperClass() != null) {
			element.setAttribute("superClass", toolChain.getSuperClass().getId()); //$NON-NLS-1$
		}
		for (Option option : toolChain.getOptionList()) {
			if (option.getOptionHolder() != toolChain || !option.isPersisted()) {
				continue;
			}
			Element optionElement = document.createElement("option"); //$NON-NLS-1$
			element.appendChild(optionElement);
			optionElement.setAttribute("id", option.getId()); //$NON-NLS-1$
			if (option.getSuperClass() != null && !option.getSuperClass().getId().equals(option.getId())) {
				optionElement.setAttribute("superClass", option.getSuperClass().getId()); //$NON-NLS-1$
			}
			if (option.getOwnName() != null) {
				optionElement.setAttribute("name", option.getOwnName()); //$NON-NLS-1$
			}
			optionElement.setAttribute("valueType", Option.valueTypeName(option.valueType())); //$NON-NLS-1$
			if (!option.hasOwnValue()) {
				continue;
			}
			Object value = option.effectiveValue();
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					Element valueElement = document.createElement("value"); //$NON-NLS-1$
					valueElement.setTextContent(String.valueOf(item));
					optionElement.appendChild(valueElement);
				}
			} else {
				optionElement.setAttribute("value", String.valueOf(value)); //$NON-NLS-1$
			}
		}
		return element;
	}

	private static void writeMap(Document document, Element parent, String tag, String keyAttribute,
			Map<String, String> map) {
		map.forEach((key, value) -> {
			Element element = document.createElement(tag);
			element.setAttribute(keyAttribute, key);
			element.setAttribute("value", value); //$NON-NLS-1$
			parent.appendChild(element);
		});
	}
}
