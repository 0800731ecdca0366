package com.ralvelor.s32ds.cle.cdt.sdk.core.condition;

import com.ralvelor.s32ds.cle.cdt.sdk.condition.Condition;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionGroup;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition.ConditionGroupImpl;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.toolchain.ToolChainSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.toolchain.ToolChainSdkDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class able to hold all the {@link Condition}s registered by adding reference
 * modules to a certain project. The instance of this class acts as a singleton.
 * All the {@link Condition}s can be converted into XML, since they will be used
 * in the UI to determine which of them is checked by default or not.
 *
 */
public class ConditionsHolder {

	public static final ConditionsHolder INSTANCE = new ConditionsHolder();

	/**
	 * Keyed by SDK id; one SDK may hold several groups, each for a toolchain id or for null.
	 * Lookups take the first registered group whose toolchain id matches.
	 */
	private Map<String, List<ConditionGroup>> conditions;

	private ConditionsHolder() {
		this.conditions = new HashMap<>();
	}

	/**
	 * Gets a certain {@link Condition} found by using the SDK id, toolchain id and
	 * condition id from the modules' descriptors.
	 * 
	 * @param sdkId       the id of the SDK to get the SDK descriptor
	 * @param toolChainId the toolchain id of the targeted condition
	 * @param conditionId the id of the targeted condition
	 * @return the condition if found, <code>null</code> otherwise
	 */
	public Condition getCondition(final String sdkId, final String toolChainId, final String conditionId) {
		// Unknown SDK ids and SDKs with no registered groups yield null before any toolchain
		// lookup.
		if (SdkDescriptors.getSdkDescriptor(sdkId) == null || !this.conditions.containsKey(sdkId)) {
			return null;
		}

		// The requested toolchain is tried first. The root toolchain's groups are tried only when
		// nothing was found and the two ids differ.
		Condition condition = findConditionByIdAndToolChainId(conditionId, toolChainId, sdkId);
		ToolChainSdkDescriptor rootToolChain = ToolChainSdkDescriptors.getRootToolChainSdkDescriptor(sdkId);
		// A missing root toolchain descriptor makes the lookup return null, even when the direct
		// lookup above found a condition.
		if (rootToolChain == null) {
			return null;
		}

		// An empty root toolchain id becomes null, so it matches groups registered without a
		// toolchain id.
		String rootToolChainId = !rootToolChain.getToolChainId().isEmpty() ? rootToolChain.getToolChainId() : null;
		if (condition == null && !isSameToolChainIds(toolChainId, rootToolChainId)) {
			condition = findConditionByIdAndToolChainId(conditionId, rootToolChainId, sdkId);
		}
		return condition;
	}

	/**
	 * Registers a new conditions group into the current holder.
	 * 
	 * @param conditionGroup the {@link ConditionGroup} that contains all the
	 *                       {@link Condition}s defined by a specific SDK
	 * @return the {@link IStatus} of the registration
	 */
	public IStatus registerConditions(final String sdkId, final ConditionGroup conditionGroup) {
		// Null or empty groups are rejected with CANCEL and nothing is stored.
		if (conditionGroup == null || conditionGroup.isEmpty()) {
			return Status.CANCEL_STATUS;
		}
		// Registering again for the same SDK appends another group; it does not replace earlier
		// ones.
		this.conditions.computeIfAbsent(sdkId, s -> new ArrayList<>()).add(conditionGroup);
		return Status.OK_STATUS;
	}

	/**
	 * Removes all the conditions defined by a certain SDK
	 * 
	 * @param sdkId the id of the SDK
	 * @return the {@link IStatus} of the removal
	 */
	public IStatus unregisterConditions(final String sdkId) {
		// All groups of the SDK are dropped together. CANCEL means nothing was registered for that
		// id.
		return !this.conditions.isEmpty() && this.conditions.remove(sdkId) != null ? Status.OK_STATUS
				: Status.CANCEL_STATUS;
	}

	/**
	 * Converts all the {@link Condition}s encapsulated in the {@link ConditionGroup}s
	 * associated with the specified SDK ID into XML elements in the provided root
	 * element.
	 * 
	 * @param sdkId       the ID of the SDK associated with the conditions to be converted
	 * @param toolChainId the tool chain id
	 * @param document    the owner document
	 * @param holderRoot  the root element representing the conditions group
	 */
	public void convertToXml(final String sdkId, final String toolChainId, final Document document,
			final Element holderRoot) {
		// Does nothing for an unknown SDK. Unlike getCondition, every group matching the toolchain
		// id is written, not just the first.
		List<ConditionGroup> conditionGroups = this.conditions.get(sdkId);
		if (conditionGroups != null) {
			conditionGroups.stream()
				.filter(conditionsGroup -> isSameToolChainIds(toolChainId, conditionsGroup.getToolChainId()))
				.forEach(conditionsGroup -> conditionsGroup.convertToXml(document, holderRoot));
		}
	}

	private Condition findConditionByIdAndToolChainId(final String conditionId, final String toolChainId, final String sdkId) {
		// When no group matches, the empty group is queried, so no null group is dereferenced.
		return this.conditions.getOrDefault(sdkId, Collections.emptyList())
				.stream()
				.filter(conditionGroup -> isSameToolChainIds(toolChainId, conditionGroup.getToolChainId()))
				.findFirst().orElse(ConditionGroupImpl.emptyGroup())
				.getCondition(conditionId);
	}

	/**
	 * Null-aware equality. Two nulls match, null never matches a non-null id, and otherwise the
	 * comparison is case-sensitive.
	 */
	private static boolean isSameToolChainIds(final String toolChainId1, final String toolChainId2) {
		if (toolChainId2 == null) {
			return toolChainId1 == null;
		}
		if (toolChainId1 == null) {
			return toolChainId2 == null;
		}

		return toolChainId2.equals(toolChainId1);
	}
}
