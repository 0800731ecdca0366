package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.resource;

import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdater;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.ProjectSettingsUpdaters;
import com.ralvelor.s32ds.cle.cdt.project.configuration.core.updaters.UpdateOperation;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.SdkCoreActivator;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action.AbstractSdkAction;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides implementation of the common actions to be performed on given project resources.
 *
 */
public abstract class ProjectResourceAction extends AbstractSdkAction
{
    /**
     * project resource path (according to Eclipse format).
     */
    public static final String PROJECT_RESOURCE_ACTION_PATH_ATTRIBUTE = "path";

    /**
     * indicates if resource should be included/excluded in building path.
     */
    public static final String PROJECT_RESOURCE_ACTION_BUILD_PATH_ATTRIBUTE = "buildPath";
    /**
     * indicates if resource should be backed-up.
	 */
    public static final String PROJECT_RESOURCE_ACTION_BACKUP_ATTRIBUTE = "backup";

    /**
     * Used to split a list of (project) paths.
     */
    protected static final String PATHS_DELIMITER = ",";
    /**
     * Resource path wildcard.
     */
    protected static final String WILDCARD_MASK = "*";
    /**
     * Project resource paths.
     */
    protected Set<String> paths;
    /**
     * Indicates if each resource should be backed up before any modifying operations.
     */
    protected boolean isBackupResource;
    /**
     * Indicates if resource should be included in build for the given configuration.
     */
    protected boolean isIncludeResourceToBuildPath;



	/**
	 * Create a ProjectResourceAction Object from the given Element.
	 *
	 * @param element
	 */
    protected ProjectResourceAction(Element element)
    {
        // A missing attribute yields "", which splits into one empty entry that isPathValid
        // removes, leaving an empty set. For example, " src/a.c,,src/b.c , src/a.c" becomes
        // {"src/a.c", "src/b.c"}.
        super(element);
        // All paths should be separated by comma
    	this.paths = Arrays.stream(element.getAttribute(PROJECT_RESOURCE_ACTION_PATH_ATTRIBUTE).split(PATHS_DELIMITER))
    						.map(String::trim)
    						.filter(this::isPathValid)
    						.collect(Collectors.toSet());
        // Both flags start false here. Only subclasses can turn them on, and convertToXml writes
        // each attribute only when it is true.
        this.isBackupResource = false;
        this.isIncludeResourceToBuildPath = false;
    }

    /**
     * Return an XML Element containing parameters for this object, 
     * the given name will be used as name for the generated XML element.
     */
    protected Element getXmlElement(String elementName, Document document)
    {
        // Only the path attribute is written here. Unlike convertToXml, this omits the inherited
        // attributes and the backup and buildPath flags.
        Element element = document.createElement(elementName);
        element.setAttribute(PROJECT_RESOURCE_ACTION_PATH_ATTRIBUTE, pathsToString());
        return element;
    }

    /**
     * Collect resources.
     *
     * @param project
     * @return resources
     */
    abstract protected Collection<IResource> getResources(IProject project);

    /**
     * Backup resources of the given project.
     *
     * @param project
     * @param backedupResources
     * 		will contain the resources that have already been backed-up
     * @return Status
     */
	protected IStatus backupResource(IProject project, List<IResource> backedupResources)
    {
        return Status.CANCEL_STATUS;
    }

	/**
	 * Back up resources of the given project.
	 * @param project
	 * @return Status
	 */
	protected IStatus backupResource(IProject project)
    {
        return Status.CANCEL_STATUS;
    }

    /**
     * @return Name used for XML element creation.
     */
    abstract protected String getElementName();

    @Override
    public void convertToXml(Document document, Element actionsElement)
    {
        Element element = document.createElement(getElementName());
        super.convertAttributesToXml(document, element);
        element.setAttribute(PROJECT_RESOURCE_ACTION_PATH_ATTRIBUTE, pathsToString());
        if (isBackupResource)
        {
            element.setAttribute(PROJECT_RESOURCE_ACTION_BACKUP_ATTRIBUTE, String.valueOf(Boolean.TRUE));
        }
        if (isIncludeResourceToBuildPath)
        {
            element.setAttribute(PROJECT_RESOURCE_ACTION_BUILD_PATH_ATTRIBUTE, String.valueOf(Boolean.TRUE));
        }
        actionsElement.appendChild(element);
    }

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The hash combines the inherited hash with the paths only, matching equals. The backup
		// and build-path flags take no part in either.
		result = 31 * result + ((paths == null) ? 0 : paths.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// The superclass comparison runs first, so a false there rejects the object before the
		// paths are checked.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ProjectResourceAction))
			return false;
		final ProjectResourceAction other = (ProjectResourceAction) obj;
		if (paths == null)
		{
			if (other.paths != null)
				return false;
		}
		else if (!paths.equals(other.paths))
			return false;
		return true;
	}

	/**
	 * Add resource to build path.
	 *
	 * @param resource
	 * @param configuration
	 *
	 * @return IStatus
	 */
	protected IStatus includeResourceToBuildPath(IResource resource, IConfiguration configuration)
	{
        if (resource != null)
        {
            // The MultiStatus starts as OK and takes on the most severe child status after add. A
            // null resource gives CANCEL_STATUS instead.
            final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null);
            // getFullPath is workspace-relative and starts with the project name, for example
            // "/proj/src/a.c".
            String resourcePath = resource.getFullPath().toString();
            ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
            result.add(sourceEntriesUpdater.update(configuration, null, resourcePath, UpdateOperation.ADD));
            return result;
        }
        return Status.CANCEL_STATUS;
	}

	/**
	 * Remove resource from build path.
	 *
	 * @param resource
	 * @param configuration
	 * @return IStatus
	 */
	protected IStatus excludeResourceFromBuildPath(IResource resource, IConfiguration configuration)
	{
        if (resource != null)
		{
            // Mirrors includeResourceToBuildPath but uses REMOVE. It also returns CANCEL_STATUS
            // for a null resource.
            final MultiStatus result = new MultiStatus("com.ralvelor.s32ds.cle.cdt.sdk.core", IStatus.OK, "", null);

            String resourcePath = resource.getFullPath().toString();
			ProjectSettingsUpdater sourceEntriesUpdater = ProjectSettingsUpdaters.getSourceEntriesUpdater();
			result.add(sourceEntriesUpdater.update(configuration, null, resourcePath, UpdateOperation.REMOVE));
			return result;

		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Convert path's Set to String, elements will be separated by comma.
	 *
	 * @return paths String
	 */
    protected String pathsToString()
    {
    	// The set has no fixed order, so the joined list may not follow the order of the original
    	// attribute.
    	return String.join(PATHS_DELIMITER, paths);
	}

    /**
     * Collect child resources of folder identified by a given path.
     *
     * @param project
     * @param parentPath
     * @return Collection of child IResource-s
     */
    protected Collection<IResource> collectChildResources(IProject project, String parentPath)
    {
        Collection<IResource> result = new ArrayList<IResource>();
        // getFolder does not require the folder to exist. A missing folder makes accept throw
        // CoreException, which is logged, and an empty collection is returned.
        IFolder parentFolder = project.getFolder(parentPath);
        try
        {
            parentFolder.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource childResource) throws CoreException
                {
                    // The visitor is also called for the starting folder itself, which is skipped
                    // here. Returning true descends into every subfolder, so files and folders at
                    // all depths are collected.
                    if (!childResource.equals(parentFolder))
                    {
                        result.add(childResource);
                    }
                    return true;
                }

            });
        }
        catch (CoreException ce) {
            SdkCoreActivator.getInstance().logError("Unable to get resources due to error.", ce); //$NON-NLS-1$
        }
        return result;
    }
    /**
     * Check if new path is valid.
     *
     * @param path
     * @return valid
     */
    protected boolean isPathValid(String path)
    {
		return !path.isEmpty();
	}

    /**
     * @return true if the SDK is known, the configuration's project is accessible
     *         and the inherited applicability check passes.
     */
    @Override
    public boolean isApplicable(IConfiguration configuration)
    {
        // Returns false when the SDK is not registered or the project is missing or closed. The
        // inherited check runs only when all three tests pass.
        SdkDescriptor sdkDescriptor = SdkDescriptors.getSdkDescriptor(sdkId);
        IProject project = configuration.getOwner().getProject();
        if (sdkDescriptor == null || project == null || !project.isAccessible())
        {
            return false;
        }
        else
        {
            return super.isApplicable(configuration);
        }
    }

}
