/*
 * Collects SDK resource descriptors that match a build configuration and turns them into build
 * path strings or project resources, and it also opens or removes an SDK's resources in a project.
 * Path-string requests first descend through referenced module SDKs. At each leaf SDK they keep
 * descriptors whose kind, tool chain, availability, applicability and language match, group them
 * by environment, and build prefixed relative path strings plus manifest-variable path strings,
 * keeping a string only when its absolute form exists on disk. Absolute resolution relies on one
 * static install directory, derived lazily from a workspace path variable named after an SDK id.
 * The open and remove methods map descriptors to project resources through
 * SdkProjectResourcesUtils and hand them to resource processors.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkResourcesFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.SdkManifestVariable;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.SdkManifestVariableHolder;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.OpenSdkResourceProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.RemoveSdkResourceProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.processors.SdkResourceProcessor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkCore;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.module.ModuleSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.resource.ResourceSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.module.ModuleSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.BinaryResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkGroup;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class ResourcesHandler {

	private static final String ECLIPSE_HOME_VARIABLE = "eclipse_home";
	/**
	 * Delimiters around a variable name that form a reference such as ${NAME}. They are used both
	 * to substitute the SDK variable and to build manifest-variable path strings.
	 */
	private static final String VARIABLE_PREFIX = "${";
	private static final String VARIABLE_SUFFIX = "}";
	/**
	 * Install directory shared by every call and used as the base in getAbsolutePathString. It
	 * stays empty until isSdkVariablePathValid finds a path variable whose value contains the
	 * install marker. If the marker is missing it stays empty and is retried on the next call.
	 * Once set, it is kept for all later SDKs.
	 */
	private static String dsPath = "";

	private ResourcesHandler() {
		// utility class
	}

	/**
	 * Binary and header groups produce folder paths, so a file descriptor contributes its parent
	 * folder. Include-file and linker groups produce file paths. The other groups, and any
	 * CoreException, give an empty collection. Only the keys of the insertion-ordered map are
	 * returned, so the prefix flags are dropped, duplicate paths appear once, and discovery order
	 * is kept.
	 */
	static public Collection<String> getResourcePaths(SdkDescriptor sdkDescriptor,
													  SdkFilter filter,
													  IConfiguration configuration,
													  ResourceSdkGroup resourceType,
													  String langId) {

		try {
			switch (resourceType) {
				case BINARY_RESOURCES:
				case HEADER_RESOURCES: {
					// folder paths for binary and header resources
					final Map<String, Boolean> stringPaths = getResourcePathStrings(sdkDescriptor, "", filter,
							configuration, resourceType,
							langId, true);
					return stringPaths.keySet();
				}
				case INCLUDE_FILE_RESOURCES:
				case LINKER_RESOURCES: {
					// file paths for include files and linker files
					final Map<String, Boolean> stringPaths = getResourcePathStrings(sdkDescriptor, "", filter,
							configuration, resourceType,
							langId, false);
					return stringPaths.keySet();
				}
				case UNSPECIFIED_RESOURCES:
				case SOURCE_RESOURCES:
				default:
					break;
			}
		} catch (CoreException e) {
			// Only the SDK id is logged; the exception itself is not passed to the logger.
			SdkCoreActivator.getInstance()
					.logError(NLS.bind("Unable to resolve resource path string for SDK {0}", sdkDescriptor.getId()));
		}
		return Collections.emptyList();
	}

	/**
	 * All four tests must hold: the descriptor's kind maps to the requested group, the resource is
	 * available, it applies to the configuration, and its language id equals langId. A null langId
	 * argument therefore never matches.
	 */
	private static boolean isResourceAccepted(ResourceSdkDescriptor resourceSdkDescriptor,
											  ResourceSdkGroup resourceType,
											  IConfiguration configuration,
											  String langId) {
		return resourceType == ResourceSdkGroup.of(resourceSdkDescriptor.getKind()) &&
				ResourceAvailabilityChecker.isResourceAvailable(resourceSdkDescriptor) &&
				ResourceApplicabilityChecker.isApplicable(resourceSdkDescriptor, configuration) &&
				resourceSdkDescriptor.getLangId().equals(langId);
	}

	/**
	 * Anything that is not an existing directory counts as a file, including a path that does not
	 * exist on disk.
	 */
	private static boolean isFileResource(ResourceSdkDescriptor descriptor) {
		return !Path.fromOSString(descriptor.getPath())
				.toFile()
				.isDirectory();
	}

	/**
	 * Ids are treated as incompatible only when both are non-empty and differ; a null or empty id
	 * on either side matches anything. Example: configuration "a" with holder "" is compatible,
	 * while "a" with "b" is not.
	 */
	private static boolean isToolChainCompatible(String configurationToolChainId, ToolChainSdkDescriptor toolChain) {
		String holderToolChainId = toolChain.getToolChainId();
		if (!Objects.toString(configurationToolChainId, "").isEmpty() && !Objects.toString(holderToolChainId, "").isEmpty()
				&& !configurationToolChainId.equals(holderToolChainId)) {
			return false;
		}
		return true;
	}

	/**
	 * An SDK that references modules contributes none of its own resources. Each module is
	 * processed recursively, with this SDK's target folder name passed as the holder folder, and
	 * the results are merged. For an equal path key, the later module's flag overwrites the
	 * earlier one. A leaf SDK collects its matching descriptors, groups them by environment and
	 * converts them to strings.
	 */
	private static Map<String, Boolean> getResourcePathStrings(SdkDescriptor sdk,
															   String holderSdkTargetFolder,
															   SdkFilter filter,
															   IConfiguration configuration,
															   ResourceSdkGroup type,
															   String langId,
															   boolean isFolderPath) throws CoreException {

		Map<String, Boolean> result = new LinkedHashMap<>();
		final String sdkId = sdk.getId();
		final IProject project = configuration
				.getOwner()
				.getProject();
		final String sdkTargetFolderName = SdkProjectResourcesUtils.getSdkTargetFolderName(sdk, project);

		// The same filter is passed down, so modules rejected by the filter are neither descended
		// into nor treated as a reason to skip this SDK's own resources.
		List<SdkDescriptor> refModuleSdks = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, filter);
		if (!refModuleSdks.isEmpty()) {
			// descend into referenced modules
			for (SdkDescriptor refModuleSdk : refModuleSdks) {
				result.putAll(getResourcePathStrings(refModuleSdk, sdkTargetFolderName, filter, configuration, type, langId, isFolderPath));
			}
			return result;
		}
		// no referenced modules
		List<ResourceSdkDescriptor> resources = getResourcesPathsList(sdkId, filter, configuration, type, langId);

		// Grouping by environment lets each resource get its environment name as the path prefix
		// in getPathStrings.
		Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> resourcesMap = SdkModulesHelper
				.getResourcesGrouppedByEnvironment(sdkId, resources);

		return getPathStrings(sdk, holderSdkTargetFolder, type, isFolderPath, resourcesMap, project, sdkTargetFolderName);
	}

	/**
	 * For each resource in each environment, this builds the relative path, makes a prefixed path
	 * string and normalises backslashes to forward slashes. Manifest-variable strings are added
	 * first. The environment-prefixed string is added only for copied resources or when its
	 * resolved absolute path exists and is not already covered by a manifest variable.
	 */
	private static Map<String, Boolean> getPathStrings(SdkDescriptor sdk, String holderSdkTargetFolder,
													   ResourceSdkGroup type, boolean isFolderPath,
													   Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> resourcesMap,
													   IProject project, String sdkTargetFolderName) {
		Map<String, Boolean> result = new LinkedHashMap<>();

		// Fetched once per SDK and shared across resources. generatePathString writes absolute
		// values into these objects, and isPathDuplicated later reads them.
		List<SdkManifestVariable> sdkManifestVariables = SdkManifestVariableHolder.getManifestVariables(sdk);
		for (Map.Entry<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> e : resourcesMap.entrySet()) {
			final EnvironmentSdkDescriptor environment = e.getKey();
			for (ResourceSdkDescriptor resource : e.getValue()) {
				IPath relPath = getResourceRelativePath(sdk, resource, holderSdkTargetFolder, isFolderPath, project, sdkTargetFolderName);
				// Copied resources live inside the project, so they are anchored at the project
				// directory rather than at the environment's location.
				String pathPrefix = resource.isCopy() ? "ProjDirPath" : environment.getName();
				String pathString = SdkProjectResourcesUtils
						.generateResourcePathString(relPath, pathPrefix)
						.replace('\\', '/');

				// This must run before the validity check below, because it records the manifest
				// variables' absolute values that the duplicate test compares against.
				result.putAll(getManifestVariablePathStrings(sdkManifestVariables, relPath, type));

				// Because && short-circuits, the cast to BinaryResourceSdkDescriptor is evaluated
				// only for the binary group. The flag is true only for binary descriptors that
				// report a prefix.
				if (resource.isCopy() || isSdkVariablePathValid(sdk, pathString, sdkManifestVariables)) {
					result.put(pathString,
							ResourceSdkGroup.BINARY_RESOURCES == type && ((BinaryResourceSdkDescriptor) resource).hasPrefix());
				}
			}
		}
		return result;
	}

	/**
	 * Entries from manifest variables are flagged true for the binary group regardless of any
	 * descriptor prefix.
	 */
	private static Map<String, Boolean> getManifestVariablePathStrings(List<SdkManifestVariable> sdkManifestVariables, IPath relPath, ResourceSdkGroup type) {
		Map<String, Boolean> result = new LinkedHashMap<>();
		List<String> pathStrings = generateManifestVariablePathStrings(sdkManifestVariables, relPath);
		pathStrings.forEach(pathString -> result.put(pathString,
				ResourceSdkGroup.BINARY_RESOURCES == type));

		return result;
	}

	/**
	 * Each manifest variable yields at most one candidate. Variables that do not match relPath, or
	 * whose resolved path is missing, yield "" and are filtered out.
	 */
	private static List<String> generateManifestVariablePathStrings(List<SdkManifestVariable> sdkManifestVariables, IPath relPath) {
		return sdkManifestVariables.stream()
				.map(smv -> generatePathString(smv, relPath))
				.filter(path -> !path.isEmpty())
				.collect(Collectors.toList());
	}

	/**
	 * Example: variable value /opt/sdk/platform and relPath platform/drivers/inc. The last segment
	 * "platform" occurs in relPath. Every relPath segment equal to any variable segment is
	 * removed, leaving [drivers, inc]. The absolute path /opt/sdk/platform/drivers/inc is checked
	 * for existence. If it exists, it is stored as the variable's absolute value and
	 * "${NAME}/drivers/inc/" is returned, in quotes. The match is a substring test on the whole
	 * relative path.
	 */
	private static String generatePathString(SdkManifestVariable smv, IPath relPath) {
		IPath variableValuePath = Path.fromOSString(smv.getVariableValue());
		if (relPath.toOSString().contains(variableValuePath.lastSegment().toString())) {
			List<String> variableValueSegments = Arrays.stream(variableValuePath.segments())
					.collect(Collectors.toList());
			List<String> relPathSegments = Arrays.stream(relPath.segments())
					.filter(segment -> !variableValueSegments.contains(segment))
					.collect(Collectors.toList());

			String absoluteVariableValue = getAbsolutePathString(smv.getVariableValue());
			String absolutePath = buildAbsolutePathString(absoluteVariableValue, relPathSegments);
			if (isPathValid(absolutePath)) {
				// A later successful match overwrites the stored absolute value, so the last match
				// for a variable wins.
				smv.setAbsoluteValue(Path.fromOSString(absolutePath).removeTrailingSeparator().toOSString());
				return buildPathString(smv.getVariableName(), relPathSegments);
			}
		}
		return "";
	}

	private static boolean isSdkVariablePathValid(SdkDescriptor sdk, String stringPath,
												  List<SdkManifestVariable> sdkManifestVariables) {
		// The string variable is named after the upper-cased SDK id. Example: id sdk.x gives
		// SDK.X, and setDSInstallDir then looks for the path variable SDK_X.
		final String sdkVariable = sdk.getId().toUpperCase();
		// Lazy one-time initialisation of the shared install directory; it is tried again while
		// the directory is still empty.
		if(dsPath.equals(""))
			setDSInstallDir(sdkVariable);

		IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
		IValueVariable valueVariable = stringVariableManager.getValueVariable(sdkVariable);
		// An SDK without a matching string variable never validates, so only copied resources or
		// manifest-variable strings survive for it.
		if (valueVariable != null) {
			// The ${ID} reference is replaced by the resolved variable value, and quote characters
			// are stripped so the result can be treated as a file system path.
			String resourcePath = stringPath
					.replace(VARIABLE_PREFIX + sdkVariable + VARIABLE_SUFFIX,
							getVariableValue(stringVariableManager, valueVariable))
					.replace("\"", "");
			String absolutePath = getAbsolutePathString(resourcePath);
			if (isPathValid(absolutePath) && !isPathDuplicated(absolutePath, sdkManifestVariables)) {
				return true;
			}
		}
		return false;
	}

	private static void setDSInstallDir(String sdkVariable) {

		// Dots are replaced with underscores to form the workspace path variable name. Because
		// sdkVariable is already upper case, the name is upper case as well.
		String pathVariableName = sdkVariable.replace(".", "_");
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		// An undefined path variable leaves dsPath untouched.
		if(pathVariableManager.getURIValue(pathVariableName) != null) {
			URI sdkVarUri = pathVariableManager.getURIValue(pathVariableName);
			String sdkVarPath = URIUtil.toPath(sdkVarUri).toOSString();
			dsPath = getInstallDir(sdkVarPath);
		}

	}

	/**
	 * Returns the text before the first occurrence of the backslash-separated marker, or "" when
	 * the marker is absent. A path written with forward slashes therefore never matches.
	 */
	private static String getInstallDir(String sdkPathVariable) {

		int index = sdkPathVariable.indexOf("\\S32DS\\software");
		String path = "";
		if(index != -1){
			path = sdkPathVariable.substring(0,index);
			}
		return path;
	}

	/**
	 * Scans all value variables for the first one whose name appears as a substring of the given
	 * variable's value. If one is found, that variable's value is returned; otherwise the given
	 * variable's own value is. When several names match, the order of the manager's array decides
	 * which one is used.
	 */
	private static String getVariableValue(IStringVariableManager stringVariableManager,
										   IValueVariable valueVariable) {
		IValueVariable valVar = Arrays.stream(stringVariableManager.getValueVariables())
				.filter(valueVar -> valueVariable.getValue().contains(valueVar.getName()))
				.findFirst()
				.orElse(null);

		if (valVar != null) {
			return stringVariableManager.getValueVariable(valVar.getName()).getValue();
		}
		return valueVariable.getValue();
	}

	/**
	 * Accepts existing files and existing directories alike.
	 */
	private static boolean isPathValid(String absoluteValue) {
		File file = Path.fromOSString(absoluteValue).toFile();
		if (file != null && file.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Compares against the absolute values recorded by generatePathString using exact string
	 * equality, so a different separator or a trailing separator does not count as a duplicate.
	 */
	private static boolean isPathDuplicated(String absolutePath, List<SdkManifestVariable> sdkManifestVariables) {
		return sdkManifestVariables.stream().anyMatch(smv -> smv.getAbsoluteValue().equals(absolutePath));
	}

	/**
	 * The literal ${eclipse_home} reference is removed, and the rest is resolved against the
	 * shared install directory.
	 */
	private static String getAbsolutePathString(String stringPath) {

		IPath eclipseDirectoryPath = new Path(dsPath);

		String resourcePathString = stringPath
				.replace("${eclipse_home}", "");

		return getCorrectSuffixPath(resourcePathString, eclipseDirectoryPath).toOSString();
	}

	/**
	 * Three cases. A relative path beginning with ".." has those two characters replaced by the
	 * install directory, so ../a/b becomes dsPath/a/b. On Windows, a path beginning with a slash
	 * or quote has its first three characters dropped before being appended, so /../x becomes
	 * dsPath/x. Any other path, including one that starts with a slash on other systems, is used
	 * as it stands.
	 */
	private static IPath getCorrectSuffixPath(String resourcePathString, IPath eclipseDirectoryPath) {

		if( !( resourcePathString.startsWith("/") || resourcePathString.startsWith("\"") ))
		{
			if(resourcePathString.startsWith(".."))
				return eclipseDirectoryPath.append(resourcePathString.substring(2));
		}
		else if (System.getProperty("os.name").startsWith("Windows"))
			return eclipseDirectoryPath
					.append(resourcePathString.substring(3));

		return new Path(resourcePathString);
	}

	/**
	 * Example: NAME with [drivers, inc] gives "${NAME}/drivers/inc/" in double quotes. Forward
	 * slashes and a trailing slash are always used, whatever the platform.
	 */
	private static String buildPathString(final String variableName, final List<String> relPathSegments) {
		/* buildup the relative path using the slash as separator */
		final StringBuilder newRelPath = new StringBuilder();
		newRelPath.append('"')
				.append(VARIABLE_PREFIX)
				.append(variableName)
				.append(VARIABLE_SUFFIX)
				.append('/');
		relPathSegments.forEach(segment -> newRelPath
				.append(segment)
				.append('/'));
		newRelPath.append('"');
		return newRelPath.toString();
	}

	/**
	 * Uses the platform separator, unlike buildPathString, because the result is checked on the
	 * local file system.
	 */
	private static String buildAbsolutePathString(final String variableValue, final List<String> relPathSegments) {
		final StringBuilder absolutePath = new StringBuilder(variableValue);
		relPathSegments.forEach(segment -> absolutePath
				.append(File.separator)
				.append(segment));
		return absolutePath.toString();
	}

	/**
	 * A directory resource is used as is. A file resource becomes its parent folder when a folder
	 * path is wanted, and stays itself otherwise. The result is made relative to the SDK's
	 * resolved base path.
	 */
	private static IPath getResourceRelativePath(SdkDescriptor sdk, ResourceSdkDescriptor resource,
												 String holderSdkTargetFolder, boolean isPathToFolder,
												 IProject project, String sdkTargetFolderName) {
		IPath sdkBasePath = EnvironmentSdkCore.getResolvedSdkPath(sdk.getId());
		IPath resourcePath = Path.fromOSString(resource
				.getPath());

		IPath parentPath;
		if (resourcePath.toFile().isDirectory()) {
			parentPath = resourcePath;
		} else {
			parentPath = isPathToFolder ? resourcePath.removeLastSegments(1) : resourcePath;
		}

		IPath relativePath = parentPath.makeRelativeTo(sdkBasePath);

		// Copied resources are placed under the project. With no copy-to path, the holder folder
		// (if any) and this SDK's target folder are prepended: holder parent, target sdkA and
		// relative inc give parent/sdkA/inc. With a copy-to path, folder requests use it directly,
		// and file requests append the last segment to it.
		if (resource.isCopy()) {
			String copyToProjectPath = resource.getCopyToProjectPath();

			if (Objects.toString(copyToProjectPath, "").isEmpty()) {
				final StringBuilder sb = new StringBuilder();
				if (!holderSdkTargetFolder.isEmpty()) {
					sb.append(holderSdkTargetFolder);
					sb.append('/');
				}
				sb.append(SdkProjectResourcesUtils.getSdkTargetFolderName(sdk, project));
				sb.append('/');
				sb.append(relativePath);
				relativePath = Path.fromOSString(sb.toString());
			} else {
				relativePath = isPathToFolder ? Path.fromOSString(copyToProjectPath)
						: Path.fromOSString(new StringBuilder(copyToProjectPath)
						.append('/')
						.append(relativePath.lastSegment())
						.toString());
			}
		}

		return relativePath;
	}

	/**
	 * Keys are SDK ids, and values are the accepted non-directory descriptors.
	 * getFileResourcesPathsList already descends into referenced modules, so this loop revisits
	 * them, and putAll replaces those entries with freshly computed sets.
	 */
	public static Map<String, Set<ResourceSdkDescriptor>> getResourcesPaths(String sdkId, SdkFilter filter,
																			IConfiguration configuration,
																			ResourceSdkGroup resourceType,
																			String langId) {

		final Map<String, Set<ResourceSdkDescriptor>> result = getFileResourcesPathsList(sdkId, filter, configuration, resourceType,
				langId);
		List<SdkDescriptor> refSdksDescriptors = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, filter);
		refSdksDescriptors.forEach(refSdkDescriptor -> {
			final String refSdkId = refSdkDescriptor.getId();
			result.putAll(getFileResourcesPathsList(refSdkId, filter, configuration, resourceType, langId));
		});
		return result;
	}

	/**
	 * Collects, in order, the header, linker, unspecified and source groups; binary and
	 * include-file descriptors are not included. Top-level calls have no holder SDK.
	 */
	public static List<IResource> getTargetResources(IProject project, SdkDescriptor sdkDescriptor,
													 IConfiguration configuration, SdkResourcesFilter resourcesFilter) {
		List<IResource> result = new ArrayList<>();
		result.addAll(collectTargetResources(project, sdkDescriptor, null, configuration, resourcesFilter,
				ResourceSdkGroup.HEADER_RESOURCES));
		result.addAll(collectTargetResources(project, sdkDescriptor, null, configuration, resourcesFilter,
				ResourceSdkGroup.LINKER_RESOURCES));
		result.addAll(collectTargetResources(project, sdkDescriptor, null, configuration, resourcesFilter,
				ResourceSdkGroup.UNSPECIFIED_RESOURCES));
		result.addAll(collectTargetResources(project, sdkDescriptor, null, configuration, resourcesFilter,
				ResourceSdkGroup.SOURCE_RESOURCES));

		return result;
	}

	/**
	 * Uses the configuration tool chain's base id to select compatible tool-chain holders. The
	 * SDK's own accepted resources come first, followed by those of each referenced module,
	 * recursively.
	 */
	private static List<ResourceSdkDescriptor> getResourcesPathsList(String sdkId, SdkFilter filter,
																	 IConfiguration configuration,
																	 ResourceSdkGroup resourceType,
																	 String langId) {
		final List<ResourceSdkDescriptor> result = new ArrayList<>();

		final String toolChainId = configuration
				.getToolChain()
				.getBaseId();

		getToolChainResources(sdkId, toolChainId, resourceType).stream().filter(
				resource -> isResourceAccepted(resource, resourceType, configuration, langId))
				.forEach(result::add);

		List<SdkDescriptor> refSdksDescriptors = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, filter);
		refSdksDescriptors.forEach(refSdkDescriptor -> {
			final String refSdkId = refSdkDescriptor.getId();
			result.addAll(getResourcesPathsList(refSdkId, filter, configuration, resourceType, langId));
		});
		return result;
	}

	/**
	 * Only non-directory descriptors are kept, filtered by availability, applicability and
	 * language. An entry for sdkId is created even when no resource passes.
	 */
	private static Map<String, Set<ResourceSdkDescriptor>> getFileResourcesPathsList(String sdkId, SdkFilter filter,
																					 IConfiguration configuration,
																					 ResourceSdkGroup resourceType,
																					 String langId) {
		final Map<String, Set<ResourceSdkDescriptor>> result = new LinkedHashMap<>();

		final String toolChainId = configuration
				.getToolChain()
				.getBaseId();
		List<ResourceSdkDescriptor> resources = getToolChainResources(sdkId, toolChainId, resourceType, false);
		result.computeIfAbsent(sdkId, s -> {
			return new LinkedHashSet<>();
		})
				.addAll(resources
						.stream()
						.filter(resource -> ResourceAvailabilityChecker.isResourceAvailable(resource)
								&& ResourceApplicabilityChecker.isApplicable(resource, configuration)
								&& resource.getLangId().equals(langId))
						.collect(Collectors.toList()));
		List<SdkDescriptor> refSdksDescriptors = SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, filter);
		refSdksDescriptors.forEach(refSdkDescriptor -> {
			final String refSdkId = refSdkDescriptor.getId();
			result.putAll(getFileResourcesPathsList(refSdkId, filter, configuration, resourceType, langId));
		});
		return result;
	}

	/**
	 * Returns false for a null SDK, for no resources marked to open, for an SDK without an
	 * environment, for an empty grouping, or after a logged CoreException. Otherwise it returns
	 * true, even if no target resource turned out to be a file.
	 */
	public static boolean openTargetResources(SdkDescriptor sdk, IProject project, String toolChainId) {

		if (sdk == null) {
			return false;
		}

		final String sdkId = sdk.getId();
		try {
			List<ResourceSdkDescriptor> resourcesToOpen = ResourceSdkDescriptors
					.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId, true)
					.stream()
					.filter(ResourceSdkDescriptor::isToOpen)
					.collect(Collectors.toList());

			if (resourcesToOpen.isEmpty()) {
				return false;
			}

			final EnvironmentSdkDescriptor sdkEnvironmentDescriptor = EnvironmentSdkDescriptors
					.getEnvironmentSdkDescriptorBySdkId(sdkId);
			if (sdkEnvironmentDescriptor == null) {
				return false;
			}

			final Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> pathsToOpen = SdkModulesHelper
					.getResourcesGrouppedByEnvironment(sdkId, resourcesToOpen);
			if ((pathsToOpen == null) || pathsToOpen.isEmpty()) {
				return false;
			}

			final SdkResourceProcessor openProcessor = new OpenSdkResourceProcessor();
			pathsToOpen
					.getOrDefault(sdkEnvironmentDescriptor, Collections.emptySet())
					.forEach(resourceToOpen -> openResource(
							SdkProjectResourcesUtils.getTargetResource(resourceToOpen, sdk, project), openProcessor));

			// Module SDKs are limited to those compatible with the project. Their resources are
			// resolved with this SDK as holder so the targets land under its folder.
			final SdkFilter sdkFilter = new ProjectCompatibleSdksFilter(project);
			for (SdkDescriptor refSdk : SdkModulesHelper.getRefModulesSdksDescriptors(sdkId, sdkFilter)) {
				final EnvironmentSdkDescriptor refSdkEnvironmentDescriptor = EnvironmentSdkDescriptors
						.getEnvironmentSdkDescriptorBySdkId(refSdk.getId());
				if (refSdkEnvironmentDescriptor != null) {
					pathsToOpen
							.getOrDefault(refSdkEnvironmentDescriptor, Collections.emptySet())
							.forEach(resourceToOpen -> openResource(
									SdkProjectResourcesUtils.getTargetResource(resourceToOpen, refSdk, project, sdk),
									openProcessor));
				}
			}
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to open SDK {0} resources from project {1} due to error.", sdkId,
							project.getName()),
					ce);
			return false;
		}

		return true;
	}

	/**
	 * Does nothing for a virtual SDK folder or when there are no resources or no environment.
	 * Unlike openTargetResources, modules come from the module registry without a project
	 * compatibility filter, and a module id without an SDK descriptor is skipped.
	 */
	public static void removeResourcesFromProject(SdkDescriptor sdk, IProject project, String toolChainId) {

		try {

			IFolder projectSdkFolder = SdkProjectResourcesUtils.getSdkTargetFolder(sdk, project);

			if (projectSdkFolder.isVirtual()) {
				return;
			}

			List<ResourceSdkDescriptor> resourcesToRemove = ResourceSdkDescriptors
					.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdk.getId(), toolChainId, true);
			if (resourcesToRemove.isEmpty()) {
				return;
			}

			EnvironmentSdkDescriptor sdkEnvironmentDescriptor = EnvironmentSdkDescriptors
					.getEnvironmentSdkDescriptorBySdkId(sdk.getId());
			if (sdkEnvironmentDescriptor == null) {
				return;
			}

			Map<EnvironmentSdkDescriptor, Set<ResourceSdkDescriptor>> pathsToRemove = SdkModulesHelper
					.getResourcesGrouppedByEnvironment(sdk.getId(), resourcesToRemove);
			if ((pathsToRemove == null) || pathsToRemove.isEmpty()) {
				return;
			}

			final SdkResourceProcessor removeProcessor = new RemoveSdkResourceProcessor();
			pathsToRemove
					.getOrDefault(sdkEnvironmentDescriptor, Collections.emptySet())
					.forEach(path -> removeResource(SdkProjectResourcesUtils.getTargetResource(path, sdk, project),
							removeProcessor));

			List<ModuleSdkDescriptor> modules = ModuleSdkDescriptors.getModuleSdkDescriptorsBySdkId(sdk.getId());

			for (ModuleSdkDescriptor module : modules) {
				SdkDescriptor moduleSdkDescriptor = SdkDescriptors.getSdkDescriptor(module.getSdkId());

				if (moduleSdkDescriptor != null) {
					final EnvironmentSdkDescriptor refSdkEnvironmentDescriptor = EnvironmentSdkDescriptors
							.getEnvironmentSdkDescriptorBySdkId(moduleSdkDescriptor.getId());
					if (refSdkEnvironmentDescriptor != null) {
						pathsToRemove
								.getOrDefault(refSdkEnvironmentDescriptor, Collections.emptySet())
								.forEach(resourceToRemove -> removeResource(
										SdkProjectResourcesUtils.getTargetResource(resourceToRemove,
												moduleSdkDescriptor, project, sdk),
										removeProcessor));
					}
				}

			}
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError(
					NLS.bind("Unable to remove SDK {0} resources from project {1} due to error.", sdk.getId(),
							project.getName()),
					ce);
		}
	}

	/**
	 * Only files are opened; folders, other resources and null are ignored, since instanceof is
	 * false for null.
	 */
	private static void openResource(IResource f, SdkResourceProcessor openProcessor) {
		if (f instanceof IFile) {
			openProcessor.file((IFile) f, null);
		}
	}

	/**
	 * Folders are removed as a whole, and files are removed by their workspace full path. Anything
	 * else, including null, is ignored.
	 */
	private static void removeResource(IResource f, SdkResourceProcessor removeProcessor) {
		if (f instanceof IFolder) {
			removeProcessor.folder((IFolder) f);
		} else if (f instanceof IFile) {
			removeProcessor.file((IFile) f, f.getFullPath());
		}
	}

	/**
	 * Unlike the private overload, this requires a non-directory resource and does not check the
	 * language id.
	 */
	public static boolean isResourceAccepted(ResourceSdkDescriptor resourceSdkDescriptor,
											 ResourceSdkGroup resourceType,
											 IConfiguration configuration) {
		if (resourceType == ResourceSdkGroup.of(resourceSdkDescriptor.getKind()) &&
				isFileResource(resourceSdkDescriptor) &&
				ResourceAvailabilityChecker.isResourceAvailable(resourceSdkDescriptor) &&
				ResourceApplicabilityChecker.isApplicable(resourceSdkDescriptor, configuration)) {
			return true;
		}
		return false;
	}

	/**
	 * Resources are collected per compatible holder under that holder's own tool chain id and
	 * concatenated in holder order. No holders, or a null list, gives an empty result.
	 */
	private static List<ResourceSdkDescriptor> getToolChainResources(String sdkId, String configToolChainId,
																	 ResourceSdkGroup resourceType) {

		List<ToolChainSdkDescriptor> toolChainsHolders = ToolChainSdkDescriptors
				.getToolChainSdkDescriptorsBySdkId(sdkId);
		if ((toolChainsHolders == null) || toolChainsHolders.isEmpty()) {
			return Collections.emptyList();
		}

		return toolChainsHolders
				.stream()
				.filter(toolChainHolder -> isToolChainCompatible(configToolChainId, toolChainHolder))
				.flatMap(toolChainHolder -> getResources(sdkId, toolChainHolder.getToolChainId(), resourceType).stream())
				.collect(Collectors.toList());
	}

	/**
	 * The same as the three-argument overload, except that folder-ness is also filtered through
	 * getResources.
	 */
	private static List<ResourceSdkDescriptor> getToolChainResources(String sdkId, String configToolChainId,
																	 ResourceSdkGroup resourceType, boolean isFolderResources) {

		List<ToolChainSdkDescriptor> toolChainsHolders = ToolChainSdkDescriptors
				.getToolChainSdkDescriptorsBySdkId(sdkId);
		if ((toolChainsHolders == null) || toolChainsHolders.isEmpty()) {
			return Collections.emptyList();
		}

		return toolChainsHolders
				.stream()
				.filter(toolChainHolder -> isToolChainCompatible(configToolChainId, toolChainHolder))
				.flatMap(toolChainHolder -> getResources(sdkId, toolChainHolder.getToolChainId(), resourceType, isFolderResources).stream())
				.collect(Collectors.toList());
	}

	/**
	 * Keeps only descriptors whose kind maps to the requested group.
	 */
	private static List<ResourceSdkDescriptor> getResources(String sdkId, String toolChainId,
															ResourceSdkGroup resourceGroup) {
		final List<ResourceSdkDescriptor> resources = new ArrayList<>();

		for (ResourceSdkDescriptor resource : ResourceSdkDescriptors
				.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId)) {
			if (resourceGroup == ResourceSdkGroup.of(resource.getKind())) {
				resources.add(resource);
			}
		}

		return resources;
	}

	/**
	 * When isFolderResources is true, only existing directories are kept. When it is false, the
	 * test is inverted, so only non-directories (including missing paths) are kept.
	 */
	private static List<ResourceSdkDescriptor> getResources(String sdkId, String toolChainId,
															ResourceSdkGroup resourceGroup,
															boolean isFolderResources) {
		final List<ResourceSdkDescriptor> resources = new ArrayList<>();

		for (ResourceSdkDescriptor resource : ResourceSdkDescriptors
				.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId)) {
			if (resourceGroup == ResourceSdkGroup.of(resource.getKind())) {
				boolean isFolderResource = Path.fromOSString(resource
						.getPath())
						.toFile()
						.isDirectory();
				if (!isFolderResources) {
					isFolderResource = !isFolderResource;
				}
				if(isFolderResource)
					resources.add(resource);
			}
		}

		return resources;
	}

	/**
	 * Returns file paths, not parent folders, for binary resources. A value is true for
	 * manifest-variable entries and for prefixed binary descriptors. A CoreException gives an
	 * empty map.
	 */
	public static Map<String, Boolean> getBinaryFilesPaths(SdkDescriptor sdkDescriptor, SdkFilter filter,
														   IConfiguration configuration, String langId) {
		try {
			return getResourcePathStrings(sdkDescriptor, "", filter, configuration,
					ResourceSdkGroup.BINARY_RESOURCES, langId, false);
		} catch (CoreException e) {
			SdkCoreActivator.getInstance()
					.logError(NLS.bind("Unable to resolve resource path string for SDK {0}", sdkDescriptor.getId()));
		}

		return Collections.emptyMap();

	}

	/**
	 * Referenced modules are looked up without a filter. Each module recurses with the current SDK
	 * as holder, so a nested module's holder is its immediate parent. A leaf SDK collects root
	 * tool-chain resources first, then the configuration tool chain's.
	 */
	private static List<IResource> collectTargetResources(IProject project, SdkDescriptor sdk,
														  SdkDescriptor holderSdk, IConfiguration configuration, SdkResourcesFilter filter, ResourceSdkGroup type) {

		List<IResource> result = new ArrayList<>();

		List<SdkDescriptor> refSdkDescriptors = SdkModulesHelper.getRefModulesSdksDescriptors(sdk.getId());
		if (!refSdkDescriptors.isEmpty()) {
			// descend into referenced modules
			for (SdkDescriptor refSdkDescriptor : refSdkDescriptors) {
				result.addAll(
						collectTargetResources(project, refSdkDescriptor, sdk, configuration, filter, type));
			}
			return result;

		}

		result.addAll(collectResources(project, sdk, holderSdk, configuration, filter, type, true));
		result.addAll(collectResources(project, sdk, holderSdk, configuration, filter, type, false));

		return result;
	}

	/**
	 * For the root pass, the id is the SDK's root tool chain id, or "" when it has none. Otherwise
	 * it is the configuration tool chain's base id, or null when there is no tool chain. Accepted
	 * resources that pass the caller's filter are mapped to project resources under the holder
	 * SDK.
	 */
	private static List<IResource> collectResources(IProject project, SdkDescriptor sdk, SdkDescriptor holderSdk,
													IConfiguration configuration, SdkResourcesFilter filter, ResourceSdkGroup type,
													boolean isRootToolChain) {
		final String sdkId = sdk.getId();

		String toolChainId;
		if (isRootToolChain) {
			ToolChainSdkDescriptor toolChain = ToolChainSdkDescriptors.getRootToolChainSdkDescriptor(sdkId);
			toolChainId = toolChain != null ? toolChain.getToolChainId() : "";

		} else {
			IToolChain toolChain = configuration
					.getToolChain();
			toolChainId = toolChain != null ? toolChain
					.getBaseId() : null;
		}

		List<ResourceSdkDescriptor> resources = ResourceSdkDescriptors
				.getResourceSdkDescriptorsBySdkIdAndToolChainId(sdkId, toolChainId);

		return resources
				.stream()
				.filter(resource -> isResourceAccepted(resource, type, configuration) && filter.accept(resource))
				.map(resource -> SdkProjectResourcesUtils.getTargetResource(resource, sdk, project, holderSdk))
				.collect(Collectors.toList());
	}
}
