/*
 * Holds the actions that run at one execution point and step, built either in code or from an
 * onload, attach or detach XML element. Each action is sorted into one of three insertion-ordered
 * sets: option updates, launch-configuration actions, and all others. Execution follows that
 * order: applicable option updates are batched into a single updater call, then launch actions
 * run, then each remaining applicable action runs through preExecute, execute and postExecute.
 * Every status is merged into one MultiStatus. XML conversion writes the three sets back in the
 * same order under an element named after the execution point.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.SettingsUpdateData;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkAction;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsExecutionPoint;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsExecutionPointStep;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsGroup;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceBuildPathExcludeAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceBuildPathIncludeAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFileBackupAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFileRemoveAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderBackupAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderCleanupAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderCreateAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource.ProjectResourceFolderRemoveAction;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdkActionsGroupImpl implements SdkActionsGroup {

	/**
	 * Stored on each parsed child element as action_holder user data; it stays null for groups
	 * built from an execution point and step.
	 */
	private SdkActionsHolder actionsHolder;
	private SdkActionsExecutionPointStep executionPointStep;
	/**
	 * Parsed from the comma-separated configId attribute; the getter exposes only a read-only
	 * view.
	 */
	private Set<String> configurationIds;

	/**
	 * Each of the three sets keeps insertion order, which fixes both execution order and XML
	 * order, and drops duplicates according to each action's equals.
	 */
	private Set<SdkAction> optionUpdateActions = new LinkedHashSet<>();
	private Set<SdkAction> launchUpdateActions = new LinkedHashSet<>();
	private Set<SdkAction> actions = new LinkedHashSet<>();
	private SdkActionsExecutionPoint executionPoint;

	public SdkActionsGroupImpl() {
		configurationIds = new HashSet<>();
	}

	public SdkActionsGroupImpl(SdkActionsHolder actionsHolder, Element actionsElement, VariablesHolder sdkVariables) {
		this();
		this.actionsHolder = actionsHolder;
		// Substitution runs here on the group element and again on each child inside initialize.
		VariablesHelper.performSdkVariablesSubstitution(actionsElement, sdkVariables);
		initialize(actionsElement, sdkVariables);
	}

	/**
	 * Leaves actionsHolder null and configurationIds empty; actions are added later through
	 * addAction.
	 */
	public SdkActionsGroupImpl(SdkActionsExecutionPoint executionPoint,
			SdkActionsExecutionPointStep executionPointStep) {
		this();
		this.executionPoint = executionPoint;
		this.executionPointStep = executionPointStep;
	}

	/**
	 * Routing depends only on runtime type, and it decides both when the action runs in execute
	 * and where it appears in the XML.
	 */
	public void addAction(SdkAction action) {
		if (action instanceof ProjectOptionUpdateAction) {
			optionUpdateActions.add(action);
		} else {
			if (action instanceof ProjectLaunchConfigurationAction) {
				launchUpdateActions.add(action);
			} else {
				actions.add(action);
			}
		}
	}

	public Set<String> getConfigurationIds() {
		return Collections.unmodifiableSet(configurationIds);
	}

	@Override
	public SdkActionsExecutionPointStep getExecutionPointStep() {
		return executionPointStep;
	}

	@Override
	public SdkActionsExecutionPoint getExecutionPoint() {
		return executionPoint;
	}

	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		// at first execute all option updates combined in one operation
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, "", null);

		result.addAll(executeOptionUpdateActions(configuration));
		// Launch actions are not filtered by isApplicable, unlike option updates and the remaining
		// actions.
		result.addAll(executeLaunchUpdateActions(configuration));
		// execute all other actions
		actions.stream().filter(action -> action.isApplicable(configuration))
				.forEach(action -> result.add(executeAction(action, project, configuration)));

		return result;
	}

	@Override
	public void convertToXml(Document document, Element holderActionsElement) {
		Element actionsElement = null;
		// executionPoint must be set, because a switch on a null enum throws NullPointerException;
		// any other point leaves actionsElement null and nothing is appended.
		switch (executionPoint) {
		case ONLOAD:
			actionsElement = document.createElement("onloadActions");
			break;
		case ATTACH:
			actionsElement = document.createElement("attachActions");
			break;
		case DETACH:
			actionsElement = document.createElement("detachActions");
			break;
		default:
			break;
		}

		if (actionsElement != null) {
			// executionPointStep must be non-null here, since initialize requires the same
			// attribute when reading.
			actionsElement.setAttribute("executionStep", executionPointStep.getAttributeValue());
			String configIds = String.join(",", configurationIds);
			// An empty id set, or a set holding only the empty string, joins to an empty string,
			// so the attribute is left out.
			if (!configIds.isEmpty()) {
				actionsElement.setAttribute("configId", configIds);
			}

			for (SdkAction action : optionUpdateActions) {
				action.convertToXml(document, actionsElement);
			}

			for (SdkAction action : launchUpdateActions) {
				action.convertToXml(document, actionsElement);
			}

			for (SdkAction action : actions) {
				action.convertToXml(document, actionsElement);
			}

			holderActionsElement.appendChild(actionsElement);
		}
	}

	private void initialize(Element actionsElement, VariablesHolder sdkVariables) {
		// requireNonNull throws at once when the element name maps to no execution point, so an
		// unknown group tag stops construction.
		executionPoint = Objects.requireNonNull(SdkActionsExecutionPoint.getExecutionPoint(actionsElement.getNodeName()));

		String executionStep = actionsElement.getAttribute("executionStep");
		executionPointStep = Objects.requireNonNull(SdkActionsExecutionPointStep.getExecutionStep(executionStep),
				NLS.bind("Unsupported attribute {0} value: {1}.", "executionStep", executionStep));
		// For configId " a, b" the set becomes {"a", "b"}; a missing attribute reads as the empty
		// string in DOM and gives a set holding only "", not an empty set.
		configurationIds = Arrays.stream(actionsElement.getAttribute("configId").split(",")).map(String::trim)
				.collect(Collectors.toSet());
		NodeList actionElements = actionsElement.getChildNodes();
		for (int i = 0; i < actionElements.getLength(); i++) {
			Node actionNode = actionElements.item(i);
			if (actionNode instanceof Element) {
				Element actionElement = (Element) actionNode;
				VariablesHelper.performSdkVariablesSubstitution(actionElement, sdkVariables);
				// Every child gets this group's holder, and a nested checkOptionValue passes it on
				// to its own children.
				actionElement.setUserData("action_holder", actionsHolder, null);

				// Unlike the list nested inside checkOptionValue, this list also accepts backup,
				// build-path, builder-attribute and launch elements; unknown names are skipped.
				switch (actionElement.getNodeName()) {
				case "message":
					addAction(new MessageAction(actionElement));
					break;
				case "setOptionValue":
				case "addOptionValue":
				case "removeOptionValue":
					addAction(new ProjectOptionUpdateAction(actionElement));
					break;
				case "cleanupOptionValue":
					addAction(new ProjectOptionCleanupAction(actionElement));
					break;
				case "createProjectFolder":
					addAction(new ProjectResourceFolderCreateAction(actionElement));
					break;
				case "removeProjectFolder":
					addAction(new ProjectResourceFolderRemoveAction(actionElement));
					break;
				case "cleanupProjectFolder":
					addAction(new ProjectResourceFolderCleanupAction(actionElement));
					break;
				case "removeProjectFile":
					addAction(new ProjectResourceFileRemoveAction(actionElement));
					break;
				case "backupProjectFile":
					addAction(new ProjectResourceFileBackupAction(actionElement));
					break;
				case "backupProjectFolder":
					addAction(new ProjectResourceFolderBackupAction(actionElement));
					break;
				case "checkOptionValue":
					addAction(new ProjectOptionValidateAction(actionElement, sdkVariables));
					break;
				case "includeProjectFolderToBuildPath":
				case "includeProjectFileToBuildPath":
					addAction(new ProjectResourceBuildPathIncludeAction(actionElement));
					break;
				case "excludeProjectFolderFromBuildPath":
				case "excludeProjectFileFromBuildPath":
					addAction(new ProjectResourceBuildPathExcludeAction(actionElement));
					break;
				case "setBuilderAttribute":
				case "cleanupBuilderAttribute":
					addAction(new ProjectBuilderAttributeAction(actionElement));
					break;
				case "setLaunchValue":
				case "addLaunchValue":
				case "removeLaunchValue":
				case "cleanupLaunchValue":
					addAction(new ProjectLaunchConfigurationAction(actionElement));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * postExecute runs only after a successful preExecute, and its status is discarded; a failed
	 * preExecute is returned without execute being called.
	 */
	private static IStatus executeAction(SdkAction action, IProject project, IConfiguration configuration) {
		IStatus preExecuteStatus = action.preExecute(project, configuration);
		if (preExecuteStatus.isOK()) {
			IStatus executeStatus = action.execute(project, configuration);
			action.postExecute(project, configuration);

			return executeStatus;
		}

		return preExecuteStatus;
	}

	/**
	 * Each applicable update becomes SettingsUpdateData and all of them go to the updater in one
	 * call. Equal entries collapse in the LinkedHashSet, and the updater is not called when
	 * nothing applies.
	 */
	private MultiStatus executeOptionUpdateActions(IConfiguration configuration) {
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, "", null);
		Set<SettingsUpdateData> optionsUpdateData = new LinkedHashSet<>();
		optionUpdateActions.stream().filter(action -> action.isApplicable(configuration)).forEach(
				action -> optionsUpdateData.add(newOptionUpdateOperationData((ProjectOptionUpdateAction) action)));

		if (!optionsUpdateData.isEmpty()) {
			ProjectSettingsUpdater optionUpdater = ProjectSettingsUpdaters.getOptionUpdater();
			result.addAll(optionUpdater.update(configuration, optionsUpdateData));
		}

		return result;
	}

	/**
	 * A null configuration skips every launch action. Otherwise the project comes from the
	 * configuration's owner, because this method takes no project, and each action runs through
	 * execute alone.
	 */
	private MultiStatus executeLaunchUpdateActions(IConfiguration configuration) {
		MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", 0, "", null);
		if (configuration != null) {
			IProject project = configuration.getOwner().getProject();
			launchUpdateActions.forEach(action -> result.addAll(action.execute(project, configuration)));
		}

		return result;
	}

	/**
	 * The update operation is derived from the action's own operation field.
	 */
	private static SettingsUpdateData newOptionUpdateOperationData(ProjectOptionUpdateAction action) {
		return new SettingsUpdateData(action.getOptionId(), action.getOptionValue(),
				action.getUpdateOperation(action.operation));
	}
}
