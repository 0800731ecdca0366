/*
 * Holds SDK action groups in three sets, one for each execution point (onload, attach, detach),
 * filled either through addActionsGroup or by parsing an actions XML element in the constructor.
 * Each execute method uses its boolean flag to choose a step, picks the first group in the
 * matching set with that step, and runs it through preExecute, execute and postExecute.
 * convertToXml writes every group back under one new "actions" element, in the order onload, then
 * attach, then detach.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.action;

import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsExecutionPoint;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsExecutionPointStep;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsGroup;
import com.ralvelor.s32ds.cle.cdt.sdk.action.SdkActionsHolder;
import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable.VariablesHolder;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SdkActionsHolder implementation.
 *
 */
public class SdkActionsHolderImpl implements SdkActionsHolder
{
    /**
     * Insertion-ordered sets keep the XML round-trip order and make the getters' findFirst return
     * the earliest added group; a group equal to one already held is not added again.
     */
    private Set<SdkActionsGroup> onloadActions = new LinkedHashSet<SdkActionsGroup>();
    private Set<SdkActionsGroup> attachActions = new LinkedHashSet<SdkActionsGroup>();
    private Set<SdkActionsGroup> detachActions = new LinkedHashSet<SdkActionsGroup>();
    /**
     * Set only by the XML constructor, so it stays null for an instance built with the empty
     * constructor.
     */
    private String sdkId;
    private String toolChainId;

    /**
     * Create an empty instance.
     */
    public SdkActionsHolderImpl()
    {
    }

    /**
     * Instantiate SdkActionsHolder attributes and child elements from the actions XML element.
     * @param actionsElement
     * @param sdkId
     *      SDK ID that declares the actions elements.
     * @param toolChainId
     * @param sdkVariables
     *      object containing the SDK variables.
     */
    public SdkActionsHolderImpl(Element actionsElement, String sdkId, String toolChainId, VariablesHolder sdkVariables)
    {
        this();
        this.sdkId = sdkId;
        this.toolChainId = toolChainId;
        // The ids are assigned before parsing because each group is constructed with this holder,
        // so the holder already reports them while groups are built.
        initialize(actionsElement, sdkVariables);
    }

    public void addActionsGroup(SdkActionsGroup actionsGroup)
    {
        // A group whose execution point is none of the three cases is silently dropped; a null
        // execution point makes the enum switch throw NullPointerException.
        switch (actionsGroup.getExecutionPoint())
        {
            case ONLOAD:
                onloadActions.add(actionsGroup);
                break;
            case ATTACH:
                attachActions.add(actionsGroup);
                break;
            case DETACH:
                detachActions.add(actionsGroup);
                break;
            default:
                break;
        }
    }

    public SdkActionsGroup getOnloadActions(boolean isPreOnload)
    {
        // Only the first group with the matching step is returned, so later groups with the same
        // step are never run from here; null when none matches.
        SdkActionsExecutionPointStep executionStep = SdkActionsExecutionPointStep.valueOf(isPreOnload);
        return onloadActions.stream()
                .filter(actionsGroup -> executionStep == actionsGroup.getExecutionPointStep())
                .findFirst()
                .orElse(null);
    }

    public SdkActionsGroup getAttachActions(boolean isPreAttach)
    {
        SdkActionsExecutionPointStep executionStep = SdkActionsExecutionPointStep.valueOf(isPreAttach);
        return attachActions.stream()
                .filter(actionsGroup -> executionStep == actionsGroup.getExecutionPointStep())
                .findFirst()
                .orElse(null);
    }

    public SdkActionsGroup getDetachActions(boolean isPreDetach)
    {
        SdkActionsExecutionPointStep executionStep = SdkActionsExecutionPointStep.valueOf(isPreDetach);
        return detachActions.stream()
                .filter(actionsGroup -> executionStep == actionsGroup.getExecutionPointStep())
                .findFirst()
                .orElse(null);
    }

    @Override
    public IStatus executeOnLoadActions(IProject project, IConfiguration configuration, boolean isPreOnload)
    {
        // A null group from the getter is not an error: executeActionsGroup then returns OK
        // without doing anything.
        return executeActionsGroup(getOnloadActions(isPreOnload), project, configuration);
    }

    @Override
    public IStatus executeAttachActions(IProject project, IConfiguration configuration, boolean isPreAttach)
    {
        return executeActionsGroup(getAttachActions(isPreAttach), project, configuration);
    }

    @Override
    public IStatus executeDetachActions(IProject project, IConfiguration configuration, boolean isPreDetach)
    {
        return executeActionsGroup(getDetachActions(isPreDetach), project, configuration);
    }

    @Override
    public void convertToXml(Document document, Element sdkElement)
    {
        // The actions element is appended even when all three sets are empty, so callers that want
        // no element must check isEmpty first.
        Element actionsElement = document.createElement("actions");
        // convert onload actions
        onloadActions.forEach(onloadActionsGroup -> onloadActionsGroup.convertToXml(document, actionsElement));
        // convert attach actions
        attachActions.forEach(attachActionsGroup -> attachActionsGroup.convertToXml(document, actionsElement));
        // convert detach actions
        detachActions.forEach(detachActionsGroup -> detachActionsGroup.convertToXml(document, actionsElement));
        sdkElement.appendChild(actionsElement);
    }

    @Override
    public boolean isEmpty()
    {
        // True only when all three sets are empty; one group in any set makes the holder
        // non-empty.
        if (onloadActions.isEmpty() && attachActions.isEmpty() && detachActions.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * Instantiate SdkActionsHolder attributes and child elements from the actions XML element.
     * @param actionsElement
     * @param sdkVariables
     */
    private void initialize(Element actionsElement, VariablesHolder sdkVariables)
    {
        // getElementsByTagName matches descendants at any depth, not only direct children, so
        // nested elements with these names also become groups.
        NodeList onloadActionsElements = actionsElement.getElementsByTagName("onloadActions");
        for (int i = 0; i < onloadActionsElements.getLength(); i++)
        {
            addActionsGroup(new SdkActionsGroupImpl(this, (Element) onloadActionsElements.item(i), sdkVariables));
        }

        NodeList attachActionsElements = actionsElement.getElementsByTagName("attachActions");
        for (int i = 0; i < attachActionsElements.getLength(); i++)
        {
            addActionsGroup(new SdkActionsGroupImpl(this, (Element) attachActionsElements.item(i), sdkVariables));
        }

        NodeList detachActionsElements = actionsElement.getElementsByTagName("detachActions");
        for (int i = 0; i < detachActionsElements.getLength(); i++)
        {
            addActionsGroup(new SdkActionsGroupImpl(this, (Element) detachActionsElements.item(i), sdkVariables));
        }
    }

    /**
     * Set the toolchain ID of this object.
     * 
     * @param toolChainId
     */
    public void setToolChainId(String toolChainId)
    {
        this.toolChainId = toolChainId;
    }

    @Override
    public String getToolChainId()
    {
        return toolChainId;
    }

    @Override
    public String getSdkId()
    {
        return sdkId;
    }

    /**
     * Execute given actionsGroup.
     *
     * @param actionsGroup
     * @param project
     * @param configuration
     * @return IStatus of the execution.
     */
    private static IStatus executeActionsGroup(SdkActionsGroup actionsGroup, IProject project, IConfiguration configuration)
    {
        // Order matters: execute runs only when preExecute reports OK, and postExecute runs only
        // after execute, with its status discarded. If preExecute fails, its status is returned
        // and neither later step runs.
        if (actionsGroup != null)
        {
            IStatus preExecuteStatus = actionsGroup.preExecute(project, configuration);
            if (preExecuteStatus.isOK())
            {
                IStatus executeStatus = actionsGroup.execute(project, configuration);
                actionsGroup.postExecute(project, configuration);
                return executeStatus;
            }
            else
            {
                return preExecuteStatus;
            }
        }
        // No group for the requested point and step counts as success.
        return Status.OK_STATUS;
    }
}
