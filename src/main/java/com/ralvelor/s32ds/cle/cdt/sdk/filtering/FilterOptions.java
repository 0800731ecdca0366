package com.ralvelor.s32ds.cle.cdt.sdk.filtering;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.lang.LangSdkKind;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Options an SDK is checked against by an {@link SdkSmartFilter}: the language,
 * tool chains, hardware and platform of a project (or of a project being
 * created).
 */
public interface FilterOptions {

	/**
	 * Gets the language.
	 *
	 * @return the language kind
	 */
	LangSdkKind getLang();

	/**
	 * Gets the tool chains; an empty list stands for any tool chain.
	 *
	 * @return the tool chains, not {@code null}
	 */
	List<IToolChain> getToolChains();

	/**
	 * Gets the hardware ids keyed by the hardware registry keys
	 * ({@code com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id},
	 * {@code ...deviceCore.id}, {@code ...core.id},
	 * {@code ...device.revision.id}).
	 *
	 * @return the hardware ids
	 */
	Map<String, Set<String>> getHardwareParams();

	/**
	 * Gets the ids of the tool chains as a comma separated list.
	 *
	 * @return the tool chains ids, empty if there are none
	 */
	String getToolChainsIdsString();

	/**
	 * Gets the target platform in lower case.
	 *
	 * @return the target platform, empty if not set
	 */
	String getPlatform();

	/**
	 * Gets the host platform in lower case.
	 *
	 * @return the host platform, empty if not set
	 */
	String getHost();

	/**
	 * Tells whether the availability of an SDK (its location) is checked.
	 *
	 * @return {@code true} if the availability is checked
	 */
	boolean isCheckAvailability();

	/**
	 * Gets the hardware ids as a comma separated list of
	 * {@code device:deviceCore:core} entries.
	 *
	 * @return the hardware ids, empty if there are none
	 */
	String getHardwareIdsString();

	/**
	 * Gets the device revision id.
	 *
	 * @return the device revision id, empty if not set
	 */
	String getDeviceRevisionId();
}
