/*
 * Draws untranslated regions as red filled boxes on the CDS lanes, only at LOD 80 and only for
 * features whose model is visible. paint takes the range from the inherited COORDSET reading and
 * picks the minus-strand lane when start exceeds end. updateLegendItem requests both CDS lanes for
 * the current LOD and adds one red UTR legend item with a fixed XPath.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import org.apache.log4j.Logger;

public class TIGRUTRPainter extends TIGRPainter {

    private LaneManager lm;
    private static Logger logger = Logger.getLogger( TIGRUTRPainter.class );

    public TIGRUTRPainter( LaneManager lm ) {
	this.lm = lm;
    }

    public void paint( AbstractLinearGraphics graphics,  DTDElementInstance d  ) throws Exception {
	// we have a specific color for UTRs
	int lod = graphics.getLOD();
	// LOD 80 is the only level at which TIGRPainter.getLane returns the CDS lanes.
	if( ! d.isModelVisible() || lod != 80 )
	    return;
	int[] posns =  getFeatureRange( d );
	int start = posns[0];
	int end = posns[1];
	// The caller's color is restored both on the no-lane return and at the normal end.
	Color c = graphics.getColor();
	graphics.setColor( Color.red );
	Object img = null;
	double[] lane = lm.getLane( (start>end) ? CDSNegLocation : CDSPosLocation, lod );
	if( lane == null ) {
	    logger.debug( "Whoa!!!!!!! No lane for UTR!" );
	    graphics.setColor( c );
	    return;
	}
	int target = d.getTarget();
	// fillRect gets the lower coordinate first, so start 900 and end 400 fills from 400 to 900.
	if( start > end ) {
	    graphics.fillRect( 
			      target, end, start, 
			      lane[0], lane[1] );
	} else {
	    graphics.fillRect( target, start, end, 
			      lane[0], lane[1] );
	}
	graphics.setColor( c );
    }

    public void updateLegendItem(  AbstractLinearGraphics graphics, DTDElementInstance instance ) throws Exception {
	// UTRs are drawn on the CDS lanes
	requestLanes( lm, this, graphics.getLOD(), new String[] { CDSPosLocation, CDSNegLocation } );
	// the label and XPath are fixed for UTRs
	String label = "UTR";
	String xpath = "//tigr:UTR";
	Color legColor = Color.red;
	Image legendImage = graphics.getLegend().createImage( Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT );
	Graphics g = legendImage.getGraphics();
	g.setColor( legColor );
	g.fillRect( 0, 0, Legend.SWATCH_WIDTH-1, Legend.SWATCH_HEIGHT-1 );
	graphics.getLegend().addItem( legendImage, label, xpath, instance.getXPointer(), legColor );
    }

    public String getLegendLabel(  DTDElementInstance d ) {
	return "Untranslated transcript region";
    }
}
