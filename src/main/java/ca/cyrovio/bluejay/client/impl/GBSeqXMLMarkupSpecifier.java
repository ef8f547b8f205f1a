package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.painter.GBSeqDataPainter;
import ca.cyrovio.bluejay.gui.painter.GBSeqFeaturePainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;

/**
 * This class encompasses sets of tags related to the "GenBank Experimental DTD".
 * 
 * -- "GBSeqXMLMarkupSpecifier Class represent
 * (i) a set of DTD elements specific to the "GB" set of elements related to sequences and sets of sequences; and 
 * (ii) various default and generic elements."
 * -- " They are intended for use in an applet or application that hosts the DrawableXMLParser."
 * 
 */
public class GBSeqXMLMarkupSpecifier implements DTDMarkupSpecifier {

	/**
	 * Each instance, GBSetXMLMarkupSpecifier's too, builds its own set in the constructor.
	 */
	private DTDElementInstanceFactory[] deifs;
	private DTDElementInstanceFactory genericDeif;
	
	private static final boolean DRAWABLE = true;
	private static final boolean CANNOT_DRAW = !DRAWABLE;
	private static final String NO_NAMESPACE = "";
	public static final String GBSeq_MARKUP_NAME = "GBSeq";
	public static final String GBSeq_ELEMENT_PREFIX = "GB";
	public static final String GBSeq_NAMESPACE_URI = "http://www.ncbi.nlm.nih.gov/dtd/NCBI_GBSeq.dtd";
	public static final String GBSeq_DTD_RESOURCE = "docs/NCBI_GBSeq.dtd";
	public static final String GBSeq_PUBLIC_ID = "-//NCBI//NCBI Seqset/EN";

	
	public GBSeqXMLMarkupSpecifier(VisibilityManager vm) {
	  BluejayContainerElementPainter cep = new BluejayContainerElementPainter();
	  // Used for elements with no specific factory. It groups children with the container painter
	  // but is never drawn itself.
	  genericDeif = new BluejayDTDElementInstance(
			GBSeq_NAMESPACE_URI, 
			"generic_XML_element", 
			NO_OWNER_DOC, 
			cep,
			CANNOT_DRAW,
			0,
			1.0);
		// One lane manager is shared by both painters of this specifier.
		LaneManager laneManager = new LaneManager();
		int i = 0;
		// The size must equal the number of entries below. Adding a factory without raising it
		// throws ArrayIndexOutOfBoundsException.
		deifs = new DTDElementInstanceFactory[2]; 
		deifs[i++] = new BluejayDTDElementInstance(
				GBSeq_NAMESPACE_URI, 
				GBSeq_MARKUP_NAME, 
				NO_OWNER_DOC, 
				new GBSeqDataPainter(laneManager, vm),
				DRAWABLE,
				0,
			    1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				GBSeq_NAMESPACE_URI, 
				"GBFeature", 
				NO_OWNER_DOC, 
				new GBSeqFeaturePainter(laneManager),
				DRAWABLE,
				0,
			    1.0);
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getPublicId()
	 */
	public String getPublicId() {
		return GBSeq_PUBLIC_ID;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupResource()
	 */
	public String getMarkupResource() {
		return GBSeq_DTD_RESOURCE;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupName()
	 */
	public String getMarkupName() {
		return GBSeq_MARKUP_NAME;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getNamespaceURI()
	 */
	public String getNamespaceURI() {
		return GBSeq_NAMESPACE_URI;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getElementPrefix()
	 */
	public String getElementPrefix() {
		return GBSeq_ELEMENT_PREFIX;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#
	 * getDTDElementInstanceFactories()
	 */
	public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
		return deifs;
	}
	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#
	 * getGenericDTDElementInstanceFactory()
	 */
	public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
		return genericDeif;
	}

}
