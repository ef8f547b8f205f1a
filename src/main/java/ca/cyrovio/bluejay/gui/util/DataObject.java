package ca.cyrovio.bluejay.gui.util;

import ca.cyrovio.bluejay.client.DTDElementInstance;

/**
 * The user object of one node of the context tree. It stands for every
 * element on the same element path; those elements share it, so hiding it
 * hides them all.
 */
public class DataObject {

    private String localName;

    private String namespaceURI;

    private String labelName;

    private boolean modelVisible = true;

    /**
     * @param dei the first element of the path this object stands for
     */
    public DataObject(DTDElementInstance dei) {
        this.localName = dei.getLocalName();
        this.namespaceURI = dei.getNamespaceURI();
        this.labelName = dei.getLabelName();
    }

    public String getLocalName() {
        return localName;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLabelName() {
        return labelName;
    }

    public boolean isModelVisible() {
        return modelVisible;
    }

    public void setModelVisible(boolean modelVisible) {
        this.modelVisible = modelVisible;
    }

    /**
     * The label shown in the tree.
     */
    public String toString() {
        return labelName;
    }
}
