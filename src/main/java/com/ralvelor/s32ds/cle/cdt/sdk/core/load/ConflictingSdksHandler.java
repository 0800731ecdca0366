package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Takes care of conflicting SDKs for each project
 */
public class ConflictingSdksHandler {

	public static final ConflictingSdksHandler INSTANCE = new ConflictingSdksHandler();

	private static final String CONFLICT_SDK_MARKER_TYPE = "com.ralvelor.s32ds.cle.cdt.sdk.core.ConflictingSdkMarker"; //$NON-NLS-1$
	private static final String CONFLICT_SDK_MARKER_SDK_ID_ATTRIBUTE = "sdkId"; //$NON-NLS-1$

	private Map<IProject, Set<SdkDescriptor>> conflictedSDKs = new HashMap<IProject, Set<SdkDescriptor>>();
	
	
	/**
	 * Register SDKs that are (all) erroneous because they could not be assigned to a unique SDK id
	 * @param project
	 * 		The Project for which there are conflicting SDK ids
	 * @param sdks
	 * 		The list of intrinsically erroneous SDKs (because of referenced SDK id)
	 */
	public void addConflictedSdks(IProject project, List<SdkDescriptor> sdks) {
		Set<SdkDescriptor> sdksSet = conflictedSDKs.get(project);
		if (sdksSet == null) {
			sdksSet = new HashSet<SdkDescriptor>();
		}
		// Merges with any SDKs registered earlier for the project. The HashSet drops descriptors
		// that are equal, so registering twice adds no duplicates.
		sdksSet.addAll(sdks);
		// Store the set back so that a newly created set is registered. For an existing set this
		// is a no-op.
		conflictedSDKs.put(project, sdksSet);
	}
	
	
	/**
	 * Get list of erroneous SDKs due to a SDK id conflict
	 * @param project
	 * @return
	 * 		The list of erroneous SDKs due to a SDK id conflict 
	 */
	public Set<SdkDescriptor> getConflictedSdks(IProject project) {
		// Returns null when nothing is registered for the project. Otherwise it returns the stored
		// set itself, not a copy.
		return conflictedSDKs.get(project);
	}

	
	/**
	 * Create and mark conflicting SDK errors
	 * @param project
	 */
	public void handleConflictedSDKs(IProject project) {
		Set<SdkDescriptor> sdks = conflictedSDKs.get(project);

		handleProjectConflictedSDKs(project, sdks);
	}

	
	/**
	 * Create and mark conflicting SDK errors for all registered erroneous projects
	 */
	public void handleConflictedSDKs() {
		// Entries stay registered after handling, so calling this again creates the markers again.
		for (Map.Entry<IProject, Set<SdkDescriptor>> e : conflictedSDKs.entrySet()) {
			handleProjectConflictedSDKs(e.getKey(), e.getValue());
		}
	}
	
	
	/**
	 * Forget the conflicting SDKs registered for a project
	 * @param project
	 */
	public void cleanupConflictedSdks(IProject project) {
		conflictedSDKs.remove(project);
	}

	
	/**
	 * Create and mark the conflicting SDK errors for each conflicting SDK
	 * 
	 * @param project
	 * @param sdks
	 */
	private static void handleProjectConflictedSDKs(IProject project, Set<SdkDescriptor> sdks) {
		// Nothing is logged or marked for a project with no registered conflicts.
		if (sdks == null || sdks.isEmpty()) {
			return;
		}
		
		for (SdkDescriptor sdkDescriptor : sdks) {
			String sdkId = sdkDescriptor.getId();
			// A null or inaccessible project gets no marker, since markers can only be created on
			// an accessible resource. Only the generic error is logged.
			if (project != null && project.isAccessible()) {
				String projectName = project.getName();
				String message = NLS.bind(Messages.ConflictingSdksHandler_project_sdk_id_conflict, projectName, sdkId);
	
				// Log the error
				SdkCoreActivator.getInstance().logError(message);
				
				// Mark the error
				createConflictedSdkMarker(project, message, sdkId);
			} else {
				SdkCoreActivator.getInstance().logError(NLS.bind(Messages.ConflictingSdksHandler_sdk_id_conflict, sdkId));
			}
		}
	}
	
	
	/**
	 * Create and register a ConflictingSdk error marker
	 * @param resource
	 * @param message
	 * @param sdkId
	 */
	private static void createConflictedSdkMarker(IResource resource, String message, String sdkId) {
		try {
			IMarker marker = createErrorMarker(CONFLICT_SDK_MARKER_TYPE, resource, message);
			// The SDK id attribute lets each marker be matched back to the SDK that caused it.
			marker.setAttribute(CONFLICT_SDK_MARKER_SDK_ID_ATTRIBUTE, sdkId);
		} catch (CoreException ce) {
			SdkCoreActivator.getInstance().logError(Messages.ConflictingSdksHandler_error_creating_conflict_marker, ce);
		}
	}


	/**
	 * Utility method - create and set an error Marker of a given type
	 * @param type
	 * @param resource
	 * @param message
	 * @return
	 * 		The created marker
	 * @throws CoreException
	 */
	private static IMarker createErrorMarker(String type, IResource resource, String message) throws CoreException {
		IMarker marker = resource.createMarker(type);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.LOCATION, resource.getLocation().toString());
		return marker;
	}
	
	
}
