package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

/**
 * Parser for stored SDK of {@link SdkType#WORKSPACE} type in registry
 * 
 */
public class WorkspaceSdkParser extends AbstractSdkDescriptorParser {

    /**
     * Creates {@link WorkspaceSdkParser}
     */
    protected WorkspaceSdkParser() {
        // Setting the type is this parser's only state. It takes no context arguments.
        this.sdkType = SdkType.WORKSPACE;
    }

}
