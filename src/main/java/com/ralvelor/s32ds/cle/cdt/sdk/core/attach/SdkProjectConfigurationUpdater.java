/*
 * Applies an SDK's include paths, libraries, defines and build steps to a CDT build configuration,
 * using updaters contributed on an extension point. Contributions are read once into a cached
 * list. Each contribution names the toolchains it serves and a fixed set of option operation data
 * read from its configuration element. updateOptions, restoreOptions and cleanupOptions each run
 * every updater whose toolchains match the configuration's toolchain, or any of its super-classes.
 * They then log a summary and add it to the result: an error when no updater matched, a warning
 * when several did. The shared option and build-step updaters are static fields set inside
 * getUpdaters, so instance methods rely on getUpdaters having run first.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import static com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectOptionUpdateOperationDataHelper.create;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.SettingsUpdateData;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.OptionUpdateStatus;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.UpdateStatus;
import com.ralvelor.s32ds.cle.cdt.project.configuration.internal.core.updaters.OptionUpdater;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectCompatibleSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectOptionUpdateOperationData;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.buildstep.BuildStepSdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.buildstep.BuildStepSdkDescriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkProjectConfigurationUpdater
{

	/**
	 * Null until the first getUpdaters call; after that it is never rebuilt, even when the
	 * extension point was missing.
	 */
	private static List<SdkProjectConfigurationUpdater> updaters = null;

	/**
	 * Shared by all instances and reassigned on every getUpdaters call; update, restore and
	 * updateBuildSteps read them, and each public entry point calls getUpdaters before invoking
	 * those methods.
	 */
	private static ProjectSettingsUpdater optionUpdater;
	private static ProjectSettingsUpdater preBuildStepsUpdater;
	private static ProjectSettingsUpdater postBuildStepsUpdater;

	/**
	 * Name plus contributing bundle; its string form is the de-duplication key in getUpdaters and
	 * appears in status messages.
	 */
	private Identifier identifier;

	/**
	 * Parsed from the "toolchains" attribute; an empty array makes the updater invalid.
	 */
	private String[] toolChainsIds;

	/**
	 * One entry per option kind, in the fixed order set by initSdkResourcesCollectors; entries
	 * reporting isDummy are skipped by every operation.
	 */
	private List<SdkAttachProjectOptionUpdateOperationData> sdkProjectOptionUpdateOperationsData = new ArrayList<>();

	/**
	 * A contribution without a "name" attribute makes this constructor throw NullPointerException
	 * while getUpdaters builds its list.
	 */
	private static class Identifier
	{
		private final String name;
		private final String contributor;

		private Identifier(String name, String contributor)
		{
			this.name = Objects.requireNonNull(name);
			this.contributor = Objects.requireNonNull(contributor);
		}

		@Override
		public String toString()
		{
			// Produces, for example, "myUpdater [my.plugin]".
			return NLS.bind("{0} [{1}]", name, contributor);
		}
	}

	/**
	 * The shared updaters are refreshed on every call, while the contribution list is built only
	 * once, under the class lock.
	 */
	private static synchronized List<SdkProjectConfigurationUpdater> getUpdaters()
	{
		optionUpdater = ProjectSettingsUpdaters.getOptionUpdater();
		preBuildStepsUpdater = ProjectSettingsUpdaters.getPreBuildStepUpdater();
		postBuildStepsUpdater = ProjectSettingsUpdaters.getPostBuildStepUpdater();

		if (updaters == null)
		{
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint("com.ralvelor.s32ds.cle.cdt.sdk.core.updater");

			if (extensionPoint == null)
			{
				updaters = Collections.emptyList();
			}
			else
			{
				// Only "updater" elements that pass isValid are kept. Collectors.toMap throws
				// IllegalStateException if two valid contributions share a name and contributor.
				// The list takes the map's value order, which is not the contribution order.
				updaters = new ArrayList<>(Arrays.stream(extensionPoint.getExtensions())
				.flatMap(extension -> Arrays.stream(extension.getConfigurationElements()))
				.filter(configElement -> "updater".equals(configElement.getName()))
				.map(SdkProjectConfigurationUpdater::new)
				.filter(SdkProjectConfigurationUpdater::isValid)
				.collect(Collectors.toMap(p -> p.identifier.toString(), Function.identity())).values());
			}
		}
		return updaters != null ? Collections.unmodifiableList(updaters) : Collections.emptyList();
	}


	private SdkProjectConfigurationUpdater(IConfigurationElement ce)
	{
		this.identifier = new Identifier(ce.getAttribute("name"), ce.getDeclaringExtension().getContributor().getName());
		initSdkResourcesCollectors(ce);
		initRelatedToolChainsIds(ce);
	}

	private void initSdkResourcesCollectors(IConfigurationElement ce)
	{
		sdkProjectOptionUpdateOperationsData.add(create("comInclude", ce));
		sdkProjectOptionUpdateOperationsData.add(create("cppInclude", ce));
		sdkProjectOptionUpdateOperationsData.add(create("asmInclude", ce));

		sdkProjectOptionUpdateOperationsData.add(create("comIncludeFiles", ce));
		sdkProjectOptionUpdateOperationsData.add(create("cppIncludeFiles", ce));

		sdkProjectOptionUpdateOperationsData.add(create("linkLib", ce));
		sdkProjectOptionUpdateOperationsData.add(create("linkPath", ce));
		sdkProjectOptionUpdateOperationsData.add(create("linkLD", ce));

		sdkProjectOptionUpdateOperationsData.add(create("comDefine", ce));
		sdkProjectOptionUpdateOperationsData.add(create("cppDefine", ce));
		sdkProjectOptionUpdateOperationsData.add(create("asmDefine", ce));

		sdkProjectOptionUpdateOperationsData.add(create("comUndefine", ce));
		sdkProjectOptionUpdateOperationsData.add(create("cppUndefine", ce));
		sdkProjectOptionUpdateOperationsData.add(create("asmUndefine", ce));
	}

	private void initRelatedToolChainsIds(IConfigurationElement ce)
	{
		String toolChainsAttributeValue = ce.getAttribute("toolchains");

		// Example: " tc.a, ,tc.b " becomes ["tc.a", "tc.b"]; a missing or blank attribute gives an
		// empty array.
		if (toolChainsAttributeValue != null && !toolChainsAttributeValue.trim().isEmpty())
		{
			toolChainsIds = Arrays.stream(toolChainsAttributeValue.split(",")).filter(Objects::nonNull).map(String::trim)
					.filter(tc -> !tc.isEmpty()).toArray(String[]::new);
		}
		else
		{
			toolChainsIds = new String[0];
		}
	}

	private boolean isValid()
	{
		// An updater needs at least one toolchain id and at least one non-dummy option kind to be
		// usable.
		if (toolChainsIds.length > 0 && sdkProjectOptionUpdateOperationsData.stream().anyMatch(c -> !c.isDummy()))
			return true;
		else
			return false;
	}

	private boolean accept(IToolChain toolChain)
	{
		for (String toolChainId : this.toolChainsIds)
		{
			// Climbs the toolchain's super-class chain, comparing each listed id, ignoring case,
			// with the id and the base id at every level. A null toolchain matches nothing.
			for (IToolChain tmpToolChain = toolChain; tmpToolChain != null; tmpToolChain = tmpToolChain.getSuperClass())
			{
				if (toolChainId.equalsIgnoreCase(tmpToolChain.getId()) || toolChainId.equalsIgnoreCase(tmpToolChain.getBaseId()))
					return true;
			}
		}
		return false;
	}

	private boolean update(IProject project, IConfiguration configuration, SdkDescriptor sdkDescriptor, boolean remove,
			MultiStatus result)
	{
		// The filter restricts option data to SDKs compatible with this project; option statuses
		// go into result, while build-step updates add nothing to it. Always returns true.
		SdkFilter filter = new ProjectCompatibleSdksFilter(project);

		UpdateOperation operation = remove ? UpdateOperation.REMOVE : UpdateOperation.ADD;
		Set<SettingsUpdateData> optionsUpdateData = prepareOptionsUpdateData(configuration, sdkDescriptor, filter, operation);
		result.addAll(optionUpdater.update(configuration, optionsUpdateData));

		updateBuildSteps(configuration, sdkDescriptor, operation);

		return true;
	}

	private boolean restore(IProject project, IConfiguration configuration, SdkDescriptor sdkDescriptor,
			Set<UpdateStatus> sdkAttachUpdateStatuses, MultiStatus result)
	{
		SdkFilter filter = new ProjectCompatibleSdksFilter(project);

		// Same as a detach, except that values skipped when the SDK was attached are first dropped
		// from the removal set, so they remain in the configuration.
		Set<SettingsUpdateData> optionsUpdateData = prepareOptionsUpdateData(configuration, sdkDescriptor, filter, UpdateOperation.REMOVE);
		filterOutSkippedValues(optionsUpdateData, sdkAttachUpdateStatuses);
		result.addAll(optionUpdater.update(configuration, optionsUpdateData));

		updateBuildSteps(configuration, sdkDescriptor, UpdateOperation.REMOVE);

		return true;

	}

	private static void filterOutSkippedValues(Set<SettingsUpdateData> optionsUpdateData,
			Set<UpdateStatus> sdkAttachUpdateStatuses)
	{
		// A null or empty status set leaves the removal data unchanged.
		if ((sdkAttachUpdateStatuses == null || sdkAttachUpdateStatuses.isEmpty()))
			return;

		for (SettingsUpdateData optionUpdateData : optionsUpdateData)
		{
			String optionId = optionUpdateData.getName();
			if (optionId == null)
				continue;

			//@formatter:off
			sdkAttachUpdateStatuses.stream()
				.filter(updateStatus -> updateStatus instanceof OptionUpdateStatus)
				.map(updateStatus -> (OptionUpdateStatus) updateStatus)
				.filter(updateStatus -> updateStatus.getOptionId().matches(optionId))
				.map(UpdateStatus::getSkippedValues)
				.filter(skippedValues -> skippedValues != null && !skippedValues.isEmpty())
				.forEach(optionUpdateData.getValues()::removeAll);
			//@formatter:on
		}

	}

	private Set<SettingsUpdateData> prepareOptionsUpdateData(IConfiguration configuration, SdkDescriptor sdk,
			SdkFilter filter, UpdateOperation operation)
	{
		// LinkedHashSet keeps the option-kind order and drops equal entries.
		Set<SettingsUpdateData> optionsUpdateData = new LinkedHashSet<>();

		//@formatter:off
		sdkProjectOptionUpdateOperationsData.stream()
			.filter(data -> !data.isDummy())
			.map(data -> data.getOptionUpdateOperationData(sdk, filter, configuration, operation))
			.forEach(optionUpdateData -> addOptionUpdateOperation(optionUpdateData, operation, optionsUpdateData));
		//@formatter:on

		return optionsUpdateData;
	}

	private boolean cleanup(IConfiguration configuration, String sdkId, MultiStatus result)
	{
		// Cleanup selects data by SDK id alone and removes values by mask through
		// SdkOptionsCleaner; build steps are not touched.
		Set<SettingsUpdateData> optionsUpdateData = new LinkedHashSet<>();

		SdkOptionsCleaner optionsCleaner = new SdkOptionsCleaner();

		//@formatter:off
		sdkProjectOptionUpdateOperationsData.stream()
			.filter(data -> !data.isDummy())
			.forEach(data -> optionsUpdateData.addAll(data.getOptionUpdateOperationDataForCleanup(sdkId)));
		//@formatter:on

		result.addAll(optionsCleaner.update(configuration, optionsUpdateData));

		return true;
	}

	private static void addOptionUpdateOperation(SettingsUpdateData optionUpdateData, UpdateOperation operation,
			Set<SettingsUpdateData> optionsUpdateData)
	{
		// Data with no values is dropped unless the operation allows empty value lists.
		if (operation.isEmptyValuesAllowed() || !optionUpdateData.getValues().isEmpty())
		{
			optionsUpdateData.add(optionUpdateData);
		}
	}

	/**
	 * Only the first given value is used, as a substring mask. Example: mask "sdkX" removes both
	 * "/ws/sdkX/inc" and "-DsdkX_FOO"; a null or empty mask removes nothing.
	 */
	private static class SdkOptionsCleaner extends OptionUpdater
	{
		@Override
		protected void removeOptionValues(Set<String> currentOptionValues, List<String> optionValues)
		{
			if (optionValues == null || optionValues.isEmpty())
				return;

			String optionValuesMask = optionValues.get(0);

			if (optionValuesMask == null || optionValuesMask.isEmpty())
				return;

			// do not depend on exact value, but rather check if it contains the mask
			currentOptionValues.removeIf(cov -> cov.contains(optionValuesMask));
		}
	}


	private static void updateBuildSteps(IConfiguration cfg, SdkDescriptor sdkDescriptor, UpdateOperation operation)
	{
		if (sdkDescriptor != null)
		{
			// Pre-build steps go to the pre-build updater and all other steps to the post-build
			// updater, each with the same operation. A null descriptor does nothing.
			List<BuildStepSdkDescriptor> buildSteps = BuildStepSdkDescriptors.getBuildStepSdkDescriptorsBySdkId(sdkDescriptor.getId());

			//@formatter:off
			buildSteps.stream()
					.filter(BuildStepSdkDescriptor::isPreBuildStep)
					.forEach(pbs -> preBuildStepsUpdater.update(cfg, pbs.getCommand(), pbs.getDescription(), operation));

			buildSteps.stream()
					.filter(buildStep -> !buildStep.isPreBuildStep())
					.forEach(pbs -> postBuildStepsUpdater.update(cfg, pbs.getCommand(), pbs.getDescription(), operation));
			//@formatter:on
		}
	}

	private static boolean validateParameters(IConfiguration configuration, SdkDescriptor sdk)
	{
		// On null input the error is logged and the caller returns CANCEL_STATUS without touching
		// any updater.
		if (configuration == null || sdk == null)
		{
			SdkCoreActivator.getInstance().logError("Unable to start project updater: invalid parameters passed.");
			return false;
		}

		return true;
	}

	private static IStatus handleUpdateResult(List<Identifier> usedUpdaters, String projectName, String configuration,
			SdkDescriptor sdk, boolean isRemove, MultiStatus result)
	{
		// Builds text such as "ATTACH SDK Foo v 1.0: project P, config. Debug". No updaters gives
		// an error, more than one a warning (all of them still ran), and exactly one an OK naming
		// it. The summary is both logged and added to result, and result is returned.
		String sdkIdentifier = NLS.bind("{0} v {1}", sdk.getName(), sdk.getVersion());
		String operation = NLS.bind("{0} SDK {1}", isRemove ? "DETACH" : "ATTACH", sdkIdentifier);
		String updateInfo = NLS.bind("{0}, config. {1}", projectName, configuration);
		IStatus status;

		if (usedUpdaters.isEmpty())
		{
			status = SdkCoreActivator.getInstance().createError(
					NLS.bind("{0}: no project updaters found for project {1}.", operation, updateInfo));
		}
		else if (usedUpdaters.size() > 1)
		{
			status = SdkCoreActivator.getInstance().createWarning(NLS
					.bind("{0}: more than one project updater found for project {1}.", operation, updateInfo));
		}
		else
		{
			status = SdkCoreActivator.getInstance().createStatus(IStatus.OK,
					NLS.bind("{0}: project {1} was successfully updated by project updater {2}.",
							new String[] { operation, updateInfo, usedUpdaters.get(0).toString() }));
		}

		SdkCoreActivator.getInstance().log(status);
		result.add(status);

		return result;
	}

	public static IStatus updateOptions(IConfiguration configuration, SdkDescriptor sdkDescriptor, boolean isRemove)
	{
		if (validateParameters(configuration, sdkDescriptor))
		{
			// Collects the statuses of every matching updater plus the final summary.
			MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, null, null);
			//@formatter:off
			IProject project = configuration.getOwner().getProject();
			IToolChain toolChain = configuration.getToolChain();
			List<Identifier> usedUpdaters = new ArrayList<>();

			// getUpdaters also sets the shared static updaters that update uses below. Every
			// matching updater runs, not just the first, and each is recorded for the summary.
			getUpdaters().stream()
				.filter(updater -> updater.accept(toolChain))
				.forEach(updater -> {
					updater.update(project, configuration, sdkDescriptor, isRemove, result);
					usedUpdaters.add(updater.identifier);
				});
			//@formatter:on

			return handleUpdateResult(usedUpdaters, project.getName(), configuration.getName(), sdkDescriptor, isRemove, result);
		}

		return Status.CANCEL_STATUS;
	}

	/**
	 * Removes the options and build steps of one SDK from the given configuration,
	 * keeping the option values that were skipped when the SDK was attached.
	 */
	public static IStatus restoreOptions(IConfiguration configuration, SdkDescriptor sdkDescriptor,
			Set<UpdateStatus> sdkAttachUpdateStatuses)
	{
		if (validateParameters(configuration, sdkDescriptor))
		{
			MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, null, null);
			//@formatter:off
			IProject project = configuration.getOwner().getProject();
			IToolChain toolChain = configuration.getToolChain();
			List<Identifier> usedUpdaters = new ArrayList<>();

			// The summary is always reported as a DETACH, because restoring removes the SDK's
			// options.
			getUpdaters().stream()
				.filter(updater -> updater.accept(toolChain))
				.forEach(updater -> {
					updater.restore(project, configuration, sdkDescriptor, sdkAttachUpdateStatuses, result);
					usedUpdaters.add(updater.identifier);
				});
			//@formatter:on

			return handleUpdateResult(usedUpdaters, project.getName(), configuration.getName(), sdkDescriptor, true, result);
		}

		return Status.CANCEL_STATUS;
	}

	/**
	 * Cleanup all SDK option values added by given SDK descriptor
	 */
	public static IStatus cleanupOptions(IConfiguration configuration, SdkDescriptor sdkDescriptor)
	{
		if (validateParameters(configuration, sdkDescriptor))
		{
			MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, null, null);

			//@formatter:off
			IProject project = configuration.getOwner().getProject();
			IToolChain toolChain = configuration.getToolChain();
			List<Identifier> usedUpdaters = new ArrayList<>();

			// Matching is by toolchain as for attach, and the summary is reported as a DETACH.
			getUpdaters().stream()
				.filter(updater -> updater.accept(toolChain))
				.forEach(updater -> {
					updater.cleanup(configuration, sdkDescriptor.getId(), result);
					usedUpdaters.add(updater.identifier);
				});
			//@formatter:on

			return handleUpdateResult(usedUpdaters, project.getName(), configuration.getName(), sdkDescriptor, true, result);
		}

		return Status.CANCEL_STATUS;
	}
}
