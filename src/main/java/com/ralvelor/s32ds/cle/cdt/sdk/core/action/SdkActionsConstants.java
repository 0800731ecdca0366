/*
 * Holds the XML element and attribute names that describe SDK actions: the onload, attach and
 * detach action groups, attributes shared across actions, project folder actions, option value
 * actions and message actions, plus one data id. The class has only static constants, and its
 * private constructor keeps it from being instantiated.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.action;

public class SdkActionsConstants {

	/**
	 * Private so the class serves only as a holder for its constants.
	 */
	private SdkActionsConstants() {

	} // SdkActionsConstants()

//----------------------------------------------------------------------

	public static final String ACTIONS_ELEMENT = "actions";

	/**
	 * The three group element names match the onload, attach and detach stages that
	 * SdkActionsHandler runs for each holder.
	 */
	public static final String ONLOAD_ACTIONS_ELEMENT = "onloadActions";

	public static final String ATTACH_ACTIONS_ELEMENT = "attachActions";

	public static final String DETACH_ACTIONS_ELEMENT = "detachActions";

//----------------------------------------------------------------------

	public static final String ACTIONS_EXECUTION_STEP_ATTRIBUTE = "executionStep";

	/**
	 * These attribute names are not tied to one action element, unlike the groups below.
	 */
	public static final String ACTION_CONFIG_ID_ATTRIBUTE = "configId";

	public static final String ACTION_CONDITION_REF_ATTRIBUTE = "conditionRef";

//----------------------------------------------------------------------

	public static final String CREATE_PROJECT_FOLDER_ELEMENT = "createProjectFolder";

	public static final String REMOVE_PROJECT_FOLDER_ELEMENT = "removeProjectFolder";

	public static final String CLEANUP_PROJECT_FOLDER_ELEMENT = "cleanupProjectFolder";

	/**
	 * Attribute names for the three project folder elements above: one path attribute, plus the
	 * build path and backup attributes.
	 */
	public static final String PROJECT_FOLDER_ACTION_PATH_ATTRIBUTE = "path";

	public static final String PROJECT_FOLDER_ACTION_ADD_TO_BUILD_PATH_ATTRIBUTE = "buildPath";

	public static final String PROJECT_FOLDER_ACTION_BACKUP_ATTRIBUTE = "backup";

//----------------------------------------------------------------------

	public static final String ACTION_EXECUTION_CONTEXT_ATTRIBUTE = "executionContext";

//----------------------------------------------------------------------

	public static final String ADD_OPTION_VALUE_ELEMENT = "addOptionValue";

	public static final String CHECK_OPTION_VALUE_ELEMENT = "checkOptionValue";

	public static final String CLEANUP_OPTION_VALUE_ELEMENT = "cleanupOptionValue";

	public static final String REMOVE_OPTION_VALUE_ELEMENT = "removeOptionValue";

	public static final String SET_OPTION_VALUE_ELEMENT = "setOptionValue";

	/**
	 * The id and value attribute names go with the option value elements; isEq belongs with
	 * checkOptionValue, as its constant name shows.
	 */
	public static final String OPTION_VALUE_ID_ATTRIBUTE = "id";

	public static final String OPTION_VALUE_VALUE_ATTRIBUTE = "value";

	public static final String CHECK_OPTION_VALUE_IS_EQ_ATTRIBUTE = "isEq";

//----------------------------------------------------------------------

	public static final String ACTION_MESSAGE_ELEMENT = "message";

	public static final String ACTION_MESSAGE_TYPE_ATTRIBUTE = "type";

	public static final String ACTION_MESSAGE_TEXT_ATTRIBUTE = "text";

//----------------------------------------------------------------------

	public static final String ACTION_HOLDER_DATA_ID = "action_holder";

} // class SdkActionsConstants
