package com.ralvelor.s32ds.cle.cdt.sdk.action;

/**
 * The kinds of operations performed by the SDK actions, each with the name of the manifest element declaring it.
 */
public enum SdkActionOperations {

	/** {@code <setOptionValue>}: replaces the value of a tool option. */
	OPTION_VALUE_SET("setOptionValue"), //$NON-NLS-1$
	/** {@code <addOptionValue>}: adds a value to a tool option. */
	OPTION_VALUE_ADD("addOptionValue"), //$NON-NLS-1$
	/** {@code <removeOptionValue>}: removes a value from a tool option. */
	OPTION_VALUE_REMOVE("removeOptionValue"), //$NON-NLS-1$
	/** {@code <cleanupOptionValue>}: clears the value of a tool option. */
	OPTION_VALUE_CLEANUP("cleanupOptionValue"), //$NON-NLS-1$
	/** {@code <checkOptionValue>}: checks the value of a tool option. */
	OPTION_VALUE_CHECK("checkOptionValue"), //$NON-NLS-1$

	/** {@code <setBuilderAttribute>}: replaces the value of a builder attribute. */
	BUILDER_ATTRIBUTE_VALUE_SET("setBuilderAttribute"), //$NON-NLS-1$
	/** {@code <cleanupBuilderAttribute>}: clears the value of a builder attribute. */
	BUILDER_ATTRIBUTE_VALUE_CLEANUP("cleanupBuilderAttribute"), //$NON-NLS-1$

	/** {@code <setLaunchValue>}: replaces a launch configuration value. */
	LAUNCH_VALUE_SET("setLaunchValue"), //$NON-NLS-1$
	/** {@code <addLaunchValue>}: adds a launch configuration value. */
	LAUNCH_VALUE_ADD("addLaunchValue"), //$NON-NLS-1$
	/** {@code <removeLaunchValue>}: removes a launch configuration value. */
	LAUNCH_VALUE_REMOVE("removeLaunchValue"), //$NON-NLS-1$
	/** {@code <cleanupLaunchValue>}: clears a launch configuration value. */
	LAUNCH_VALUE_CLEANUP("cleanupLaunchValue"), //$NON-NLS-1$

	/** {@code <createProjectFolder>}: creates project folders. */
	PROJECT_FOLDER_CREATE("createProjectFolder"), //$NON-NLS-1$
	/** {@code <removeProjectFolder>}: removes project folders. */
	PROJECT_FOLDER_REMOVE("removeProjectFolder"), //$NON-NLS-1$
	/** {@code <cleanupProjectFolder>}: removes the content of project folders. */
	PROJECT_FOLDER_CLEANUP("cleanupProjectFolder"), //$NON-NLS-1$
	/** {@code <includeProjectFolderToBuildPath>}: adds project folders to the build path. */
	PROJECT_FOLDER_INCLUDE_TO_BUILD_PATH("includeProjectFolderToBuildPath"), //$NON-NLS-1$
	/** {@code <excludeProjectFolderFromBuildPath>}: removes project folders from the build path. */
	PROJECT_FOLDER_EXCLUDE_FROM_BUILD_PATH("excludeProjectFolderFromBuildPath"), //$NON-NLS-1$
	/** {@code <includeProjectFileToBuildPath>}: adds the folders of project files to the build path. */
	PROJECT_FILE_INCLUDE_TO_BUILD_PATH("includeProjectFileToBuildPath"), //$NON-NLS-1$
	/** {@code <excludeProjectFileFromBuildPath>}: removes project files from the build path. */
	PROJECT_FILE_EXCLUDE_FROM_BUILD_PATH("excludeProjectFileFromBuildPath"), //$NON-NLS-1$

	/** An element no operation is known for. */
	UNSUPPORTED_OPERATION(null);

	private final String elementName;

	private SdkActionOperations(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * Returns the name of the manifest element declaring the operation.
	 *
	 * @return the element name, {@code null} for {@link #UNSUPPORTED_OPERATION}
	 */
	public String getElementName() {
		return elementName;
	}

}
