/* Stand-in for CDT managed build's tool chain (org.eclipse.cdt.managedbuilder.internal.core.ToolChain): a tool chain
 * definition (built-in or declared in .cproject) or a project configuration's tool chain, holding the options of its
 * compilers, assembler and linker. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A tool chain.
 */
public class ToolChain implements IToolChain {

	private final String id;
	private final String name;
	private final ToolChain superClass;
	private final Configuration parent;
	private final List<Option> options = new ArrayList<>();

	/**
	 * @param id the id
	 * @param name the name, null to use the super-class's
	 * @param superClass the tool chain this one is made from, or null
	 * @param parent the configuration of a project tool chain, null for a definition
	 */
	public ToolChain(String id, String name, ToolChain superClass, Configuration parent) {
		this.id = Objects.requireNonNull(id);
		this.name = name;
		this.superClass = superClass;
		this.parent = parent;
	}

	/**
	 * Adds an option held by this tool chain.
	 *
	 * @param option the option (its holder is this tool chain)
	 */
	public void addOption(Option option) {
		options.add(option);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		// When no name is set along the whole super-class chain, this stub returns the id, where
		// CDT's tool chain returns null.
		return superClass != null ? superClass.getName() : id;
	}

	/**
	 * @return the name given to this tool chain itself, or null
	 */
	public String getOwnName() {
		return name;
	}

	@Override
	public String getBaseId() {
		return parent != null && superClass != null ? superClass.getId() : id;
	}

	@Override
	public ToolChain getSuperClass() {
		return superClass;
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	/**
	 * @return the options: those of this tool chain, then (for a definition) the inherited ones it does not redefine
	 */
	public List<Option> getOptionList() {
		List<Option> result = new ArrayList<>(options);
		if (parent == null && superClass != null) {
			for (Option inherited : superClass.getOptionList()) {
				if (options.stream().noneMatch(own -> own.isOrExtends(inherited.getId()))) {
					result.add(inherited);
				}
			}
		}
		return result;
	}

	@Override
	public Option getOptionById(String optionId) {
		return getOptionList().stream().filter(option -> option.getId().equals(optionId)).findFirst().orElse(null);
	}

	@Override
	public Option getOptionBySuperClassId(String optionId) {
		Option option = getOptionById(optionId);
		if (option != null) {
			return option;
		}
		return getOptionList().stream().filter(o -> o.isOrExtends(optionId)).findFirst().orElse(null);
	}

	/**
	 * @return the tool chains that behave as this one: itself and its super-class chain
	 */
	public List<ToolChain> getIdenticalList() {
		List<ToolChain> result = new ArrayList<>();
		for (ToolChain tc = this; tc != null; tc = tc.superClass) {
			result.add(tc);
		}
		return result;
	}

	@Override
	public String toString() {
		return id;
	}
}
