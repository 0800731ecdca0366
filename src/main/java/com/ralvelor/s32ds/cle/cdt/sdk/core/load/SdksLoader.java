/*
 * Listens for software-package component events and drives SDK loading through two workspace jobs.
 * A package-appeared event collects components of type "sdk". If there are any, an integration job
 * loads each one from its manifest and schedules the persistent job when it ends; otherwise the
 * persistent job is scheduled at once. A loading-finished event schedules the persistent job only
 * if no package-appeared event came first. When the persistent job ends, invalid SDKs are reported
 * and removed, and the semaphore gains a permit.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdksValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeListener;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventParser;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerComponent;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPackageDescriptor;
import com.ralvelor.s32ds.cle.runtime.software.manager.SoftwareManagerPayload;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 *
 * Class responsible for loading SDKs data.
 *
 */
public class SdksLoader implements ComponentChangeListener {

    /**
     * Set once a package-appeared event arrives. After that, the loading-finished event no longer
     * schedules the persistent job, because the package-appeared path already schedules it.
     */
    private boolean isSdksLoaded;
    /**
     * Created once in the constructor and reused by every call to loadPersistentSdks.
     */
    private WorkspaceJob persistentSdksLoadingJob;
    /**
     * Starts with zero permits and gains one each time the persistent job finishes, so a thread
     * calling acquire blocks until the first load and validation are complete.
     */
    public static final Semaphore sdkLoaderSemaphore = new Semaphore(0);

    public SdksLoader() {
        createPersistentSdksLoadingJob();
    }

    @Override
    public void onComponentChange(ComponentChangeEvent event) {
        ComponentChangeEventParser parser = new ComponentChangeEventParser(event);
        String archetypeId = parser.getArchetype();
        if ("software_package_eventevent appeared".equals(archetypeId)) { //$NON-NLS-1$
            isSdksLoaded = true;
            addSdks(event);
        }
        if ("software_package_loading_finished".equals(archetypeId) && !isSdksLoaded) { //$NON-NLS-1$
            loadPersistentSdks();
        }
    }

    private void addSdks(ComponentChangeEvent event) {
        List<SoftwareManagerComponent> sdkComponents = new ArrayList<>();

        // A missing payload, or one of another type, leaves the list empty and falls through to
        // plain persistent loading.
        Object payLoad = event.getParameters().get("payload"); //$NON-NLS-1$
        if (payLoad instanceof SoftwareManagerPayload) {
            SoftwareManagerPayload softwareManagerPayload = (SoftwareManagerPayload) payLoad;
            for (SoftwareManagerPackageDescriptor packageDescriptor : softwareManagerPayload.getCurrentSoftwareManagerDescriptors()) {
                packageDescriptor.getComponents()
                    .stream()
                    .filter(c -> "sdk".equals(c.getType())) //$NON-NLS-1$
                    .forEach(c -> sdkComponents.add(c));
            }
        }

        // For example, two package descriptors that each hold one "sdk" component give two entries
        // and start the integration job; with no such components, only the persistent job runs.
        if (!sdkComponents.isEmpty()) {
            loadIntegrationSdks(sdkComponents);
        } else {
            loadPersistentSdks();
        }
    }

    private void loadIntegrationSdks(List<SoftwareManagerComponent> sdkComponents) {
        WorkspaceJob sdkLoaderJob = new WorkspaceJob("Integration SDKs loading") { //$NON-NLS-1$
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

                final int workAmount = sdkComponents.size();
                SubMonitor subMonitor = SubMonitor.convert(monitor, workAmount);
                for (SoftwareManagerComponent sdkComponent : sdkComponents) {
                    subMonitor.beginTask(sdkComponent.getName(), workAmount);
                    ExternalSdkLoader.loadSdkFromDescriptorFile(sdkComponent.getManifest(), false);
                    subMonitor.worked(1);
                }

                SdkAttachDataHelper.checkStatusOfAttachedSdks();

                subMonitor.done();
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                // Both jobs share the SdksLoader.class family, so callers can join or cancel all
                // SDK loading jobs through the job manager with that one key.
                return family.equals(SdksLoader.class);
            }
        };

        // The done callback fires whatever the job's result, so persistent SDKs are still loaded
        // after integration SDKs even when the integration job fails or is cancelled.
        sdkLoaderJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent evt) {
                loadPersistentSdks();
            }
        });
        sdkLoaderJob.schedule();
    }

    private void createPersistentSdksLoadingJob() {
        persistentSdksLoadingJob = new WorkspaceJob("Persistent SDKs loading") { //$NON-NLS-1$
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
                subMonitor.beginTask("Persistent SDKs loading", 100); //$NON-NLS-1$
                new PersistentSdksLoader().loadSdks(subMonitor);
                subMonitor.done();
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                return family.equals(SdksLoader.class);
            }
        };

        persistentSdksLoadingJob.addJobChangeListener(new JobChangeAdapter() {
            // Shows a status to the user only when it is a non-OK multi-status with at least one
            // child, but logs every status it receives.
            private RcpStatusHandler loadSdkStatusHandler = new RcpStatusHandler() {
                @Override
                public Object handleStatus(IStatus status, Object source) throws CoreException {
                    if (!status.isOK() && status.isMultiStatus() && ((MultiStatus) status).getChildren().length > 0) {
                        StatusManager.getManager().handle(status, StatusManager.SHOW);
                    }
                    SdkCoreActivator.getInstance().log(status);
                    return source;
                }
            };

            @Override
            public void done(IJobChangeEvent evt) {
                // Checks every descriptor registered at this moment, including any added by an
                // earlier integration job.
                Map<String, IStatus> invalidSdks = new SdksValidator().validate(SdkDescriptors.getSdkDescriptors());
                for (Map.Entry<String, IStatus> e : invalidSdks.entrySet()) {
                    handleSdkValidationError(e.getValue());

                    SdkDescriptor invalidDescriptor = SdkDescriptors.getSdkDescriptor(e.getKey());
                    // The null check skips a key that no longer resolves to a registered
                    // descriptor; its error has already been reported above.
                    if (invalidDescriptor != null) {
                        String invalidSdkId = invalidDescriptor.getId();
                        SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(invalidSdkId);
                        SdkEnvironmentUtils.removeEnvironment(invalidSdkId);
                    }
                }

                // The permit is released only after invalid SDKs are unregistered, so a waiter on
                // the semaphore does not see them.
                sdkLoaderSemaphore.release();
            }

            // A failure inside the handler is logged together with the status text instead of
            // escaping the job listener.
            private void handleSdkValidationError(IStatus validationStatus) {
                try {
                    loadSdkStatusHandler.handleStatus(validationStatus, null);
                } catch (CoreException ce) {
                    SdkCoreActivator.getInstance()
                        .logError(NLS.bind("Unable to handle SDK validation error status: {0}", validationStatus), ce); //$NON-NLS-1$
                }
            }

        });
    }

    private void loadPersistentSdks() {
        // Reuses the single job; if it is already running, Eclipse runs it once more after it
        // finishes rather than running two copies at once.
        persistentSdksLoadingJob.schedule();
    }

    protected WorkspaceJob getPersistentSdksLoadingJob() {
        return persistentSdksLoadingJob;
    }

}
