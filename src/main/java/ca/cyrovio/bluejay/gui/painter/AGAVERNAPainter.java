/*
 * Draws AGAVE tRNA and rRNA features as filled boxes on the RNA lanes of their strand. The colour,
 * legend label and legend XPath are all taken from the element's local name, so one painter serves
 * both kinds.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws AGAVE tRNA and rRNA features as boxes on the RNA lane of their
 * strand, purple for tRNA and brown for rRNA.
 */
public class AGAVERNAPainter extends AGAVEPainter {

    private static final Color trnaColor = new Color(255, 122, 255);

    private static final Color rrnaColor = new Color(102, 51, 0);

    private LaneManager laneMgr;

    public AGAVERNAPainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        // The colour is chosen per element, so each kind keeps its own colour on the map.
        paintFeature(alg, dei, laneMgr, RNAPosLocation, RNANegLocation, getColor(dei), false);
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        requestFeatureLanes(alg, dei, laneMgr, RNAPosLocation, RNANegLocation, getColor(dei),
                            "//agave:" + dei.getLocalName());
    }

    private Color getColor(DTDElementInstance dei) {
        // Any local name other than exactly "rrna" is treated as tRNA, both here and in
        // getLegendLabel.
        return "rrna".equals(dei.getLocalName()) ? rrnaColor : trnaColor;
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return "rrna".equals(dei.getLocalName()) ? "rRNA" : "tRNA";
    }
}
