/*
 * Placeholder painter for RNA genes. paint and updateLegendItem draw nothing and add no legend
 * item, and getLegendLabel returns a fixed label. getFeatureRange is overridden to log a message
 * and return null instead of reading COORDSET.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

public class TIGRRNAPainter extends TIGRPainter {

    private LaneManager lm;

    public TIGRRNAPainter( LaneManager lm ) {
	this.lm = lm;
    }

    public void paint( AbstractLinearGraphics graphics,  DTDElementInstance d  ) throws Exception {
	// we do nothing for now
    }

    public void updateLegendItem(  AbstractLinearGraphics graphics, DTDElementInstance instance ) throws Exception {
	// we do nothing for now
    }

    public String getLegendLabel(  DTDElementInstance d ) {
	return "Ribosomal RNA gene";
    }

    public int[] getFeatureRange( DTDElementInstance instance ) {
	System.err.println( "Getting feature range for RNA" );
	return null;
    }

}
