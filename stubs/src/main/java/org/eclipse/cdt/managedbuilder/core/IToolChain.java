/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.IToolChain): a tool chain with a super-class
 * chain, holding the options of its C compiler, C++ compiler, assembler and linker. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool chain: either a definition (the stand-in GNU tool chain, or one declared at the top of a .cproject file) or
 * the tool chain of a project configuration.
 */
public interface IToolChain extends IHoldsOptions {

	/**
	 * @return the tool chain this one is made from, or null
	 */
	IToolChain getSuperClass();

	/**
	 * @return the configuration of a project tool chain, null for a definition
	 */
	IConfiguration getParent();
}
