package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachProcessor;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers.SdkAttachConflictingProjectFilesCheckHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.checkers.SdkAttachConflictingProjectFilesChecker;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ExternalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkEnvironmentUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkManifestValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdksValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach.SdkAttachProjectResourcesOverrideData;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.SdkPreferencesHelper;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Element;

/**
 * Loader class for external SDk's.
 */
public class ExternalSdkLoader {

    /** Loaded SDKs ID mapped with path location of corresponding descriptor file. */
    private static Map<String, String> sdksDescriptors = new HashMap<>();

    /**
     * Enumeration providing the amount of work associated with supported work items.
     */
    private enum ProgressCounter {

        /** Total work for loading descriptor. */
        TotalWork(100),

        /** Value for split loading External SDKs. */
        LoadSDKs(75),

        /** Value for loading descriptor. */
        LoadDescriptor(5),

        /** Value for loading SDKs. */
        LoadSDKsFromDescriptor(50),

        /**
         * Value that represents the work that must be done to validate the status. (invalid SDKs, errors)
         */
        ValidateStatus(20);

        private final int value;

        /**
         * Create new progress counter instance.
         * 
         * @param workValue value for the progress counter work item
         */
        ProgressCounter(int workValue) {
            this.value = workValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Default constructor.
     */
    private ExternalSdkLoader() {
        // forbid to use default constructor
    }

    /**
     * Load External SDK's defined in preference store.
     * 
     * @return list of loaded {@link SdkDescriptor} (can be empty)
     */
    public static List<SdkDescriptor> loadExternalSdks() {
        String descriptorsXml = SdkPreferencesHelper.getPersistedSdksXml(SdkType.EXTERNAL);

        // A missing or empty persisted value loads nothing and shows no error.
        if (descriptorsXml == null || descriptorsXml.isEmpty()) {
            return Collections.emptyList();
        }

        // No descriptor path is given, so registerSdk falls back to each SDK's own descriptor
        // path. isLoadedByUser is true, so the persisted SDKs are validated again.
        return loadSdkFromDescriptorsXml(descriptorsXml, null, true);
    }

    /**
     * Loads External SDK(s) defined in descriptor file (manifest).
     * <p>
     * String variables in the descriptor path are resolved before loading.
     * </p>
     * 
     * @param sdkDescriptorFilePath path to the descriptor file
     * @param isPersistToPrefs true to persist load of SDK into preferences store
     * @param isLoadedByUser true if SDK is loaded by user, false otherwise
     * 
     * @return list of loaded {@link SdkDescriptor} or empty list.
     */
    public static List<SdkDescriptor> loadSdkFromDescriptorFile(String sdkDescriptorFilePath, boolean isPersistToPrefs,
            boolean isLoadedByUser) {
        // Runs without progress reporting.
        return loadSdkFromDescriptorFile(sdkDescriptorFilePath, isPersistToPrefs, isLoadedByUser,
                new NullProgressMonitor());
    }

    /**
     * Loads External SDK(s) defined in descriptor file (manifest).
     * <p>
     * String variables in the descriptor path are resolved before loading.
     * </p>
     * 
     * @param sdkDescriptorFilePath path to the descriptor file
     * @param isPersistToPrefs true to persist load of SDK into preferences store
     * @param isLoadedByUser true if SDK is loaded by user, false otherwise
     * @param progressMonitor progress monitor (optional)
     * 
     * @return list of loaded {@link SdkDescriptor} or empty list.
     */
    public static List<SdkDescriptor> loadSdkFromDescriptorFile(String sdkDescriptorFilePath, boolean isPersistToPrefs,
            boolean isLoadedByUser, IProgressMonitor progressMonitor) {
        // 100 ticks in total. loadSdks gets 75 of them, and the remaining 25 are consumed by
        // done().
        SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());

        String resolvedPathToSdkManifest = null;
        try {
            // With reportUndefinedVariables set to true, an undefined variable raises a
            // CoreException, which the catch below reports.
            resolvedPathToSdkManifest = VariablesPlugin.getDefault().getStringVariableManager()
                    .performStringSubstitution(sdkDescriptorFilePath, true);

            List<SdkDescriptor> loadedSdks = loadSdks(resolvedPathToSdkManifest, isPersistToPrefs, isLoadedByUser,
                    subMonitor.split(ProgressCounter.LoadSDKs.getValue()));

            // Register descriptor path(s) to the respective SDK(s).
            loadedSdks.forEach(loadedSdk -> registerLoadedSdks(loadedSdk, sdkDescriptorFilePath));

            subMonitor.done();
            return loadedSdks;
        } catch (CoreException ce) {
            // Errors are reported through the status handler, and the caller always receives an
            // empty list rather than an exception.
            handleSdkLoadingErrors(reportSdkLoadingError(sdkDescriptorFilePath, ce), getLoadSdkStatusHandler());
            return Collections.emptyList();
        }
    }

    /**
     * Method responsible for loading descriptor. Depending on value of <code>isPersistToPrefs</code> argument loaded
     * descriptor will be registered in preference store.
     * <p>
     * String variables in the descriptor path are resolved before loading.
     * </p>
     * 
     * @param sdkDescriptorFilePath path to descriptor file
     * @param isPersistToPrefs true if loaded descriptor should be persisted into preference store
     * @return list of loaded SDK's from given descriptor
     */
    public static List<SdkDescriptor> loadSdkFromDescriptorFile(String sdkDescriptorFilePath, boolean isPersistToPrefs) {
        // The SDK is treated as not loaded by the user, so validateLoadedSdks is skipped.
        return loadSdkFromDescriptorFile(sdkDescriptorFilePath, isPersistToPrefs, false);
    }

    /**
     * Get loaded SDKs ID's with corresponding descriptors paths.
     * 
     * @return loaded SDKs ID's mapped with paths location of descriptor files
     */
    public static Map<String, String> getSdksDescriptors() {
        // Returns the live map rather than a copy, so changes made by callers change the loader's
        // state.
        return sdksDescriptors;
    }

    /**
     * Unregister SDK descriptor path for given SDK descriptor.
     * 
     * @param sdk SDK descriptor
     */
    public static void unregisterSdkDescriptor(SdkDescriptor sdk) {
        // Removes only the path mapping. The SDK registry itself is not touched here.
        sdksDescriptors.remove(sdk.getId());
    }

    /**
     * Persists External SDK settings to preference store.
     */
    public static void updatePersistedExternalSdks() {
        IEclipsePreferences sdkPrefs;
        try {
            // The node and key must match what SdkPreferencesHelper reads back in
            // loadExternalSdks.
            sdkPrefs = ConfigurationScope.INSTANCE.getNode("com.ralvelor.s32ds.cle.runtime.sdk");

            String descriptorsXml = SdkManagementUtils.getSdksString(new ExternalSdksFilter(true));

            // The whole stored value is replaced by the current filtered set of SDKs on each call.
            // flush writes it to the backing store.
            sdkPrefs.put("com.ralvelor.s32ds.cle.runtime.sdk.external.sdks", descriptorsXml);
            sdkPrefs.flush();
        } catch (BackingStoreException bse) {
            SdkCoreActivator.getInstance().logError("Unable to update SDKs persitent data", bse);
        }
    }

    /**
     * Reloads SDK from descriptor file.
     * 
     * @param sdkDescriptor currently loaded SDK
     * @param sdkDescriptorFilePath path to SDK descriptor file
     * @param isPersistToPrefs true to persist load of SDK into preferences store
     * 
     * @return status of reload operation
     */
    public static IStatus reloadSdkFromDescriptorFile(SdkDescriptor sdkDescriptor, String sdkDescriptorFilePath,
            boolean isPersistToPrefs) {
        // No conflict handler is passed to the conflict checker.
        return reloadSdkFromDescriptorFile(sdkDescriptor, sdkDescriptorFilePath, isPersistToPrefs, null);
    }

    /**
     * Reloads SDK from descriptor file.
     * 
     * @param sdkDescriptor currently loaded SDK
     * @param sdkDescriptorFilePath path to SDK descriptor file
     * @param isPersistToPrefs true to persist load of SDK into preferences store
     * @param handler The handler which handles Conflicting Project Files
     * 
     * @return status of reload operation
     */
    public static IStatus reloadSdkFromDescriptorFile(SdkDescriptor sdkDescriptor, String sdkDescriptorFilePath,
            boolean isPersistToPrefs, SdkAttachConflictingProjectFilesCheckHandler handler) {
        // keep current sdk id for re-check
        String sdkId = sdkDescriptor.getId();
        // keep sdk flags to apply them to reloaded sdk as well
        boolean isLoadedByUser = sdkDescriptor.isLoadedByUser();

        // keep current sdk attachment data
        Map<IProject, List<IConfiguration>> attachData = new HashMap<>();
        // Captures the projects and configurations before detachOldSdk runs, so that the same set
        // can be reattached to the reloaded SDK afterwards.
        List<IProject> projects = SdkAttachDataHolder.getProjectsSdkAttachedTo(sdkDescriptor);
        projects.forEach(project -> attachData.put(project, SdkAttachDataHolder
                .getProjectConfigurationsSdkAttachedTo(project, sdkDescriptor.getId())));

        RcpStatusHandler errorHandler = getLoadSdkStatusHandler();
        String resolvedPathToSdkManifest = null;

        // Starts at OK severity. Any error child added later raises the severity, so the isOK
        // checks below tell whether any step so far added an error.
        MultiStatus validationStatuses = SdkCoreActivator.getInstance().createMultiStatus(IStatus.OK,
                NLS.bind(Messages.ExternalSdkLoader_error_sdk_reload_message_title, sdkDescriptor.getName(),
                        sdkDescriptor.getVersion()));
        try {
            resolvedPathToSdkManifest = VariablesPlugin.getDefault().getStringVariableManager()
                    .performStringSubstitution(sdkDescriptorFilePath, true);

            // Stops before parsing if the file is missing or unreadable. The error has already
            // been shown through the handler.
            IStatus sdkDescriptorStatus = validateSdkDescriptorFile(resolvedPathToSdkManifest, validationStatuses);
            if (!sdkDescriptorStatus.isOK()) {
                return sdkDescriptorStatus;
            }

            SdkDescriptorParser parser = new SdkDescriptorParser();

            String sdkDescriptorXml = loadDescriptor(resolvedPathToSdkManifest);

            // check if format of the current sdk manifest is fragment type
            Map<String, Element> elements = parser.getElementsFromFragmentedManifest(sdkDescriptorXml,
                    resolvedPathToSdkManifest);
            // The ID check and manifest validation run on the fragment only when the manifest is
            // fragmented and holds this SDK's ID. The fragment is serialized through its owner
            // document. Otherwise the whole descriptor text is checked.
            String sdkDescriptorXmlToCheck = checkIfSdkIsFragmented(elements, sdkId)
                    ? convertToXML(elements.get(sdkId))
                    : sdkDescriptorXml;

            // if user has changed sdk id this is critical error
            if (isSdkIdModified(parser, sdkDescriptorXmlToCheck, sdkId)) {
                String message = NLS.bind(Messages.ExternalSdkLoader_error_sdk_reload_sdk_id_changed,
                        sdkDescriptor.getName(), sdkDescriptor.getVersion());
                return handleSdkLoadingErrors(validationStatuses, message, sdkDescriptorFilePath, errorHandler);
            }

            validationStatuses.addAll(new SdkManifestValidator(sdkDescriptor.getId()).validate(sdkDescriptorXmlToCheck));
            if (validationStatuses.isOK()) {
                // detach sdk from all projects where it was attached and remove its environment
                detachOldSdk(sdkDescriptor, attachData, validationStatuses);

                // Parses the full descriptor text, not the fragment checked above. The reloaded
                // SDK is then picked out of the result by the old ID.
                List<SdkDescriptor> loadedSdks = parser.reloadSdksFromDescriptor(sdkDescriptorXml, sdkDescriptor,
                        resolvedPathToSdkManifest, SdkType.EXTERNAL, isLoadedByUser);
                if (loadedSdks.isEmpty()) {
                    handleSdkLoadingErrors(validationStatuses, errorHandler);
                    return reportSdkLoadingError(sdkDescriptorFilePath, null);
                }

                // find the reloaded sdk by its id
                SdkDescriptor sdkToReload = loadedSdks.stream()
                        .filter(loadedSdk -> sdkDescriptor.getId().equals(loadedSdk.getId()))
                        .findFirst().orElse(null);
                if (sdkToReload == null) {
                    String message = NLS.bind(Messages.ExternalSdkLoader_load_sdk_error, sdkDescriptorFilePath);
                    return handleSdkLoadingErrors(validationStatuses, message, sdkDescriptorFilePath, errorHandler);
                }
                // Reattaches even if detaching added errors. Preferences are persisted before the
                // combined status is checked, so an attach error still leaves the new state saved.
                attachModifiedSdk(sdkToReload, attachData, handler, validationStatuses);
                if (isPersistToPrefs) {
                    updatePersistedExternalSdks();
                }
                if (!validationStatuses.isOK()) {
                    handleSdkLoadingErrors(validationStatuses, errorHandler);
                    return reportSdkLoadingError(sdkDescriptorFilePath, null);
                }

                IStatus status = SdkCoreActivator.getInstance().createStatus(IStatus.OK,
                        NLS.bind(Messages.ExternalSdkLoader_success_sdk_reload, sdkToReload.getName(), sdkToReload.getVersion()));

                SdkCoreActivator.getInstance().log(status);
                return status;
            } else {
                handleSdkLoadingErrors(validationStatuses, errorHandler);
                return reportSdkLoadingError(sdkDescriptorFilePath, null);
            }
        } catch (CoreException | IOException e) {
            // The error is shown through the handler, and the caller gets the generic load error
            // for the unresolved path.
            return handleSdkLoadingErrors(validationStatuses, e.getMessage(), sdkDescriptorFilePath, errorHandler);
        }
    }

    /**
     * Converts the owner document of the provided XML element to XML-formatted string.
     *
     * @param element The {@link Element} instance
     * @return The XML-formatted string, or an empty string if the transformation fails
     */
    private static String convertToXML(Element element) {
        String xmlString = "";
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            TransformerFactory factory = TransformerFactory.newInstance();
            // Secure processing applies the processor's limits to the transformation.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = factory.newTransformer();
            // No XML declaration is written, and the output is indented, so the text differs from
            // the original file in layout only.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(element.getOwnerDocument()), new StreamResult(baos));
            // Naming the charset by string can throw UnsupportedEncodingException, which is an
            // IOException, hence the catch.
            xmlString = baos.toString(StandardCharsets.UTF_8.toString());
        } catch (TransformerException | IOException e) {
            SdkCoreActivator.getInstance().logError("Unable transform fragment element to XML.", e);
        }
        return xmlString;
    }

    /**
     * Checks if format of the current sdk manifest is fragment type.
     *
     * @param elements The map of {@link Element} instance or {@code null}
     * @param sdkId The sdk ID
     * @return {@code true} if specified sdk ID is found in the map; {@code false} otherwise 
     */
    private static boolean checkIfSdkIsFragmented(Map<String, Element> elements, String sdkId) {
        // A null map, meaning the manifest is not fragmented, and an absent ID both give false.
        if (elements != null && elements.entrySet().stream().anyMatch(e -> sdkId.equals(e.getKey()))) {
            return true;
        }
        return false;
    }

    /**
     * Detaches old sdk from all projects where it was attached and removes its environment; a failed detach is added
     * to the errors.
     */
    private static void detachOldSdk(SdkDescriptor oldSdkDescriptor, Map<IProject, List<IConfiguration>> attachData,
            MultiStatus errors) {
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            for (IProject project : attachData.keySet()) {
                try {
                    // fork=false and cancelable=false run the detach in the calling thread without
                    // a cancel button. This needs a running workbench.
                    progressService.run(false, false,
                            progressMonitor -> SdkAttachProcessor.detachSdkFromProject(oldSdkDescriptor, project, progressMonitor));
                } catch (InvocationTargetException e) {
                    // A failed detach is recorded from the wrapped cause, and the remaining
                    // projects are still processed.
                    errors.add(SdkCoreActivator.getInstance().createError(e.getCause().getMessage(), e.getCause()));
                }
            }
            // The environment is removed only after every project has been handled. It is skipped
            // if the loop is interrupted.
            SdkEnvironmentUtils.removeEnvironment(oldSdkDescriptor.getId());
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Projects not yet visited stay attached.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Attach previously attached configurations and their projects with the reloaded sdk.
     *
     * @param newSdkDescriptor new {@link SdkDescriptor}
     * @param attachData The map with project and configuration list
     * @param errors The status a failed attach is added to
     */
    private static void attachModifiedSdk(SdkDescriptor newSdkDescriptor,
            Map<IProject, List<IConfiguration>> attachData, SdkAttachConflictingProjectFilesCheckHandler handler,
            MultiStatus errors) {
        IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
        try {
            // The environment of the new SDK is created before any project is reattached to it.
            SdkEnvironmentUtils.createEnvironment(newSdkDescriptor);

            for (Map.Entry<IProject, List<IConfiguration>> entry : attachData.entrySet()) {
                // verify if we have overlapping/identical file names and check with user what to do
                SdkAttachConflictingProjectFilesChecker conflictingProjectFilesChecker =
                        new SdkAttachConflictingProjectFilesChecker(handler, entry.getKey());
                SdkAttachProjectResourcesOverrideData overrideData = new SdkAttachProjectResourcesOverrideData();
                // A project whose conflict check is not OK is skipped without adding an error.
                // overrideData, filled by the checker, is passed on to the attach.
                if (conflictingProjectFilesChecker.checkConflictingProjectFiles(newSdkDescriptor, overrideData)
                        .isOK()) {
                    try {
                        progressService.run(false, false,
                                progressMonitor -> SdkAttachProcessor.attachSdkToProjectConfigurations(newSdkDescriptor,
                                        entry.getValue(), overrideData, true, progressMonitor));
                    } catch (InvocationTargetException e) {
                        // An attach failure for one project is recorded, and the other projects
                        // are still attached.
                        errors.add(SdkCoreActivator.getInstance().createError(e.getCause().getMessage(), e.getCause()));
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Remaining projects are left unattached.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Method responsible for loading SDK's from given descriptor XML. If descriptor XML is run-time loaded by user,
     * isLoadedByUser should be set to true according to SDK loaded origin.
     * 
     * @param sdkDescriptorXml descriptor of SDK in XML form
     * @param descriptorPath descriptor path in case of file-based descriptor load
     * @param isLoadedByUser true if SDK is loaded by user, false otherwise
     * @return list of loaded {@link SdkDescriptor}
     */
    private static List<SdkDescriptor> loadSdkFromDescriptorsXml(String sdkDescriptorXml, String descriptorPath,
            boolean isLoadedByUser) {
        return loadSdkFromDescriptorsXml(sdkDescriptorXml, descriptorPath, isLoadedByUser, new NullProgressMonitor());
    }

    /**
     * Method responsible for loading SDK's from given descriptor XML. If descriptor XML is run-time loaded by user,
     * isLoadedByUser should be set to true according to SDK loaded origin.
     * 
     * @param sdkDescriptorXml descriptor of SDK in XML form
     * @param descriptorPath descriptor path in case of file-based descriptor load
     * @param isLoadedByUser true if SDK is loaded by user, false otherwise
     * @param progressMonitor progress monitor (optional)
     * @return list of loaded {@link SdkDescriptor}
     */
    private static List<SdkDescriptor> loadSdkFromDescriptorsXml(String sdkDescriptorXml, String descriptorPath,
            boolean isLoadedByUser, IProgressMonitor progressMonitor) {
        MultiStatus validationStatuses = SdkCoreActivator.getInstance().createMultiStatus(IStatus.OK,
                Messages.SdkDescriptorParser_error_load_sdks);

        // Inside that split, parsing takes 50 of 100 and validation 20. The last 30 are consumed
        // by done(). For example, in a top-level load, parsing accounts for about 28 of the 100
        // outer ticks (75 × 75/100 × 50/100).
        SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());

        try {
            final List<SdkDescriptor> loadedSdks = new SdkDescriptorParser().loadSdksFromDescriptor(sdkDescriptorXml,
                    descriptorPath, SdkType.EXTERNAL, isLoadedByUser,
                    subMonitor.split(ProgressCounter.LoadSDKsFromDescriptor.getValue()));

            // Only user-loaded SDKs are validated. validateLoadedSdks removes invalid entries from
            // loadedSdks in place, so the list from the parser must be mutable, and only the
            // survivors are registered below.
            if (isLoadedByUser) {
                // SDKs loaded by user are validated; invalid ones are reported, dropped and unregistered.
                validateLoadedSdks(loadedSdks);
            }

            subMonitor.worked(ProgressCounter.ValidateStatus.getValue());

            loadedSdks.forEach(validSdk -> registerSdk(validSdk, descriptorPath, isLoadedByUser));

            subMonitor.done();
            return loadedSdks;
        } catch (LoadSdkException sle) {
            // A parse failure is shown to the user, and the method falls through to return an
            // empty list. Nothing is registered in that case.
            handleSdkLoadingErrors(validationStatuses, sle.getMessage(), descriptorPath, getLoadSdkStatusHandler());
        }
        subMonitor.done();

        return Collections.emptyList();
    }

    /**
     * Loads SDks from resolved path.
     *
     * @param resolvedPath The resolved path
     * @param isPersistToPrefs <code>true</code> to persist data into preference store, <code>false</code> otherwise
     * @param isLoadedByUser <code>true</code> if SDK is loaded by user, <code>false</code> otherwise
     * @param progressMonitor progress monitor (optional)
     * @return The list of loaded SDK's
     */
    private static List<SdkDescriptor> loadSdks(String resolvedPath, boolean isPersistToPrefs, boolean isLoadedByUser, IProgressMonitor progressMonitor) {
        try {
            // Rescales the 75 ticks given by the caller to 100. Reading takes 5 of them, which is
            // about 4 of the caller's 75. Parsing and registration get a split of 75.
            SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());

            String descriptorXml = loadDescriptor(resolvedPath);
            subMonitor.worked(ProgressCounter.LoadDescriptor.getValue());

            if (descriptorXml != null) {
                List<SdkDescriptor> loadedSdks = loadSdkFromDescriptorsXml(descriptorXml, resolvedPath, isLoadedByUser,
                        subMonitor.split(ProgressCounter.LoadSDKs.getValue()));

                // Preferences are rewritten only when at least one SDK was loaded. A file that
                // yields nothing leaves the persisted XML untouched.
                if (!loadedSdks.isEmpty() && isPersistToPrefs) {
                    updatePersistedExternalSdks();
                }

                subMonitor.done();
                return loadedSdks;
            }

        } catch (IOException ioe) {
            handleSdkLoadingErrors(reportSdkLoadingError(resolvedPath, ioe), getLoadSdkStatusHandler());
        }

        return Collections.emptyList();
    }

    /**
     * Method retrieving SDK descriptor XML. Loads XML and returns it as string for further processing.
     * 
     * @param resolvedPath resolved path to SDK descriptor XML
     * @return descriptor XML data in string format
     * @throws IOException in case of I/O problem
     */
    private static String loadDescriptor(String resolvedPath) throws IOException {
        try (BufferedReader br = Files.newBufferedReader(Paths.get(resolvedPath))) {
            // Lines are joined without line separators.
            StringBuilder sb = new StringBuilder();
            // Files.newBufferedReader decodes as UTF-8.
            br.lines().forEach(sb::append);

            return sb.toString();
        }
    }

    /**
     * Registers the descriptor file path of the given SDK. If no path is given, the SDK's own descriptor path is used.
     * 
     * @param sdk sdk
     * @param descriptorPath path to descriptor file
     * @param isLoadedByUser true if SDK is loaded by user, false otherwise
     */
    private static void registerSdk(SdkDescriptor sdk, String descriptorPath, boolean isLoadedByUser) {
        if (sdk == null) {
            return;
        }

        // A null path falls back to the path stored on the SDK itself. A null or empty result is
        // then ignored by registerLoadedSdks.
        if (descriptorPath == null) {
            descriptorPath = sdk.getDescriptorPath();
        }

        registerLoadedSdks(sdk, descriptorPath);
    }

    /**
     * Registers the descriptor file path of the loaded SDK.
     * 
     * @param loadedSdk loaded SDK's
     * @param sdkDescriptorFilePath path to descriptor file
     */
    private static void registerLoadedSdks(SdkDescriptor loadedSdk, String sdkDescriptorFilePath) {
        // Null SDKs and null or empty paths are ignored, so no mapping is ever stored with a
        // missing path.
        if (loadedSdk == null || sdkDescriptorFilePath == null || sdkDescriptorFilePath.isEmpty()) {
            return;
        }

        sdksDescriptors.put(loadedSdk.getId(), sdkDescriptorFilePath);
    }

    /**
     * Validates if SDK descriptor file is OK and available.
     * 
     * @param sdkManifestPath path to SDK descriptor file
     * @param validationStatuses message status
     * @return validation status for manifest file
     */
    private static IStatus validateSdkDescriptorFile(String sdkManifestPath, MultiStatus validationStatuses) {
        // Existence is checked before readability, so each case gets its own message.
        File file = new File(sdkManifestPath);
        if (!file.exists()) {
            String message = NLS.bind(Messages.ExternalSdkLoader_error_sdk_reload_file_not_exist, sdkManifestPath);
            return handleSdkLoadingErrors(validationStatuses, message, sdkManifestPath, getLoadSdkStatusHandler());
        }
        if (!file.canRead()) {
            String message = NLS.bind(Messages.ExternalSdkLoader_error_sdk_reload_file_not_readable, sdkManifestPath);
            return handleSdkLoadingErrors(validationStatuses, message, sdkManifestPath, getLoadSdkStatusHandler());
        }

        return Status.OK_STATUS;
    }

    /**
     * Handle error during loading sdk.
     * 
     * @param validationStatuses sdk validation status
     * @param message message to append to multi status
     * @param sdkDescriptorFilePath path to SDK descriptor file
     * @param errorStatusHandler error status handler
     * @return status of loading error
     */
    private static IStatus handleSdkLoadingErrors(MultiStatus validationStatuses, String message, String sdkDescriptorFilePath, RcpStatusHandler errorStatusHandler) {
        // The detailed error goes into the multi-status and is shown through the handler. The
        // caller receives a separate generic load error instead, which is logged again by
        // reportSdkLoadingError.
        validationStatuses.add(SdkCoreActivator.getInstance().createError(message));
        handleSdkLoadingErrors(validationStatuses, errorStatusHandler);

        return reportSdkLoadingError(sdkDescriptorFilePath, null);
    }

    /**
     * Method responsible for SDK loading error handling. Delegates message display to passed {@link RcpStatusHandler}
     * instance.
     * 
     * @param validationStatuses multistatus containing sub statuses
     * @param errorHandler status handler
     */
    private static void handleSdkLoadingErrors(IStatus validationStatuses, RcpStatusHandler errorHandler) {
        try {
            // No source object is passed, so the handler returns null.
            errorHandler.handleStatus(validationStatuses, null);
        } catch (CoreException ce) {
            SdkCoreActivator.getInstance().logError("Unable to handle error status: " + validationStatuses, ce);
        }
    }

    /**
     * Creates and reports general SDK loading error.
     * 
     * @param sdkDescriptorFilePath path to SDK descriptor file which failed
     * @param e optional exception
     * @return generic error message in form of status
     */
    private static IStatus reportSdkLoadingError(String sdkDescriptorFilePath, Exception e) {
        // Every generic load error is also written to the log at creation.
        IStatus status = SdkCoreActivator.getInstance().createError(NLS.bind(Messages.ExternalSdkLoader_load_sdk_error, sdkDescriptorFilePath), e);
        SdkCoreActivator.getInstance().log(status);
        return status;
    }

    /**
     * Validates SDKs loaded from descriptor. If any issues are detected, problematic SDK will be unloaded and message
     * will be provided to log.
     * 
     * @param loadedSdks loaded SDK's
     */
    private static void validateLoadedSdks(final List<SdkDescriptor> loadedSdks) {
        // Only SDKs found in the SdkDescriptors registry are validated; IDs it does not return are
        // dropped here. Collectors.toMap throws IllegalStateException if two entries share an ID.
        Map<String, SdkDescriptor> loadedSdkDescriptors = loadedSdks.stream()
                .map(loadedSdk -> SdkDescriptors.getSdkDescriptor(loadedSdk.getId()))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(EntityDescriptor::getId, Function.identity()));

        // Actually validates loaded SDKs
        Map<String, IStatus> invalidSdks = new SdksValidator().validate(loadedSdkDescriptors.values());

        if (!invalidSdks.isEmpty()) {
            RcpStatusHandler loadSdkStatusHandler = getLoadSdkStatusHandler();

            // After load, not all SDK's from descriptor is registered. Registered will be only valid SDK's.
            // Invalid SDK's should be removed from cache and report as error to user.
            for (Map.Entry<String, IStatus> e : invalidSdks.entrySet()) {

                // Report the invalid sdk, then drop and unregister it
                handleSdkLoadingErrors(e.getValue(), loadSdkStatusHandler);

                String invalidSdkId = e.getKey();
                // Drops every entry with the invalid ID from the caller's list before
                // unregistering it, so the caller never returns or registers it.
                loadedSdks.removeIf(loadedSdk -> loadedSdk.getId().equals(invalidSdkId));
                SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(invalidSdkId);
            }
        }
    }

    /**
     * SDK status handler.
     * 
     * @return sdk status handler
     */
    private static RcpStatusHandler getLoadSdkStatusHandler() {
        return new RcpStatusHandler() {
            @Override
            public Object handleStatus(IStatus status, Object source) throws CoreException {
                // A blocking dialog appears only for a non-OK multi-status that has children. A
                // plain status, such as a single entry from SdksValidator, is only logged.
                if (!status.isOK() && status.isMultiStatus()
                        && ((MultiStatus) status).getChildren().length > 0) {
                    // In case of multi status, if it is not OK and NOT empty, display error message.
                    StatusManager.getManager().handle(status, StatusManager.BLOCK);
                }
                // Every status is logged, including OK ones, whether or not a dialog was shown.
                SdkCoreActivator.getInstance().log(status);

                return source;
            }
        };
    }

    /**
     * Method checks whether SDK id in given descriptor is modified. If so, <code>true</code> is returned.
     * 
     * @param parser SDK descriptor parser
     * @param sdkDescriptorXml SDK descriptor in XML format
     * @param sdkId SDK id that should be found after changes
     * @return <code>true</code> if descriptor is modified, <code>false</code> otherwise
     * @throws LoadSdkException when something wrong during load of SDK
     */
    private static boolean isSdkIdModified(SdkDescriptorParser parser, String sdkDescriptorXml, String sdkId) throws LoadSdkException {
        // Passes only if the ID still appears among the descriptor headers. Other IDs added or
        // removed do not matter.
        List<String> sdkIds = parser.loadSdkIdsFromHeaders(sdkDescriptorXml);

        // check if sdk id was modified
        return !sdkIds.contains(sdkId);
    }
}
