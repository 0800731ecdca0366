package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.template;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a template in an SDK descriptor
 * 
 */
public class SdkTemplate {

    public static final String TEMPLATE_ELEMENT = "template"; //$NON-NLS-1$
    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    public static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$

    private String id;
    private String name;
    private String path;

    /**
     * Creates {@link SdkTemplate} from {@code element}.
     * 
     * @param element to create {@link SdkTemplate} from
     */
    public SdkTemplate(Element element) {
        // All three attributes are required: getAttributeNode returns null when one is absent, and
        // requireNonNull then throws. An empty value is accepted.
        this.id = Objects.requireNonNull(element.getAttributeNode(ID_ATTRIBUTE)).getValue();
        this.name = Objects.requireNonNull(element.getAttributeNode(NAME_ATTRIBUTE)).getValue();
        this.path = Objects.requireNonNull(element.getAttributeNode(PATH_ATTRIBUTE)).getValue();
    }

    /**
     * Gets ID of this {@link SdkTemplate}
     * 
     * @return ID of this {@link SdkTemplate}
     */
    public String getId() {
        return id;
    }

    /**
     * Gets name of this {@link SdkTemplate}
     * 
     * @return name of this {@link SdkTemplate}
     */
    public String getName() {
        return name;
    }

    /**
     * Gets path of this {@link SdkTemplate}
     * 
     * @return path of this {@link SdkTemplate}
     */
    public String getPath() {
        return path;
    }

    /**
     * Converts {@code this} to XML representation
     * 
     * @param document to which the created {@link #TEMPLATE_ELEMENT} belongs
     * @param sdkElement DOM element for which the created {@link #TEMPLATE_ELEMENT} is appended as child
     */
    public void convertToXml(Document document, Element sdkElement) {
        // document must own sdkElement, or appendChild throws a DOM WRONG_DOCUMENT_ERR. The
        // template is appended as the last child.
        Element templateElement = document.createElement(TEMPLATE_ELEMENT);
        // not null - already validated
        templateElement.setAttribute(ID_ATTRIBUTE, getId());
        templateElement.setAttribute(NAME_ATTRIBUTE, getName());
        templateElement.setAttribute(PATH_ATTRIBUTE, getPath());
        sdkElement.appendChild(templateElement);
    }

}
