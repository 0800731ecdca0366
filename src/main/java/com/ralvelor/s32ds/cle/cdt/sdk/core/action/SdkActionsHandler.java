/*
 * Keeps a registry of SDK action holders for each SDK id and runs their onload, attach and detach
 * actions for a project. The statuses from every holder are merged into one MultiStatus.
 * registerSdkActions adds holders and unregisterSdkActions drops all holders of an SDK, while the
 * execute methods and convertToXml only read that shared map. Attach and detach runs filter
 * holders by tool chain: a holder without a tool chain id applies to every configuration, and
 * otherwise its id must appear somewhere in the configuration's tool chain super class chain. XML
 * export instead keeps only holders whose tool chain id equals the given id exactly.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.action;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SdkActionsHandler {

	/**
	 * This is the single shared instance; the private constructor means every caller sees the same
	 * registry.
	 */
	public static final SdkActionsHandler INSTANCE = new SdkActionsHandler();

	/**
	 * Maps an SDK id to its holders in registration order. A list is created on the first
	 * registration, and the whole entry is removed on unregister.
	 */
	private Map<String, List<SdkActionsHolder>> sdkActions;

//----------------------------------------------------------------------

	private SdkActionsHandler() {
		sdkActions = new HashMap<>();
	} // SdkActionsHandler()

//----------------------------------------------------------------------

	public IStatus executeOnloadActions(final String sdkId, final IProject project, final boolean isPreOnload) {
		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses

		final List<SdkActionsHolder> actionsHolders = sdkActions.get(sdkId);
		if (actionsHolders != null) {
			// Onload actions get a null configuration and skip tool chain filtering, so every
			// holder registered for the SDK runs.
			actionsHolders.forEach((ah) -> result.addAll(ah.executeOnLoadActions(project, null, isPreOnload)));
		}

		// An SDK with no holders yields the empty MultiStatus, not CANCEL_STATUS.
		return result;
	}	// executeOnloadActions()

//----------------------------------------------------------------------

	public IStatus executeAttachActions(final String sdkId, final IProject project, final IConfiguration configuration, final boolean isPreAttach) {
		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses

		getActionsHolders(sdkId, configuration)
			.forEach((ah) -> result.addAll(executeAttachActions(project, configuration, ah, isPreAttach)));

		return result;
	}	// executeAttachActions()

//----------------------------------------------------------------------

	public IStatus executeDetachActions(final String sdkId, final IProject project, final IConfiguration configuration, final boolean isPreDetach) {
		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses

		getActionsHolders(sdkId, configuration)
			.forEach((ah) -> result.addAll(executeDetachActions(project, configuration, ah, isPreDetach)));

		return result;
	}	// executeDetachActions()

//----------------------------------------------------------------------

	public IStatus executeAttachActions(final String sdkId, final IProject project, final Iterable<IConfiguration> configurations, final boolean isPreAttach) {
		// With no configurations, CANCEL_STATUS is returned instead of an empty MultiStatus, so
		// callers can tell "nothing to run" apart from "ran with no statuses".
		if ((configurations == null) || !configurations.iterator().hasNext()) {
			return Status.CANCEL_STATUS;
		}

		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses

		configurations.forEach(config -> {
			// Holders are chosen for each configuration separately, so configurations with
			// different tool chains can get different holder sets.
			final List<SdkActionsHolder> compatibleHolders = getActionsHolders(sdkId, config);
			compatibleHolders.forEach(actionsHolder -> {
				final MultiStatus executeStatuses = executeAttachActions(project, config, actionsHolder, isPreAttach);
				result.addAll(executeStatuses);
			});
		});

		return result;
	}	// executeAttachActions()

//----------------------------------------------------------------------

	public IStatus executeDetachActions(final String sdkId, final IProject project, final Iterable<IConfiguration> configurations, final boolean isPreDetach) {
		if ((configurations == null) || !configurations.iterator().hasNext()) {
			return Status.CANCEL_STATUS;
		}

		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses

		// holders are selected by the first configuration and applied to all configurations
		getActionsHolders(sdkId, configurations.iterator().next())
			.forEach((ah) -> {
				// Holders are the outer loop here. For holders H1 and H2 and configurations C1 and
				// C2, the order is H1 on C1, H1 on C2, H2 on C1, H2 on C2; the attach overload
				// instead iterates configurations first.
				configurations.forEach(config -> result.addAll(executeDetachActions(project, config, ah, isPreDetach)));
			});

		return result;
	}	// executeDetachActions()

//----------------------------------------------------------------------

	public IStatus registerSdkActions(final String sdkId, final SdkActionsHolder actionsHolder) {
		if ((actionsHolder == null) || actionsHolder.isEmpty()) {
			return Status.CANCEL_STATUS;
		}

		// Registering the same holder twice stores it twice, so its actions would run twice. Null
		// or empty holders were already rejected above.
		sdkActions.computeIfAbsent(sdkId, (s) -> new ArrayList<>()).add(actionsHolder);

		final String message = NLS.bind(Messages.SdkActionsHandler_success_register_sdk_actions, sdkId);
		SdkCoreActivator.getInstance().logDebugInfo(message);

		return SdkCoreActivator.getInstance().createStatus(IStatus.OK, message);
	}	// registerSdkActions()

//----------------------------------------------------------------------

	public IStatus unregisterSdkActions(final String sdkId) {
		// isEmpty short-circuits before the removal. Either an empty registry or an unknown id
		// gives CANCEL_STATUS, and no message is logged.
		if (sdkActions.isEmpty() || (sdkActions.remove(sdkId) == null)) {
			return Status.CANCEL_STATUS;
		}

		final String message = NLS.bind(Messages.SdkActionsHandler_success_unregister_sdk_actions, sdkId);
		SdkCoreActivator.getInstance().logDebugInfo(message);

		return SdkCoreActivator.getInstance().createStatus(IStatus.OK, message);
	}	// unregisterSdkActions()

//----------------------------------------------------------------------

	public void convertToXml(final String sdkId, final String toolChainId, final Document document, final Element holderElement) {
		final List<SdkActionsHolder> actionsHolders = sdkActions.get(sdkId);
		if (actionsHolders != null) {
			// This uses an exact tool chain match, not the super class chain used by the execute
			// methods. A holder bound to a parent tool chain is therefore not written for a child
			// tool chain id.
			actionsHolders.stream()
				.filter(actionsHolder -> isHolderHasSameToolChain(toolChainId, actionsHolder))
				.forEach((ah) -> ah.convertToXml(document, holderElement));
		}
	}	// convertToXml()

//----------------------------------------------------------------------

	private static MultiStatus executeAttachActions(final IProject project, final IConfiguration configuration, final SdkActionsHolder actionsHolder, final boolean isPreAttach) {
		// Wraps one holder's attach statuses in a fresh MultiStatus, which the public overloads
		// then merge into their own result.
		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses
		result.addAll(actionsHolder.executeAttachActions(project, configuration, isPreAttach));
		return result;
	}	// executeAttachActions()

//----------------------------------------------------------------------

	private static MultiStatus executeDetachActions(final IProject project, final IConfiguration configuration, final SdkActionsHolder actionsHolder, final boolean isPreDetach) {
		MultiStatus result = SdkCoreActivator.getInstance().createMultiStatus(); // add execute statuses
		result.addAll(actionsHolder.executeDetachActions(project, configuration, isPreDetach));
		return result;
	}	// executeDetachActions()

//----------------------------------------------------------------------

	private List<SdkActionsHolder> getActionsHolders(final String sdkId, final IConfiguration configuration) {
		final List<SdkActionsHolder> actionsHolders = sdkActions.get(sdkId);
		if (actionsHolders == null) {
			return Collections.emptyList();
		}

		// collect the tool chain ids of the whole super class hierarchy
		final Set<String> toolChainsIds = new LinkedHashSet<>();
		// Walks from the configuration's tool chain up through getSuperClass until it reaches
		// null, collecting base ids. For example, tool chain B whose super class is A yields {B,
		// A}, so holders bound to A, to B or to nothing are kept. The configuration must not be
		// null.
		for (IToolChain toolChain = configuration.getToolChain(); toolChain != null; toolChain = toolChain.getSuperClass()) {
			toolChainsIds.add(toolChain.getBaseId());
		}

		return actionsHolders.stream()
			.filter(actionHolder -> isHolderCompatibleWithToolChain(toolChainsIds, actionHolder))
			.collect(Collectors.toList());
	}

//----------------------------------------------------------------------

	private static boolean isHolderCompatibleWithToolChain(final Set<String> toolChainsIds, final SdkActionsHolder actionsHolder) {
		final String holderToolChainId = actionsHolder.getToolChainId();
		if (holderToolChainId != null) {
			// A null holder tool chain id skips this check, so that holder is accepted for any
			// configuration.
			if (!toolChainsIds.stream().anyMatch(holderToolChainId::equals)) {
				return false;
			}
		}

		return true;
	}

//----------------------------------------------------------------------

	private static boolean isHolderHasSameToolChain(final String toolChainId, final SdkActionsHolder actionsHolder) {
		final String holderToolChainId = actionsHolder.getToolChainId();
		// If both ids are null they match, and if exactly one is null they never match; otherwise
		// plain string equality decides.
		if (holderToolChainId == null) {
			if (toolChainId == null) {
				return true;
			}
			else {
				return false;
			}
		}
		if (toolChainId == null) {
			if (holderToolChainId == null) {
				return true;
			}
			else {
				return false;
			}
		}

		return holderToolChainId.equals(toolChainId);
	}

//----------------------------------------------------------------------

}	// class SdkActionsHandler
