package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;

/**
 * A painter draws one kind of DTDElementInstance on the linear targets of an
 * AbstractLinearGraphics, reserves the lanes it needs and describes the
 * element for the legend, tool tips and sessions.
 */
public interface AbstractLinearPainter {

    /** Draws the element. */
    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception;

    /** Requests lanes and adds legend entries before a paint pass. */
    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception;

    /** A short label for the legend, or null. */
    public String getLegendLabel(DTDElementInstance dei);

    /** The tool tip text, or null. */
    public String getToolTip(DTDElementInstance dei);

    /** Painting priority; features of priority 60 or less are drawn at every level of detail. */
    public int getPriority();

    /** Adds the element and its descendants to the mask of the target. */
    public void preProcess(AbstractLinearGraphics alg, MaskPainter mask, DTDElementInstance dei);

    /** The range on the current (master) scale, or null when the element has none. */
    public int[] getFeatureRange(DTDElementInstance dei);

    /** The range as written in the document, or null when the element has none. */
    public int[] getOrigFeatureRange(DTDElementInstance dei);

    /** A description of the element, never null. */
    public String getDescription(DTDElementInstance dei);

    /** All identifiers of the element, or null. */
    public String[] getIDs(DTDElementInstance dei);

    /** The main identifier of the element. */
    public String getPrimaryID(DTDElementInstance dei);
}
