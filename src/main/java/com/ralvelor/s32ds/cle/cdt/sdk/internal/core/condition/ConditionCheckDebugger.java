/*
 * Accepts a build configuration only when the debuggers known for the project's hardware and
 * toolchain include at least one id from the comma-separated "debuggers" attribute. The project's
 * family, device, revision and core ids come from its context settings. The lookup then tries the
 * configuration's tool chain and, while nothing is found, each of its super-classes in turn. For
 * each tool chain id it queries the core debugger descriptors by device, then by family and core,
 * and falls back to the device debugger descriptors only when both queries return nothing. An
 * empty "debuggers" list accepts any configuration.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.condition;

import com.freescale.s32ds.cross.core.ProjectContextSettings;
import com.ralvelor.s32ds.cle.cdt.sdk.condition.ConditionCheck;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.core.DeviceCoreDebuggerDescriptors;
import com.ralvelor.s32ds.cle.runtime.hardware.debugger.core.DeviceDebuggerDescriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConditionCheckDebugger implements ConditionCheck {
	public static final String CONDITION_CHECK_DEBUGGERS_ATTRIBUTE = "debuggers";

	/**
	 * Trimmed ids with no blanks. An empty set means no debugger restriction.
	 */
	private final Set<String> debuggers;

	ConditionCheckDebugger(Element conditionCheckElement) {
		debuggers = Arrays.stream(conditionCheckElement.getAttribute(CONDITION_CHECK_DEBUGGERS_ATTRIBUTE).split(","))
				.map(String::trim).filter(debuggerId -> !debuggerId.isEmpty()).collect(Collectors.toSet());
	}

	@Override
	public boolean check(Object checkCondition) {
		// The lookup runs only when the set is non-empty. If no debugger is found at all, anyMatch
		// over the empty list is false and the check fails.
		if (checkCondition instanceof IConfiguration) {
			// None of the device debuggers is among the listed ones
			if (!debuggers.isEmpty() && !getDeviceDebuggerIds((IConfiguration) checkCondition).stream().anyMatch(debuggers::contains)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void convertToXml(Document document, Element conditionElement) {
		Element checkElement = document.createElement("check");
		checkElement.setAttribute(CONDITION_CHECK_DEBUGGERS_ATTRIBUTE, String.join(",", debuggers));
		conditionElement.appendChild(checkElement);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((debuggers == null) ? 0 : debuggers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ConditionCheckDebugger)) {
			return false;
		}
		ConditionCheckDebugger other = (ConditionCheckDebugger) obj;
		if (debuggers == null) {
			if (other.debuggers != null) {
				return false;
			}
		} else if (!debuggers.equals(other.debuggers)) {
			return false;
		}
		return true;
	}

	private static List<String> getDeviceDebuggerIds(IConfiguration configuration) {
		IProject project = configuration.getOwner().getProject();

		// Objects.toString turns a missing setting into "", which the lookup helpers treat as "not
		// set" through isEmpty.
		String projectFamilyId = Objects.toString(getProjectContextParameter(project,
				"com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id"), "");
		String projectDeviceId = Objects.toString(getProjectContextParameter(project,
				"com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"), "");
		String projectDeviceRevisionId = Objects.toString(getProjectContextParameter(project,
				"com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"), "");
		String projectCoreId = Objects.toString(getProjectContextParameter(project,
				"com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"), "");

		// We start from the toolchain and jump into the parent until we find debuggers
		IToolChain toolChain = configuration.getToolChain();
		List<String> debuggerIds;
		// The do-while always makes one lookup with the configuration's own tool chain. It stops
		// at the first tool chain whose base id yields any debugger, or when the super-class chain
		// ends. Example: a tool chain with no entries whose super-class has entries returns the
		// super-class's list.
		do {
			debuggerIds = getDebuggerIds(projectFamilyId, projectDeviceId, projectDeviceRevisionId,
					projectCoreId, toolChain.getBaseId());
			toolChain = toolChain.getSuperClass();
		} while (toolChain != null && debuggerIds.isEmpty());

		return debuggerIds != null ? debuggerIds : Collections.emptyList();
	}

	private static List<String> getDebuggerIds(String familyId, String deviceId, String deviceRevisionId,
			String coreId, String toolChainId) {
		// Sources are tried in order of priority, and a later source is queried only when the
		// earlier ones returned an empty list.
		List<String> debuggerIds = getDebuggerIdsFromAllFeatures(familyId, deviceId, deviceRevisionId, coreId,
				toolChainId);

		if (debuggerIds.isEmpty()) {
			debuggerIds = getDebuggerIdsFromDeviceDebuggerDescriptor(familyId, deviceId, deviceRevisionId,
					toolChainId);
		}

		return debuggerIds;
	}

	private static List<String> getDebuggerIdsFromDeviceId(String deviceId, String deviceRevisionId,
			String toolChainId) {
		// With a device id, a revision id narrows the query. Without a device id no device query
		// is made, and the caller moves on to the family-and-core query.
		if (!deviceId.isEmpty()) {
			if (!deviceRevisionId.isEmpty()) {
				// deviceId + revisionId
				return DeviceCoreDebuggerDescriptors.getDebuggersByDeviceRevisionConditions(deviceId, toolChainId,
						deviceRevisionId);
			} else {
				// deviceId
				return DeviceCoreDebuggerDescriptors.getDebuggersByDeviceToolchain(deviceId, toolChainId);
			}
		}
		return Collections.emptyList();
	}

	private static List<String> getDebuggerIdsFromFamilyCoreId(String familyId, String deviceRevisionId, String coreId,
			String toolChainId) {
		// Only the family id gates this query. Core and revision ids are passed through even when
		// empty.
		if (!familyId.isEmpty()) {
			// projectFamilyId + projectCoreId + revisionID => DebuggerList
			return DeviceCoreDebuggerDescriptors.getDebuggersByFamilyConditions(familyId, toolChainId, coreId,
					deviceRevisionId, null, null);
		}
		return Collections.emptyList();
	}

	private static List<String> getDebuggerIdsFromAllFeatures(String familyId, String deviceId, String deviceRevisionId,
			String coreId, String toolChainId) {
		// deviceId(+revisionId)
		List<String> debuggerIds = getDebuggerIdsFromDeviceId(deviceId, deviceRevisionId, toolChainId);

		if (debuggerIds.isEmpty()) {
			// projectFamilyId + projectCoreId + revisionID(optional) =>
			// DebuggerList
			debuggerIds = getDebuggerIdsFromFamilyCoreId(familyId, deviceRevisionId, coreId, toolChainId);
		}

		return debuggerIds;
	}

	private static List<String> getDebuggerIdsFromDeviceDebuggerDescriptor(String familyId, String deviceId,
			String deviceRevisionId, String toolChainId) {
		// Starts empty, so the result is an empty list when neither a device id nor a family id is
		// set. A device id takes precedence over the family id.
		List<DeviceDebuggerDescriptor> deviceDebuggerDescriptors = new ArrayList<>();
		if (!deviceId.isEmpty()) {
			if (!deviceRevisionId.isEmpty()) {
				// deviceId + revisionId
				deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptors(deviceId,
						deviceRevisionId, toolChainId);
			} else {
				// deviceId
				deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptors(deviceId,
						toolChainId);
			}
		} else if (!familyId.isEmpty()) {
			// projectFamilyId
			deviceDebuggerDescriptors = DeviceDebuggerDescriptors.getDeviceDebuggerDescriptorByFamily(familyId,
					toolChainId);
		}

		// Each descriptor contributes its debugger id, in descriptor order, with duplicates kept.
		return deviceDebuggerDescriptors.stream().map(DeviceDebuggerDescriptor::getDebuggerId)
				.collect(Collectors.toList());
	}

	private static String getProjectContextParameter(IProject project, String attributeKey) {
		return new ProjectContextSettings(project).getAttributeByKey(attributeKey);
	}
}
