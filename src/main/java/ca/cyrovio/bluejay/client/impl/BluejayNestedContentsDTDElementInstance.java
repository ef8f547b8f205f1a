package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * An element that may contain itself at any depth, such as an AGAVE
 * classification inside the description of another classification. Its
 * label carries its nesting level, "classification (level 2)", and the
 * elements inside it copy that suffix, so every level gets its own node in
 * the context tree and can be shown or hidden alone.
 */
public class BluejayNestedContentsDTDElementInstance extends BluejayDTDElementInstance {

    /** The element through which the nesting passes (e.g. description). */
    protected String nestedName;

    public BluejayNestedContentsDTDElementInstance(String namespaceURI, String element_localName, String nestedName,
            Document doc, AbstractLinearPainter painter, boolean drawable, int slaveNum, double lenRatio) {
        super(namespaceURI, element_localName, doc, painter, drawable, slaveNum, lenRatio);
        this.nestedName = nestedName;
    }

    public BluejayNestedContentsDTDElementInstance(String namespaceURI, String element_localName, String nestedName,
            Attributes pAtts, Document doc, AbstractLinearPainter painter, boolean drawable, int slaveNum,
            double lenRatio) {
        super(namespaceURI, element_localName, pAtts, doc, painter, drawable, slaveNum, lenRatio);
        this.nestedName = nestedName;
    }

    public DTDElementInstance createDTDElementInstance(Attributes pAtts, Document doc, int slaveNum, double lenRatio) {
        return new BluejayNestedContentsDTDElementInstance(element_nsURI, element_localOrQualifiedName, nestedName,
                pAtts, doc, painter, drawable, slaveNum, lenRatio);
    }

    public DTDElementInstance createDTDElementInstance(String namespaceURI, String element_localName,
            Attributes pAtts, Document doc, int slaveNum, double lenRatio) {
        return new BluejayNestedContentsDTDElementInstance(namespaceURI, element_localName, nestedName, pAtts, doc,
                painter, drawable, slaveNum, lenRatio);
    }

    /**
     * @return the local name with the nesting level, e.g. "classification (level 1)"
     *         for an outermost one
     */
    public String getLabelName() {
        return getLocalName() + " (level " + getNestingLevel() + ")";
    }

    /**
     * @return 1 plus the number of enclosing elements of the same name
     */
    protected int getNestingLevel() {
        int level = 1;
        for (Node n = getParentNode(); n != null; n = n.getParentNode()) {
            if (n instanceof BluejayNestedContentsDTDElementInstance
                    && getLocalName().equals(((BluejayNestedContentsDTDElementInstance) n).getLocalName())) {
                level++;
            }
        }
        return level;
    }
}
