/*
 * Turns an SDK's binary files into library names for linking. ResourcesHandler supplies each path
 * with a flag; the file name is taken and unquoted, and flagged names are wrapped in the prefix
 * and suffix read from the constructor parameters. The collector's language id is not used in the
 * query.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.resource.collectors;

import com.ralvelor.s32ds.cle.cdt.sdk.core.resource.ResourcesHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.Path;

/**
 * Libraries (not the libraries paths).
 *
 */
public class LibrariesCollector extends AbstractSdkResourcesCollector {

    /**
     * Taken from the "libraryPrefix" parameter, trimmed; empty when the parameter is absent.
     */
    private String libraryPrefix;
    private String librarySuffix;

    public LibrariesCollector(String langId, Map<String, String> params) {
        super(langId, params);
        initLibraryPrefixAndSuffix(params);
    }

    @Override
    public Collection<String> collect(SdkDescriptor sdkDescriptor, SdkFilter filter, IConfiguration configuration) {
        // The empty language id means the query is not narrowed by the collector's language. Names
        // come out in the map's iteration order.
        return prepareLibrariesPaths(ResourcesHandler.getBinaryFilesPaths(sdkDescriptor, filter, configuration, ""));
    }

    private Collection<String> prepareLibrariesPaths(Map<String, Boolean> libPaths) {
        Collection<String> resultLibPaths = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : libPaths.entrySet()) {
            String libPath = e.getKey();
            boolean hasPrefix = e.getValue();
            // Only the last path segment is kept, with one double quote stripped from each end.
            // Example: /sdk/lib/"libfoo.a" gives libfoo.a; with the flag set, prefix "-l:" and an
            // empty suffix, the result is -l:libfoo.a.
            String resultLibPath = new Path(libPath).lastSegment();
            if (resultLibPath.startsWith("\"")) {
                resultLibPath = resultLibPath.substring(1);
            }
            if (resultLibPath.endsWith("\"")) {
                resultLibPath = resultLibPath.substring(0, resultLibPath.length() - 1);
            }

            // Entries without the flag keep the bare file name.
            if (hasPrefix) {
                resultLibPath = libraryPrefix + resultLibPath + librarySuffix;
            }
            resultLibPaths.add(resultLibPath);
        }
        return resultLibPaths;
    }

    /**
     * Runs after super has already rejected a null map. A missing key yields an empty string, so
     * concatenation never inserts "null".
     */
    private void initLibraryPrefixAndSuffix(Map<String, String> params) {
        String prefix = params.get("libraryPrefix");
        libraryPrefix = prefix != null
                ? prefix.trim()
                : "";
        String suffix = params.get("librarySuffix");
        librarySuffix = suffix != null
                ? suffix.trim()
                : "";
    }

    @Override
    protected Collection<String> collectCommonResources(SdkDescriptor sdkDescriptor, SdkFilter filter,
            IConfiguration configuration) {
        // Library names come only from collect, so this hook returns nothing.
        return Collections.emptySet();
    }
}
