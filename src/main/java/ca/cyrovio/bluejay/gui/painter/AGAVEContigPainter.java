package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.VisibilityManager;

import java.awt.Color;

import org.apache.log4j.Logger;

public class AGAVEContigPainter extends BasicTargetPainter {

    private static final String UNBREAKABLE_STRING = "";
    
    private static int LEFT = 30;
    private static int RIGHT = 40;
    
    private LaneManager laneMgr = null;

    private static Logger logger = Logger.getLogger(AGAVEContigPainter.class);    
    
    public AGAVEContigPainter(LaneManager l,VisibilityManager vm) {
        super(l, vm);
        setBackboneFillColor(Color.yellow);
        laneMgr = l;
    }

    /** Create Target for this Contig */
    public LinearTarget createTarget(AbstractLinearGraphics graphics,
                                        DTDElementInstance contigElement) {
        // Any failure is logged and rethrown, so no null or earlier target is returned.
        try {
            // get feature range
            int[] featureRange = getFeatureRange(contigElement);

            int seqStart = featureRange[0];
            int seqEnd = featureRange[1];
            // The range is inclusive at both ends, so 1..100 gives a length of 100.
            int targetLength = seqEnd - seqStart + 1;

            // get feature type
            String shape = contigElement.getAttribute("shape");
            // Only the exact value "circular" makes a circular target. A missing or other value
            // gives a linear one.
            boolean b = "circular".equals(shape) ? true : false;

            createTarget(graphics, contigElement, seqStart, targetLength, b);

            logger.debug("got to after agave addtarget");
              
            graphics.drawString("\n", UNBREAKABLE_STRING, null);

        } catch (Exception e) {
            logger.warn(e.getMessage());
            System.out.println("AD::<<AGAVEContigPainter>> createTarget() "+
                               "Could not create target for AGAVE Contig: "+e);
            throw new IllegalStateException(
                "Could not create target for AGAVE Contig", e);
        }
        return target;
    }
   
    /** Paint :-), basically just draws the maskpainter */
    public void paint(AbstractLinearGraphics graphics,
                      DTDElementInstance contigElement) throws Exception {

        try{
            // get the feature range
            int[] featureRange = getFeatureRange(contigElement);
            int contigEnd = featureRange[1];

            maskPainter = (MaskPainter) contigElement.getUserData(MaskPainter.ROOT_NODE_KEY);
            if (maskPainter != null) {
                if ((graphics.getTargetAppearances()).size() == 0) {
                    maskPainter.paint(graphics);
                }
                else {
                    maskPainter.paint(graphics); 
                }
            }
            else {
                System.err.println("PG: There is no MaskPainter!!!\n");
            }

            return;
        } catch (Exception e) {

            logger.warn(e.getMessage());
            System.err.println("\n\nQUIT PAINTING AGAVEContig");
            e.printStackTrace();
            // The exception is rethrown after logging so the caller still sees the failure.
            throw e;

        }
    }

    /** Just use length attribute to determine feature range */
    public int[] getFeatureRange(DTDElementInstance elem) {
        // fall back to the element text length if there is no 'length'
        String length = elem.getAttribute("length");
        boolean hasLength = (length != null && length.length() != 0);

        int[] range = new int[2];
        // The range always starts at 1. The length attribute goes through Integer.decode, so
        // "0x10" gives 16 and a non-numeric value throws NumberFormatException. Without the
        // attribute, the element's text length is used.
        range[0] = 1;
        range[1] = hasLength ? Integer.decode(length).intValue() : elem.
            toString().length();
        return range;
    }

    /**
     * The text of the contig's sequence element; the text found last under the contig
     * would be an annotation's (a description, a note).
     */
    public String getSequence(DTDElementInstance dei) {
        String seq = getChildNodeText(dei, "sequence");
        return (seq == null) ? super.getSequence(dei) : seq.replaceAll("\\s", "");
    }

    protected void setupLaneGetter() {
        setLaneGetter(AGAVEPainter.getInstance());
    }

    /** 
     * Set the LOD ugliness, or tries to at least.
     */
    public void updateLegendItem(AbstractLinearGraphics graphics,
                                 DTDElementInstance elem) throws Exception {

        // set the level of details based on the length of current contig & 
        // zoom level
        // FIXME: perhaps we should use font metric instead of 500 and 2000
        int scale = (int) graphics.getScale();
        // A scale below 1 truncates to 0, and forcing 1 keeps the division below finite.
        if (scale == 0) scale = 1;

        String length = elem.getAttribute("length");
        int totalLength = 0;
        if (length != null && length.length() > 0) {
            totalLength = Integer.decode(length).intValue() ;
        } else {
            totalLength = elem.toString().length();
        }

        double lengthScaled = (double) totalLength / scale;

        // LOD 80 needs a fine zoom (scale under 500) and a long scaled contig. For example 100000
        // / 10 = 10000 > 2000 gives 80, while scale 600 always gives 60.
        int lod = (scale < 500 && lengthScaled > 2000.0) ?
            80 : 60;

        graphics.setLOD(lod);
        super.updateLegendItem(graphics, elem);
    }

    /**
     * Contigs have no legend label.
     * @param elem the element for which we want the label
     * @return always null
     */
    public String getLegendLabel(DTDElementInstance elem){
        return null;
    }
}
