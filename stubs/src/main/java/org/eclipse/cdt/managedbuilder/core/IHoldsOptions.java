/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.IHoldsOptions): an element holding options.
 * In the stand-in only tool chains hold options. */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element holding options.
 */
public interface IHoldsOptions extends IBuildObject {

	/**
	 * @param id an option id
	 * @return the option with exactly this id, or null
	 */
	IOption getOptionById(String id);

	/**
	 * @param id an option id
	 * @return the option whose id or one of whose super-class ids equals {@code id}, or null
	 */
	IOption getOptionBySuperClassId(String id);
}
