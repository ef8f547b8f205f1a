/*
 * Declares the Bioseq-set markup: three drawable factories for the Bioseq, seq-data and fitem
 * elements, plus a non-drawable generic factory with a container painter for all other elements.
 * The constructor builds them once per instance, and the getters return those same objects on
 * every call. A local DTD resource path is supplied, but no public id.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.painter.BioseqPainter;
import ca.cyrovio.bluejay.gui.painter.BioseqSeqDataPainter;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;
import ca.cyrovio.bluejay.gui.painter.ReadSeqFitemPainter;

public final class ReadSeqMarkupSpecifier implements DTDMarkupSpecifier {

  /**
   * These are instance fields, so each specifier keeps its own factories and painters, unlike the
   * static MOBY ones.
   */
  private DTDElementInstanceFactory[] deifs;
  private DTDElementInstanceFactory genericDeif;

  private static final boolean DRAWABLE = true;
  private static final boolean CANNOT_DRAW = !DRAWABLE;
  private static final String NO_NAMESPACE = "";
  public static final String READSEQ_MARKUP_NAME = "Bioseq-set";
  public static final String READSEQ_ELEMENT_PREFIX = "bioseq";
  public static final String READSEQ_NAMESPACE_URI = "http://www.bioxml.info/dtd/Bioseq.dtd";
  public static final String READSEQ_DTD_RESOURCE = "docs/Bioseq.dtd";

  public ReadSeqMarkupSpecifier(VisibilityManager vm) {
    BluejayContainerElementPainter cep = new BluejayContainerElementPainter();
    genericDeif = new BluejayDTDElementInstance(
        READSEQ_NAMESPACE_URI,
        "generic_XML_element",
        NO_OWNER_DOC,
        cep, 
        CANNOT_DRAW,
        0,
        1.0);
    // One LaneManager is shared by the three element painters of this specifier, while another
    // specifier gets a separate one.
    LaneManager laneManager = new LaneManager();
    int i = 0;
    // The length of three matches the three assignments that follow, so a new element needs both a
    // larger array and another entry.
    deifs = new DTDElementInstanceFactory[3];
    // Only the Bioseq painter also receives the VisibilityManager passed to the constructor.
    deifs[i++] = new BluejayDTDElementInstance(
        READSEQ_NAMESPACE_URI,
        "Bioseq",
        NO_OWNER_DOC,
        new BioseqPainter(laneManager, vm),
        DRAWABLE, 
        0,
        1.0);
    deifs[i++] = new BluejayDTDElementInstance(
        READSEQ_NAMESPACE_URI,
        "seq-data",
        NO_OWNER_DOC,
        new BioseqSeqDataPainter(laneManager),
        DRAWABLE,
        0,
        1.0);
    deifs[i++] = new BluejayDTDElementInstance(
        READSEQ_NAMESPACE_URI,
        "fitem",
        NO_OWNER_DOC,
        new ReadSeqFitemPainter(laneManager),
        DRAWABLE,
        0,
        1.0);
  }

  /**
   * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getPublicId()
   */
  public String getPublicId() {
    // The public id is null, so only the resource path below identifies the DTD.
    return null;
  }

  /**
   * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupResource()
   */
  public String getMarkupResource() {
    return READSEQ_DTD_RESOURCE;
  }

  /**
   * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupName()
   */
  public String getMarkupName() {
    return READSEQ_MARKUP_NAME;
  }

  /**
   * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getNamespaceURI()
   */
  public String getNamespaceURI() {
    return READSEQ_NAMESPACE_URI;
  }

  /**
   * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getElementPrefix()
   */
  public String getElementPrefix() {
    return READSEQ_ELEMENT_PREFIX;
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
