/*
 * Draws a TIGR exon as a filled box on the exon lane of its strand, and each CDS child that has a
 * COORDSET as a box on the CDS lane, at level of detail 80 only. updateLegendItem asks the shared
 * LaneManager for all four lanes at every level and adds the Exon swatch at level 80. paint then
 * looks those lanes up in the same manager. The strand comes from the range's direction: a start
 * greater than the end puts the box on the negative lane.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Draws a TIGR EXON (the transcribed region) on the exon lane of its strand
 * and its CDS child (the coding part) on the CDS lane, at the exon level of
 * detail only.  Also serves as the TIGR lane getter and range reader.
 */
public class TIGRExonPainter extends TIGRPainter {

    private static final Color exonColor = new Color(0, 153, 0);

    private static final Color cdsColor = new Color(51, 51, 255);

    private LaneManager lm;

    public TIGRExonPainter(LaneManager lm) {
        this.lm = lm;
    }

    public void paint(AbstractLinearGraphics graphics, DTDElementInstance d) throws Exception {
        int lod = graphics.getLOD();
        int target = d.getTarget();
        // A hidden model, any other level of detail, an untargeted element or a missing lane
        // manager all draw nothing.
        if (!d.isModelVisible() || lod != 80 || target == DTDElementInstance.NOT_A_TARGET || lm == null) {
            return;
        }
        int[] posns = getFeatureRange(d);
        if (posns == null) {
            return;
        }
        Color c = graphics.getColor();
        drawBox(graphics, target, posns, lod, ExonPosLocation, ExonNegLocation, exonColor);
        for (Node kid = d.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
            if (kid instanceof Element && "CDS".equals(kid.getNodeName())) {
                Element coords = getElementByTagName((Element) kid, "COORDSET");
                // A CDS without a COORDSET child, or one that is not a DTDElementInstance, has no
                // range and is skipped.
                int[] cds = (coords == null || !(kid instanceof DTDElementInstance))
                    ? null : getFeatureRange((DTDElementInstance) kid);
                if (cds != null) {
                    drawBox(graphics, target, cds, lod, CDSPosLocation, CDSNegLocation, cdsColor);
                }
            }
        }
        // drawBox leaves the colour of the last box set, so the caller's colour is restored here.
        graphics.setColor(c);
    }

    private void drawBox(AbstractLinearGraphics graphics, int target, int[] posns, int lod,
                         String posLane, String negLane, Color color) throws Exception {
        int start = posns[0];
        int end = posns[1];
        // A lane that was not granted comes back null, and the box is then skipped without error.
        double[] lane = lm.getLane((start > end) ? negLane : posLane, lod);
        if (lane == null) {
            return;
        }
        graphics.setColor(color);
        // The range is swapped for reversed features, e.g. {500, 120} fills 120 to 500 on the
        // negative lane, so fillRect always gets start before end.
        if (start > end) {
            graphics.fillRect(target, end, start, lane[0], lane[1]);
        } else {
            graphics.fillRect(target, start, end, lane[0], lane[1]);
        }
    }

    /** Requests the exon and CDS lanes (only given at the exon level) and adds the legend swatch. */
    public void updateLegendItem(AbstractLinearGraphics graphics, DTDElementInstance instance) throws Exception {
        int lod = graphics.getLOD();
        requestLanes(lm, this, lod, new String[] {ExonPosLocation, ExonNegLocation, CDSPosLocation, CDSNegLocation});
        Legend legend = graphics.getLegend();
        if (lod == 80 && legend != null && legend.isAddingItems()) {
            Image legendImage = legend.createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
            Graphics g = legendImage.getGraphics();
            g.setColor(exonColor);
            // The swatch is one pixel short of the image's width and height.
            g.fillRect(0, 0, Legend.SWATCH_WIDTH - 1, Legend.SWATCH_HEIGHT - 1);
            // The item is listed under the label "Exon" with the //tigr:EXON path and this
            // instance's XPointer.
            legend.addItem(legendImage, "Exon", "//tigr:EXON", instance.getXPointer(), exonColor);
        }
    }

    public String getLegendLabel(DTDElementInstance d) {
        // Every exon gets the same label, whatever its attributes.
        return "Exon";
    }
}
