/*
 * Keeps SDK records in step with Eclipse value variables by listening to their removal and change
 * events. When a removed variable's name matches an SDK environment descriptor's name, the
 * variable is added back to the shared manager and a warning is logged. When a variable changes,
 * external SDKs whose base path mentions it are reloaded from their descriptor files if their
 * resolved path no longer agrees. The persisted internal SDKs are then updated. Added variables
 * are ignored. The string variable manager is fetched once, when the class loads, and is shared by
 * both paths.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.environment;

import com.ralvelor.s32ds.cle.cdt.sdk.core.load.ExternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.load.InternalSdkLoader;
import com.ralvelor.s32ds.cle.cdt.sdk.core.utils.SdkManagementUtils;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkType;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.environment.EnvironmentSdkDescriptors;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.environment.EnvironmentSdkDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableListener;
import org.eclipse.core.variables.VariablesPlugin;

public class SdkEnvironmentVariableChangeListener implements IValueVariableListener {

	// get variable String manager
	private static final IStringVariableManager SVM = VariablesPlugin.getDefault().getStringVariableManager();

	
	@Override
	public void variablesRemoved(IValueVariable[] variables) {
		
		List<SdkDescriptor> sdks = SdkManagementUtils.getFilteredSdks(sdk -> true );
		//filter SdkEnvironments
		for ( SdkDescriptor sdkDescriptor :  sdks	 )  {
			
			// A null result means this SDK has no environment descriptor, so it cannot own a
			// protected variable.
			EnvironmentSdkDescriptor sdkEnvironment = EnvironmentSdkDescriptors.getEnvironmentSdkDescriptorBySdkId(sdkDescriptor.getId());
			if ( sdkEnvironment == null ) {
				continue;
			}
			
			String sdkEnvironmentName = sdkEnvironment.getName();
			//find remove variables that are related to an external SDK Environment
			Arrays.stream(variables)
				.filter(valueVariable -> valueVariable.getName().equals(sdkEnvironmentName))
				.forEach(this::handleRemoveVariable);
		}
	}

	@Override
	public void variablesAdded(IValueVariable[] variables) {
			
	}
	
	/**
	 * Handle variable removal by adding the variable back to the VariablesPlugin
	 * @param valueVariable
	 */
	private void handleRemoveVariable( IValueVariable valueVariable ) {
		try {
			// Adding the same variable object back undoes the removal.
			SVM.addVariables(new IValueVariable[] {  valueVariable });
			SdkCoreActivator.getInstance().logWarning(String.format("Attempt to remove SDK variable %s - restored.", valueVariable.getName ()));
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError( String.format("Error while handle removing variable %s", valueVariable.getName ()), ce);
		}
	}
	
	@Override
	public void variablesChanged(IValueVariable[] variables) {
		// Get registry and search for external SDKs
		Map<String, String> sdksDescriptorsPaths = ExternalSdkLoader.getSdksDescriptors();
				
		for (IValueVariable variable : variables) {
			// For example, a variable named SDK_HOME becomes "${SDK_HOME}", the form in which it
			// is matched inside stored base paths.
			String variableName = new StringBuilder().append("${").append(variable.getName()).append("}").toString();
			
			List<SdkDescriptor> filteredSdks = SdkManagementUtils.getFilteredSdks(sdk -> SdkType.EXTERNAL == sdk.getType() && sdk.getBasePath().contains(variableName ));
			
			// The descriptor path map is read once, before the loop, and shared by every changed
			// variable.
			handleChangeVariable(variableName, filteredSdks, sdksDescriptorsPaths);
		}
	}

	private static void handleChangeVariable(String variableName, List<SdkDescriptor> filteredSdks,
			Map<String, String> sdksDescriptorsPaths) {
		for (SdkDescriptor sdk: filteredSdks) {
			String sdkBasePath = sdk.getBasePath();
			String substitutedSdkBasePath = SdkManagementUtils.performStringSubstitution(sdkBasePath, variableName);

			String resolvedSdkBasePath;
			try {
				resolvedSdkBasePath = SVM.performStringSubstitution(sdk.getBasePath());
				// A reload happens only when the manager's full resolution of the base path
				// differs from the result of SdkManagementUtils substitution for this variable.
				if (!resolvedSdkBasePath.equals(substitutedSdkBasePath)) {
					// Proceed with re-creating sdk
					String descriptorFilePath = sdksDescriptorsPaths.get(sdk.getId());
					// SDKs with a null or empty descriptor path are not reloaded, but the
					// persisted internal SDKs are still updated.
					if (descriptorFilePath != null && !descriptorFilePath.isEmpty()) {
						ExternalSdkLoader.reloadSdkFromDescriptorFile(sdk, descriptorFilePath, sdk.isLoadedByUser());
					}
					
					InternalSdkLoader.updatePersistedInternalSdks();
				}
			} catch (CoreException e) {
				// The exception is not passed to the log, and the loop goes on with the next SDK.
				SdkCoreActivator.getInstance().logError("Error while handling SDK base path");
			}
		}
	}
}
