package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.attach;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.ProjectConfigurationUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachStatuses;
import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachStatusesHolder;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Class that is used to hold information about executed and required changes
 * for a SDK setup on project level.
 */
public class ChangedAttachmentData {
	
	/*
	 * Configurations for which SDK should be attached.
	 */
	private final Collection<IConfiguration> attachConfigurations;
	
	/*
	 * Configurations for which SDK should be detached.
	 */
	private final Collection<IConfiguration> detachConfigurations;
	
	/*
	 * Descriptor of SDK which configuration data changed.
	 */
	private final SdkDescriptor sdkDescriptor;

	/**
	 * Create instance of class with given collections of configurations to attach and
	 * detach SDK.
	 * 
	 * @param sdk descriptor of the SDK
	 * @param attachConfigurations collection of configurations to attach SDK
	 * @param detachConfigurations collection of configurations to detach SDK
	 */
	public ChangedAttachmentData(final SdkDescriptor sdk, final Collection<IConfiguration> attachConfigurations, final Collection<IConfiguration> detachConfigurations) {
		// The collections are stored as given, so later changes by the caller show through the
		// getters.
		this.sdkDescriptor = Objects.requireNonNull(sdk);
		this.attachConfigurations = Objects.requireNonNull(attachConfigurations);
		this.detachConfigurations = Objects.requireNonNull(detachConfigurations);
	}
	
	/**
	 * Create an empty instance of data class.
	 */
	public ChangedAttachmentData(final SdkDescriptor sdk) {
		this.sdkDescriptor = Objects.requireNonNull(sdk);
		// These shared empty lists are immutable, so callers must not add to the collections
		// returned for an empty instance.
		this.attachConfigurations = Collections.emptyList();
		this.detachConfigurations = Collections.emptyList();
	}

	/**
	 * Gets SDK descriptor.
	 * 
	 * @return descriptor of SDK for which attach/detach data represented by
	 *         current class data instance.
	 *
	 */
	public SdkDescriptor getSdkDescriptor() {
		return this.sdkDescriptor;
	}
	
	/**
	 * Gets configurations that should have SDK attached.
	 * 
	 * @return configurations to attach SDK
	 */
	public Collection<IConfiguration> getAttachConfigurations() {
		return this.attachConfigurations;
	}

	/**
	 * Gets configurations for which SDK should be removed.
	 * 
	 * @return configurations for which SDK should be removed
	 */
	public Collection<IConfiguration> getDetachConfigurations() {
		return this.detachConfigurations;
	}

	/**
	 * Return information if attach / detach data instance contains any configurations to handle.
	 * 
	 * @return true if current instance of data class doesn't contain any configurations to attach or detach
	 */
	public boolean isEmpty() {
		if (this.getAttachConfigurations().isEmpty() && this.getDetachConfigurations().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates instance of {@link ChangedAttachmentData} data class based on information from {@link SdkAttachStatusesHolder} instance.
	 * 
	 * @param sdkDescriptor SDK for which detach/attach data should be related with
	 * @param project {@link IProject} instance which SDKs configuration base on
	 * @return changed attachment data
	 */
	public static ChangedAttachmentData changeSdkAttachmentData(final SdkDescriptor sdkDescriptor, final IProject project) {


		String sdkId = sdkDescriptor.getId();
		// With no recorded current state for this SDK there is nothing to compare, and the result
		// is empty.
		int[] newAttachFlags = getSelectedAttachConfigurations(sdkId, false);
		if (newAttachFlags.length == 0) {
			return new ChangedAttachmentData(sdkDescriptor);
		}
		int[] oldAttachFlags = getSelectedAttachConfigurations(sdkId, true);

		int selectedConfigsCount = newAttachFlags.length;

		// With no backup state, every configuration is treated as previously detached, so each one
		// now attached becomes an add. For example, new [1,0,1] with no backup gives old [0,0,0],
		// and configurations 0 and 2 are added.
		if (oldAttachFlags.length == 0) {
			oldAttachFlags = new int[selectedConfigsCount];
		}

		List<IConfiguration> toAdd = new ArrayList<>();
		List<IConfiguration> toDel = new ArrayList<>();

		Map<IConfiguration, Integer> confsAttachInfo = new HashMap<>();

		List<IConfiguration> configurations = ProjectConfigurationUtils.getProjectConfigurations(project);

		// Index i of the flag arrays is taken to match index i of the project's configuration
		// order. Flags beyond the number of configurations are ignored.
		for (int i = 0; i < selectedConfigsCount; i++) {

			if (i < configurations.size()) {
				IConfiguration configuration = configurations.get(i);
				confsAttachInfo.put(configuration, i);
				// For example, new [1,0,1] against old [0,1,1] adds configuration 0, removes
				// configuration 1 and leaves configuration 2 unchanged.
				if (newAttachFlags[i] == 1 && oldAttachFlags[i] == 0) {
					toAdd.add(configuration);
				} else if (newAttachFlags[i] == 0 && oldAttachFlags[i] == 1) {
					toDel.add(configuration);
				}
			}

		}

		return new ChangedAttachmentData(sdkDescriptor, toAdd, toDel);
	}

	private static int[] getSelectedAttachConfigurations(String sdkId, boolean isBackup) {
		List<IStatus> states = null;

		if (isBackup) {
			states = SdkAttachStatusesHolder.INSTANCE.getBackupSDKsAttachStates().get(sdkId);
		} else {
			states = SdkAttachStatusesHolder.INSTANCE.getActualSDKsAttachStates().get(sdkId);
		}

		if (states == null) {
			return new int[0];
		}

		// Only a status equal to OK_SDK_ATTACHED counts as attached (1). Any other status, error
		// or not, counts as 0.
		return states.stream().map(status -> status.equals(SdkAttachStatuses.OK_SDK_ATTACHED) ? 1 : 0).mapToInt(i -> i).toArray();

	}
}
