/*
 * Keeps one static list of manifest variables shared across all SDKs. Storing a variable replaces
 * any earlier entry with the same SDK id and name, and getManifestVariables filters by a
 * descriptor's id.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class SdkManifestVariableHolder {
    
    /**
     * Insertion order is kept, so a replaced variable moves to the end of the list: it is removed,
     * then appended.
     */
    private static List<SdkManifestVariable> sdkManifestVariables = new LinkedList<>();
    
    public static void storeSdkManifestVariable(String variableName, String variableValue, String sdkId) {
        // Remove-then-add keeps at most one entry per SDK id and name pair.
        if (isVariableStored(sdkId, variableName)) {
            removeVariable(sdkId, variableName);
        }
        sdkManifestVariables.add(new SdkManifestVariable(sdkId, variableName, variableValue));
    }
    
    public static List<SdkManifestVariable> getManifestVariables(SdkDescriptor sdk) {
        // Builds a new list on each call; an SDK with nothing stored gives an empty list.
        return sdkManifestVariables.stream().filter(smv -> smv.getSdkId().equals(sdk.getId())).collect(Collectors.toList());
    }
    
    private static boolean isVariableStored(String sdkId, String variableName) {
        return sdkManifestVariables.stream().anyMatch(smv -> smv.getSdkId().equals(sdkId) && smv.getVariableName().equals(variableName));
    }
   
    private static void removeVariable(String sdkId, String variableName) {
        // get() only runs after isVariableStored returned true, so a match is present.
        SdkManifestVariable sdkManifestVariable = sdkManifestVariables.stream().filter(smv -> smv.getSdkId().equals(sdkId) && smv.getVariableName().equals(variableName)).findFirst().get();
        sdkManifestVariables.remove(sdkManifestVariable);
    }
}
