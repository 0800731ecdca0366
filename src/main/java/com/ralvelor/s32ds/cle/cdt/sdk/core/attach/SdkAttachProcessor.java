/*
 * Attaches SDK descriptors to, and detaches them from, the build configurations of a CDT project,
 * and reports the outcome as Eclipse statuses. Each attach validates its input, takes the project
 * from the first configuration and runs pre-attach actions once. It then attaches each
 * configuration (attach data, options, resources, source entries), runs post-attach actions,
 * persists the attach data, and finally reindexes, notifies and opens resources. Each detach goes
 * through the given configurations in turn and removes the project-wide SDK resources only when no
 * attached configuration is left. The class keeps no state of its own; attach data lives in
 * SdkAttachDataHolder, and each step records its statuses in a MultiStatus that is returned only
 * when it holds an error.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.status.UpdateStatus;
import com.ralvelor.s32ds.cle.cdt.sdk.core.action.SdkActionsHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.SdkAvailabilityChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.checkers.files.AbstractSdkProjectFilesChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.module.SdkModulesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectResourcesOverrideData;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachResourcesProcessor;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachSourcePathsProcessor;
import com.ralvelor.s32ds.cle.ide.sdk.core.MissedSdkMarker;
import com.ralvelor.s32ds.cle.ide.sdk.core.resource.SdkProjectResourcesUtils;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.resource.ResourceSdkDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * SDK attach handler class.
 */
public class SdkAttachProcessor {

    /**
     * Not instantiable; every operation is a static method.
     */
    private SdkAttachProcessor() {
        // DO NOTHING
    }

    /**
     * Performs SDK attach operation.
     *
     * @param sdkDescriptor The SDK to be attached
     * @param configurations   List of configurations this SDK to be attached to
     * @param notifySdkAttached If receivers should be notified about attach operation
     * @param monitor Progress monitor
     * @return Attach status
     */
    public static IStatus attachSdkToProjectConfigurations(
            SdkDescriptor sdkDescriptor, Collection<IConfiguration> configurations,
            boolean notifySdkAttached, IProgressMonitor monitor) {
        // Uses fresh override data, begins its own task on the monitor and runs without batch
        // mode, so conflicting SDK files are not overridden automatically.
        return attachSdkToProjectConfigurations(sdkDescriptor, configurations, new SdkAttachProjectResourcesOverrideData(),
                notifySdkAttached, monitor, true, false);
    }

    /**
     * Performs SDK attach operation.
     *
     * @param sdkDescriptor The SDK to be attached
     * @param configurations   List of configurations this SDK to be attached to
     * @param overrideData User preferences to override sdk files during attach
     * @param notifySdkAttached If receivers should be notified about attach operation
     * @param monitor Progress monitor
     * @return Attach status
     */
    public static IStatus attachSdkToProjectConfigurations(SdkDescriptor sdkDescriptor,
            Collection<IConfiguration> configurations, SdkAttachProjectResourcesOverrideData overrideData, boolean notifySdkAttached,
            IProgressMonitor monitor) {
        // Same as the overload above, except that the caller's override data decides which SDK
        // files are overridden or backed up.
        return attachSdkToProjectConfigurations(sdkDescriptor, configurations, overrideData, notifySdkAttached, monitor, true,
                false);
    }

    /**
     * Performs SDK attach operation.
     *
     * @param sdkId The id of SDK to be attached
     * @param configurations   List of configurations this SDK to be attached to
     * @param project   The project this SDK to be attached to
     * @param notifySdkAttach If receivers should be notified about attach operation
     * @return Attach status
     */
    public static IStatus attachSdkToProjectConfigurations(String sdkId,
            Collection<IConfiguration> configurations, IProject project, boolean notifySdkAttach) {
        // The project structure is cleaned for this SDK before anything is attached; a non-OK
        // cleanup status is returned unchanged and no attach happens.
        SdkDescriptor sdkDescriptor = SdkDescriptors.getSdkDescriptor(sdkId);
        IStatus status = SdkProjectResourcesUtils.cleanupProjectStructure(sdkDescriptor, project);
        if (!status.isOK()) {
            return status;
        }
        // Runs with a null monitor and in batch mode, so every file that conflicts is marked for
        // override and backup without asking the user.
        return attachSdkToProjectConfigurations(sdkDescriptor, configurations, new SdkAttachProjectResourcesOverrideData(),
                notifySdkAttach, null, true, true);
    }

    /**
     * Performs SDK detach operation.
     *
     * @param sdkDescriptor    SDK to be detached
     * @param project SDK to be detached from
     * @param monitor The Progress monitor
     * @return detach result (IStatus.OK if successful)
     */
    public static IStatus detachSdkFromProject(SdkDescriptor sdkDescriptor, IProject project, IProgressMonitor monitor) {

        // The configurations come from the stored attach data, not from the project, so only
        // configurations the SDK is recorded as attached to are detached.
        List<IConfiguration> configurations = SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project,
                sdkDescriptor.getId());

        IStatus status;
        // The detailed detach status is reduced to a single OK or generic error status, so child
        // statuses are dropped.
        if (detachSdkFromProjectConfigurations(sdkDescriptor, configurations, monitor).isOK()) {
            status = SdkCoreActivator.getInstance().createStatus(IStatus.OK,
                    Messages.SdkAttachHandler_detach_finished_ok_message);
        } else {
            status = SdkCoreActivator.getInstance().createError(Messages.SdkAttachHandler_detach_finished_error_message);
        }
        // Receivers are notified of the detach whether or not the detach succeeded.
        SdkAttachHelper.notifySDKDetached(sdkDescriptor, project);

        return status;
    }

    /**
     * Detach this SDK from all projects
     *
     * @param sdkDescriptor SDK to be detached
     */
    public static void detachSdkFromAllProjects(SdkDescriptor sdkDescriptor) {
        // Each project recorded as using this SDK is detached using its own recorded
        // configurations; the returned statuses are discarded and the null monitor becomes a
        // NullProgressMonitor further down.
        SdkAttachDataHolder.getProjectsSdkAttachedTo(sdkDescriptor).forEach(project -> {
            List<IConfiguration> configurations = SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project,
                    sdkDescriptor.getId());
            detachSdkFromProjectConfigurations(sdkDescriptor, configurations, null);
        });
    }

    /**
     * Performs SDK detach operation from list of project configurations.
     *
     * @param sdkDescriptor SDK to be detached
     * @param configs List of configurations this SDK to be detached from
     * @param monitor The Progress monitor
     * @return detach result (IStatus.OK if successful)
     */
    public static IStatus detachSdkFromProjectConfigurations(SdkDescriptor sdkDescriptor,
            Collection<IConfiguration> configs, IProgressMonitor monitor) {
        // Passes asSeparateTask as true, so the detach begins its own task on the given monitor.
        return detachSdkFromProjectConfigurations(sdkDescriptor, configs, monitor, true);
    }

    /**
     * Takes one of two cleanup paths, depending on whether the SDK is still available, and deletes
     * the missed-SDK marker and notifies receivers only if every collected status is OK.
     */
    public static MultiStatus detachUnresolvedSdk(SdkDescriptor sdkDescriptor, IProject project) {
        MultiStatus mts = SdkCoreActivator.getInstance().createMultiStatus();
        String sdkId = sdkDescriptor.getId();
        // The configuration list is read before any detach, so the loop in the else branch still
        // sees configurations whose attach data detachSdkFromProject has already removed.
        List<IConfiguration> configurations = SdkAttachDataHolder.getProjectConfigurationsSdkAttachedTo(project,
                sdkDescriptor.getId());
        // When the SDK is reported missing, only project-side data is cleaned: per-configuration
        // attach data, options and missing source entries, then the attach preferences. No detach
        // actions run and no SDK resources are removed.
        if (SdkAttachStatuses.ERROR_SDK_MISSED.equals(SdkAvailabilityChecker.checkAvailability(sdkId))) {
            for (IConfiguration configuration : configurations) {
                mts.add(SdkAttachDataHolder.detachSdkFromProjectConfiguration(sdkId, configuration.getName(), project));
                mts.addAll(SdkProjectConfigurationUpdater.cleanupOptions(configuration, sdkDescriptor));
                mts.add(SdkAttachSourcePathsProcessor.removeMissingSdkSourceEntries(project, configuration, sdkId));
            }
            // remove SDK attach preferences
            SdkAttachDataHolder.removeSdkAttachPreferences(project, sdkDescriptor.getId());
        } else {
            // Full detach for an SDK that is still available; its result is only an OK or generic
            // error summary.
            mts.add(detachSdkFromProject(sdkDescriptor, project, null));
            for (IConfiguration configuration : configurations) {
                // Options are cleaned for this SDK and for every SDK that it references through
                // its modules, configuration by configuration.
                mts.addAll(SdkProjectConfigurationUpdater.cleanupOptions(configuration, sdkDescriptor));
                // cleanup options of referenced SDKs
                SdkModulesHelper
                        .getRefModulesSdksDescriptors(sdkId).forEach(refSdkDescriptor -> mts.addAll(
                                SdkProjectConfigurationUpdater
                                        .cleanupOptions(configuration, refSdkDescriptor)));
            }
        }
        // A MultiStatus is OK only when no child is above OK severity, so a single warning leaves
        // the marker in place and skips the notification.
        if (mts.isOK()) {
            MissedSdkMarker.delete(project);
            SdkAttachHelper.notifySDKDetached(sdkDescriptor, project);
        }
        return mts;
    }

    /**
     * Re-attaches an SDK by detaching it fully and then attaching it again to the configurations
     * it was attached to before; the statuses of both steps are discarded.
     */
    public static void reAttachSdkToProject(SdkDescriptor sdkDescriptor, IProject project) {
        // validate if SDK is attached to project
        if (!SdkAttachDataHolder.isSdkAttachedToProject(sdkDescriptor, project)) {
            return;
        }
        // validate project configurations and re-attach configurations sdk attached to
        List<IConfiguration> configurations = ProjectConfigurationUtils.getProjectConfigurations(project);
        // A project without configurations returns before anything is detached, so its attach data
        // stays as it was.
        if (configurations == null || configurations.isEmpty()) {
            return;
        }
        // The names must be captured before the detach below, because the detach removes exactly
        // these entries from the attach data.
        List<String> attachedConfigurationsNames = SdkAttachDataHolder
                .getProjectConfigurationsSdkAttachedTo(project, sdkDescriptor.getId()).stream().map(IBuildObject::getName)
                .collect(Collectors.toList());
        // detach SDK from all configurations
        detachSdkFromProject(sdkDescriptor, project, null);
        // compute configurations to attach SDK to
        List<IConfiguration> configurationsToAttach = configurations.stream()
                .filter(configuration -> attachedConfigurationsNames.contains(configuration.getName()))
                .collect(Collectors.toList());
        // attach SDK to configurations
        SdkAttachProcessor.attachSdkToProjectConfigurations(sdkDescriptor, configurationsToAttach, true, null);
    }

    /**
     * Resolves the ids and keeps the SDKs that pass the conflict check, then attaches them in
     * batch mode inside the workbench progress service. It returns CANCEL when the id list, the
     * SDKs to attach or the project configurations are empty.
     */
    public static IStatus attachSdksToProject(Collection<String> sdksIds, IProject project) {
        if (sdksIds.isEmpty()) {
            return Status.CANCEL_STATUS;
        }
        // Ids that resolve to no descriptor are dropped silently.
        List<SdkDescriptor> sdks = sdksIds.stream().map(SdkDescriptors::getSdkDescriptor).filter(Objects::nonNull)
                .collect(Collectors.toList());
        List<SdkDescriptor> sdksToAttach = sdks.stream()
                .filter(sdk -> isAttach(sdks, sdk, project))
                .collect(Collectors.toList());
        if (sdksToAttach.isEmpty()) {
            return Status.CANCEL_STATUS;
        }
        List<IConfiguration> configurations = ProjectConfigurationUtils.getProjectConfigurations(project);
        if (configurations.isEmpty()) {
            return Status.CANCEL_STATUS;
        }
        IProgressService prgService = PlatformUI.getWorkbench().getProgressService();
        try {
            // With fork and cancelable both false, the runnable runs in the calling thread and
            // cannot be cancelled. The status built by the lambda is discarded, so attach errors
            // reach the caller only as thrown exceptions; otherwise OK is returned.
            prgService.run(false, false,
                    prgMonitor -> attachSdksToProjectConfigurations(sdksToAttach, configurations, project, true, prgMonitor));
        } catch (InvocationTargetException e) {
            // The wrapped cause is unwrapped, logged and returned as an error status carrying its
            // message.
            IStatus status = SdkCoreActivator.getInstance().createError(e.getCause().getMessage(), e.getCause());
            SdkCoreActivator.getInstance().log(status);
            return status;
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the method reports CANCEL.
            Thread.currentThread().interrupt();
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * A single entry uses the caller's monitor and begins its own task. Any other size uses a
     * SubMonitor with one unit of work per SDK, and each attach then runs as part of that task.
     * For example, three SDKs give three units, and each attach gets split(1). An empty map takes
     * the loop branch and returns an empty MultiStatus.
     */
    public static IStatus attachSdksToProjectConfigurations(Map<SdkDescriptor, Collection<IConfiguration>> sdksToConfigs,
            IProject project, boolean notifySdkAttached, IProgressMonitor monitor, boolean isBatchMode) {
        MultiStatus resultStatus = SdkCoreActivator.getInstance().createMultiStatus();
        if (sdksToConfigs.size() != 1) {
            SubMonitor subMonitor = SubMonitor.convert(monitor,
                    NLS.bind(Messages.SdkAttachHandler_task_attach_multiple, project.getName()),
                    100).setWorkRemaining(sdksToConfigs.size());
            for (Map.Entry<SdkDescriptor, Collection<IConfiguration>> e : sdksToConfigs.entrySet()) {
                resultStatus.add(attachSdkToProjectConfigurations(e.getKey(), e.getValue(),
                        new SdkAttachProjectResourcesOverrideData(), notifySdkAttached, subMonitor.split(1), false, isBatchMode));
            }
        } else {
            // Exactly one entry, so the first key is the only SDK.
            SdkDescriptor sdkDescriptor = sdksToConfigs.keySet().iterator().next();
            resultStatus.add(attachSdkToProjectConfigurations(sdkDescriptor, sdksToConfigs.get(sdkDescriptor),
                    new SdkAttachProjectResourcesOverrideData(), notifySdkAttached, monitor, true, isBatchMode));
        }
        return resultStatus;
    }

    /**
     * Mirrors the multi-SDK attach: a single entry detaches as its own task on the given monitor,
     * and any other count shares a SubMonitor with one unit per SDK.
     */
    public static IStatus detachSdksFromProjectConfigurations(Map<SdkDescriptor, Collection<IConfiguration>> sdksToConfigs,
            IProject project, IProgressMonitor monitor) {
        MultiStatus resultStatus = SdkCoreActivator.getInstance().createMultiStatus();
        if (sdksToConfigs.size() != 1) {
            SubMonitor subMonitor = SubMonitor.convert(monitor,
                    NLS.bind(Messages.SdkAttachHandler_task_detach_multiple, project.getName()),
                    100).setWorkRemaining(sdksToConfigs.size());
            for (Map.Entry<SdkDescriptor, Collection<IConfiguration>> e : sdksToConfigs.entrySet()) {
                resultStatus.add(
                        detachSdkFromProjectConfigurations(e.getKey(), e.getValue(), subMonitor.split(1), false));
            }
        } else {
            SdkDescriptor sdkDescriptor = sdksToConfigs.keySet().iterator().next();
            resultStatus.add(detachSdkFromProjectConfigurations(sdkDescriptor, sdksToConfigs.get(sdkDescriptor), monitor, true));
        }
        return resultStatus;
    }

    /*
     *  Private methods
     */
    private static IStatus attachSdkToProjectConfigurations(SdkDescriptor sdkDescriptor, Collection<IConfiguration> configurations,
            SdkAttachProjectResourcesOverrideData overrideData, boolean notifySdkAttached, IProgressMonitor monitor,
            boolean asSeparateTask, boolean isBatchMode) {

        // Null arguments, an empty configuration collection or a project-less first configuration
        // end the attach here with the logged validation status.
        IStatus attachParametersValidationStatus = validateAttachParameters(sdkDescriptor, configurations);
        if (!attachParametersValidationStatus.isOK()) {
            return attachParametersValidationStatus;
        }
        // Every configuration is treated as belonging to the project of the first one.
        IProject project = configurations.iterator().next().getOwner().getProject();

        // When no configuration resolves as OK_SDK_NOT_ATTACHED, the attach returns CANCEL and no
        // actions run. Each configuration is checked again in performAttach.
        if (configurations.stream().noneMatch(configuration -> SdkAttachStatuses.OK_SDK_NOT_ATTACHED == SdkAttachStatusesResolver
                .resolveAttachStatus(sdkDescriptor, project, configuration))) {
            return Status.CANCEL_STATUS;
        }
        String sdkIdentifier = SdkManagementUtils.getSdkBriefInfo(sdkDescriptor);
        // need to wrap provided monitor with subMonitor
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        // Only a standalone attach names and sizes the task; as part of a multi-SDK run, the
        // caller's task and split already cover it.
        if (asSeparateTask) {
            subMonitor.beginTask(NLS.bind(Messages.SdkAttachHandler_task_attach, sdkIdentifier, project.getName()),
                    configurations.size() + 3);
        }

        if (isBatchMode) {
            // In batch mode every conflicting file is overridden and backed up without asking the
            // user; an empty map leaves the override data as the caller gave it.
            Map<String, Set<ResourceSdkDescriptor>> conflictingFiles = AbstractSdkProjectFilesChecker
                    .getConflictingFiles(sdkDescriptor, project);
            if (!conflictingFiles.isEmpty()) {
                overrideData.setConflictingFiles(conflictingFiles);
                overrideData.setFilesToOverride(conflictingFiles);
                overrideData.setBackupFiles(true);
            }
        }

        subMonitor.subTask(Messages.SdkAttachHandler_task_perform_pre_attach_actions);
        MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus();
        // perform pre-attach operations
        performPreAttachOperations(sdkDescriptor, configurations, project, result);
        subMonitor.worked(1);

        // iterate through configurations and perform attach operation
        subMonitor.subTask(Messages.SdkAttachHandler_task_attach_to_configurations);
        for (IConfiguration cfg : configurations) {
            subMonitor.subTask(
                    NLS.bind(Messages.SdkAttachHandler_task_attach_to_configuration, sdkIdentifier, cfg.getName()));
            // Errors from one configuration are collected and do not stop the attach of the
            // configurations after it.
            performAttach(sdkDescriptor, cfg, project, overrideData, result);
            subMonitor.worked(1);
        }
        subMonitor.subTask(Messages.SdkAttachHandler_task_perform_post_attach_actions);
        // perform post-attach operations
        performPostAttachOperations(sdkDescriptor, configurations, project, result);
        subMonitor.worked(1);

        subMonitor.subTask(Messages.SdkAttachHandler_task_persist_attach_data);
        // update project SDK attach data
        SdkAttachDataHolder.updateProjectAttachData(sdkDescriptor, project, result);
        subMonitor.worked(1);

        subMonitor.subTask(Messages.SdkAttachHandler_task_perform_final_attach_operations);
        // Final operations run even when earlier steps recorded errors.
        performFinalAttachOperations(sdkDescriptor, project, notifySdkAttached);
        subMonitor.worked(1);

        // Only a nested ERROR makes the collected result the return value; warnings and infos are
        // dropped in favour of OK_STATUS.
        return hasError(result) ? result : Status.OK_STATUS;
    }

    private static void performPreAttachOperations(SdkDescriptor sdkDescriptor, Iterable<IConfiguration> configurations, IProject project, MultiStatus result) {
        result.addAll(SdkActionsHandler.INSTANCE.executeAttachActions(sdkDescriptor.getId(), project, configurations, true));
    }

    private static void performAttach(SdkDescriptor sdkDescriptor, IConfiguration configuration, IProject project, SdkAttachProjectResourcesOverrideData overrideData,
            MultiStatus result) {
        // The status is resolved again for each configuration, because an earlier configuration or
        // the attach data may have changed it since the check at the top of the attach.
        if (SdkAttachStatuses.OK_SDK_NOT_ATTACHED == SdkAttachStatusesResolver.resolveAttachStatus(sdkDescriptor, project, configuration)) {
            // update project SDK attach data
            attachSdkToProjectConfiguration(sdkDescriptor, configuration);
            // update project config options and collect statuses
            addOptions(sdkDescriptor, configuration, result);
            // update project SDK resources and collect statuses
            if (new SdkAttachResourcesProcessor(sdkDescriptor, configuration, overrideData).process().isOK()) {
                // add new SDK location to the list of sources
                SdkAttachSourcePathsProcessor.updateProjectSourceEntries(project, sdkDescriptor, configuration, result);
            }
            // disable backup projects for the next configuration attach
            overrideData.setBackupFiles(false);
        }
    }

    /**
     * Records the attach for the SDK and for each module-referenced SDK whose attach status
     * resolves as OK for this configuration; null arguments do nothing.
     */
    private static void attachSdkToProjectConfiguration(SdkDescriptor sdkDescriptor, IConfiguration configuration) {
        if (sdkDescriptor == null || configuration == null) {
            return;
        }
        IProject project = configuration.getOwner().getProject();
        String configurationName = configuration.getName();
        // update project SDK attach data for selected SDK
        SdkAttachDataHolder.attachSdkToProjectConfiguration(sdkDescriptor.getId(), configurationName, project);
        // need to update id for referenced SDKs
        SdkModulesHelper
                .getRefModulesSdksDescriptors(sdkDescriptor.getId()).stream().filter(
                refSdk -> SdkAttachStatusesResolver.resolveAttachStatus(refSdk, project, configuration).isOK())
                .forEach(refSdk -> SdkAttachDataHolder
                        .attachSdkToProjectConfiguration(refSdk.getId(), configurationName, project));

    }

    /**
     * Each SDK is paired with the configurations whose attach status resolves as OK for it, which
     * may be none. An empty list then ends that SDK's attach with the no-configurations warning.
     */
    private static void attachSdksToProjectConfigurations(Collection<SdkDescriptor> sdksList, List<IConfiguration> configs,
            IProject project, boolean notifySdkAttach,
            IProgressMonitor progressMonitor) {
        // LinkedHashMap keeps the order of the incoming SDK list, so SDKs are attached in that
        // order.
        Map<SdkDescriptor, Collection<IConfiguration>> sdksToConfigurations = new LinkedHashMap<>();
        for (SdkDescriptor sdkToAttach : sdksList) {
            sdksToConfigurations.put(sdkToAttach, configs.stream()
                    .filter(c -> SdkAttachStatusesResolver.resolveAttachStatus(sdkToAttach, project, c).isOK())
                    .collect(Collectors.toList()));
        }
        // Batch mode is always on here, so file conflicts are resolved by overriding with backup.
        attachSdksToProjectConfigurations(sdksToConfigurations, project, notifySdkAttach, progressMonitor, true);
    }

    /**
     * Option update statuses are added to the shared result.
     */
    private static void addOptions(SdkDescriptor sdkDescriptor, IConfiguration config, MultiStatus result) {
        result.addAll(
                SdkProjectConfigurationUpdater.updateOptions(config, sdkDescriptor, false));
    }

    /**
     * Same action handler as the pre-attach step, with the flag set to false.
     */
    private static void performPostAttachOperations(SdkDescriptor sdkDescriptor, Iterable<IConfiguration> cfgs,
            IProject project, MultiStatus result) {
        result.addAll(SdkActionsHandler.INSTANCE.executeAttachActions(sdkDescriptor.getId(), project, cfgs, false));
    }

    /**
     * Runs after the attach data is persisted: reindex, optional notification, data collection,
     * then the resources are opened.
     */
    private static void performFinalAttachOperations(final SdkDescriptor sdkDescriptor, final IProject project,
            boolean notifyAttach) {
        reindexProject(project);
        if (notifyAttach) {
            SdkAttachHelper.notifySDKAttached(sdkDescriptor, project);
        }
        SdkAttachHelper.collectAttachedSdkData(sdkDescriptor, project);
        // open SDK resources on the UI thread
        Display.getDefault().asyncExec(() -> SdkManagementUtils.openResources(sdkDescriptor, project));
    }

    private static void reindexProject(IProject project) {
        // The C project is looked up by the project's name in the CoreModel and handed to the CDT
        // index manager for a full reindex.
        ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
        CCorePlugin.getIndexManager().reindex(cProject);
    }

    private static IStatus detachSdkFromProjectConfigurations(SdkDescriptor sdkDescriptor, Collection<IConfiguration> configs,
            IProgressMonitor monitor, boolean asSeparateTask) {
        // Callers may pass null; a NullProgressMonitor is used instead.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        IStatus detachParametersValidationStatus = validateAttachParameters(sdkDescriptor, configs);
        if (!detachParametersValidationStatus.isOK()) {
            return detachParametersValidationStatus;
        }
        // As with attach, all configurations are taken to belong to the first one's project.
        IProject project = configs.iterator().next().getOwner().getProject();
        String sdkIdentifier =
                NLS.bind("{0} v {1}", sdkDescriptor.getName(), sdkDescriptor.getVersion()); //$NON-NLS-1$
        if (asSeparateTask) {
            monitor.beginTask(NLS.bind(Messages.SdkAttachHandler_task_detach, sdkIdentifier, project.getName()),
                    configs.size() + 5);
        }
        monitor.subTask(Messages.SdkAttachHandler_task_check_detach_preconditions);
        // fail fast if SDK is not attached to project
        List<SdkDescriptor> sdksAttachedToProject = SdkAttachDataHelper.getSdksAttachedToProject(project, false);
        // When the SDK is not among the project's attached SDKs, the method returns CANCEL before
        // any action runs or any data changes.
        if (sdksAttachedToProject.stream().noneMatch(attachedSdk -> sdkDescriptor.getId().equals(attachedSdk.getId()))) {
            monitor.done();
            return Status.CANCEL_STATUS;
        }
        monitor.worked(1);

        monitor.subTask(Messages.SdkAttachHandler_task_detach_from_configurations);
        // Holds the configurations still attached; each configuration that is processed is removed
        // from it by name, so that an empty list marks the last detach.
        List<IConfiguration> configsSdkAttachedTo = SdkAttachDataHolder
                .getProjectConfigurationsSdkAttachedTo(project, sdkDescriptor.getId());
        int cnt = 0;
        MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus();
        // iterate through configurations and perform detach
        for (IConfiguration config : configs) {
            // The statuses of the pre- and post-detach actions are not collected into the result;
            // only the option restore adds to it.
            monitor.subTask(Messages.SdkAttachHandler_task_perform_pre_detach_actions);
            SdkActionsHandler.INSTANCE.executeDetachActions(sdkDescriptor.getId(), project, config, true);
            monitor.worked(1);

            monitor.subTask(NLS.bind(Messages.SdkAttachHandler_task_detach_from_configuration, sdkIdentifier,
                    config.getName()));
            restoreOptions(sdkDescriptor, config, result);
            SdkAttachSourcePathsProcessor.removeSdkSourceEntries(sdkDescriptor, config);
            monitor.subTask(Messages.SdkAttachHandler_task_perform_post_detach_actions);
            SdkActionsHandler.INSTANCE.executeDetachActions(sdkDescriptor.getId(), project, config, false);
            monitor.worked(1);

            monitor.subTask(Messages.SdkAttachHandler_task_persist_attach_data);
            // The attach data is updated and the SDK is detached from the configuration only after
            // its options and source entries have been restored.
            SdkAttachDataHolder.updateProjectSdkAttachData(sdkDescriptor, project, config);
            detachSdkFromProjectConfiguration(sdkDescriptor, config);
            // drop the configuration from the list of configurations the SDK is still attached to
            configsSdkAttachedTo.removeIf(conf -> conf.getName().equals(config.getName()));
            cnt = cnt + 1;
            monitor.worked(1);
        }

        monitor.subTask(Messages.SdkAttachHandler_task_perform_final_detach_operations);
        // Project-wide cleanup happens only when at least one configuration was processed and none
        // remains attached. For example, an SDK on Debug and Release detached from [Debug] leaves
        // [Release], so its resources stay; a later detach from [Release] empties the list and
        // triggers the cleanup.
        if (cnt > 0 && configsSdkAttachedTo.isEmpty()) {
            // finally all removed
            removeResources(sdkDescriptor, configs.iterator().next());
            SdkAttachSourcePathsProcessor.removeSdkSourceEntries(project, sdkDescriptor);
            SdkProjectResourcesUtils.removeSdkFolderFromProject(sdkDescriptor, project);
            // properly cleanup attach data if all configs removed
            SdkAttachDataHolder.removeSdkAttachPreferences(project, sdkDescriptor.getId());
            SdkAttachHelper.notifySDKDetached(sdkDescriptor, project);
        }
        monitor.worked(1);
        monitor.done();
        // As with attach, only a nested ERROR is returned; anything else becomes OK_STATUS.
        return hasError(result) ? result : Status.OK_STATUS;
    }

    /**
     * Unlike attach, this removes the attach data of every module-referenced SDK without checking
     * its attach status; null arguments do nothing.
     */
    private static void detachSdkFromProjectConfiguration(SdkDescriptor sdkDescriptor, IConfiguration configuration) {
        if (sdkDescriptor == null || configuration == null) {
            return;
        }
        IProject project = configuration.getOwner().getProject();
        String configurationName = configuration.getName();
        // update project SDK attach data
        SdkAttachDataHolder.detachSdkFromProjectConfiguration(sdkDescriptor.getId(), configurationName, project);
        // need to update id for referenced SDKs
        SdkModulesHelper.getRefModulesSdksDescriptors(sdkDescriptor.getId())
                .forEach(refSdk -> SdkAttachDataHolder.detachSdkFromProjectConfiguration(refSdk.getId(), configurationName,
                        project));
    }

    /**
     * The toolchain base id of the given configuration selects which SDK resources are removed
     * from the project.
     */
    private static void removeResources(SdkDescriptor sdkDescriptor, IConfiguration configuration) {
        IProject project = configuration.getOwner().getProject();
        String toolChainId = configuration.getToolChain().getBaseId();
        // update project SDK resources
        ResourcesHandler.removeResourcesFromProject(sdkDescriptor, project, toolChainId);
    }

    /**
     * The option changes recorded for this SDK and configuration at attach time drive what is
     * restored.
     */
    private static void restoreOptions(SdkDescriptor sdkDescriptor, IConfiguration configuration, MultiStatus result) {
        Set<UpdateStatus> updateStatuses =
                SdkAttachDataHelper.getAttachUpdateStatuses(sdkDescriptor.getId(), configuration);
        // restore original options and collect statuses
        result.addAll(
                SdkProjectConfigurationUpdater.restoreOptions(configuration, sdkDescriptor, updateStatuses));
    }

    /**
     * Checks recursively, so an ERROR nested at any depth counts. A MultiStatus whose child
     * MultiStatus holds one ERROR returns true.
     */
    private static boolean hasError(IStatus status) {
        return status.getSeverity() == IStatus.ERROR
                || Arrays.stream(status.getChildren()).anyMatch(SdkAttachProcessor::hasError);
    }

    /**
     * Only the first configuration's project is checked. Null arguments and a missing project give
     * a logged error, while an empty collection gives a logged warning.
     */
    private static IStatus validateAttachParameters(SdkDescriptor sdk, Iterable<IConfiguration> configs) {
        if (sdk == null || configs == null) {
            IStatus status = SdkCoreActivator.getInstance().createError(Messages.SdkAttachHandler_illegal_attach_params);
            SdkCoreActivator.getInstance().log(status);
            return status;
        } else if (!configs.iterator().hasNext()) {
            IStatus status = SdkCoreActivator.getInstance().createWarning(Messages.SdkAttachHandler_no_configs_to_attach);
            SdkCoreActivator.getInstance().log(status);
            return status;
        } else if (configs.iterator().next().getOwner().getProject() == null) {
            IStatus status = SdkCoreActivator.getInstance()
                    .createError(Messages.SdkAttachHandler_illegal_attach_params_null_project);
            SdkCoreActivator.getInstance().log(status);
            return status;
        }
        return Status.OK_STATUS;
    }

    /**
     * An SDK is attached when it does not conflict with the given SDKs in this project, or when it
     * conflicts but its warning has been accepted.
     */
    private static boolean isAttach(List<SdkDescriptor> sdksToAttach, SdkDescriptor sdk, IProject project) {
        boolean isSdkConflicting = SdkManagementUtils.isSdkConflicting(sdksToAttach, sdk, project);
        return !isSdkConflicting || (isSdkConflicting && SdkManagementUtils.isAcceptWarning(sdk));
    }

}
