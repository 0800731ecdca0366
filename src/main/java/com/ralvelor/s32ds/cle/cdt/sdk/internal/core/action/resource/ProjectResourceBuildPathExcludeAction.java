/*
 * Removes project files or folders from a build configuration's source entries. The XML element's
 * name selects whether the action is the folder or the file variant, and getElementName maps that
 * choice back when the action is written out. getResources turns each configured path into
 * resources: a last segment of "*" expands to every descendant of the parent folder, and any other
 * path gives the single member if it exists. execute sends each resource to the inherited exclude
 * step and gathers the returned statuses into one MultiStatus.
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
 * Provides implementation of the common actions to be performed on given project resources to exclude from Build.
 *
 */
public class ProjectResourceBuildPathExcludeAction extends ProjectResourceAction
{
	/**
	 * Remove project file from build path.
	 */
	public static final String EXCLUDE_FILE_FROM_BUILD_PATH_ACTION_ELEMENT = "excludeProjectFileFromBuildPath";//$NON-NLS-1$

	/**
	 * Remove project folder from build path.
	 */
	public static final String EXCLUDE_FOLDER_FROM_BUILD_PATH_ACTION_ELEMENT = "excludeProjectFolderFromBuildPath";//$NON-NLS-1$
	
	/**
	 * Action operation.
	 */
	private SdkActionOperations operation;
	
    /**
     * Create a ProjectResourceBuildPathExcludeAction Object from the given Element.
     *
     * @param element
     */
    public ProjectResourceBuildPathExcludeAction(Element element)
    {
        super(element);
        // An element with any other name yields UNSUPPORTED_OPERATION, which later makes
        // getElementName throw when the action is converted to XML.
        this.operation = getOperation(element);
    }
    
    
	@Override
	public IStatus execute(IProject project, IConfiguration configuration)
	{
		final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null);
        // Paths that match nothing were already skipped by getResources, so with no resources the
        // result is an empty MultiStatus with OK severity.
        getResources(project).forEach(res -> result.add(excludeResourceFromBuildPath(res, configuration)));
        return result;
	}
	
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Adds the operation to the inherited hash of the paths, matching equals, which also
		// compares the operation.
		result = 31 * result + ((operation == null) ? 0 : operation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ProjectResourceBuildPathExcludeAction))
			return false;
		final ProjectResourceBuildPathExcludeAction other = (ProjectResourceBuildPathExcludeAction) obj;
		// Identity comparison is sufficient because the operations are enum constants.
		if (operation == other.operation)
		{
			return true;
		}
		return false;
	}

	@Override
	protected Collection<IResource> getResources(IProject project)
	{
		Collection<IResource> result = new ArrayList<IResource>();
	    for (String pathString : paths)
	    {
	        IPath path = Path.fromOSString(pathString);
	        if (ProjectResourceAction.WILDCARD_MASK.equals(path.lastSegment()))
	        {
	        	String parentPath = path.uptoSegment(path.segmentCount() - 1).toOSString();
	            if (!parentPath.isEmpty())
	            {
	                result.addAll(collectChildResources(project, parentPath));
	            }
	        }
	        else
	        {
	            // A path naming no existing member returns null and is skipped without any status.
	            IResource resource = project.findMember(pathString);
	            if (resource != null)
	            {
	                result.add(resource);
	            }
	        }
	    }
	    return result;
	}

	@Override
	protected String getElementName()
	{
		switch (operation)
		{
			case PROJECT_FOLDER_EXCLUDE_FROM_BUILD_PATH:
				return EXCLUDE_FOLDER_FROM_BUILD_PATH_ACTION_ELEMENT;
			case PROJECT_FILE_EXCLUDE_FROM_BUILD_PATH:
				return EXCLUDE_FILE_FROM_BUILD_PATH_ACTION_ELEMENT;
			default:
				// This is reached only for UNSUPPORTED_OPERATION, meaning the action was parsed
				// from an element with neither exclude name.
				throw new UnsupportedOperationException();
		}
	}
	
	private static SdkActionOperations getOperation(Element element)
	{
		switch (element.getNodeName())
		{
			case EXCLUDE_FOLDER_FROM_BUILD_PATH_ACTION_ELEMENT:
				return SdkActionOperations.PROJECT_FOLDER_EXCLUDE_FROM_BUILD_PATH;
			case EXCLUDE_FILE_FROM_BUILD_PATH_ACTION_ELEMENT:
				return SdkActionOperations.PROJECT_FILE_EXCLUDE_FROM_BUILD_PATH;
			default:
				return SdkActionOperations.UNSUPPORTED_OPERATION;
		}
	}
}
