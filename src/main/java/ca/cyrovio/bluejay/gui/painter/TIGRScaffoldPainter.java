/*
 * Placeholder painter for chromosome scaffolds. getFeatureRange logs a message and returns null
 * instead of reading COORDSET, paint and updateLegendItem are left empty, and getLegendLabel
 * returns a fixed label.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

public class TIGRScaffoldPainter extends TIGRPainter {

    private LaneManager lm;

    public TIGRScaffoldPainter( LaneManager lm ) {
	super();
	this.lm = lm;
    }

    public int[] getFeatureRange( DTDElementInstance instance ) {
	System.err.println( "Getting feature range for chr" );
	return null;
    }

    public void paint( AbstractLinearGraphics graphics,  DTDElementInstance d  ) throws Exception {
	// we do nothing for now
    }

    public void updateLegendItem(  AbstractLinearGraphics graphics, DTDElementInstance instance ) throws Exception {
	// we do nothing for now
    }

    public String getLegendLabel(  DTDElementInstance instance ) {
	return "Chromosome Scaffold";
    }
}
