/*
 * Draws an AGAVE transcript as a filled blue box on the transcript lane of its strand. It also
 * requests those lanes and a "Transcript" legend swatch through the shared AGAVEPainter routines.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws an AGAVE transcript as a filled box on the transcript lane of its strand.
 */
public class AGAVETranscriptPainter extends AGAVEPainter {

    private static final Color color = new Color(51, 51, 255);

    private LaneManager laneMgr;

    public AGAVETranscriptPainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    public int getPriority() {
        // At 70, transcripts are above the priority limit of 60 that is drawn at every level of
        // detail.
        return 70;
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        // The false flag fills the box, unlike the outlined gene drawn on the neighbouring lane.
        paintFeature(alg, dei, laneMgr, TranscriptPosLocation, TranscriptNegLocation, color, false);
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        requestFeatureLanes(alg, dei, laneMgr, TranscriptPosLocation, TranscriptNegLocation, color, "//agave:transcript");
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return "Transcript";
    }
}
