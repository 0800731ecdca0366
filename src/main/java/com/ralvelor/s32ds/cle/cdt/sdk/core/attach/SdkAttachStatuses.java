package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The class provides statuses regarding the SDK file attach status for a component.
 */
public class SdkAttachStatuses
{

	/**
	 * OK sdk status. Sdk is not attached on project.
	 */
	public static final IStatus OK_SDK_NOT_ATTACHED = new Status(IStatus.OK, "com.ralvelor.s32ds.cle.cdt.sdk.core", 0, Messages.SdkAttachStatuses_ok_not_attached, null); //$NON-NLS-1$

	/**
	 * OK sdk status. Sdk is attached to project.
	 */
	public static final IStatus OK_SDK_ATTACHED = new Status(IStatus.OK, "com.ralvelor.s32ds.cle.cdt.sdk.core", 1, Messages.SdkAttachStatuses_ok_attached, null); //$NON-NLS-1$

	/**
	 * OK sdk status. Sdk is not attached on project but has other status.
	 */
	public static final IStatus OTHER_SDK_STATUS = new Status(IStatus.OK, "com.ralvelor.s32ds.cle.cdt.sdk.core", 12, Messages.SdkAttachStatuses_other, null); //$NON-NLS-1$

	/**
	 * The sdk does not match the processor core.
	 */
	public static final IStatus ERROR_SDK_PROCESSOR_CORE = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 2, Messages.SdkAttachStatuses_error_sdk_processor_core, null); //$NON-NLS-1$

	/**
	 * A project root file conflict was detected.
	 */
	public static final IStatus ERROR_PROJECT_ROOT_FILE_CONFLICT = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 4, //$NON-NLS-1$
			Messages.SdkAttachStatuses_error_project_root_file, null);

	/**
	 * There aren't any supported programming language modules for this sdk.
	 */
	public static final IStatus ERROR_SDK_LANGUAGE = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 5, Messages.SdkAttachStatuses_error_sdk_language, null); //$NON-NLS-1$

	/**
	 * There aren't any supported toolchains for this sdk.
	 */
	public static final IStatus ERROR_SDK_TOOLCHAIN = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 6, Messages.SdkAttachStatuses_error_sdk_toolchain, null); //$NON-NLS-1$

	/**
	 * The SDK modules can't be found in SDK(s) location.
	 */
	public static final IStatus ERROR_SDK_LOCATION = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 7, Messages.SdkAttachStatuses_error_sdk_location, null); //$NON-NLS-1$

	/**
	 * The main module can't be found.
	 */
	public static final IStatus ERROR_SDK_MISSED = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 8, Messages.SdkAttachStatuses_error_sdk_missed, null); //$NON-NLS-1$

	/**
	 * The platform from SDK is different from the one selected for this project.
	 */
	public static final IStatus ERROR_SDK_PLATFORM = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 9, Messages.SdkAttachStatuses_error_sdk_platform, null); //$NON-NLS-1$

	/**
	 * The SDK has no attachable modules.
	 */
	public static final IStatus ERROR_NO_MODULES_TO_ATTACH = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 10, //$NON-NLS-1$
			Messages.SdkAttachStatuses_error_sdk_no_attachable_modules, null);

	/**
	 * The SDK is not for the project.
	 */
	public static final IStatus ERROR_SDK_PROJECT = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 11, //$NON-NLS-1$
			"Not the project SDK is created for. Cannot attach.", //$NON-NLS-1$
			null);

	/**
	 * Unknown error.
	 */
	public static final IStatus ERROR_UNKNOWN = new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", 99, Messages.SdkAttachStatuses_error_unknown, null); //$NON-NLS-1$

	// Util classes should not have visible constructors
	private SdkAttachStatuses()
	{

	}

}
