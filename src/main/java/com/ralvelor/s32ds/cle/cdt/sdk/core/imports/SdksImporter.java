/*
 * Imports SDK descriptions found in a folder's sources.xml. The folder is used as given, filled by
 * copying another directory, or filled by extracting a zip archive. Headers parsed from the XML
 * are first filtered by SdkHeaderValidator; each remaining SDK is then loaded with its name,
 * version and basePath attributes and a source location, checked by SdkValidator, and collected.
 * The one-shot importSdks and importSdkFromDirectory path asks the optional ImportSdkHandler to
 * rename SDKs that already exist and to choose the location. The two-step path calls
 * loadSdkHeaders to extract and list headers, then performImport with caller-built attribute maps
 * keyed by the same header ids and pointing at the same destination folder. Problems are gathered
 * into MultiStatus objects, logged and shown to the user rather than thrown to callers.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.imports;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ImportedSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.LoadSdkException;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.parsers.SdkDescriptorParser;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkHeaderValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.core.validators.SdkValidator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class SdksImporter {

    /**
     * Optional; when null, an existing SDK is imported under its original name and version, and
     * the scanned folder itself becomes the source location.
     */
    private ImportSdkHandler handler;

    /**
     * Work units for SubMonitor out of TotalWork 100: loadSdkHeaders gives Unzip 80, and
     * performImport spends 5 and 10 up front, then splits 5, 20, 20 and 40 across the SDKs, which
     * adds up to 100; ProcessedUnit is one tick per extracted file.
     */
    private enum ProgressCounter {
        TotalWork(100),
        Unzip(80),
        ImportInitialization(5),
        LoadSourceXML(10),
        GetSelectedLocation(5),
        GetSDKDescriptor(20),
        ValidateStatus(20),
        AddImportedSDK(40),
        ProcessedUnit(1);

        private ProgressCounter(int i) {
            value = i;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Copies a source directory, or extracts a source archive, into destinationPath and imports
     * from there as an archive import, so the copy may be deleted when it is not needed. An
     * IOException from copying or extracting is logged and yields an empty collection with nothing
     * imported.
     */
    public Collection<SdkDescriptor> importSdks(String destinationPath, String locationPath) {
        File destinationLocation = new File(destinationPath);
        File sourceLocation = new File(locationPath);

        try {
            if (sourceLocation.isDirectory()) {
                FileUtils.copyDirectory(sourceLocation, destinationLocation);
            } else {
                unzipContent(sourceLocation, destinationLocation);
            }

            return importSdks(destinationLocation, true);
        } catch (IOException ioe) {
            SdkCoreActivator.getInstance().log(new LoadSdkException(ioe.getMessage(), ioe.getCause()).getStatus());
            return Collections.emptyList();
        }
    }

    /**
     * Imports in place; passing false means the folder is never deleted, whether the user skips an
     * SDK or picks the SDK's own base path.
     */
    public Collection<SdkDescriptor> importSdkFromDirectory(String directoryPath) {
        File sdkLocalFolder = new File(directoryPath);

        return importSdks(sdkLocalFolder, false);
    }

    /**
     * Only the importSdks and importSdkFromDirectory path consults the handler, so it must be set
     * before those calls; performImport and loadSdkHeaders never use it.
     */
    public void setSdkImportHandler(ImportSdkHandler handler) {
        this.handler = handler;
    }

    private Collection<SdkDescriptor> importSdks(File dir, boolean isImportFromArchive) {
        Collection<SdkDescriptor> importedSdks = importFromDir(dir, isImportFromArchive);

        // Runs even when nothing was accepted, because importFromDir reports its own
        // LoadSdkException instead of rethrowing it.
        ImportedSdkLoader.updatePersistedImportedSdks();

        return importedSdks;
    }

    /**
     * Reads sources.xml once and keeps only valid headers. For each one it builds a name and
     * version map, lets the handler rename it when that name and version already exist, adds
     * basePath, asks for a location, then loads and validates the full descriptor. Failed SDKs are
     * collected and reported together after the loop instead of stopping it.
     */
    private Collection<SdkDescriptor> importFromDir(File dir, boolean isImportFromArchive) {
        Collection<SdkDescriptor> importedSdks = new ArrayList<SdkDescriptor>();
        // Starts at OK; each error child raises its severity, which the isOK check after the loop
        // relies on.
        MultiStatus importStatuses = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, dir.getAbsolutePath()));
        SdkValidator sdkValidator = new SdkValidator();
        try {
            String sourceXml = loadSourcesXml(dir);

            SdkDescriptorParser parser = new SdkDescriptorParser();
            Map<String, SdkDescriptor> sdkDescriptors = validateLoadedSdksHeaders(parser.loadSdksHeaders(sourceXml), dir.getAbsolutePath());

            String selectedLocation;
            for (Entry<String, SdkDescriptor> e : sdkDescriptors.entrySet()) {
                String sourceHeaderId = e.getKey();
                SdkDescriptor sdkDescriptor = e.getValue();
                Map<String, String> sdkAttributes = new HashMap<>();

                sdkAttributes.put("name", sdkDescriptor.getName()); //$NON-NLS-1$
                sdkAttributes.put("version", sdkDescriptor.getVersion()); //$NON-NLS-1$

                if (SdkManagementUtils.isSdkExists(sdkDescriptor.getName(), sdkDescriptor.getVersion())) {
                    sdkAttributes = requestRename(sdkAttributes, null);

                    // A null map from the handler means the user declined the rename, so this SDK
                    // is skipped.
                    if (sdkAttributes == null) {
                        // Deletes only for an archive import holding exactly one SDK, so a folder
                        // still shared by other headers stays in place.
                        deleteSdkExtractionFolder(dir, isImportFromArchive && sdkDescriptors.size() == 1);
                        continue;
                    }
                }

                // Added after the rename step, so the rename handler receives only name and
                // version.
                sdkAttributes.put("basePath", sdkDescriptor.getBasePath()); //$NON-NLS-1$
                // Without a handler this is dir itself; a null answer skips the SDK without
                // deleting anything.
                selectedLocation = requestSourceLocation(sdkAttributes, dir);

                if (selectedLocation != null) {
                    // Choosing the SDK's declared base path instead of the extraction folder
                    // leaves the extracted files unused, so a single-SDK archive extraction is
                    // removed; loading still goes on from selectedLocation.
                    if (selectedLocation.equals(sdkDescriptor.getBasePath())) {
                        deleteSdkExtractionFolder(dir, isImportFromArchive && sdkDescriptors.size() == 1);
                    }

                    // Loads the full descriptor for this header id from the same XML, rooted at
                    // the chosen location and carrying the possibly renamed attributes.
                    SdkDescriptor loadedSdkDescriptor = parser.loadImportingSdk(sourceXml, sourceHeaderId, null, selectedLocation,sdkAttributes);
                    IStatus validationStatus = sdkValidator.validate(loadedSdkDescriptor);

                    if (validationStatus.isOK()) {
                        importedSdks.add(loadedSdkDescriptor);
                    } else {
                        importStatuses.addAll(validationStatus);
                    }
                }
            }

            // All SDKs that failed validation in the loop are reported as one status.
            if (!importStatuses.isOK()) {
                handleSdkImportingErrors(importStatuses);
            }

        } catch (LoadSdkException lse) {
            // A LoadSdkException ends the whole loop; SDKs accepted before it are still returned.
            importStatuses.add(SdkCoreActivator.getInstance().createError(lse.getMessage()));
            handleSdkImportingErrors(importStatuses);
        }

        return importedSdks;
    }

    /**
     * Same as the three-argument form, without progress reporting.
     */
    public Map<String, SdkDescriptor> loadSdkHeaders(String zipFilePath, String destinationFolderPath) {
        return loadSdkHeaders(zipFilePath, destinationFolderPath, new NullProgressMonitor());
    }

    /**
     * First step of the two-step import: extracts the archive into destinationFolderPath, reads
     * sources.xml there and returns the headers that pass SdkHeaderValidator, keyed by the header
     * ids performImport expects. Extraction reports 80 of the 100 units and done() completes the
     * rest. On an IOException or LoadSdkException the error is shown and an empty map returned,
     * and files already extracted stay where they are.
     */
    public Map<String, SdkDescriptor> loadSdkHeaders(String zipFilePath, String destinationFolderPath, IProgressMonitor progressMonitor) {
        File zipFile = new File(zipFilePath);
        File destinationFolder = new File(destinationFolderPath);
        SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());

        MultiStatus resultStatus = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, zipFile.getAbsolutePath()));

        try {
            unzipContent(zipFile, destinationFolder, subMonitor.split(ProgressCounter.Unzip.getValue()));

            String sourceXml = loadSourcesXml(destinationFolder);
            SdkDescriptorParser parser = new SdkDescriptorParser();
            subMonitor.done();

            return validateLoadedSdksHeaders(parser.loadSdksHeaders(sourceXml), zipFile.getAbsolutePath());

        } catch (IOException | LoadSdkException e) {
            resultStatus.add(SdkCoreActivator.getInstance().createError(e.getMessage()));
            handleSdkImportingErrors(resultStatus);
            subMonitor.done();
        }

        return Collections.emptyMap();
    }

    /**
     * Reads headers from a folder that is already populated, with no extraction and no progress. A
     * missing or unreadable sources.xml is reported inside loadSourcesXml; only a LoadSdkException
     * from parsing is caught here.
     */
    public Map<String, SdkDescriptor> loadSdkHeaders(String destinationFolderPath) {
        File destinationFolder = new File(destinationFolderPath);
        String sourceXml = loadSourcesXml(destinationFolder);
        SdkDescriptorParser parser = new SdkDescriptorParser();
        MultiStatus resultStatus = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, destinationFolder.getAbsolutePath()));

        try {
            return validateLoadedSdksHeaders(parser.loadSdksHeaders(sourceXml), destinationFolder.getAbsolutePath());
        } catch (LoadSdkException e) {
            resultStatus.add(SdkCoreActivator.getInstance().createError(e.getMessage()));
            handleSdkImportingErrors(resultStatus);
        }

        return Collections.emptyMap();
    }

    /**
     * Same as the four-argument form, without progress reporting.
     */
    public Collection<SdkDescriptor> performImport(Map<String, Map<String, String>> sdksChangedAttributes, String zipLocation, String destinationPath) {
        return performImport(sdksChangedAttributes, zipLocation, destinationPath, new NullProgressMonitor());
    }
    /**
     * Second step: loads each SDK from the sources.xml already extracted into destinationPath,
     * using the caller's attribute map for each header id. zipLocation only labels the error
     * status. Valid descriptors are returned and failures are shown together.
     * updatePersistedImportedSdks is called unless a LoadSdkException aborts the loop.
     */
    public Collection<SdkDescriptor> performImport(Map<String, Map<String, String>> sdksChangedAttributes, String zipLocation, String destinationPath, IProgressMonitor progressMonitor) {
        SubMonitor subMonitor = SubMonitor.convert(progressMonitor, ProgressCounter.TotalWork.getValue());
        SdkDescriptorParser parser = new SdkDescriptorParser();
        SdkValidator sdkValidator = new SdkValidator();

        subMonitor.worked(ProgressCounter.ImportInitialization.getValue());

        Collection<SdkDescriptor> importedSdks = new ArrayList<SdkDescriptor>();
        MultiStatus importStatuses = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, new File(zipLocation).getAbsolutePath()));
        File destinationFolder = new File(destinationPath);
        try {
            String sourceXml = loadSourcesXml(destinationFolder);
            subMonitor.worked(ProgressCounter.LoadSourceXML.getValue());
            // Divisor for per-SDK progress; an empty map never enters the loop, so no division by
            // zero happens.
            int len = sdksChangedAttributes.size();

            for (Entry<String, Map<String, String>> e : sdksChangedAttributes.entrySet()) {
                String sourceHeaderId = e.getKey();
                Map<String, String> sdkAttributes = e.getValue();
                // The caller's basePath entry is the source location handed to the parser.
                String selectedLocation = sdkAttributes.get("basePath"); //$NON-NLS-1$
                // Integer division: with 3 SDKs the steps report 5/3=1, 20/3=6, 20/3=6 and
                // 40/3=13, so 26 per SDK and 78 in all; done() fills the remaining 7 of those 85
                // units.
                subMonitor.worked(ProgressCounter.GetSelectedLocation.getValue()/len);

                SdkDescriptor loadedSdk = parser.loadImportingSdk(sourceXml, sourceHeaderId, null, selectedLocation ,sdkAttributes);
                subMonitor.worked(ProgressCounter.GetSDKDescriptor.getValue()/len);

                IStatus validationStatus = sdkValidator.validate(loadedSdk);
                subMonitor.worked(ProgressCounter.ValidateStatus.getValue()/len);

                if (validationStatus.isOK()) {
                    importedSdks.add(loadedSdk);
                } else {
                    importStatuses.addAll(validationStatus);
                }
                subMonitor.worked(ProgressCounter.AddImportedSDK.getValue()/len);

            }

            if (!importStatuses.isOK()) {
                handleSdkImportingErrors(importStatuses);
            }

            ImportedSdkLoader.updatePersistedImportedSdks();

        } catch (LoadSdkException lse) {
            importStatuses.add(SdkCoreActivator.getInstance().createError(lse.getMessage()));
            handleSdkImportingErrors(importStatuses);
        } finally {
            // Completes the monitor on both success and failure.
            subMonitor.done();
        }

        return importedSdks;
    }

    /**
     * Accepts the path only if it is non-empty, exists and is writable; each failed check becomes
     * an exception so one handler logs it and shows it to the user. A null path fails at isEmpty,
     * and that NullPointerException is rewrapped with a readable message but keeps the original
     * stack trace. Paths.get rejects malformed strings with InvalidPathException, which also gives
     * false. Example: an empty string gets the empty-string message and false.
     */
    public boolean isValidDestinationPath(String destinationFolderPath) {
        boolean returnValue = false;

        try {
            if (destinationFolderPath.isEmpty()) {
                throw new IOException(NLS.bind(Messages.ImportSdkHandler_exception_emptystring, destinationFolderPath));
            }

            if (Files.notExists(Paths.get(destinationFolderPath))) {
                throw new IOException(NLS.bind(Messages.ImportSdkHandler_exception_nonexistent_directory, destinationFolderPath));
            }

            if (!Files.isWritable(Paths.get(destinationFolderPath))) {
                throw new IOException(NLS.bind(Messages.ImportSdkHandler_exception_access_denied, destinationFolderPath));
            }

            returnValue = true;

        } catch (NullPointerException npe) {
            NullPointerException newNpe = new NullPointerException(NLS.bind(Messages.ImportSdkHandler_exception_nullpointer, destinationFolderPath));
            newNpe.setStackTrace(npe.getStackTrace());
            handleDestinationPathException(newNpe, destinationFolderPath);

        } catch (IOException | InvalidPathException ex) {
            handleDestinationPathException(ex, destinationFolderPath);
        }

        return returnValue;
    }

    /**
     * Logs the error with its exception, then reports it again through handleSdkImportingErrors,
     * which shows a blocking dialog and logs the status once more.
     */
    private void handleDestinationPathException(Exception ex, String path) {
        SdkCoreActivator.getInstance().logError(NLS.bind(Messages.ImportSdkHandler_error_extraction_directory, path), ex);

        MultiStatus resultStatus = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_extraction_directory, path));

        resultStatus.add(SdkCoreActivator.getInstance().createError(ex.getMessage()));
        handleSdkImportingErrors(resultStatus);
    }

    /**
     * Filters a copy, so removing entries while iterating the original cannot throw
     * ConcurrentModificationException. Headers failing SdkHeaderValidator are dropped and their
     * statuses reported together. Example: three headers with one invalid give a two-entry map and
     * one dialog.
     */
    private static Map<String, SdkDescriptor> validateLoadedSdksHeaders(Map<String, SdkDescriptor> loadedSdksHeaders, String path) {
        MultiStatus importStatuses = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, path));
        SdkHeaderValidator sdkHeaderValidator = new SdkHeaderValidator();
        Map<String, SdkDescriptor> validSdksHeaders = new HashMap<>(loadedSdksHeaders);

        for (Entry<String, SdkDescriptor> e : loadedSdksHeaders.entrySet()) {
            IStatus validationStatus = sdkHeaderValidator.validate(e.getValue());

            if (!validationStatus.isOK()) {
                importStatuses.addAll(validationStatus);
                validSdksHeaders.remove(e.getKey());
            }
        }

        if (!importStatuses.isOK()) {
            handleSdkImportingErrors(importStatuses);
        }

        return validSdksHeaders;
    }

    /**
     * Returns the manifest text from SdkManagementUtils.getSdksManifestXml, or null when
     * sources.xml is missing, unreadable or fails to read. Each error is logged here and also
     * reported through handleSdkImportingErrors, so callers receive null rather than an exception.
     */
    private static String loadSourcesXml(File dir) {
        MultiStatus importStatuses = SdkCoreActivator.getInstance()
                .createMultiStatus(IStatus.OK, NLS.bind(Messages.ImportSdkHandler_error_import, dir.getAbsolutePath()));
        File sdkXmlEntry = null;
        try {
            sdkXmlEntry = getSourceXmlFile(dir);
        } catch (LoadSdkException lse) {
            IStatus errorStatus = SdkCoreActivator.getInstance().createError(lse.getMessage(), null);
            importStatuses.add(errorStatus);
            SdkCoreActivator.getInstance().log(errorStatus);
        }

        String sourceXml = null;

        if (sdkXmlEntry != null) {
            // try-with-resources closes the stream even when reading fails.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sdkXmlEntry))) {
                sourceXml = SdkManagementUtils.getSdksManifestXml(bis);
            } catch (IOException ioe) {
                IStatus errorStatus = SdkCoreActivator.getInstance()
                        .createError(NLS.bind(Messages.ImportSdkHandler_error_read_source_xml, sdkXmlEntry.getAbsolutePath()), ioe);
                importStatuses.add(errorStatus);
                SdkCoreActivator.getInstance().log(errorStatus);
            }
        }


        if (!importStatuses.isOK()) {
            handleSdkImportingErrors(importStatuses);
        }

        return sourceXml;
    }

    /**
     * A CoreException from the status handler is only logged, so error reporting does not
     * propagate to callers.
     */
    private static void handleSdkImportingErrors(MultiStatus errorStatuses) {
        try {
            getImportSdkStatusHandler().handleStatus(errorStatuses, null);
        } catch (CoreException ce) {
            SdkCoreActivator.getInstance().logError("Unable to handle error status: " + errorStatuses, ce); //$NON-NLS-1$
        }
    }

    /**
     * Extraction without progress reporting; entries named in skipEntries are left out.
     */
    private static void unzipContent(File zipPath, File destinationFolder, String... skipEntries) throws IOException {
        unzipContent(zipPath, destinationFolder, new NullProgressMonitor(), skipEntries);
    }

    /**
     * Extracts every entry except those whose full name appears in skipEntries, creating
     * directories as needed and copying content in 2048-byte chunks. Progress counts one unit per
     * file out of the archive's total entry count, so directory and skipped entries stay
     * unreported until done(). Any IOException is logged with both paths and rethrown.
     */
    private static void unzipContent(File zipPath, File destinationFolder, IProgressMonitor progressMonitor, String... skipEntries) throws IOException {
        String destinationFolderPath = destinationFolder.getAbsolutePath();

        try (ZipFile zipFile = new ZipFile(zipPath)) {
            SubMonitor subMonitor = SubMonitor.convert(progressMonitor, zipFile.size());
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            int BUFFER = 2048;
            List<String> skip = Arrays.asList(skipEntries);

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                if (skip.contains(entry.getName())) {
                    continue;
                }

                byte[] data = new byte[BUFFER];
                File destFile = new File(Paths.get(destinationFolderPath, entry.getName()).toString());

                // Refuse entries that would be written outside the destination folder
                if (!destFile.getCanonicalPath().startsWith(destinationFolder.getCanonicalPath() + File.separator)) {
                    // Appending the separator stops a sibling such as /tmp/sdk-other from matching
                    // /tmp/sdk, and an entry that resolves to the destination itself also ends
                    // here.
                    throw new IOException("Archive entry is outside of the target directory: " + entry.getName()); //$NON-NLS-1$
                }

                // Directory entries only create folders and add no progress.
                if (entry.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                }

                // Creates parents for files whose directory entries are absent or come later; a
                // failure only logs a warning, and opening the FileOutputStream then fails with an
                // IOException.
                if (!destFile.getParentFile().isDirectory() && !destFile.getParentFile().mkdirs()) {
                    SdkCoreActivator.getInstance().logWarning("Unable to create temporary directory for " + destFile.getName()); //$NON-NLS-1$
                }

                try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                        BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER)) {
                    int count;

                    while ((count = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                }
                subMonitor.worked(ProgressCounter.ProcessedUnit.getValue());
            }
            subMonitor.done();
        } catch (IOException ioe) {
            SdkCoreActivator.getInstance().logError(NLS.bind(Messages.ImportSdkHandler_error_extract_archive, zipPath.getAbsoluteFile(), destinationFolderPath), ioe);
            throw ioe;
        }
    }

    /**
     * sources.xml must sit directly in dir; if it is absent or unreadable, a LoadSdkException is
     * thrown.
     */
    private static File getSourceXmlFile(File dir) throws LoadSdkException {
        File sdkXmlEntry = new File(dir, "sources.xml"); //$NON-NLS-1$

        if (!sdkXmlEntry.exists() || !sdkXmlEntry.canRead()) {
            throw new LoadSdkException(NLS.bind(Messages.ImportSdkHandler_error_read_source_xml, sdkXmlEntry.getAbsolutePath()));
        }

        return sdkXmlEntry;
    }

    /**
     * The flag already combines archive import with exactly one SDK; only an existing directory is
     * deleted.
     */
    private static void deleteSdkExtractionFolder(File dir, boolean isImportFromArchive) {
        if (isImportFromArchive && dir.exists() && dir.isDirectory()) {
            SdkManagementUtils.deleteFolder(dir);
        }
    }

    /**
     * Without a handler the attributes pass through unchanged, so an SDK that already exists is
     * imported again under the same name and version.
     */
    private Map<String, String> requestRename(Map<String, String> sdkAttributes, String errorMessage) {
        return this.handler != null ? this.handler.handleRename(sdkAttributes, errorMessage) : sdkAttributes;
    }

    /**
     * Without a handler, the folder being imported from becomes the source location.
     */
    private String requestSourceLocation(Map<String, String> sdkAttributes, File defaultLocation) {
        return this.handler != null ? this.handler.handleChangeSourceLocation(sdkAttributes, defaultLocation) : defaultLocation.toString();
    }

    /**
     * Builds a new handler on each call. It opens a blocking dialog only for a non-OK MultiStatus
     * with at least one child, and it logs every status it receives.
     */
    private static RcpStatusHandler getImportSdkStatusHandler() {
        return new RcpStatusHandler() {

            @Override
            public Object handleStatus(IStatus status, Object source) throws CoreException {
                if (!status.isOK() && status.isMultiStatus() && (((MultiStatus) status).getChildren()).length > 0) {
                    StatusManager.getManager().handle(status, StatusManager.BLOCK);
                }

                SdkCoreActivator.getInstance().log(status);
                return source;
            }
        };
    }
}
