/* Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core.IConfiguration): a project's build
 * configuration with its tool chain, options, source entries, build steps, builder attributes, launch values and
 * variables, all persisted in the project's .cproject file (format: see ManagedProject). */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IResource;

/**
 * A build configuration of a project. Every setter writes the project's .cproject file.
 */
public interface IConfiguration extends IBuildObject {

	/**
	 * @return the project owning this configuration
	 */
	IResource getOwner();

	/**
	 * @return the tool chain of this configuration (never null)
	 */
	IToolChain getToolChain();

	/**
	 * @return the source entries, with project-relative paths (the project itself is the empty path)
	 */
	ICSourceEntry[] getSourceEntries();

	/**
	 * @param entries new source entries with project-relative paths (workspace paths of this project are made
	 *            project-relative); null or empty means the whole project
	 */
	void setSourceEntries(ICSourceEntry[] entries);

	/**
	 * @return the pre-build command, "" when none
	 */
	String getPrebuildStep();

	/**
	 * @param step the pre-build command (null clears it)
	 */
	void setPrebuildStep(String step);

	/**
	 * @return the pre-build description, "" when none
	 */
	String getPreannouncebuildStep();

	/**
	 * @param announceStep the pre-build description (null clears it)
	 */
	void setPreannouncebuildStep(String announceStep);

	/**
	 * @return the post-build command, "" when none
	 */
	String getPostbuildStep();

	/**
	 * @param step the post-build command (null clears it)
	 */
	void setPostbuildStep(String step);

	/**
	 * @return the post-build description, "" when none
	 */
	String getPostannouncebuildStep();

	/**
	 * @param announceStep the post-build description (null clears it)
	 */
	void setPostannouncebuildStep(String announceStep);

	/**
	 * @param name a builder attribute name
	 * @return its value, or null when not set
	 */
	String getBuilderAttribute(String name);

	/**
	 * @param name a builder attribute name
	 * @param value its value; null removes the attribute
	 */
	void setBuilderAttribute(String name, String value);

	/**
	 * @param key a launch-configuration attribute key
	 * @return its value kept with this configuration, or null when not set
	 */
	String getLaunchAttribute(String key);

	/**
	 * @param key a launch-configuration attribute key
	 * @param value its value; null removes it
	 */
	void setLaunchAttribute(String key, String value);
}
