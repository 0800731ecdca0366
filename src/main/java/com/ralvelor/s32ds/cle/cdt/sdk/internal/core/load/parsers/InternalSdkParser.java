/*
 * Parser for INTERNAL SDKs, using the base class's empty variable and fragment holders.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

public class InternalSdkParser extends AbstractSdkDescriptorParser {
	
	protected InternalSdkParser() {

		this.sdkType = SdkType.INTERNAL;
		
		
	}

}
