/*
 * Activator for the SDK core bundle: it keeps a static reference to the running instance and owns
 * the listeners that tie the bundle to the workspace, the string-variable manager, CDT
 * managed-build notifications and the component listener manager. start publishes the instance and
 * registers the variable, option-update and SDK-loader listeners. The two workspace listeners are
 * registered separately, through addResourceChangeListeners. stop clears the instance and then
 * unregisters the listeners, removing the workspace ones only if they were created. Logging
 * helpers build statuses under this bundle's id.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.OptionUpdateValueChangeListener;
import com.ralvelor.s32ds.cle.cdt.sdk.core.ProjectChangeListener;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachListener;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.SdksLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkProjectIncludePathsUpdateValueChangeListener;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.environment.SdkEnvironmentVariableChangeListener;
import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.ext.rcp.runtime.RcpBundle;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.cdt.managedbuilder.internal.core.NotificationManager;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.variables.VariablesPlugin;
import org.osgi.framework.BundleContext;

/**
 * SDK core plug-in activator
 * 
 */
public class SdkCoreActivator extends RcpBundle {

    // Singleton
    private static SdkCoreActivator instance;

    /**
     * Null until addResourceChangeListeners runs; both that method and removeListeners test this
     * field for null.
     */
    private ProjectChangeListener projectChangeListener;
    private SdkAttachListener sdkAttachListener;
    private SdkEnvironmentVariableChangeListener sdkEnvironmentVariableChangeListener;
    /**
     * Kept so removeListeners unsubscribes exactly the listeners that addListeners subscribed.
     */
    private Collection<OptionUpdateValueChangeListener> projectOptionUpdateValueChangeListeners;
    /**
     * Held so the same instance can be removed from ComponentListenerManager on stop.
     */
    private SdksLoader sdksLoader;

    /**
     * Returns instance
     */
    public static SdkCoreActivator getInstance() {
        // Returns null before start and after stop has begun.
        return instance;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);
        // Set only after super.start returns, so getInstance still yields null while the base
        // bundle starts.
        instance = this;
        // Add listeners
        addListeners();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Cleared before super.stop and before the listeners are removed. Any listener called
        // during that window sees getInstance return null.
        instance = null;
        super.stop(bundleContext);
        // Remove listeners
        removeListeners();
    }

    /**
     * Logs info message
     * 
     * @param message
     */
    public void logInfo(String message) {
        // Wraps the message in an INFO-severity status from the inherited createStatus and hands
        // it to the inherited log.
        log(createStatus(IStatus.INFO, message));
    }

    /**
     * Logs debug info message
     * 
     * @param message
     */
    public void logDebugInfo(String message) {
        // EclipseStarter.debug is the framework's static debug flag; when it is off, the message
        // is dropped.
        if (EclipseStarter.debug) {
            logInfo(message);
        }
    }

    /**
     * Used as the plug-in id of statuses built here, for example by createMultiStatus.
     */
    protected String getBundleId() {
        return "com.ralvelor.s32ds.cle.cdt.sdk.core"; //$NON-NLS-1$
    }

    public MultiStatus createMultiStatus(int severity, String message) {
        // The returned status carries this bundle's id and no exception; children can be added to
        // it afterwards.
        return new MultiStatus(getBundleId(), severity, message, null);
    }

    /**
     * Adds resource change listeners
     */
    public void addResourceChangeListeners() {
        // Makes repeated calls do nothing: only the first call creates and registers the two
        // listeners.
        if (projectChangeListener != null) {
            return; // added by an earlier load
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        projectChangeListener = new ProjectChangeListener();
        // POST_CHANGE delivers resource deltas after each workspace change has completed.
        workspace.addResourceChangeListener(projectChangeListener, IResourceChangeEvent.POST_CHANGE);

        sdkAttachListener = new SdkAttachListener();
        // PRE_REFRESH notifies the listener before a refresh of resources begins.
        workspace.addResourceChangeListener(sdkAttachListener, IResourceChangeEvent.PRE_REFRESH);
    }

    /**
     * Gets SDK environment variable change listener instance
     */
    public SdkEnvironmentVariableChangeListener getSdkEnvironmentVariableChangeListener() {
        // Null before start, because addListeners creates the listener.
        return sdkEnvironmentVariableChangeListener;
    }

    /**
     * Adds SDK core listeners
     */
    private void addListeners() {
        // Add SDK variables listener
        sdkEnvironmentVariableChangeListener = new SdkEnvironmentVariableChangeListener();
        // Registers with the string-variable manager so value-variable changes reach this
        // listener; removeListeners removes the same instance.
        VariablesPlugin.getDefault().getStringVariableManager().addValueVariableListener(sdkEnvironmentVariableChangeListener);
        // Add project option value update notification listeners
        projectOptionUpdateValueChangeListeners = new ArrayList<>();
        projectOptionUpdateValueChangeListeners.add(new SdkProjectIncludePathsUpdateValueChangeListener());
        // Subscribes each listener in the collection to the managed-build NotificationManager.
        // removeListeners walks the same collection to unsubscribe them.
        projectOptionUpdateValueChangeListeners.forEach(NotificationManager.getInstance()::subscribe);
        // Load the SDKs when the software manager has loaded the packages
        sdksLoader = new SdksLoader();
        // Registered here rather than loading SDKs directly, so loading is driven by component
        // change events.
        ComponentListenerManager.INSTANCE.addComponentChangeListener(sdksLoader);
    }

    /**
     * Removes SDK core listeners
     */
    private void removeListeners() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The workspace listeners exist only if addResourceChangeListeners ran, so each removal is
        // guarded.
        if (projectChangeListener != null) {
            workspace.removeResourceChangeListener(projectChangeListener);
        }
        if (sdkAttachListener != null) {
            workspace.removeResourceChangeListener(sdkAttachListener);
        }
        VariablesPlugin.getDefault().getStringVariableManager().removeValueVariableListener(sdkEnvironmentVariableChangeListener);
        // Remove project option value update notification listeners
        projectOptionUpdateValueChangeListeners.forEach(NotificationManager.getInstance()::unsubscribe);
        ComponentListenerManager.INSTANCE.removeComponentChangeListener(sdksLoader);
    }
}
