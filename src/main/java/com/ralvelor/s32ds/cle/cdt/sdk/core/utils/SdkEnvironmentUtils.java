package com.ralvelor.s32ds.cle.cdt.sdk.core.utils;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.environment.SdkEnvironmentVariableChangeListener;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.SdkManifestVariableHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Simple helper to work with SDK Environments
 *
 */
public class SdkEnvironmentUtils {
    /**
     * Every name built by getEnviromnentName ends with this suffix, and cleanEnvironments only
     * considers variables that end with it. Changing it would leave variables created earlier out
     * of cleanup.
     */
    private static final String PATH_SUFFIX = "_PATH";

    /**
     * Default value for environment
     */
    public static final String NONE = "-NONE-";

    /**
     * Utility class, not instantiable
     */
    private SdkEnvironmentUtils() {

    }

    /**
     * Returns current value of the SDK environment
     *
     * @param sdkDescriptor SDK descriptor
     * @return value of the SDK environment or default value
     */
    public static String getEnvironment(final SdkDescriptor sdkDescriptor) {
        // Normal sdk
        return getEnvironmentValue(sdkDescriptor.getId().toUpperCase(), false);
    }

    /**
     * Returns current value of the SDK environment
     *
     * @param sdkName    SDK name
     * @param sdkVersion SDK version
     * @return value of the SDK environment or default value
     */
    public static String getEnvironment(final String sdkName, final String sdkVersion) {
        // The name comes from getEnviromnentName, so ("sdk", "1.0") looks up "SDK_1.0_PATH".
        return getEnvironmentValue(getEnviromnentName(sdkName, sdkVersion), false);
    }

    /**
     * Returns current value of the SDK environment
     *
     * @param name SDK name
     * @return value of the SDK environment or default value
     */
    public static String getEnvironmentValue(final String name, final boolean isSystem) {
        // The system branch returns null for an unset variable, so NONE is only ever the fallback
        // for workspace variables.
        if (isSystem) {
            return System.getenv(name);
        } else {
            IValueVariable valueVariable = VariablesPlugin.getDefault().getStringVariableManager()
                    .getValueVariable(name);
            if (null != valueVariable) {
                return valueVariable.getValue();
            }
        }

        // setupPathVariable treats a resolved path ending in NONE as unresolved, so this default
        // must not change independently of that check.
        return NONE;
    }

    /**
     * Creates environment especially related to SDK
     *
     * @param sdkDescriptor SDK descriptor
     */
    public static void createEnvironment(final SdkDescriptor sdkDescriptor) {
        // Non-standard environment for certain SDK
        String sdkId = sdkDescriptor.getId();
        // Only SDKs that have an environment descriptor get a variable; for any other SDK this
        // method does nothing.
        EnvironmentSdkDescriptor envSdkDescriptor = EnvironmentSdkDescriptors
                .getEnvironmentSdkDescriptorBySdkId(sdkId);

        if (null != envSdkDescriptor) {
            String name = getEnviromnentName(sdkDescriptor.getName(), sdkDescriptor.getVersion());
            // SDK environments created here are always read-only.
            createEnvironment(name, sdkDescriptor.getBasePath(), sdkDescriptor.getDescription(),
                    envSdkDescriptor.isSystem(), true);
        }
    }

    /**
     * Upper-cases name + "_" + version + PATH_SUFFIX; ("S32 Sdk", "1.0") gives "S32 SDK_1.0_PATH".
     * Spaces and dots are kept, and a null name or version becomes "null".
     */
    public static String getEnviromnentName(final String sdkName, final String sdkVersion) {
        return new StringBuilder(String.valueOf(sdkName)).append("_").append(sdkVersion).append(PATH_SUFFIX)
                .toString().toUpperCase();
    }

    /**
     * Creates token with specified {@code name}, {@code value} and
     * {@code description}.
     *
     * @param name         The name of the CDT variable.
     * @param value        The value of the CDT variable.
     * @param description  Description of the CDT variable.
     * @param isSystem     Defines if it's system environemnt or not
     * @param isReadOnly   Defines that this variable is read only
     */
    public static void createEnvironment(final String name, final String value, final String description,
            final boolean isSystem, final boolean isReadOnly) {
        IValueVariable valueVariable = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(name);
        if (null != valueVariable) {
            // The read-only flag of an existing variable is not changed in place, so a flag
            // mismatch removes the variable and adds it again. With isSystem true, the removal
            // only logs and nothing is removed.
            if (valueVariable.isReadOnly() != isReadOnly) {
                // Different scope
                // Read only vs dynamic
                removeEnvironment(name, isSystem);

                // Add new variable
                addEnvironment(name, value, description, isReadOnly);
            } else {
                // Update existing
                valueVariable.setValue(value);
            }
        } else {
            addEnvironment(name, value, description, isReadOnly);
        }

        // Runs after every branch, including a plain value update. A failure is only logged, so
        // the string variable stays created.
        try {
            // For all
            setupPathVariable(name, value);
        } catch (final CoreException ce) {
            // Nothing to be done for linked resources path
            SdkCoreActivator.getInstance().logError("Unable to setup environment variable", ce);
        }
    }

    /**
     * Delete sdk environment variable
     *
     * @param sdkId Sdk descriptor id
     */
    public static void removeEnvironment(final String sdkId) {
        /// Non-standard environment for certain SDK
        EnvironmentSdkDescriptor envSdkDescriptor = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkId);
        // Nothing is removed when the SDK has no environment descriptor.
        if (null != envSdkDescriptor) {
            // Clean it
            removeEnvironment(envSdkDescriptor.getName(), envSdkDescriptor.isSystem());
        }
    }

    /**
     * Creates one variable per map entry, with a localized description naming the variable and the
     * SDK. Each entry is then recorded against sdkId for non-system variables that exist after
     * creation.
     */
    public static void createSdkVariableEnvironment(final Map<String, String> variables, final String sdkId,
            final String sdkName, final boolean isSystem, final boolean isReadOnly) {
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            String variableName = entry.getKey();
            String variableValue = entry.getValue();
            String variableDescription = NLS.bind(Messages.SdkEnvironmentUtils_variable_description, variableName,
                    sdkName);

            createEnvironment(variableName, variableValue, variableDescription, isSystem, isReadOnly);
            registerSdkVariableEnvironments(variableName, variableValue, sdkId, isSystem);
        }
    }

    /**
     * Removes environment if exists
     *
     * @param name The name of the CDT variable.
     */
    public static void removeEnvironment(final String name, final boolean isSystem) {
        // System environment variables are never removed; the caller only gets a log entry.
        if (isSystem) {
            SdkCoreActivator.getInstance().logError(NLS.bind("Environment variable {0} cannot be removed", name));
            return;
        }

        IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();

        // Temporary remove listener
        SdkEnvironmentVariableChangeListener sdkEnvironmentVariableChangeListener = SdkCoreActivator.getInstance()
                .getSdkEnvironmentVariableChangeListener();
        // The SDK change listener is detached around the removal so that this removal is not
        // reported to it, and it is attached again afterwards.
        stringVariableManager.removeValueVariableListener(sdkEnvironmentVariableChangeListener);

        IValueVariable valueVariable = stringVariableManager.getValueVariable(name);

        if (null != valueVariable) {
            stringVariableManager.removeVariables(new IValueVariable[] { valueVariable });
        }

        // Re add listener
        stringVariableManager.addValueVariableListener(sdkEnvironmentVariableChangeListener);
    }

    /**
     * Checks this environment variable if created or not
     *
     * @param name     Variable name
     * @param isSystem Defines current variable type
     * @return Result of check
     */
    public static boolean isEnvironmentExists(final String name, final boolean isSystem) {
        // A system check looks only at the process environment, and a workspace check only at the
        // string variable manager; neither falls back to the other.
        final Object value = isSystem ? System.getenv(name)
                : VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(name);

        if (null != value) {
            return true;
        }

        return false;
    }

    /**
     * Constructs a valid path variable name from an environment name. The
     * operation does not check for conflicts.
     *
     * @param envName The environment name.
     * @return The new path variable name.
     */
    public static String makePathVariableName(final String envName) {
        // Only spaces and dots are replaced: "S32 SDK_1.0_PATH" becomes "S32_SDK_1_0_PATH".
        return envName.replace(' ', '_').replace('.', '_');
    }

    /**
     * Clean up old SDK Environments variable
     */
    public static void cleanEnvironments() {
        // A variable is deleted only when all of these hold: it is not contributed, it ends with
        // PATH_SUFFIX, no current SDK uses it, and EnvironmentSdkDescriptors knows it by name. Its
        // descriptor is dropped as well.
        Set<String> usedEnvironments = collectUsedEnvironments();

        final IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
        final List<IValueVariable> toDelete = new ArrayList<>();

        for (IValueVariable valueVariable : stringVariableManager.getValueVariables()) {
            // Contributed variables are always kept.
            if (!valueVariable.isContributed()) {
                final String name = valueVariable.getName();
                if (!usedEnvironments.contains(valueVariable.getName()) && name.endsWith(PATH_SUFFIX)) {
                    EnvironmentSdkDescriptor envSdkDescriptor = EnvironmentSdkDescriptors
                            .getEnvironmentSdkDescriptorByName(valueVariable.getName());

                    if (null != envSdkDescriptor) {
                        // Environment exsist but not used in SdkDescriptor
                        // Remove it
                        SdkCoreActivator.getInstance()
                                .logInfo(NLS.bind("Removing Environment {0}={1}", name, valueVariable.getValue()));
                        EnvironmentSdkDescriptors.removeEnvironmentSdkDescriptor(envSdkDescriptor);
                        // Deletions are collected here and removed in one call after the scan, so
                        // the manager's variables do not change during the loop.
                        toDelete.add(valueVariable);
                    }
                }
            }
        }

        // Clean up environments
        stringVariableManager.removeVariables(toDelete.toArray(new IValueVariable[toDelete.size()]));
    }

    /**
     * Collects the environment names of all registered SDKs except system ones. SDKs without an
     * environment descriptor are logged and skipped.
     */
    private static Set<String> collectUsedEnvironments() {
        // Name are uniqly
        Set<String> usedEnvironments = new TreeSet<>();

        // If any environment has the same name
        // it is logged and skipped
        for (SdkDescriptor sdkDescriptor : SdkDescriptors.getSdkDescriptors()) {
            String sdkId = sdkDescriptor.getId();

            // Gather information about environments
            EnvironmentSdkDescriptor environmentSdkDescriptor = EnvironmentSdkDescriptors
                    .getEnvironmentSdkDescriptorBySdkId(sdkId);

            if (null == environmentSdkDescriptor) {
                SdkCoreActivator.getInstance().logError(String.format("Corrupted SDK: %s - no ENV var !", sdkId));
                continue;
            }

            if (environmentSdkDescriptor.isSystem()) {
                // It's system variable
                // Must be skipped!
                continue;
            }

            String environmentSdkDescriptorName = environmentSdkDescriptor.getName();
            // A repeated name is already in the set, so it is only logged; the result does not
            // change.
            if (usedEnvironments.contains(environmentSdkDescriptorName)) {
                SdkCoreActivator.getInstance()
                        .logError(NLS.bind("Duplicated environment with name {0}.", environmentSdkDescriptorName));
                continue;
            }

            usedEnvironments.add(environmentSdkDescriptorName);
        }

        return usedEnvironments;
    }

    /**
     * Added workspace variable to resolved Environment.
     *
     * That variable be used by .project file to support workspace dependent
     * variable
     *
     * @param name           Sdk Environment name
     * @param baseLocationInternal Sdk Base location
     * @throws CoreException
     */
    private static void setupPathVariable(final String name, final String baseLocationInternal) throws CoreException {
        final IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();

        // If a path variable with this exact name already exists, nothing is set. The value is
        // stored under makePathVariableName(name), and the two names match only when name has no
        // spaces or dots.
        if (null != pathVariableManager.getURIValue(name)) {
            // For case when Environment is workspace related
            return;
        }

        // Expands variable references in the base path. A CoreException thrown here reaches
        // createEnvironment, which logs it.
        final String sdkPath = VariablesPlugin.getDefault().getStringVariableManager()
                .performStringSubstitution(baseLocationInternal);

        URI resolvedURI = pathVariableManager.resolveURI(URIUtil.toURI(sdkPath));

        // An empty result, or one ending in NONE (a variable that resolved to the default), is
        // logged, and no path variable is set.
        if (resolvedURI.toString().isEmpty()) {
            SdkCoreActivator.getInstance().logError(NLS.bind("Unresolved variable {0}", name));
            // Possible invalid variable
            resolvedURI = null;
        } else if (resolvedURI.toString().endsWith(NONE)) {
            SdkCoreActivator.getInstance().logError(NLS.bind("Unresolved variable {0}", name));
            // Possible invalid variable
            resolvedURI = null;
        }

        if (null != resolvedURI) {
            try {
                // Setup only if Path is OK
                pathVariableManager.setURIValue(makePathVariableName(name), resolvedURI);
            } catch (final CoreException ce) {
                // Nothing to be done for linked resources path
                SdkCoreActivator.getInstance().logError("Unable to setup environment variable", ce);
            }
        }
    }

    /**
     * Adds value to environment variable.
     *
     * @param name          The name of the CDT variable.
     * @param value         The value of the CDT variable.
     * @param description   Description of the CDT variable.
     * @param readOnly      Defines that this variable is read only
     */

    private static void addEnvironment(final String name, final String value, final String description,
            final boolean readOnly) {
        // When a variable of this name already holds the same value, nothing is added, and its
        // description and read-only flag stay as they were.
        final IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
        // Check if it already exists with the same value
        IValueVariable valueVariable = stringVariableManager.getValueVariable(name);
        if (null != valueVariable) {
            final String existingValue = valueVariable.getValue();
            if (null != existingValue && existingValue.equals(value)) {
                // Variable with value exists, don't try to add it again
                // Instead do nothing
                return;
            }
        }

        valueVariable = stringVariableManager.newValueVariable(name, description, readOnly,
                value);

        try {
            stringVariableManager.addVariables(new IValueVariable[] { valueVariable });
        } catch (CoreException ce) {
            SdkCoreActivator.getInstance().logError("Unable to add value to environment variable", ce);
        }
    }

    private static void registerSdkVariableEnvironments(final String name, final String value,
            final String sdkId, final boolean isSystem) {
        // Only non-system variables that actually exist are recorded against the SDK.
        if (isSystem) {
            // system environment variables are not
            // registered
            return;
        }

        IValueVariable valueVariable = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(name);

        if (valueVariable != null) {
            SdkManifestVariableHolder.storeSdkManifestVariable(name, value, sdkId);
        }
    }
}
