/*
 * Changes only how its parent picks the operation: ADD on a linker-file option becomes
 * REPLACE_EXISTING, and every other operation passes through unchanged.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;

import java.util.Map;

/**
 * Option update data for linker files: an add operation replaces the existing values.
 */
public class SdkAttachProjectLinkerFilesUpdateOperationData extends SdkAttachProjectOptionUpdateOperationData {

	/**
	 * The parent's create factory builds this class when the resource code is linkLD.
	 */
	public SdkAttachProjectLinkerFilesUpdateOperationData(String optionId, String resourceCode,
			Map<String, String> params) {
		super(optionId, resourceCode, params);
	}

	@Override
	protected UpdateOperation getUpdateOperation(UpdateOperation updateOperation) {
		return UpdateOperation.ADD == updateOperation ? UpdateOperation.REPLACE_EXISTING : updateOperation;
	}

}
