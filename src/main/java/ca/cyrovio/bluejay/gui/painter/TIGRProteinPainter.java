/*
 * Placeholder painter for protein-coding genes: paint and updateLegendItem do nothing,
 * getLegendLabel returns a fixed label, and the range comes from the inherited COORDSET reading.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

public class TIGRProteinPainter extends TIGRPainter {

    private LaneManager lm;

    public TIGRProteinPainter( LaneManager lm ) {
	this.lm = lm;
    }

    public void paint( AbstractLinearGraphics graphics,  DTDElementInstance d  ) throws Exception {
	// we do nothing for now
    }

    public void updateLegendItem(  AbstractLinearGraphics graphics, DTDElementInstance instance ) throws Exception {
	// we do nothing for now
    }

    public String getLegendLabel(  DTDElementInstance d ) {
	return "Protein Coding Gene";
    }
}
