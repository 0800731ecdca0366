package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import com.ralvelor.s32ds.cle.ide.internal.sdk.core.ProjectSdkDescriptorImplementation;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectLocalSdkParser extends AbstractSdkDescriptorParser {
	
	private IProject project;
	
	protected ProjectLocalSdkParser( IProject project) {
		this.project=project;
		this.sdkType=SdkType.PROJECT_LOCAL;
	}

	@Override
	protected SdkDescriptor createSdk(IProgressMonitor monitor) {
		SdkDescriptor sdk = super.createSdk(monitor);
		ProjectSdkDescriptors.addProjectSdkDescriptor(new ProjectSdkDescriptorImplementation(this.sdkElement,this.project.getName()));
		return sdk;
	}
	
	@Override
	protected void unregisterSdk(String sdkId) {
		super.unregisterSdk(sdkId);
		ProjectSdkDescriptors.removeProjectSdkDescriptors(sdkId);
	}


}
