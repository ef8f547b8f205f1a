package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.VisibilityManager;

import org.apache.log4j.Logger;

/**
 * Target painter working for a sequence painter that is itself the root of
 * the document (GBSeq): the target spans the owner's mask, the sequence
 * for text targets comes from the owner.
 */
public class ConcreteTargetPainter extends BasicTargetPainter {

    private AbstractSequencePainter owner;

    private static Logger logger = Logger.getLogger(ConcreteTargetPainter.class);

    public ConcreteTargetPainter(LaneManager laneMgr, VisibilityManager vizMgr, AbstractSequencePainter owner) {
        super(laneMgr, vizMgr);
        this.owner = owner;
    }

    /**
     * A target over the range of the owner's mask, circular when the
     * element's GBSeq_topology says so.
     */
    public LinearTarget createTarget(AbstractLinearGraphics alg, DTDElementInstance dei) {
        try {
            if (owner instanceof BasicSequencePainter) {
                MaskPainter mask = ((BasicSequencePainter) owner).getMaskPainter();
                if (mask != null) {
                    setMaskPainter(mask);
                }
            }
            int start = 1;
            int length;
            if (maskPainter != null) {
                start = maskPainter.getTargetStart();
                length = maskPainter.getTargetStop() - start + 1;
            } else {
                String seq = owner.getSequence(dei);
                length = (seq == null) ? 1 : seq.length();
            }
            boolean circular = "circular".equals(getChildNodeText(dei, "GBSeq_topology"));
            createTarget(alg, dei, start, length, circular);
        } catch (Exception e) {
            logger.warn("Could not create target for " + dei.getLocalName() + ": " + e);
        }
        return target;
    }

    protected void setupLaneGetter() {
        setLaneGetter(BioseqSetPainter.getInstance());
    }

    public String getSequence(DTDElementInstance dei) {
        return owner.getSequence(dei);
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return null;
    }
}
