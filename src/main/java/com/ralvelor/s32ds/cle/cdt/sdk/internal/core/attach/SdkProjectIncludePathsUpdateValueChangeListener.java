/*
 * For include path options, moves the values that belong to the project's attached SDKs to the end
 * of the option, keeping every value and the relative order of the rest. settingsChanged resolves
 * the configuration and reads the attached SDKs from attach data. reorderIncludePaths gathers each
 * SDK's c, cpp and asm include paths, moves the matching values, and writes the option only when
 * the order changed.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.OptionUpdateValueChangeListener;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors.IncludePathsCollector;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.SettingsChangeEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.util.NLS;

/**
 * Option value change listener that keeps an order for the include paths (the include paths of the
 * attached SDKs are placed at the end of the include paths values of the changed option).
 * Only the order of the values is changed, no option value is lost.
 */
public class SdkProjectIncludePathsUpdateValueChangeListener extends OptionUpdateValueChangeListener {

	@Override
	public void settingsChanged(SettingsChangeEvent settingsChangeEvent) {
		IOption option = settingsChangeEvent.getOption();
		try {
			// Options of any other value type are ignored.
			if (IOption.INCLUDE_PATH != option.getValueType()) {
				return;
			}

			IConfiguration configuration = getConfiguration(option);
			if (configuration == null) {
				return;
			}

			IProject project = configuration.getOwner().getProject();
			// Fresh empty maps are passed in. A null or empty SDK list leaves the option
			// untouched.
			List<SdkDescriptor> attachedSdks = SdkAttachDataHolder.verboseProjectAttachData(project,
					new HashMap<>(),
					new HashMap<>());
			if (attachedSdks == null || attachedSdks.isEmpty()) {
				return;
			}

			reorderIncludePaths(option, project, configuration, attachedSdks);
		} catch (BuildException be) {
			SdkCoreActivator.getInstance().logError(NLS.bind("Unable to re-order {0} option's values due to internal error.", option.getName()), be);
		}
	}

	private static void reorderIncludePaths(IOption option, IProject project, IConfiguration config, List<SdkDescriptor> attachedSdks) throws BuildException {
		// A LinkedHashSet keeps the moved values in the order they were found, across SDKs.
		Set<String> sdksIncludePaths = new LinkedHashSet<>();
		List<String> initialIncludePaths = Arrays.asList(option.getIncludePaths());
		List<String> reorderedIncludePaths = new ArrayList<>(initialIncludePaths);

		for (SdkDescriptor attachedSdk : attachedSdks) {
			Collection<String> sdkIncludePaths = getIncludePathsStrings(attachedSdk, project, config);
			if(sdkIncludePaths.isEmpty()) {
				continue;
			}

			// Each SDK scans what remains of the list, so a value taken by an earlier SDK is not
			// matched again. For example, [a, s1, b, s2] with SDK paths {s1, s2} becomes [a, b,
			// s1, s2].
			Iterator<String> it = reorderedIncludePaths.iterator();

			while (it.hasNext()) {
				String optionValue = it.next();
				if (optionValue != null && sdkIncludePaths.contains(optionValue)) {
					sdksIncludePaths.add(optionValue);
					it.remove();
				}
			}
		}

		reorderedIncludePaths.addAll(sdksIncludePaths);

		// The option is set only when the new order differs from the original.
		if (!initialIncludePaths.equals(reorderedIncludePaths)) {
			ManagedBuildManager.setOption(config, option.getOptionHolder(), option, reorderedIncludePaths.toArray(new String[0]));
		}
	}

	private static Collection<String> getIncludePathsStrings(SdkDescriptor sdkDescriptor, IProject project,
			IConfiguration configuration) {
		Collection<String> result = new HashSet<>();
		// A single project-compatibility filter serves all three language collectors. The HashSet
		// is only used for membership checks, so its order does not matter.
		SdkFilter filter = new ProjectCompatibleSdksFilter(project);

		result.addAll(new IncludePathsCollector("c", Collections.emptyMap())
				.collect(sdkDescriptor, filter, configuration));
		result.addAll(new IncludePathsCollector("cpp", Collections.emptyMap())
				.collect(sdkDescriptor, filter, configuration));
		result.addAll(new IncludePathsCollector("asm", Collections.emptyMap())
				.collect(sdkDescriptor, filter, configuration));

		return result;
	}
}
