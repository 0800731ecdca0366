/*
 * Turns an action element for including project files or folders in the build path into a
 * per-resource operation. The constructor maps the element's node name to an SdkActionOperations
 * value, and that value then drives getElementName, hashCode and equals. execute resolves the
 * configured paths into folders through getResources and passes each one, with the given
 * configuration, to the inherited includeResourceToBuildPath. It gathers every returned status
 * into one MultiStatus. A path that names a file resolves to the file's parent, so the build path
 * change is made at folder level.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionOperations;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

/**
 * "includeProjectFileToBuildPath" and "includeProjectFolderToBuildPath" actions.
 */
public class ProjectResourceBuildPathIncludeAction extends ProjectResourceAction {

	public static final String INCLUDE_FILE_TO_BUILD_PATH_ACTION_ELEMENT = "includeProjectFileToBuildPath"; //$NON-NLS-1$
	public static final String INCLUDE_FOLDER_TO_BUILD_PATH_ACTION_ELEMENT = "includeProjectFolderToBuildPath"; //$NON-NLS-1$

	/**
	 * Set once in the constructor from the element name, and UNSUPPORTED_OPERATION for any other
	 * name.
	 */
	private SdkActionOperations operation;
	
	public ProjectResourceBuildPathIncludeAction(Element element) {
		super(element);
		this.operation = getOperation(element);
	}
	
	@Override
	public IStatus execute(IProject project, IConfiguration configuration) {
		// The MultiStatus starts OK and takes the worst severity of any child added, so one
		// failing resource marks the whole result while the other resources are still processed.
		final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		final Collection<IResource> resources = getResources(project);
		
		resources.forEach(res -> result.add(includeResourceToBuildPath(res, configuration)));

		return result;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixing the operation into the parent hash lets the file and folder variants with the
		// same paths hash differently.
		result = prime * result + ((this.operation == null) ? 0 : this.operation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}		
		if (!(obj instanceof ProjectResourceBuildPathIncludeAction)) {
			return false;
		}
		final ProjectResourceBuildPathIncludeAction other = (ProjectResourceBuildPathIncludeAction) obj;
		// Enum constants are singletons, so an identity comparison is enough here.
		if (this.operation == other.operation) {
			return true;
		}
		return false;
	}	
	
	@Override
	protected Collection<IResource> getResources(IProject project) {
		final Collection<IResource> result = new ArrayList<>();
		// Nothing removes duplicates, so the same folder can be added twice: "src/a.c" and
		// "src/b.c" both resolve to "src".
		for (String pathString : this.paths) {
			IPath path = Path.fromOSString(pathString);
			if ("*".equals(path.lastSegment())) { //$NON-NLS-1$
				final String parentPath = path.uptoSegment(path.segmentCount() - 1).toOSString(); // remove '*'
				if (!parentPath.isEmpty()) {
					final Collection<IResource> childResources = super.collectChildResources(project, parentPath); // file OR folder
					
					childResources.forEach(childResource -> { 
						result.add(IResource.FILE == childResource.getType() ? childResource.getParent() : childResource); // parent is folder
					});
				}
			} else {
				// Unlike the wildcard branch, this looks up the exact path, and a path that does
				// not exist yields null and adds nothing.
				final IResource resource = project.findMember(pathString);	
				if (resource != null) {
					result.add(IResource.FILE == resource.getType() ? resource.getParent() : resource);	// parent is folder	
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected String getElementName() {
		switch (operation) {
		case PROJECT_FOLDER_INCLUDE_TO_BUILD_PATH:
			return ProjectResourceBuildPathIncludeAction.INCLUDE_FOLDER_TO_BUILD_PATH_ACTION_ELEMENT;
		case PROJECT_FILE_INCLUDE_TO_BUILD_PATH:
			return ProjectResourceBuildPathIncludeAction.INCLUDE_FILE_TO_BUILD_PATH_ACTION_ELEMENT;
		default:
			// Reached for UNSUPPORTED_OPERATION, that is, when the constructor saw an element name
			// other than the two constants.
			throw new UnsupportedOperationException();
		}
	}
	
	private static SdkActionOperations getOperation(Element element) {
		switch (element.getNodeName()) {
		case ProjectResourceBuildPathIncludeAction.INCLUDE_FOLDER_TO_BUILD_PATH_ACTION_ELEMENT:
			return SdkActionOperations.PROJECT_FOLDER_INCLUDE_TO_BUILD_PATH;
		case ProjectResourceBuildPathIncludeAction.INCLUDE_FILE_TO_BUILD_PATH_ACTION_ELEMENT:
			return SdkActionOperations.PROJECT_FILE_INCLUDE_TO_BUILD_PATH;
		default:
			return SdkActionOperations.UNSUPPORTED_OPERATION;
		}
	}

}
