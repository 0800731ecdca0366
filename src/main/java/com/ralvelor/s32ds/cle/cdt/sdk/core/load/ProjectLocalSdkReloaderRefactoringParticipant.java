/*
 * Refactoring hook that moves project-local SDKs from the source project to the target project. It
 * unregisters every SDK filtered as local to the source, reloads the target's persisted local
 * SDKs, and then rechecks the SDKs attached to the target.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.core.attach.SdkAttachDataHelper;
import com.ralvelor.s32ds.cle.cdt.sdk.core.filtering.ProjectLocalSdksFilter;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.ide.sdk.core.utils.register.SdkDescriptorsRegitsrationHelper;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.ext.ide.core.refactoring.RefactoringParticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProjectLocalSdkReloaderRefactoringParticipant implements RefactoringParticipant {

    @Override
    public IStatus apply(IProject target, IProject source, String oldName, String newName, IProgressMonitor monitor) {
        // A null or inaccessible source skips all the work, and the method still returns OK.
        if (source != null && source.isAccessible()) {

            for (SdkDescriptor sdk : SdkManagementUtils.getFilteredSdks(new ProjectLocalSdksFilter(source))) {
                SdkDescriptorsRegitsrationHelper.unregisterSdkDescriptors(sdk.getId());
            }

            // Load failures are handled inside the loader, which logs them and puts a marker on
            // the target, so this participant always reports OK.
            ProjectLocalSdkLoader.loadProjectLocalSdks(target);

            SdkAttachDataHelper.checkStatusOfSdksAttachedToProject(target);
        }
        return Status.OK_STATUS;
    }

}
