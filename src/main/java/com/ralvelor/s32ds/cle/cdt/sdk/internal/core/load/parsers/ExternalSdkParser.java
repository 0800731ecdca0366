/*
 * Parser for EXTERNAL SDKs. It passes the variable and fragment holders to the base class and sets
 * the descriptor path and user-loaded flag that createSdkHeader writes onto the SDK element.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.fragment.FragmentsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

public class ExternalSdkParser extends AbstractSdkDescriptorParser {

	protected ExternalSdkParser(VariablesHolder sdkVariables, FragmentsHolder sdkFragments, String sdkDescriptorPath, boolean isSdkLoadedByUser) {
		super(sdkVariables, sdkFragments);
		this.sdkDescriptorPath = sdkDescriptorPath;
		this.isSdkLoadedByUser = isSdkLoadedByUser;
		this.sdkType = SdkType.EXTERNAL;
	}

}
