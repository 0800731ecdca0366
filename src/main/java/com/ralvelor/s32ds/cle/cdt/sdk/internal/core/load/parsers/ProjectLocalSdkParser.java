/*
 * Parser for SDKs local to one project. A load failure is tolerated when a descriptor already
 * holds the same id. If it belongs to this project it is returned; otherwise the project is
 * recorded as conflicting and null is returned. The project SDK descriptor list tracks
 * registration: createSdk adds an entry for the element and project name, and unregisterSdk
 * removes the entries for the id.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ConflictingSdksHandler;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.LoadSdkException;
import com.ralvelor.s32ds.cle.ide.internal.sdk.core.ProjectSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;

public class ProjectLocalSdkParser extends AbstractSdkDescriptorParser {
	
	private IProject project;
	
	protected ProjectLocalSdkParser( IProject project) {
		this.project=project;
		this.sdkType=SdkType.PROJECT_LOCAL;
	}

	@Override
	public SdkDescriptor parseSdkElement(Element sdkElement, IProgressMonitor monitor) throws LoadSdkException {
		try {
			return super.parseSdkElement(sdkElement, monitor);
		} catch (LoadSdkException lse) {
			// The id is set before the header check can throw, so this lookup uses the failing
			// descriptor's id.
			SdkDescriptor holder = SdkDescriptors.getSdkDescriptor(this.sdkId);
			if (holder == null) {
				// No registered descriptor under this id means the failure is not a duplicate, and
				// it propagates unchanged.
				throw lse;
			}
			if (new ProjectLocalSdksFilter(this.project).accept(holder)) {
				return holder; // the project's own SDK, loaded already
			}
			// another SDK holds the id: the project is marked, and its other SDKs still load
			ConflictingSdksHandler.INSTANCE.addConflictedSdks(this.project, Collections.singletonList(holder));
			return null;
		}
	}

	@Override
	protected SdkDescriptor createSdk(IProgressMonitor monitor) {
		SdkDescriptor sdk = super.createSdk(monitor);
		// The project entry is added after base registration, whatever createSdk returned.
		ProjectSdkDescriptors.addProjectSdkDescriptor(new ProjectSdkDescriptorImplementation(this.sdkElement,this.project.getName()));
		return sdk;
	}
	
	@Override
	protected void unregisterSdk(String sdkId) {
		super.unregisterSdk(sdkId);
		ProjectSdkDescriptors.removeProjectSdkDescriptors(sdkId);
	}


}
