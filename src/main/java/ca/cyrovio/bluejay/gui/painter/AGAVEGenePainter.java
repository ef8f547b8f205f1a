/*
 * Draws an AGAVE gene as an outlined box on the gene lane of its strand, and requests those lanes
 * and a blue "Gene" legend swatch. All of the work goes through the shared AGAVEPainter routines.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws an AGAVE gene as an outlined box over its extent on the lane of its strand.
 */
public class AGAVEGenePainter extends AGAVEPainter {

    private static final Color color = new Color(0, 102, 204);

    /**
     * The lane layout this painter requests lanes from and draws on. When it is null, paintFeature
     * draws nothing.
     */
    private LaneManager laneMgr;

    public AGAVEGenePainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    /**
     * At 60, genes fall within the priority that is drawn at every level of detail; transcripts
     * and repeats use 70.
     */
    public int getPriority() {
        return 60;
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        // The true flag draws an outline instead of a filled box.
        paintFeature(alg, dei, laneMgr, GenePosLocation, GeneNegLocation, color, true);
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        requestFeatureLanes(alg, dei, laneMgr, GenePosLocation, GeneNegLocation, color, "//agave:gene");
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return "Gene";
    }
}
