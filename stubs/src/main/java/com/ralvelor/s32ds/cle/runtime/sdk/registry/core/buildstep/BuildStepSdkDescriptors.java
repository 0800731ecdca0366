/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the registry of SDK build steps.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.core.buildstep;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core.SdkReferenceRegistry;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.buildstep.BuildStepSdkDescriptor;

/** The registered {@code <buildStep>} of the SDKs. */
public final class BuildStepSdkDescriptors {

	private static final SdkReferenceRegistry<BuildStepSdkDescriptor> REGISTRY = new SdkReferenceRegistry<>();

	private BuildStepSdkDescriptors() {
	}

	/** @return the build steps of an SDK in manifest order */
	public static List<BuildStepSdkDescriptor> getBuildStepSdkDescriptorsBySdkId(String sdkId) {
		return REGISTRY.getBySdkId(sdkId);
	}

	/** Registers a build step. */
	public static void addBuildStepSdkDescriptor(BuildStepSdkDescriptor descriptor) {
		REGISTRY.add(descriptor);
	}

	/** Removes the build steps of an SDK. */
	public static void removeBuildStepSdkDescriptors(String sdkId) {
		REGISTRY.removeBySdkId(sdkId);
	}

	/** Writes a {@code <buildSteps>} element (nothing when the SDK has none) into its {@code <sdk>} element. */
	public static void convertToXml(String sdkId, Document document, Element sdkElement) {
		List<BuildStepSdkDescriptor> steps = REGISTRY.getBySdkId(sdkId);
		if (steps.isEmpty()) {
			return;
		}
		Element stepsElement = document.createElement("buildSteps"); //$NON-NLS-1$
		sdkElement.appendChild(stepsElement);
		steps.forEach(s -> s.convertToXml(document, stepsElement));
	}
}
