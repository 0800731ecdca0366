/* Stand-in for the GNU tool chain that CDT's managed build defines in its plugin.xml: one built-in tool chain
 * definition with the options of a C compiler, a C++ compiler, an assembler and a linker that the SDK attach updates
 * (the `updater` contribution in stubs/plugin.xml names these ids). A .cproject <toolChain superClass="..."/> naming
 * TOOL_CHAIN_ID (directly or through a tool chain declared in the file) gets all these options. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * The stand-in GNU tool chain definition.
 */
public final class GnuToolChain {

	/** Id of the tool chain definition. */
	public static final String TOOL_CHAIN_ID = "cdt.standin.toolchain.gnu"; //$NON-NLS-1$

	/** C compiler: include paths (-I). */
	public static final String C_INCLUDE_PATHS = "gnu.c.compiler.option.include.paths"; //$NON-NLS-1$
	/** C compiler: include files (-include). */
	public static final String C_INCLUDE_FILES = "gnu.c.compiler.option.include.files"; //$NON-NLS-1$
	/** C compiler: defined symbols (-D). */
	public static final String C_DEFINED_SYMBOLS = "gnu.c.compiler.option.preprocessor.def.symbols"; //$NON-NLS-1$
	/** C compiler: undefined symbols (-U). */
	public static final String C_UNDEFINED_SYMBOLS = "gnu.c.compiler.option.preprocessor.undef.symbols"; //$NON-NLS-1$
	/** C compiler: optimization flags (a string). */
	public static final String C_OPTIMIZATION = "gnu.c.compiler.option.optimization.flags"; //$NON-NLS-1$
	/** C compiler: all warnings (-Wall, a boolean). */
	public static final String C_WARNINGS_ALL = "gnu.c.compiler.option.warnings.allwarn"; //$NON-NLS-1$

	/** C++ compiler: include paths (-I). */
	public static final String CPP_INCLUDE_PATHS = "gnu.cpp.compiler.option.include.paths"; //$NON-NLS-1$
	/** C++ compiler: include files (-include). */
	public static final String CPP_INCLUDE_FILES = "gnu.cpp.compiler.option.include.files"; //$NON-NLS-1$
	/** C++ compiler: defined symbols (-D). */
	public static final String CPP_DEFINED_SYMBOLS = "gnu.cpp.compiler.option.preprocessor.def"; //$NON-NLS-1$
	/** C++ compiler: undefined symbols (-U). */
	public static final String CPP_UNDEFINED_SYMBOLS = "gnu.cpp.compiler.option.preprocessor.undef"; //$NON-NLS-1$

	/** Assembler: include paths (-I). */
	public static final String ASM_INCLUDE_PATHS = "gnu.asm.option.include.paths"; //$NON-NLS-1$
	/** Assembler: defined symbols (-D). */
	public static final String ASM_DEFINED_SYMBOLS = "gnu.asm.option.preprocessor.def.symbols"; //$NON-NLS-1$
	/** Assembler: undefined symbols (-U). */
	public static final String ASM_UNDEFINED_SYMBOLS = "gnu.asm.option.preprocessor.undef.symbols"; //$NON-NLS-1$

	/** Linker: libraries (-l). */
	public static final String LINK_LIBRARIES = "gnu.c.link.option.libs"; //$NON-NLS-1$
	/** Linker: library paths (-L). */
	public static final String LINK_LIBRARY_PATHS = "gnu.c.link.option.paths"; //$NON-NLS-1$
	/** Linker: linker script files (-T, a string list). */
	public static final String LINK_SCRIPT = "gnu.c.link.option.script"; //$NON-NLS-1$

	private static List<ToolChain> definitions;

	private GnuToolChain() {
	}

	/**
	 * @return the built-in tool chain definitions (made once)
	 */
	public static synchronized List<ToolChain> getDefinitions() {
		if (definitions == null) {
			ToolChain gnu = new ToolChain(TOOL_CHAIN_ID, "GNU Tool Chain (stand-in)", null, null); //$NON-NLS-1$
			add(gnu, C_INCLUDE_PATHS, "C Compiler: Include paths (-I)", IOption.INCLUDE_PATH); //$NON-NLS-1$
			add(gnu, C_INCLUDE_FILES, "C Compiler: Include files (-include)", IOption.INCLUDE_FILES); //$NON-NLS-1$
			add(gnu, C_DEFINED_SYMBOLS, "C Compiler: Defined symbols (-D)", IOption.PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, C_UNDEFINED_SYMBOLS, "C Compiler: Undefined symbols (-U)", IOption.UNDEF_PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, C_OPTIMIZATION, "C Compiler: Optimization flags", IOption.STRING); //$NON-NLS-1$
			add(gnu, C_WARNINGS_ALL, "C Compiler: All warnings (-Wall)", IOption.BOOLEAN); //$NON-NLS-1$
			add(gnu, CPP_INCLUDE_PATHS, "C++ Compiler: Include paths (-I)", IOption.INCLUDE_PATH); //$NON-NLS-1$
			add(gnu, CPP_INCLUDE_FILES, "C++ Compiler: Include files (-include)", IOption.INCLUDE_FILES); //$NON-NLS-1$
			add(gnu, CPP_DEFINED_SYMBOLS, "C++ Compiler: Defined symbols (-D)", IOption.PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, CPP_UNDEFINED_SYMBOLS, "C++ Compiler: Undefined symbols (-U)", IOption.UNDEF_PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, ASM_INCLUDE_PATHS, "Assembler: Include paths (-I)", IOption.INCLUDE_PATH); //$NON-NLS-1$
			add(gnu, ASM_DEFINED_SYMBOLS, "Assembler: Defined symbols (-D)", IOption.PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, ASM_UNDEFINED_SYMBOLS, "Assembler: Undefined symbols (-U)", IOption.UNDEF_PREPROCESSOR_SYMBOLS); //$NON-NLS-1$
			add(gnu, LINK_LIBRARIES, "Linker: Libraries (-l)", IOption.LIBRARIES); //$NON-NLS-1$
			add(gnu, LINK_LIBRARY_PATHS, "Linker: Library search paths (-L)", IOption.LIBRARY_PATHS); //$NON-NLS-1$
			add(gnu, LINK_SCRIPT, "Linker: Script files (-T)", IOption.STRING_LIST); //$NON-NLS-1$
			definitions = Collections.singletonList(gnu);
		}
		return definitions;
	}

	private static void add(ToolChain toolChain, String id, String name, int valueType) {
		toolChain.addOption(new Option(id, name, Integer.valueOf(valueType), null, toolChain, true, null));
	}
}
