/*
 * Parser for IMPORTED SDKs. A non-empty alterEnvValue replaces the descriptor's basePath wherever
 * getSdkBasePath is used, including the rewritten attribute and the SDK environment value.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import java.util.Objects;

public class ImportedSdkParser extends AbstractSdkDescriptorParser {

	private String alterEnvValue;
	
	protected ImportedSdkParser(String alterEnvValue) {
		this.alterEnvValue=alterEnvValue;
		this.sdkType=SdkType.IMPORTED;
	}
	
	@Override
	protected String getSdkBasePath() {
		return Objects.nonNull(this.alterEnvValue) && !this.alterEnvValue.isEmpty() ? this.alterEnvValue : super.getSdkBasePath();
	}

}
