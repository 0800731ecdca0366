/*
 * Binds one tool option id to a resource collector chosen by resource code, and produces the
 * settings updates that change that option's values for an SDK. Instances come from the static
 * create factory, which reads the option id from the configuration-element attribute named by the
 * resource code. Without an id, create returns a dummy instance whose collector isDummy
 * recognises. getOptionUpdateOperationData pairs the option id with what the collector gathers. It
 * passes the requested operation through getUpdateOperation so that a subclass can swap it.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.SettingsUpdateData;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.AssemblerDefinedSymbolsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.AssemblerIncludePathsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.AssemblerUndefinedSymbolsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.DefinedSymbolsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.DummyResourcesCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.IncludeFilesCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.IncludePathsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.LibrariesCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.LibrariesPathsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.LinkerFilesPathsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.UndefinedSymbolsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.resource.SdkResourcesCollector;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Operation data for attaching SDKs to an S32DS project.
 * 
 * When selected project configuration isn't supported (build tool has no defined options or project isn't supported)
 * then the object has empty options.
 *
 */
public class SdkAttachProjectOptionUpdateOperationData {
	
	/**
	 * Removed from the option during cleanup, together with the SDK placeholder.
	 */
	public static final String PROJDIRPATH = "${ProjDirPath}";
	
	/**
	 * Empty in the dummy instance.
	 */
	private String optionId;
	/**
	 * Every constructor path assigns a collector, falling back to a dummy collector when none
	 * fits.
	 */
	private SdkResourcesCollector sdkResourceCollector;
	
	public static SdkAttachProjectOptionUpdateOperationData create(IConfigurationElement ce, String resourceCode, Map<String, String> params) {
		String optionId = ce.getAttribute(resourceCode);
		// A null or empty attribute means the element defines no option for this resource code, so
		// a dummy instance is returned instead of failing.
		if (optionId != null && !optionId.isEmpty()) {
			if ("linkLD".equals(resourceCode)) {
				return new SdkAttachProjectLinkerFilesUpdateOperationData(optionId, resourceCode, params);
			}
			else {
				return new SdkAttachProjectOptionUpdateOperationData(optionId, resourceCode, params);
			}
		}
		else {
			return new SdkAttachProjectOptionUpdateOperationData();
		}
	}
	
	public SettingsUpdateData getOptionUpdateOperationData(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration, UpdateOperation operation) {
		// The collector is asked again on each call, so the values follow the SDK, filter and
		// configuration passed in.
		return new SettingsUpdateData(optionId, sdkResourceCollector.collect(sdkDescriptor, filter, configuration), getUpdateOperation(operation));
	}
	
	/**
	 * Based on passed {@code sdkId} creates operations needed for cleanup.
	 * 
	 * The list removes the SDK name placeholder and the project directory placeholder from the option.
	 * 
	 * @param sdkId id of the SDK attached to project
	 * @return list of operations needed for cleanup
	 */
	public List<SettingsUpdateData> getOptionUpdateOperationDataForCleanup(String sdkId) {
		// The placeholder uses the environment SDK's name when one is registered for the id, and
		// the id otherwise. For an id X with no environment entry, the pattern is ${X}.
		EnvironmentSdkDescriptor environment = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkId);
		String optionsPatternValue = (environment != null) ? environment.getName() : sdkId;
		String optionsPattern = new StringBuilder("${").append(optionsPatternValue).append("}").toString();
		// Both entries target the same option with REMOVE, and neither one asks the collector for
		// SDK resources.
		return Arrays.asList(
				new SettingsUpdateData(optionId, Arrays.asList(optionsPattern), UpdateOperation.REMOVE),
				new SettingsUpdateData(optionId, Arrays.asList(PROJDIRPATH), UpdateOperation.REMOVE)
		);
	}

	public boolean isDummy() {
		return sdkResourceCollector instanceof DummyResourcesCollector;
	}

	protected SdkAttachProjectOptionUpdateOperationData(String optionId, String resourceCode, Map<String, String> params) {
		this.optionId = optionId;
		// The params are passed to the chosen collector unchanged.
		this.sdkResourceCollector = getSdkResourceCollector(optionId, resourceCode, params);
	}
	
	/**
	 * Get update operation that should be used.
	 * 
	 * Default implementation doesn't change the proposed operation.
	 * 
	 * {@code REPLACE_EXISTING} is used instead of {@code ADD} for linker files.
	 * 
	 * @param updateOperation proposed update operation
	 * @return specific update operation for given option
	 */
	protected UpdateOperation getUpdateOperation (final UpdateOperation updateOperation) {
		return updateOperation;
	}
	
	/**
	 * Reached only from create, when the element gives no option id.
	 */
	private SdkAttachProjectOptionUpdateOperationData() {
		this.optionId = "";
		this.sdkResourceCollector = new DummyResourcesCollector();
	}
	
	private static SdkResourcesCollector getSdkResourceCollector(String optionId, String resourceCode, Map<String, String> params) {
		SdkResourcesCollector sdkResourceCollector = null;
		
		// A null option id yields a dummy collector without the resource code being looked at.
		if (optionId == null) {
			return new DummyResourcesCollector();
		}
		
		// The c and cpp variants share a collector type and differ only by the language string.
		// The assembler codes have their own types, and the linker codes pass an empty string as
		// the first argument.
		switch (resourceCode) {
		case "comInclude":
			sdkResourceCollector = new IncludePathsCollector("c", params);
			break;
		case "cppInclude":
			sdkResourceCollector = new IncludePathsCollector("cpp", params);
			break;
		case "asmInclude":
			sdkResourceCollector = new AssemblerIncludePathsCollector(params);
			break;
		case "comDefine":
			sdkResourceCollector = new DefinedSymbolsCollector("c", params);
			break;
		case "cppDefine":
			sdkResourceCollector = new DefinedSymbolsCollector("cpp", params);
			break;
		case "asmDefine":
			sdkResourceCollector = new AssemblerDefinedSymbolsCollector(params);
			break;
		case "comUndefine":
			sdkResourceCollector = new UndefinedSymbolsCollector("c", params);
			break;
		case "cppUndefine":
			sdkResourceCollector = new UndefinedSymbolsCollector("cpp", params);
			break;
		case "asmUndefine":
			sdkResourceCollector = new AssemblerUndefinedSymbolsCollector(params);
			break;
		case "linkLD":
			sdkResourceCollector = new LinkerFilesPathsCollector("", params);
			break;
		case "linkPath":
			sdkResourceCollector = new LibrariesPathsCollector("", params);
			break;
		case "linkLib":
			// linkLib is the code for which the helper puts libraryPrefix and librarySuffix into
			// params.
			sdkResourceCollector = new LibrariesCollector("", params);
			break;
		case "comIncludeFiles":
			sdkResourceCollector = new IncludeFilesCollector("c", params);
			break;
		case "cppIncludeFiles":
			sdkResourceCollector = new IncludeFilesCollector("cpp", params);
			break;
		// An unknown code is logged and mapped to a dummy collector instead of throwing, so
		// isDummy then reports true.
		default:
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to define resource collector for {0}", resourceCode));
			sdkResourceCollector = new DummyResourcesCollector();
			break;
		}
		
		return sdkResourceCollector;
	}
}
