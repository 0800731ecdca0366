package com.ralvelor.s32ds.cle.cdt.sdk.filtering;

import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Parameters of a project (for example the selection of a new project wizard)
 * from which SDK filter options are built.
 */
public interface SdkFilteringParameters {

	/**
	 * Gets the language id ("c", "cpp").
	 *
	 * @return the language id
	 */
	String getLangId();

	/**
	 * Gets the tool chains.
	 *
	 * @return the tool chains, not {@code null}
	 */
	Collection<IToolChain> getToolChains();

	/**
	 * Gets the target platform.
	 *
	 * @return the target platform
	 */
	String getTargetPlatform();

	/**
	 * Gets the device revision id.
	 *
	 * @return the device revision id
	 */
	String getDeviceRevisionId();

	/**
	 * Gets the device core id.
	 *
	 * @return the device core id
	 */
	String getDeviceCoreId();

	/**
	 * Gets the core id.
	 *
	 * @return the core id
	 */
	String getCoreId();

	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 */
	String getDeviceId();

	/**
	 * Tells whether the project is a library project.
	 *
	 * @return {@code true} for a library project
	 */
	boolean isLibrary();

	/**
	 * Gets the family id.
	 *
	 * @return the family id
	 */
	String getFamilyId();
}
