package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

/**
 * A painter of a root element that owns a LinearTarget: it creates the
 * target, lays out its lanes and draws what belongs to the target itself
 * (backbone, compass, frames) once the target is added.
 */
public interface AbstractTargetPainter extends AbstractLinearPainter {

    /** Creates the target the element and its features are drawn on. */
    public LinearTarget createTarget(AbstractLinearGraphics alg, DTDElementInstance dei);

    /** Draws the target's own decorations after the target was added. */
    public void paintPostTarget(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception;

    /** The number the graphics gave the created target. */
    public void setTargetNumber(int targetNum);

    /** Forgets the lanes requested so far. */
    public void clearLayout();

    /** The lane layout of the target. */
    public LaneManager getLaneManager();
}
