/*
 * Paints a sequence record element: it builds a mask over the record's positions, paints that
 * mask, and then paints each GBSeq_feature-table child. Work on the target itself (creating it,
 * post-target painting, lane lookup, legend update) goes to a ConcreteTargetPainter built from the
 * same lane and visibility managers and this painter. preProcess has two cases. Called with no
 * mask painter, it reads the record length and sequence and creates the mask. Called with a mask
 * painter, it registers the range saved by the earlier call as a feature. setTargetNumber should
 * come before the first case so the mask gets the right number.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.VisibilityManager;

import org.w3c.dom.Node;

/** <code>GBSeqDataPainter</code> is responsible for rendering GBSeqData targets
 * onto a GBSeqData.
 */

public class GBSeqDataPainter extends BasicSequencePainter implements
        AbstractTargetPainter {

    // additional variables for linear target
    private AbstractTargetPainter targetPainter;

    /**
     * Record length in positions, set only when preProcess runs without a mask painter; stays 0
     * until then.
     */
    private int length = 0;

    private VisibilityManager vizMgr;

    private MaskPainter maskPainter;
    private String sequence;
    /**
     * Shared between the two preProcess cases: the first fills it with [1, length], and the second
     * registers these same bounds, or [0, 0] if the first never ran.
     */
    private int[] range = new int[2];

    /**
     * Starts at -1 and is passed to the MaskPainter that preProcess creates, so it must be set
     * before that call.
     */
    private int targetNum;
    private LaneManager laneMgr;

    /**
     * Raw length text from the last preProcess without a mask painter; null or empty means the
     * length falls back to the sequence's character count.
     */
    String end = null;

    /**
     * Basic constructor, which sets the lanemanager
     * @param lm
     */

    public GBSeqDataPainter(LaneManager lm, VisibilityManager mgr) {

        super(lm);

        laneMgr = lm;
        vizMgr = mgr;

        // Passes this painter along so the delegate works with the same painter that also paints
        // the mask.
        targetPainter = new ConcreteTargetPainter(laneMgr, vizMgr, this);
        targetNum = -1;

    }

    @Override
    public LaneManager getLaneManager() {
        return targetPainter.getLaneManager();
    }

    public LinearTarget createTarget(AbstractLinearGraphics g,
            DTDElementInstance e) {

        return targetPainter.createTarget(g, e);
    }

    /**
     * Keeps a local copy for the mask painter as well as forwarding the number to the delegate.
     */
    public void setTargetNumber(int number) {

        targetNum = number;
        targetPainter.setTargetNumber(number);
    }

    /**
     * Delegates post-target painting to the target painter
     */
    public void paintPostTarget(AbstractLinearGraphics g, DTDElementInstance e)
            throws Exception {

        targetPainter.paintPostTarget(g, e);
    }

    /*
     * Without a mask painter, a new one is created over the whole sequence
     * range (GBSeq_length when the record has no sequence); otherwise the
     * feature range is registered with the given one
     */
    @Override
    public void preProcess(AbstractLinearGraphics g, MaskPainter mp,
            DTDElementInstance e) {

        Node seqNode = null;
        if (mp == null) {

            System.err.println("Ax:-------------mp == null");

            // Only the first GBSeq_sequence child that is an element is used; later ones are
            // ignored.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("GBSeq_sequence")
                        && n instanceof DTDElementInstance) {

                    System.out.println("seqNode's name: "
                            + ((DTDElementInstance) n).getLocalName());
                    System.out.println("((DTDElementInstance) seqNode).getOnCircularTarget() "
                            + ((DTDElementInstance) n).getOnCircularTarget());
                    seqNode = n;
                    break;

                }
            }

            // A sequence node's "length" attribute wins over the GBSeq_length child text.
            end = (seqNode == null) ? getChildNodeText(e, "GBSeq_length")
                    : ((DTDElementInstance) seqNode).getAttribute("length");
            // The sequence is cached here so getSequence can return it without an element
            // argument.
            setSequence((seqNode == null) ? null : super.getSequence((DTDElementInstance) seqNode));

            if (end == null || end.length() == 0) {
                length = ((DTDElementInstance) seqNode).getCharContentLength();
            }

            else {
                // Integer.decode accepts a plain decimal such as "5386", giving a range of [1,
                // 5386]; text that is not a number raises NumberFormatException out of preProcess.
                length = Integer.decode(end).intValue();
            }

            System.err.println("Ax:-------------length = " + length);

            range[0] = 1;
            range[1] = length;


            System.err.println("Jt: MaskPainter null when entering preProcess for linear target element, creating MaskPainter now for range ["
                            + range[0] + "," + range[1] + "]");
            maskPainter = new MaskPainter(targetNum, vizMgr, range[0], range[1]);



            // The mask is tied to this record element, and paint later reads it back from the
            // element's user data.
            maskPainter.setRootNode(g, e);

        } else {

            System.err.println("Deferring to the standard recursive preprocessing mechanism on linear target second round");

            // The base class's recursive preprocessing runs first, and the visibility check
            // follows it.
            super.preProcess(g, mp, e);

            // Hidden elements add no feature to the mask.
            if (!e.isModelVisible()) {
                return;
            }

            System.err.println("Called preProcess for " + e.getNodeName());

            if (range != null) {
                mp.addFeature(e, range[0], range[1]);

                System.err.println("Feature range is [" + range[0] + ", "
                        + range[1] + "] for " + e.getNodeName());

            }


        }
    }

    /**
     * The mask of the record being painted, which its target spans
     */
    @Override
    public MaskPainter getMaskPainter() {
        // Holds the painter created in preProcess until paint replaces it with the one stored on
        // the element.
        return maskPainter;
    }

    /**
     * Returns the stored sequence
     *
     * @param e
     * @return the sequence
     */
    @Override
    public String getSequence(DTDElementInstance e) {
        // The argument is ignored; the value is whatever preProcess or paint last stored.
        return sequence;
    }

    /**
     * Standard setter routine for the sequence
     *
     * @param seq
     */
    public void setSequence(String seq) {
        sequence = seq;
    }

    @Override
    public void paint(AbstractLinearGraphics g, DTDElementInstance e)
            throws Exception {

        DTDElementInstance owner = e;

        System.out.println("**************************");
        System.out.println("paint of GBSeqDataPainter");

        try {
            // paint the mask, then the feature tables
            maskPainter = (MaskPainter) e.getUserData(MaskPainter.ROOT_NODE_KEY);
            Node seqNode = getElementByTagName(e, "GBSeq_sequence");
            // The sequence is looked up again here, so painting still has it when no preProcess
            // ran on this instance.
            setSequence((seqNode == null) ? null : super.getSequence((DTDElementInstance) seqNode));
            if (maskPainter != null) {
                System.err.println("Jt: Calling mask painter");

                if (g.getTargetAppearances().size() == 0) {
                    maskPainter.paint(g);
                }

                else {
                    maskPainter.paint(g);
                }
            }

            // The mask is painted before the feature tables, so features are drawn over it.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("GBSeq_feature-table")
                        && n instanceof DTDElementInstance) {
                    ((DTDElementInstance) n).paint(g);

                    System.out.println("((DTDElementInstance) node).getOnCircularTarget() "
                            + ((DTDElementInstance) n).getOnCircularTarget());
                }
            }


        } catch (Exception ex) {
            // Logged and rethrown, so the caller still sees the failure.
            System.err.println("\n\nQUIT PAINTING GBSeqData");
            ex.printStackTrace();
            throw ex;
        }

    }

    @Override
    public void updateLegendItem(AbstractLinearGraphics g, DTDElementInstance owner)
            throws Exception {
        /*
         * Set level of detail on the graphics object based on the scale
         */
        double scale = g.getScale();
        g.getVisibilityManager();

        // With no scale known, detail drops to the coarsest level, 60.
        if (scale == VisibilityManager.SCALE_UNAVAILABLE) {
            g.setLOD(60);
        }

        else {
            // Lower scales give finer detail: scale 150 gives 80, 500 gives 70, and 2000 or more
            // gives 60.
            g.setLOD(scale < 200
                ? 80
                : scale < 2000 ? 70 : 60);
        }

        /* Now dispatch the method to the target painter */
        targetPainter.updateLegendItem(g, owner);

        /* The features are painted from here, so their lanes are requested from here too */
        for (Node n = owner.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Each element feature with a painter updates its own legend item, one level below the
            // feature tables.
            if (n.getNodeName().equals("GBSeq_feature-table") && n instanceof DTDElementInstance) {
                for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f instanceof DTDElementInstance && ((DTDElementInstance) f).getPainter() != null) {
                        ((DTDElementInstance) f).getPainter().updateLegendItem(g, (DTDElementInstance) f);
                    }
                }
            }
        }


    }

    @Override
    public String getLegendLabel(DTDElementInstance e) {

        // No legend label for the record itself.
        return null;
    }


    @Override
    public String getToolTip(DTDElementInstance e) {

        // No tooltip for the record itself.
        return null;

    }


    /**
     * Delegate the operation to the lane manager
     */

    public void clearLayout() {
        // Clears the lane manager given to the constructor, the same one handed to the delegate.
        laneMgr.clear();
    }


}
