package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkAction;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkKind;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Converts the resource elements of an SDK manifest into the base resource kinds the SDK registry keeps:
 * <ul>
 * <li>a base kind is kept as it is ({@link DefaultResourceTagsConverter});</li>
 * <li>a kind with a {@link ResourceSdkAction} is expanded over the sub-folders matching its {@code mask}
 * ({@link MultipleResourceTagsConverter});</li>
 * <li>another derived kind is converted to its base kind, a folder being expanded into its files
 * ({@link SingleResourceTagsConverter}).</li>
 * </ul>
 */
abstract class AbstractResourceTagsConverter {

	protected static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$
	protected static final String MASK_ATTRIBUTE = "mask"; //$NON-NLS-1$
	protected static final String COPY_TO_PROJECT_PATH_ATTRIBUTE = "copyToProjectPath"; //$NON-NLS-1$
	private static final String DEFAULT_MASK = "*"; //$NON-NLS-1$

	/**
	 * The resource element to convert.
	 */
	protected Element resourceElement;

	/**
	 * The base path of the SDK, against which relative resource paths are resolved.
	 */
	protected String sdkBasePath;

	protected AbstractResourceTagsConverter(Element resourceElement, String sdkBasePath) {
		this.resourceElement = resourceElement;
		this.sdkBasePath = sdkBasePath;
	}

	/**
	 * Converts a resource element and puts the converted elements in its place inside its holder element.
	 *
	 * @param resourceElement - the resource element, a child of {@code holderElement}
	 * @param holderElement - the {@code <sdk>} or {@code <toolchain>} element holding the resource element
	 * @param sdkBasePath - the base path of the SDK
	 * @return the converted elements (the resource element itself when it is kept)
	 */
	static Collection<Element> convertResourceElement(Element resourceElement, Element holderElement, String sdkBasePath) {
		Collection<Element> convertedElements = createConverter(resourceElement, sdkBasePath).convertInternally();
		if (convertedElements.size() == 1 && convertedElements.contains(resourceElement)) {
			return convertedElements;
		}

		Node parentNode = resourceElement.getParentNode() != null ? resourceElement.getParentNode() : holderElement;
		for (Element convertedElement : convertedElements) {
			if (resourceElement.getParentNode() == parentNode) {
				parentNode.insertBefore(convertedElement, resourceElement);
			} else {
				parentNode.appendChild(convertedElement);
			}
		}
		if (resourceElement.getParentNode() == parentNode) {
			parentNode.removeChild(resourceElement);
		}
		return convertedElements;
	}

	private static AbstractResourceTagsConverter createConverter(Element resourceElement, String sdkBasePath) {
		ResourceSdkKind kind = ResourceSdkKind.of(resourceElement.getNodeName());
		if (kind == null || kind.getBaseKind() == kind) {
			return new DefaultResourceTagsConverter(resourceElement, sdkBasePath);
		}
		if (ResourceSdkAction.of(resourceElement.getNodeName()) != null) {
			return new MultipleResourceTagsConverter(resourceElement, sdkBasePath);
		}
		return new SingleResourceTagsConverter(resourceElement, sdkBasePath);
	}

	/**
	 * Converts the resource element.
	 *
	 * @return the elements replacing the resource element
	 */
	protected abstract Collection<Element> convertInternally();

	/**
	 * Returns the visitor collecting the files of the resource folder.
	 *
	 * @param fromPath - the resource folder
	 * @param pathMatcher - matches the names of the files and folders against the {@code mask} of the resource
	 * @return the visitor
	 */
	protected abstract FileVisitor getFileVisitor(Path fromPath, PathMatcher pathMatcher);

	/**
	 * Sets the copy attributes of a file element created from the resource folder. Nothing by default: the file
	 * element keeps the attributes of the folder element.
	 *
	 * @param fileElement - the created file element
	 * @param folderElement - the resource folder element
	 */
	protected void adjustFileElementCopyAttributes(Element fileElement, Element folderElement) {
		// the file keeps the attributes of the folder
	}

	/**
	 * Returns the files directly inside the resource folder taken besides the files the visitor collects: none by
	 * default.
	 *
	 * @param fromPath - the resource folder
	 * @param isFileAction - whether the resource tag has a file action
	 * @return the files
	 * @throws IOException if the folder cannot be read
	 */
	protected List<Path> collectFileResourcesPathsSameLevel(Path fromPath, boolean isFileAction) throws IOException {
		return Collections.emptyList();
	}

	/**
	 * Expands the resource folder into one file element per file collected by the visitor (and by
	 * {@link #collectFileResourcesPathsSameLevel(Path, boolean)}). A file element has the file kind of the resource's
	 * base kind, the attributes of the resource element except {@code mask}, the path of the file (relative to the
	 * SDK base path when the resource path is relative) and the copy attributes set by
	 * {@link #adjustFileElementCopyAttributes(Element, Element)}.
	 *
	 * @return the file elements; empty if the folder cannot be read
	 */
	protected Collection<Element> createResourceElements() {
		String resourcePath = getResourcePath(resourceElement);
		String resolvedResourcePath = resolveVariables(resourcePath);
		Path fromPath;
		try {
			fromPath = Paths.get(resolvedResourcePath);
			if (!fromPath.isAbsolute()) {
				fromPath = Paths.get(resolveVariables(sdkBasePath != null ? sdkBasePath : "")).resolve(fromPath); //$NON-NLS-1$
			}
		} catch (InvalidPathException e) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Invalid resource path {0}.", resourcePath), e); //$NON-NLS-1$
			return Collections.emptyList();
		}
		fromPath = fromPath.normalize();

		ResourceSdkAction action = ResourceSdkAction.of(resourceElement.getNodeName());
		boolean isFileAction = action != null && action.isFileAction();
		Set<Path> filePaths = new LinkedHashSet<>();
		try {
			filePaths.addAll(collectFileResourcesPathsSameLevel(fromPath, isFileAction));
			FileVisitor fileVisitor = getFileVisitor(fromPath, createPathMatcher(resourceElement.getAttribute(MASK_ATTRIBUTE)));
			Files.walkFileTree(fromPath, fileVisitor);
			filePaths.addAll(fileVisitor.getResourcesPaths());
		} catch (IOException e) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Cannot read the files of the resource {0} {1}.", //$NON-NLS-1$
					resourceElement.getNodeName(), fromPath), e);
			return Collections.emptyList();
		}

		String fileElementName = getFileKind(ResourceSdkKind.of(resourceElement.getNodeName())).getXmlElementName();
		Map<String, String> attributes = getAttributes(resourceElement);
		attributes.remove(MASK_ATTRIBUTE);
		boolean isAbsoluteResourcePath = Paths.get(resolvedResourcePath).isAbsolute();
		List<Element> fileElements = new ArrayList<>();
		for (Path filePath : filePaths.stream().sorted().collect(Collectors.toList())) {
			Element fileElement = resourceElement.getOwnerDocument().createElement(fileElementName);
			attributes.entrySet().forEach(e -> fileElement.setAttribute(e.getKey(), e.getValue()));
			String fileResourcePath = isAbsoluteResourcePath ? filePath.toString()
					: Paths.get(resourcePath).resolve(fromPath.relativize(filePath)).toString();
			fileElement.setAttribute(PATH_ATTRIBUTE, fileResourcePath);
			adjustFileElementCopyAttributes(fileElement, resourceElement);
			fileElements.add(fileElement);
		}
		return fileElements;
	}

	/**
	 * Returns the {@code path} attribute of a resource element.
	 *
	 * @param element - the resource element
	 * @return the path, {@code ""} if none
	 */
	protected String getResourcePath(Element element) {
		return element.getAttribute(PATH_ATTRIBUTE);
	}

	/**
	 * Returns the {@code copyToProjectPath} attribute of a resource element.
	 *
	 * @param element - the resource element
	 * @return the project path, {@code ""} if none
	 */
	protected String getResourceCopyPath(Element element) {
		return element.getAttribute(COPY_TO_PROJECT_PATH_ATTRIBUTE);
	}

	/**
	 * Returns the attributes of an element.
	 *
	 * @param element - the element
	 * @return the attribute values by attribute name, in document order
	 */
	protected Map<String, String> getAttributes(Element element) {
		Map<String, String> attributes = new LinkedHashMap<>();
		NamedNodeMap attributeNodes = element.getAttributes();
		for (int i = 0; i < attributeNodes.getLength(); i++) {
			Attr attribute = (Attr) attributeNodes.item(i);
			attributes.put(attribute.getName(), attribute.getValue());
		}
		return attributes;
	}

	/**
	 * Returns the file kind a folder kind is expanded into: the base file kind of the same group.
	 */
	private static ResourceSdkKind getFileKind(ResourceSdkKind kind) {
		ResourceSdkKind baseKind = kind.getBaseKind();
		if (baseKind.isFileKind()) {
			return baseKind;
		}
		ResourceSdkGroup group = ResourceSdkGroup.of(baseKind);
		return ResourceSdkKind.validValues().stream()
				.filter(k -> k.isFileKind() && k.getBaseKind() == k && ResourceSdkGroup.of(k) == group)
				.findFirst()
				.orElse(baseKind);
	}

	/**
	 * Returns a matcher of the file or folder name against a glob mask ({@code *} when the mask is empty).
	 */
	private static PathMatcher createPathMatcher(String mask) {
		String glob = (mask == null || mask.trim().isEmpty()) ? DEFAULT_MASK : mask.trim();
		PathMatcher nameMatcher = FileSystems.getDefault().getPathMatcher("glob:" + glob); //$NON-NLS-1$
		return path -> path != null && path.getFileName() != null && nameMatcher.matches(path.getFileName());
	}

	/**
	 * Resolves the {@code ${..}} string variables of a path; undefined variables are kept.
	 */
	private static String resolveVariables(String path) {
		if (path == null || !path.contains("${")) { //$NON-NLS-1$
			return path != null ? path : ""; //$NON-NLS-1$
		}
		try {
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path, false);
		} catch (CoreException e) {
			SdkCoreActivator.getInstance().logError(e.getMessage(), e);
			return path;
		}
	}

	/**
	 * Walks the resource folder and collects the files its handlers accept.
	 */
	protected abstract static class FileVisitor extends SimpleFileVisitor<Path> {

		private final Path startPath;
		private final PathMatcher pathMatcher;
		private final Collection<Path> resourcesPaths = new ArrayList<>();

		/**
		 * Creates a visitor of a folder.
		 *
		 * @param startPath - the folder the walk starts at
		 * @param pathMatcher - matches file and folder names against the resource {@code mask}
		 */
		protected FileVisitor(Path startPath, PathMatcher pathMatcher) {
			this.startPath = startPath;
			this.pathMatcher = pathMatcher;
		}

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			return handleVisitFile(startPath, file, pathMatcher, resourcesPaths);
		}

		@Override
		public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
			return handlePreVisitDirectory(startPath, dir, pathMatcher, resourcesPaths);
		}

		@Override
		public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
			if (isStartPath(file)) {
				throw exc;
			}
			// an unreadable file or folder inside the walk is skipped
			return FileVisitResult.CONTINUE;
		}

		/**
		 * Handles a visited file.
		 *
		 * @param startPath - the folder the walk started at
		 * @param path - the file
		 * @param pathMatcher - matches names against the resource {@code mask}
		 * @param resourcesPaths - the collected files, to add the file to
		 * @return how the walk goes on
		 */
		protected abstract FileVisitResult handleVisitFile(Path startPath, Path path, PathMatcher pathMatcher,
				Collection<Path> resourcesPaths);

		/**
		 * Handles a folder before its content is visited.
		 *
		 * @param startPath - the folder the walk started at
		 * @param path - the folder
		 * @param pathMatcher - matches names against the resource {@code mask}
		 * @param resourcesPaths - the collected files
		 * @return how the walk goes on ({@link FileVisitResult#SKIP_SUBTREE} skips the folder)
		 */
		protected abstract FileVisitResult handlePreVisitDirectory(Path startPath, Path path, PathMatcher pathMatcher,
				Collection<Path> resourcesPaths);

		/**
		 * Tells whether a path is the folder the walk started at.
		 *
		 * @param path - the path
		 * @return {@code true} for the start folder
		 */
		protected boolean isStartPath(Path path) {
			return startPath.equals(path);
		}

		/**
		 * Returns the files collected by the walk.
		 *
		 * @return the files
		 */
		public Collection<Path> getResourcesPaths() {
			return resourcesPaths;
		}
	}

}
