/*
 * Holds one manifest variable tied to an SDK id. The name and raw value are fixed at construction.
 * The absolute value starts empty and is set later through its setter.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

public class SdkManifestVariable {

    private String sdkId;
    private String variableName;
    private String variableValue;
    /**
     * An empty string rather than null until setAbsoluteValue is called, so getAbsoluteValue and
     * toString show "" before a value is set.
     */
    private String absoluteValue = "";

    public SdkManifestVariable(String sdkId, String name, String value) {
        this.sdkId = sdkId;
        this.variableName = name;
        this.variableValue = value;
    }

    public String getSdkId() {
        return sdkId;
    }

    public String getAbsoluteValue() {
        return absoluteValue;
    }

    public void setAbsoluteValue(String absoluteValue) {
        this.absoluteValue = absoluteValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    @Override
    public String toString() {
        return new StringBuilder("[Sdk=").append(sdkId) //$NON-NLS-1$
                .append(", name=").append(variableName) //$NON-NLS-1$
                .append(", value=").append(variableValue) //$NON-NLS-1$
                .append(", absoluteValue=").append(absoluteValue) //$NON-NLS-1$
                .append("]").toString(); //$NON-NLS-1$
    }
}
