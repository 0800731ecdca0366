/*
 * Accepts only project-local SDKs whose registered project name equals the given project's name.
 * Every other SDK is rejected, and so is every SDK when the project is null.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.filtering;

import com.ralvelor.s32ds.cle.cdt.sdk.filtering.SdkFilter;
import com.ralvelor.s32ds.cle.ide.sdk.ProjectSdkDescriptor;
import com.ralvelor.s32ds.cle.ide.sdk.core.ProjectSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;

import org.eclipse.core.resources.IProject;

public class ProjectLocalSdksFilter implements SdkFilter {

    private IProject project;

    public ProjectLocalSdksFilter(IProject project) {
        this.project = project;
    }

    @Override
    public boolean accept(SdkDescriptor sdk) {
        if (project != null && SdkType.PROJECT_LOCAL == sdk.getType()) {
            ProjectSdkDescriptor projectSdk = ProjectSdkDescriptors.getProjectSdkDescriptorBySdkId(sdk.getId());
            // A project-local SDK that has no registered project descriptor is rejected.
            if ((projectSdk != null) && projectSdk.getProjectName().equals(project.getName())) {
                return true;
            }
            return false;
        }

        return false;
    }
}
