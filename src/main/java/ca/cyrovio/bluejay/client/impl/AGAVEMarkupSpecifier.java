/*
 * Describes the AGAVE markup set. It supplies fixed names, a namespace URI, a DTD classpath
 * resource and a public ID. It also holds one factory per handled element tag, plus a fallback
 * factory for any other tag. The constructor builds every factory at once and passes a single
 * LaneManager it creates to every painter except classification's, so those painters share lane
 * state. The getters then hand back these same objects without further work.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.painter.AGAVEBioSeqPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVEContigPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVEGenePainter;
import ca.cyrovio.bluejay.gui.painter.AGAVEOligoPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVERNAPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVERepeatPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVESequencePainter;
import ca.cyrovio.bluejay.gui.painter.AGAVETranscriptPainter;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;

public final class AGAVEMarkupSpecifier implements DTDMarkupSpecifier{

    /**
     * Each instance builds its own set in the constructor, and its getters return that set.
     */
    private DTDElementInstanceFactory[] deifs;
    /**
     * Used for any element tag not covered by deifs. Its container painter is built without a lane
     * manager, and the factory is marked not drawable.
     */
    private DTDElementInstanceFactory genericDeif;

    /**
     * Given to nine painters in the constructor: all of them except the classification entry,
     * which has no painter.
     */
    private LaneManager laneManager;

    private static final boolean DRAWABLE=true;
    private static final boolean CANNOT_DRAW=false; // not used
    private static final String NO_NAMESPACE="";

    public static final String AGAVE_MARKUP_NAME="sciobj";
    public static final String AGAVE_ELEMENT_PREFIX="agave";
    public static final String AGAVE_NAMESPACE_URI="http://www.bioxml.info/dtd/agave.dtd";
    public static final String AGAVE_DTD_RESOURCE="docs/agave.dtd";
    public static final String AGAVE_PUBLIC_ID="-//EBI//DoubleTwist, Inc. AGAVE DTD//EN";

    /**
     * The VisibilityManager reaches only the contig painter; no other factory built here receives
     * it.
     */
    public AGAVEMarkupSpecifier(VisibilityManager manager) {
	BluejayContainerElementPainter bluejayContainerElementPainter=new BluejayContainerElementPainter();
	genericDeif= new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "generic_XML_element",
						   NO_OWNER_DOC, 
						   bluejayContainerElementPainter, 
						   !DRAWABLE, 
						   0, 
						   1.0);
	laneManager=new LaneManager();
	// Sized exactly for the ten entries added below. Adding another entry without raising the size
	// throws ArrayIndexOutOfBoundsException during construction.
	deifs = new DTDElementInstanceFactory[10];
	int i=0;
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "contig", NO_OWNER_DOC, 
						   new AGAVEContigPainter(laneManager, manager), 
						   DRAWABLE, 0, 1.0);
	
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "oligonucleotide", NO_OWNER_DOC, new AGAVEOligoPainter(laneManager), DRAWABLE, 0, 1.0);

	// trna and rrna use the same painter class, but each gets its own instance.
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "trna", NO_OWNER_DOC, new AGAVERNAPainter(laneManager), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "rrna", NO_OWNER_DOC, new AGAVERNAPainter(laneManager), DRAWABLE, 0, 1.0);

	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "repeat_region", NO_OWNER_DOC, new AGAVERepeatPainter(laneManager), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "sequence", NO_OWNER_DOC, new AGAVESequencePainter(laneManager), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "gene", NO_OWNER_DOC, new AGAVEGenePainter(laneManager), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "transcript", NO_OWNER_DOC, new AGAVETranscriptPainter(laneManager), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(AGAVE_NAMESPACE_URI, "bio_sequence", NO_OWNER_DOC, new AGAVEBioSeqPainter(laneManager), DRAWABLE, 0, 1.0);

	// This is the only factory of a different class. It also takes the name "description", has a
	// null painter and is marked not drawable.
	deifs[i++] = new BluejayNestedContentsDTDElementInstance(AGAVE_NAMESPACE_URI, "classification", "description", 
								 NO_OWNER_DOC, 
								 null, !DRAWABLE, 
								 0, 
								 1.0);
    }

    /**
     * Returns the DTD's public ID, or null if a public ID does not exist.
     */
    public String getPublicId() {
	return AGAVE_PUBLIC_ID;
    }

    /**
     *
     *  Returns the location within the JVM classpath of the DTD file to be
     *  used for validation.
     */
    public String getMarkupResource() {
	return AGAVE_DTD_RESOURCE;
    }


    /**
     *
     * Returns a label for this set of markup
     */
    public  String getMarkupName() {
	return AGAVE_MARKUP_NAME;
    }

    public String getNamespaceURI() {
	return AGAVE_NAMESPACE_URI;
    }

    /**
     *
     * Returns the prefix (namespace name) for this markup
     */
    public String getElementPrefix() {
	return AGAVE_ELEMENT_PREFIX;
    }

    /**
     *
     * Returns an array of DTDElementInstanceFactories
     */
    public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
	// Returns the field itself, not a copy. A caller that writes into the array changes what this
	// instance hands out later.
	return deifs;
    }

    public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
	return genericDeif;
    }

    public LaneManager getLaneManager() {
	return laneManager;
    }

    /**
     * This only changes what getLaneManager returns. The painters built in the constructor keep
     * the LaneManager they were given.
     */
    public void setLaneManager(LaneManager laneManager) {
	this.laneManager = laneManager;
    }

}
