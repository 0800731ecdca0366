package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.Collection;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.cdtvariables.StorableCdtVariable;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Validates SDK environment name if they already exists.
 *
 */
public class SdkEnvironmentNameExistsValidator implements IValidator<String> {

	@Override
	public IStatus validate(final String environmentName) {
		// Finding the name in the process environment, at workspace level, or in any project all
		// produce the same error.
		IStatus errorStatus = ValidationStatus.error(NLS.bind(Messages.SdkEnvironmentValidator_error_name_exists, environmentName));
		
		// Check for the system variable
		if (System.getenv().containsKey(environmentName)) {
			return errorStatus;
		}
		
		// Check if the environment name already exists in any imported SDK
		ICdtVariableManager vmgr = CCorePlugin.getDefault().getCdtVariableManager();
		// A null context queries workspace-level variables. Only StorableCdtVariable instances
		// count as a clash, so other variable kinds with this name pass.
		ICdtVariable variable = vmgr.getVariable(environmentName, null);
		
		if (variable instanceof StorableCdtVariable) {
			return errorStatus;
		}
				
		// Check if the environment name already exists in any project
		Collection<IProject> availableProjects = SdkManagementUtils.getAvailableProjects();
		
		// Stops at the first project that defines the name.
		for (IProject aProject : availableProjects) {
			if (isProjectLocalVariableExist(environmentName, aProject)) {
				return errorStatus;
			}
		}
		
		// Environment name not exists, so validation passed
		return Status.OK_STATUS;
	}
	
	/**
	 * Check if the variable already exists on the project level
	 *
	 * @param envName current name of environment
	 * @param aProject which project should be reviewed
	 */
	private static boolean isProjectLocalVariableExist(String envName, IProject aProject) {
		ICdtVariableManager vmgr = CCorePlugin.getDefault().getCdtVariableManager();
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(aProject);

		// Only the default setting configuration is checked. A project without a description or a
		// default configuration counts as not defining the name.
		if (projectDescription != null) {
			ICConfigurationDescription configuration = projectDescription.getDefaultSettingConfiguration();
			if (configuration != null) {
				// Check if name is already a CDT environment variable
				ICdtVariable variable = vmgr.getVariable(envName, configuration);

				// If Storable check if the variable with name already exist in the project
				if (variable instanceof StorableCdtVariable) {
					variable = vmgr.getVariable(envName, configuration);
					if (variable != null) {
						return true;
					}
				}
			}
		}

		return false;
	}

}
