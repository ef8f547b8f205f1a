package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.painter.AGAVEContigPainter;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;
import ca.cyrovio.bluejay.gui.painter.TIGRExonPainter;
import ca.cyrovio.bluejay.gui.painter.TIGRProteinPainter;
import ca.cyrovio.bluejay.gui.painter.TIGRRNAPainter;
import ca.cyrovio.bluejay.gui.painter.TIGRScaffoldPainter;
import ca.cyrovio.bluejay.gui.painter.TIGRTranscriptPainter;
import ca.cyrovio.bluejay.gui.painter.TIGRUTRPainter;

/**
 * Markup specifier for TIGR XML genome annotation documents (root element
 * TIGR). The ASSEMBLY element is the drawing target, from 1 to its length
 * attribute; transcription units, exons (with their CDS) and UTRs are drawn
 * on it by the TIGR painters, which take their ranges from the COORDSET
 * END5/END3 of each feature.
 */
public final class TIGRXMLMarkupSpecifier implements DTDMarkupSpecifier {

    /**
     * Each instance builds its own set in the constructor, and its getters return that set.
     */
    private DTDElementInstanceFactory[] deifs;
    private DTDElementInstanceFactory genericDeif;

    private static final boolean DRAWABLE = true;
    private static final boolean CANNOT_DRAW = !DRAWABLE;

    public static final String TIGR_MARKUP_NAME = "TIGR";
    public static final String TIGR_ELEMENT_PREFIX = "tigr";
    public static final String TIGR_NAMESPACE_URI = "http://www.tigr.org/tdb/dtd/TIGRXML.dtd";
    public static final String TIGR_DTD_RESOURCE = "docs/TIGRXML.dtd";

    public TIGRXMLMarkupSpecifier(VisibilityManager vm) {
        // Elements with no factory of their own group their children and are not drawn.
        genericDeif = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "generic_XML_element",
                                                    NO_OWNER_DOC,
                                                    new BluejayContainerElementPainter(),
                                                    CANNOT_DRAW, 0, 1.0);
        // One lane manager is shared by the target and all feature painters.
        LaneManager laneManager = new LaneManager();
        int i = 0;
        deifs = new DTDElementInstanceFactory[9];
        // The assembly is the target: range 1..length, circular if shape="circular".
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "ASSEMBLY", NO_OWNER_DOC,
                                                   new AGAVEContigPainter(laneManager, vm), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "TU", NO_OWNER_DOC,
                                                   new TIGRTranscriptPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "EXON", NO_OWNER_DOC,
                                                   new TIGRExonPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "UTR", NO_OWNER_DOC,
                                                   new TIGRUTRPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "LEFT_UTR", NO_OWNER_DOC,
                                                   new TIGRUTRPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "RIGHT_UTR", NO_OWNER_DOC,
                                                   new TIGRUTRPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "PROTEIN_CODING", NO_OWNER_DOC,
                                                   new TIGRProteinPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "RNA_GENES", NO_OWNER_DOC,
                                                   new TIGRRNAPainter(laneManager), DRAWABLE, 0, 1.0);
        deifs[i++] = new BluejayDTDElementInstance(TIGR_NAMESPACE_URI, "SCAFFOLD", NO_OWNER_DOC,
                                                   new TIGRScaffoldPainter(laneManager), DRAWABLE, 0, 1.0);
    }

    /**
     * TIGR XML has no public id; its DTD is found by file name.
     */
    public String getPublicId() {
        return null;
    }

    public String getMarkupResource() {
        return TIGR_DTD_RESOURCE;
    }

    public String getMarkupName() {
        return TIGR_MARKUP_NAME;
    }

    public String getNamespaceURI() {
        return TIGR_NAMESPACE_URI;
    }

    public String getElementPrefix() {
        return TIGR_ELEMENT_PREFIX;
    }

    public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
        return deifs;
    }

    public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
        return genericDeif;
    }
}
