/*
 * Draws an AGAVE repeat region as a filled khaki box on the repeat lane of its strand. It also
 * requests those lanes and a "Repeat region" legend swatch through AGAVEPainter.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws an AGAVE repeat region as a khaki box on the repeat lane of its strand.
 */
public class AGAVERepeatPainter extends AGAVEPainter {

    private static final Color color = new Color(240, 230, 110);

    private LaneManager laneMgr;

    public AGAVERepeatPainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    public int getPriority() {
        // At 70, repeats are above the priority limit of 60 that is drawn at every level of
        // detail.
        return 70;
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        // The false flag draws a filled box, not an outline.
        paintFeature(alg, dei, laneMgr, RepeatPosLocation, RepeatNegLocation, color, false);
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        requestFeatureLanes(alg, dei, laneMgr, RepeatPosLocation, RepeatNegLocation, color, "//agave:repeat_region");
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return "Repeat region";
    }
}
