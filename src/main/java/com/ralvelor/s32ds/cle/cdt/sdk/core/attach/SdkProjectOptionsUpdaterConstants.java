/*
 * Collects the string keys used for updater contributions: the extension point ID, the updater
 * element with its name and toolchains attributes, the compiler and linker option attribute names,
 * and the language identifiers.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.attach;

public class SdkProjectOptionsUpdaterConstants
{
	/**
	 * The name of the contributed element and its two attributes.
	 */
	public static final String UPDATER_ELEMENT = "updater";
	public static final String UPDATER_ELEMENT_NAME_ATTRIBUTE = "name";
	public static final String UPDATER_ELEMENT_TOOLCHAINS_ATTRIBUTE = "toolchains";

	public static final String UPDATER_EXTENSION_POINT_ID = "com.ralvelor.s32ds.cle.cdt.sdk.core.updater";

	/**
	 * These are option attribute names, with C, C++ and assembler variants for includes, defines
	 * and undefines, plus link libraries, paths and script.
	 */
	public static final String LIBRARY_PREFIX_ATTRIBUTE = "libraryPrefix";
	public static final String LIBRARY_SUFFIX_ATTRIBUTE = "librarySuffix";
	public static final String COM_INCLUDE_ATTRIBUTE = "comInclude";
	public static final String CPP_INCLUDE_ATTRIBUTE = "cppInclude";
	public static final String COM_DEFINE_ATTRIBUTE = "comDefine";
	public static final String CPP_DEFINE_ATTRIBUTE = "cppDefine";
	public static final String ASM_INCLUDE_ATTRIBUTE = "asmInclude";
	public static final String ASM_DEFINE_ATTRIBUTE = "asmDefine";
	public static final String LINK_LIBS_ATTRIBUTE = "linkLib";
	public static final String LINK_PATH_ATTRIBUTE = "linkPath";
	public static final String LINK_SCRIPT_ATTRIBUTE = "linkLD";
	public static final String COM_INCLUDE_FILES_ATTRIBUTE = "comIncludeFiles";
	public static final String CPP_INCLUDE_FILES_ATTRIBUTE = "cppIncludeFiles";
	public static final String COM_UNDEFINE_ATTRIBUTE = "comUndefine";
	public static final String CPP_UNDEFINE_ATTRIBUTE = "cppUndefine";
	public static final String ASM_UNDEFINE_ATTRIBUTE = "asmUndefine";

	/**
	 * These are language identifiers for C, C++, assembler and no language.
	 */
	public static final String LANG_NONE = "";
	public static final String LANG_C = "c";
	public static final String LANG_CPP = "cpp";
	public static final String LANG_ASM = "asm";
	
	/**
	 * The private constructor keeps the class a holder of constants that cannot be instantiated.
	 */
	private SdkProjectOptionsUpdaterConstants() {
		
	}
}
