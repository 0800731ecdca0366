/*
 * Holds the SDK core's localized strings as public static String fields, one field per message
 * key, filled once when the class is first loaded. The static initializer passes BASE_NAME and
 * this class to Eclipse NLS, which reads the matching properties bundle and assigns each value to
 * the field whose name equals its key. Callers then read the fields directly, or pass them to
 * NLS.bind to fill {0}-style placeholders, as SdkVersion does.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core;

import org.eclipse.osgi.util.NLS;

/**
 * Turns off the non-externalized-string warning for the class, whose only string literal is the
 * bundle name below.
 */
@SuppressWarnings("nls")
public class Messages {

    /**
     * Dotted name of the properties bundle, resolved through this class's loader. Without a locale
     * suffix it names messages.properties in this package, and NLS also looks for locale variants
     * of that file.
     */
    private static final String BASE_NAME = "com.ralvelor.s32ds.cle.cdt.sdk.internal.core.messages";

    /**
     * Each field name is the bundle key itself, so renaming a field without renaming its key in
     * the properties file leaves the field holding NLS's missing-message text. Fields stay
     * non-final because NLS writes them reflectively during class initialization.
     */
    public static String ConflictingSdksHandler_project_sdk_id_conflict;
    public static String ConflictingSdksHandler_sdk_id_conflict;
    public static String ConflictingSdksHandler_error_creating_conflict_marker;

    /**
     * Keys are grouped by the class-name prefix before the first underscore. To NLS the prefix is
     * just part of the key and carries no meaning of its own.
     */
    public static String EnvironmentHelper_error_cannot_remove_system_variable;
    public static String EnvironmentHelper_error_duplicate_variable_name;
    public static String EnvironmentHelper_message_removing_unused_variable;
    public static String EnvironmentHelper_error_remove_variable;
    public static String EnvironmentHelper_error_unresolved_variable;

    public static String ExternalSdkLoader_load_sdk_error;
    public static String ExternalSdkLoader_success_sdk_reload;
    public static String ExternalSdkLoader_error_sdk_load_message_title;
    public static String ExternalSdkLoader_error_sdk_reload_file_not_exist;
    public static String ExternalSdkLoader_error_sdk_reload_file_not_readable;
    public static String ExternalSdkLoader_error_sdk_reload_sdk_id_changed;
    public static String ExternalSdkLoader_error_sdk_reload_message_title;

    /**
     * Key matching is exact and case-sensitive, so a properties entry that differs only in case
     * from one of these fields is not picked up.
     */
    public static String ImportSdkHandler_error_read_source_xml;
    public static String ImportSdkHandler_error_extract_archive;
    public static String ImportSdkHandler_error_import;
    public static String ImportSdkHandler_error_extraction_directory;
    public static String ImportSdkHandler_exception_nullpointer;
    public static String ImportSdkHandler_exception_emptystring;
    public static String ImportSdkHandler_exception_nonexistent_directory;
    public static String ImportSdkHandler_exception_access_denied;

    /**
     * The two action groups below each declare their own project_not_accessible and
     * execute_exception keys. These are separate entries and may hold different texts.
     */
    public static String ProjectFolderCleanupAction_error_project_not_accessible;
    public static String ProjectFolderCleanupAction_error_folder_not_exists;
    public static String ProjectFolderCleanupAction_error_execute_exception;

    public static String ProjectFolderCreateAction_error_project_not_accessible;
    public static String ProjectFolderCreateAction_error_execute_exception;

    public static String ProjectResourceAction_error_resource_already_exists;
    public static String ProjectResourceAction_error_execute_backup_exception;

    public static String ProjectResourceRemoveAction_error_project_not_accessible;
    public static String ProjectResourceRemoveAction_error_execute_exception;

    public static String SdkActionsHandler_success_register_sdk_actions;
    public static String SdkActionsHandler_success_unregister_sdk_actions;
    public static String SdkActionsHandler_error_register_sdk_actions;

    public static String SdkArchiveValidator_error_file_name_empty;
    public static String SdkArchiveValidator_error_descriptor_missed;
    public static String SdkArchiveValidator_error_descriptor_structure;
    public static String SdkArchiveValidator_error_descriptor_invalid_root_tag;
    public static String SdkArchiveValidator_error_file_not_found;
    public static String SdkArchiveValidator_error_file_processing;

    /**
     * SdkAttachChecker_confirm_attach_sdk_with_same_name and
     * SdkAttachHandler_confirm_attach_sdk_with_same_name are distinct keys. Editing one text does
     * not change the other.
     */
    public static String SdkAttachChecker_confirm_attach_sdk_with_same_name;

    /**
     * The task_ keys form one family and the remaining SdkAttachHandler keys another. Whether a
     * text expects placeholders depends on its entry in the properties file, not on the field.
     */
    public static String SdkAttachHandler_illegal_attach_params;
    public static String SdkAttachHandler_illegal_attach_params_null_project;
    public static String SdkAttachHandler_no_configs_to_attach;
    public static String SdkAttachHandler_detach_finished_ok_message;
    public static String SdkAttachHandler_detach_finished_error_message;
    public static String SdkAttachHandler_confirm_attach_sdk_with_same_name;
    public static String SdkAttachHandler_error_sdk_has_similar_name;
    public static String SdkAttachHandler_task_attach;
    public static String SdkAttachHandler_task_attach_multiple;
    public static String SdkAttachHandler_task_check_attach_preconditions;
    public static String SdkAttachHandler_task_perform_pre_attach_actions;
    public static String SdkAttachHandler_task_attach_to_configurations;
    public static String SdkAttachHandler_task_attach_to_configuration;
    public static String SdkAttachHandler_task_perform_post_attach_actions;
    public static String SdkAttachHandler_task_persist_attach_data;
    public static String SdkAttachHandler_task_perform_final_attach_operations;
    public static String SdkAttachHandler_task_detach;
    public static String SdkAttachHandler_task_detach_multiple;
    public static String SdkAttachHandler_task_check_detach_preconditions;
    public static String SdkAttachHandler_task_detach_from_configurations;
    public static String SdkAttachHandler_task_detach_from_configuration;
    public static String SdkAttachHandler_task_perform_pre_detach_actions;
    public static String SdkAttachHandler_task_perform_post_detach_actions;
    public static String SdkAttachHandler_task_perform_final_detach_operations;

    public static String SdkAttachSourcePathsProcessor_sdk_path_missing_warning_message;

    /**
     * Adding a key here without a properties entry compiles cleanly. The gap only shows at
     * runtime, as placeholder text.
     */
    public static String SdkAttachStatuses_ok_not_attached;
    public static String SdkAttachStatuses_ok_attached;
    public static String SdkAttachStatuses_other;
    public static String SdkAttachStatuses_error_sdk_processor_core;
    public static String SdkAttachStatuses_error_project_root_file;
    public static String SdkAttachStatuses_error_sdk_language;
    public static String SdkAttachStatuses_error_sdk_toolchain;
    public static String SdkAttachStatuses_error_sdk_location;
    public static String SdkAttachStatuses_error_sdk_platform;
    public static String SdkAttachStatuses_error_sdk_missed;
    public static String SdkAttachStatuses_error_sdk_no_attachable_modules;
    public static String SdkAttachStatuses_error_unknown;

    public static String SdkBasePathValidator_error_empty_path;
    public static String SdkBasePathValidator_error_path_not_resolved;
    public static String SdkBasePathValidator_error_path_has_recursive_variables_declarations;
    public static String SdkBasePathValidator_error_path_not_directory;
    public static String SdkBasePathValidator_error_path_not_exists;
    public static String SdkBasePathValidator_error_path_not_readable;

    public static String SdkDescriptorParser_error_load_sdk;
    public static String SdkDescriptorParser_error_load_sdks;
    public static String SdkDescriptorParser_error_load_sdks_empty_descriptor;
    public static String SdkDescriptorParser_error_load_sdks_invalid_root_tag;
    public static String SdkDescriptorParser_error_load_sdks_invalid_xml_structure;

    public static String SdkEnvironmentUtils_variable_description;

    public static String SdkEnvironmentValidator_error_name_is_empty;
    public static String SdkEnvironmentValidator_error_name_length;
    public static String SdkEnvironmentValidator_error_name_start_symbol;
    public static String SdkEnvironmentValidator_error_name_characters;
    public static String SdkEnvironmentValidator_error_name_exists;
    public static String SdkEnvironmentValidator_error_path_not_exist;
    public static String SdkEnvironmentValidator_error_path_not_folder;
    public static String SdkEnvironmentValidator_error_path_not_set;
    public static String SdkEnvironmentValidator_error_system_variable_not_exist;

    public static String SdkExporter_message_creating_archive;
    public static String SdkExporter_message_processing;
    public static String SdkExporter_message_sdk_successfully_exported;
    public static String SdkExporter_error_export;

    public static String SdkFragmentValidator_error_empty_fragement_id_attribute;
    public static String SdkFragmentValidator_error_empty_fragement_ref_attribute;

    public static String SdkManagementUtils_error_illegal_convert_sdk_type;
    public static String SdkManagementUtils_error_cannot_convert_sdk;
    public static String SdkManagementUtils_common_sdk_brief_info_name_version_template;
    public static String SdkManagementUtils_common_sdk_brief_info_name_version_type_template;
    public static String SdkManagementUtils_project_sdk_brief_info_name_version_type_template;
    public static String SdkManagementUtils_conflicting_sdk_title;
    public static String SdkManagementUtils_conflicting_sdk_message;

    public static String SdkManifestValidator_manifest_load_error;

    public static String SdkModuleValidator_module_id_empty;
    public static String SdkModuleValidator_module_name_empty;
    public static String SdkModuleValidator_module_sdk_id_empty;
    public static String SdkModuleValidator_module_sdk_id_not_exist;
    public static String SdkModuleValidator_module_refers_to_holder_sdk;

    /**
     * Keys are taken exactly as spelled here; the properties file must use the same spelling for
     * the value to be found.
     */
    public static String SdkNameValidator_error_name_is_empty;
    public static String SdkNameValidator_error_name_start_symbol;
    public static String SdkNameValidator_erorr_name_characters;
    public static String SdkNameValidator_erorr_name_length;

    public static String SdkResourceValidator_error_empty_path;
    public static String SdkResourceValidator_error_path_not_resolved;
    public static String SdkResourceValidator_error_path_not_directory;
    public static String SdkResourceValidator_error_path_not_file;
    public static String SdkResourceValidator_error_path_not_exists;
    public static String SdkResourceValidator_error_path_not_readable;

    public static String SdkSymbolValidator_error_symbol_start_symbol;
    public static String SdkSymbolValidator_error_symbol_length;
    public static String SdkSymbolValidator_error_symbol_exists;
    public static String SdkSymbolValidator_error_symbol_is_empty;
    public static String SdkSymbolValidator_error_symbol_name_contains_spaces;
    public static String SdkSymbolValidator_error_symbol_value_with_spaces_is_not_quoted;
    public static String SdkSymbolValidator_error_symbol_characters;

    public static String SdkTargetFolderNameValidator_error_target_folder_name_start_symbol;
    public static String SdkTargetFolderNameValidator_error_target_folder_name_length;
    public static String SdkTargetFolderNameValidator_error_target_folder_name_characters;

    public static String SdksLoader_project_sdk_load_error_log;
    public static String SdksLoader_project_sdk_load_error_marker;

    public static String SdkVersionValidator_erorr_version_is_empty;

    /**
     * Two similar-looking keys with separate texts. Callers choose between them by field, so
     * swapping the names changes which text is shown.
     */
    public static String SdkValidation_error_sdk_with_same_name_version_exists;
    public static String SdkValidation_error_sdk_with_name_and_version_exists;

    /**
     * All three are read by SdkVersion.validate. The first is bound with the rejected version
     * string and the third with Integer.MAX_VALUE as the largest accepted number. The second is
     * thrown without NLS.bind, so any placeholder in its text appears unfilled.
     */
    public static String SdkVersion_error_sdk_version;
    public static String SdkVersion_error_sdk_version_has_zeros;
    public static String SdkVersion_error_sdk_version_number_format;

    static {
        // Runs once at class initialization, before any field can be read. A field whose key is
        // absent gets NLS's missing-message text instead of staying null.
        NLS.initializeMessages(BASE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated and is used only through its static fields.
     */
    private Messages() {
        // empty private constructor
    }
}
