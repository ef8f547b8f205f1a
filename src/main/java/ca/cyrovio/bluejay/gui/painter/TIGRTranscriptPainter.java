package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TIGRTranscriptPainter extends ClassifiedPainter {

    private LaneManager laneMgr;
    // this probably ought to take values from some user preference
    // or other malleable source (such as a RDF document)
    private static final int NUM_COLORS = 512;
    private static final Color colorNoType = Color.gray;
    private static final String DEFAULT_LEGEND_LABEL = "No assigned type";
    private TIGRPainter tigrPainterInstance;

    // log4j logger, do'h!
    private static Logger logger = Logger.getLogger( TIGRTranscriptPainter.class );

    public TIGRTranscriptPainter( LaneManager laneMgr ) {
	super( NUM_COLORS, colorNoType, DEFAULT_LEGEND_LABEL );
	this.tigrPainterInstance = new TIGRExonPainter( null );
	this.laneMgr = laneMgr;
    }

    public int getPriority() {
	return 60;
    }

    public int[] getFeatureRange(  DTDElementInstance instance ) {
	return tigrPainterInstance.getFeatureRange( instance );
    }

    public void drawGlyph( AbstractLinearGraphics graphics,  
			   DTDElementInstance d ) throws Exception {
	// get the LOD, it's important
	int lod = graphics.getLOD();

	int[] posns = tigrPainterInstance.getFeatureRange(  d );
	int begin = posns[0];
	int end = posns[1];

	double[] lane = null;
	if( begin > end )
	    lane = laneMgr.getLane( tigrPainterInstance.TranscriptNegLocation, lod );
	else
	    lane = laneMgr.getLane( tigrPainterInstance.TranscriptPosLocation, lod );
	// read when drawing, as lanes that other painters add after updateLegendItem move them
	double[] backbone = laneMgr.getLane( "Backbone lane", lod );

	if( lane == null || backbone == null ) {
	    logger.debug( "Whoa!!!!!!! No lane for transcript!" );
	    return;
	}


	// this is just a rhetorical wrapper so that we can get the target corresponding
	// to the current tree. The convention is that if you have a
	// variety of trees (or branches to any tree), you use branch ordinals
	// starting at 0.
	int target = d.getTarget();
	graphics.getTarget( target ).getScale();

	// draw the transcript box between the backbone and the transcript lane
	if( begin > end ) {
	    graphics.drawRect(  target, end, begin, 
				backbone[1], lane[1] );
	} else {
	    graphics.drawRect(  target, begin, end, 
				lane[0], backbone[0] );
	}

	if( lod != 60 ) {
	    // draw the label
	    String label = null;
	    try {
		label = 
		    ((Element)
		     (
		      (Element)
		      d.getElementsByTagName( "GENE_INFO" ).item(0)).
		     getElementsByTagName( "COM_NAME" ).item(0)).
		    getFirstChild().getNodeValue();
	    } catch( java.lang.NullPointerException e ) {	// XPATH result is null
		logger.warn( e.getMessage() );
	    }
	    if( label == null || label.length() == 0 )
		return;

	    // get the label lane
	    lane = null;
	    if( begin > end )
		lane = laneMgr.getLane( tigrPainterInstance.TranscriptNegLabelLocation, lod );
	    else
		lane = laneMgr.getLane( tigrPainterInstance.TranscriptPosLabelLocation, lod );
	    
	    if( lane == null )
		logger.debug( "Whoa!!!!!!! No lane for transcript label!" );
	    else {
		// get the average of the coords
		int strt = begin + (end - begin) / 2;
		if( end < begin )
		    strt = end + (begin - end) / 2;
		// always draw beyond the backbone length. It keeps things
		// from getting too cramped when we are zoomed in too much, and
		// CGView will force everything to the same lane.
		// hopefully this won't leave room for redundant labels
		// when we are zoomed all the way in.
		int padding = 30;
		if( begin > end )
		    padding = 40;
		if( graphics.isLabelSpaceAvailable( target, label, null,
						    strt, lane[0], lane[1], padding ) )
		    graphics.drawString( target, label, null,
					 strt, lane[0], lane[1], padding );
		
	    }
	}
    }

    public String getDataClass( DTDElementInstance d ) throws Exception {

	// check to see if there is a designated GO function
	NodeList gis = d.getElementsByTagName( "GENE_INFO" );
	if( gis.getLength() == 0 ) {
	    return null;
	}
	NodeList gos = ((Element) gis.item(0)).getElementsByTagName( "GENE_ONTOLOGY" );
	if( gos.getLength() == 0 ) {
	    return null;
	}
	NodeList gids = ((Element) gos.item(0)).getElementsByTagName( "GO_ID" );
	if( gids.getLength() == 0 ) {
	    return null;
	}
	NodeList gterm = ((Element) gids.item(0)).getElementsByTagName( "GO_TERM" );
	if( gterm.getLength() == 0 ) {
	    return null;
	}
	NodeList gtype = ((Element) gids.item(0)).getElementsByTagName( "GO_TYPE" );

	// use the GO term whose type is "function"; if there is none,
	// report an unknown molecular function
	String gofunctionterm = "";
	String gofunctiontype = "";
	if( gids.getLength() > 1 ) {
	    // if there are multiple terms, get the first whose type is "function"
	    for( int i = 0; i < gids.getLength(); ++i ) {
		((Element) gids.item(i)).getElementsByTagName( "GO_TERM" ).item(0).normalize();
		gofunctionterm = ((Element) gids.item(i)).getElementsByTagName( "GO_TERM" ).item(0).
		    getFirstChild().getNodeValue();
		gofunctiontype = ((Element) gids.item(i)).getElementsByTagName( "GO_TYPE" ).item(0).
		    getFirstChild().getNodeValue();
		if( gofunctiontype.equals( "function" ) ) {
		    break;
		}
	    }
	} else {
		((Element) gterm.item(0)).normalize();
	    gofunctionterm = gterm.item(0).getFirstChild().getNodeValue();
	    gofunctiontype = gtype.item(0).getFirstChild().getNodeValue();
	}
	if( ! gofunctiontype.equals( "function" ) ) {
	    gofunctionterm = "molecular_function unknown";
	}
	    
	return gofunctionterm.replaceAll( "'", "&apos;" );
    }

    public String getClassXPath(  DTDElementInstance instance ) throws Exception {
	return "//tigr:TU[tigr:GENE_INFO/tigr:GENE_ONTOLOGY/tigr:GO_ID/tigr:GO_TERM/text() = '" + getDataClass( instance ) + "']";
    }

    public String getNullXPath(  DTDElementInstance instance ) throws Exception {
	    return "//tigr:TU[not(tigr:GENE_INFO/tigr:GENE_ONTOLOGY)]";
    }

    public void updateLegendItem(  AbstractLinearGraphics graphics, DTDElementInstance instance ) throws Exception {

	int lod = graphics.getLOD();

	// get the + strand and - strand transcript lanes, and both strands of the backbone lane
	double[] lane = laneMgr.getLane( tigrPainterInstance.TranscriptPosLocation, lod );
	if( lane == null ) {
	    laneMgr.addLane( TIGRPainter.TranscriptPosLocation, lod,
			     TIGRPainter.getLane( lod, 
						  TIGRPainter.TranscriptPosLocation ) );
	}
	lane = laneMgr.getLane( tigrPainterInstance.TranscriptNegLocation, lod );
	if( lane == null ) {
	    laneMgr.addLane( TIGRPainter.TranscriptNegLocation, lod,
			     TIGRPainter.getLane( lod, 
						  TIGRPainter.TranscriptNegLocation ) );
	}
	// add the spacer lanes
	if( laneMgr.getLane( tigrPainterInstance.TranscriptPosSpacer, lod ) == null ){
	    laneMgr.addLane( TIGRPainter.TranscriptPosSpacer, lod,
			     TIGRPainter.getLane( lod, 
						  TIGRPainter.TranscriptPosSpacer ) );
	}
	if( laneMgr.getLane( tigrPainterInstance.TranscriptNegSpacer, lod ) == null ){
	    laneMgr.addLane( TIGRPainter.TranscriptNegSpacer, lod,
			     TIGRPainter.getLane( lod, 
						  TIGRPainter.TranscriptNegSpacer ) );
	}
	// get the backbone lane
	lane = laneMgr.getLane( "Backbone lane", lod );
	if( lane == null ) { 
	    laneMgr.addLane( "Backbone lane", lod, 
			     TIGRPainter.getLane( lod, "Backbone lane" ) );
	}

	// add the label lanes
	if( lod != 60 ) {
	    if( laneMgr.getLane( tigrPainterInstance.TranscriptPosLabelLocation, lod ) == null )
		laneMgr.addLane( tigrPainterInstance.TranscriptPosLabelLocation, lod,
				 TIGRPainter.getLane( lod, 
						      tigrPainterInstance.TranscriptPosLabelLocation ) );
	    if( laneMgr.getLane( tigrPainterInstance.TranscriptNegLabelLocation, lod ) == null )
		laneMgr.addLane( tigrPainterInstance.TranscriptNegLabelLocation, lod,
				 TIGRPainter.getLane( lod, 
						      tigrPainterInstance.TranscriptNegLabelLocation ) );
	}

	super.updateLegendItem( graphics, instance );

	String label = "gene";

	// build the legend icon
	Image legendImage = graphics.getLegend().createImage( Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT );
	Graphics g = legendImage.getGraphics();
	Color iconColor = Color.black;
	g.setColor( graphics.getDisplayOptions().getBackgroundColor() );
	g.fillRect( 1, 1, Legend.SWATCH_WIDTH-2, Legend.SWATCH_HEIGHT-2 );
	g.setColor( iconColor );
	g.drawRect( 0, 0, Legend.SWATCH_WIDTH-1, Legend.SWATCH_HEIGHT-1 );

	if( graphics.getLegend().isAddingItems() ) {
	    label.replaceAll( "'", "&apos;" );
	    String xpath = this.getClassXPath( instance );
	    graphics.getLegend().addItem( legendImage, label, xpath, instance.getXPointer(), iconColor );
	}
    }

    public String getLegendLabel(  DTDElementInstance instance ) {
	try {
	    String gofunctionterm = getDataClass( instance );
	    if( gofunctionterm == null )
		gofunctionterm = "No assigned type";
	    return "GO: " + gofunctionterm;
	} catch( Exception e ) {
	    logger.warn( "GO: unparseable" + e.getMessage() );
	    return "GO: unparseable";
	}

    }

    public String getToolTip( DTDElementInstance instance ) {
	String retval = "GENE";
	// Get the name
	if( instance == null )
	    return retval;
	if( instance.getElementsByTagName( "GENE_INFO" ).getLength() == 0 )
	    return retval;
	    
	Element elem = (Element) 
	    ((Element) 
	     instance.getElementsByTagName( "GENE_INFO" ).item(0)).
	    getElementsByTagName( "PUB_COMMENT" ).item(0);
	String com = null;
	if( elem != null ) {
	    elem.normalize();
	    com = elem.getFirstChild().getNodeValue();
	}
	if( com != null && com.length() != 0 ) 
	    retval = retval + ": " + com;
	return retval;
    }
		
}
