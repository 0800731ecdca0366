/*
 * Callbacks an SDK import uses to get replacement attributes for an existing SDK and a source
 * location.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.imports;

import java.io.File;
import java.util.Map;

public interface ImportSdkHandler {

    public Map<String, String> handleRename(Map<String, String> sdkAttributes, String statusMessage);
    public String handleChangeSourceLocation(Map<String, String> sdkAttributes, File sdkSourceLocation);
}
