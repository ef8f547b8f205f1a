/*
 * Shared base for the TIGR painters. It fills the inherited laneMap with a two-number entry for
 * each named lane and serves those entries through getLane, which filters by level of detail. It
 * also reads a feature's coordinates from its COORDSET element. Subclasses take their range from
 * getFeatureRange, and this document's painters treat END5 greater than END3 as a minus-strand
 * feature. Minus-strand lanes reuse the plus-strand pair with the first number negated.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Base painter for TIGR features.
 *
 * The feature range is taken from the END5 and END3 elements
 * of the feature's COORDSET element.
 */
public abstract class TIGRPainter extends LaneGetter {

    // a few lanes that we dump TIGR glyphs on
    public static String TranscriptPosLocation = "TIGR + Strand Transcript";
    public static String TranscriptNegLocation = "TIGR - Strand Transcript";
    public static String TranscriptPosLabelLocation = "TIGR + Strand Transcript Label";
    public static String TranscriptNegLabelLocation = "TIGR - Strand Transcript Label";
    public static String TranscriptPosSpacer = "TIGR + Strand Transcript Spacer";
    public static String TranscriptNegSpacer = "TIGR - Strand Transcript Spacer";

    // Note that the "CDS" and "Exon" terminology requires some translation:
    // - An "exon" in TIGR refers to the transcribed
    //   portion of a gene, including UTRs.
    // - The "CDS" elements refer to the spliced regions
    public static String CDSPosLocation = "TIGR + Strand CDS";
    public static String CDSNegLocation = "TIGR - Strand CDS";
    public static String ExonPosLocation = "TIGR + Strand Exon";
    public static String ExonNegLocation = "TIGR - Strand Exon";
    public static String ProteinLocation = "TIGR Protein";
    public static String RNALocation = "TIGR RNA";
    public static String ScaffoldLocation = "TIGR Scaffold";
    public static String ModelPosLocation =   "TIGR + Strand Model";
    public static String ModelNegLocation =   "TIGR - Strand Model";
    public static String ModelPosLocation_2 = "TIGR + Strand Model 2";
    public static String ModelNegLocation_2 = "TIGR - Strand Model 2";
    public static String ModelPosLocation_3 = "TIGR + Strand Model 3";
    public static String ModelNegLocation_3 = "TIGR - Strand Model 3";
    public static String ModelPosLocation_4 = "TIGR + Strand Model 4";
    public static String ModelNegLocation_4 = "TIGR - Strand Model 4";
    public static String ModelPosLocation_5 = "TIGR + Strand Model 5";
    public static String ModelNegLocation_5 = "TIGR - Strand Model 5";

    /**
     * The single shared painter that getInstance hands out, a TIGRExonPainter built with a null
     * argument.
     */
    private static final TIGRPainter instance = new TIGRExonPainter( null );

    static {
	// Each pair is keyed by a lane name, and minus-strand entries mirror their plus-strand
	// partner: CDSPosLocation maps to {37,10} and CDSNegLocation to {-37,10}.
	laneMap.put( "Backbone lane", new int[] {1,5});
	laneMap.put( "Waypoint line lane", new int[] {100,30});
	laneMap.put( TranscriptPosLabelLocation, new int[] {57,100});
	laneMap.put( TranscriptNegLabelLocation, new int[] {-57,100});
	laneMap.put( TranscriptPosSpacer, new int[] {56,15});
	laneMap.put( TranscriptNegSpacer, new int[] {-56,15});
	laneMap.put( TranscriptPosLocation, new int[] {55,15});
	laneMap.put( TranscriptNegLocation, new int[] {-55,15});
	laneMap.put( CDSPosLocation, new int[] {37,10});
	laneMap.put( CDSNegLocation, new int[] {-37,10});
	laneMap.put( ExonPosLocation, new int[] {30,10});
	laneMap.put( ExonNegLocation, new int[] {-30,10});
	laneMap.put( ProteinLocation, new int[] {49,10 });
	laneMap.put( RNALocation, new int[] {53,10 });
	laneMap.put( ScaffoldLocation, new int[] {54,10 });
	laneMap.put( ModelPosLocation,   new int[] {47,10 });
	laneMap.put( ModelNegLocation,   new int[] {-47,10 });
	laneMap.put( ModelPosLocation_2, new int[] {48,10 });
	laneMap.put( ModelNegLocation_2, new int[] {-48,10 });
	laneMap.put( ModelPosLocation_3, new int[] {49,10 });
	laneMap.put( ModelNegLocation_3, new int[] {-49,10 });
	laneMap.put( ModelPosLocation_4, new int[] {50,10 });
	laneMap.put( ModelNegLocation_4, new int[] {-50,10 });
	laneMap.put( ModelPosLocation_5, new int[] {51,10 });
	laneMap.put( ModelNegLocation_5, new int[] {-51,10 });
    }

    public static int getTargetLane( int lod ) {
	// Returns the same value at every level of detail; lod is never read.
	return 10;
    }
    
    // we need to override the getFeatureRange method in order to bury below the
    // CDS tree layer
    public int[] getFeatureRange( DTDElementInstance instance ) {
	// Looks for COORDSET on the feature itself first, using the inherited getElementByTagName
	// helper.
	Element c = getElementByTagName( instance, "COORDSET" );
	if( c == null ) {
	    // if we could not find the element at the top level look for it lower down

	    for( Node kid = instance.getFirstChild(); kid != null;
		 kid = kid.getNextSibling() ) {
		kid.normalize();
		// Only the first element child is searched, because the loop breaks after it whether or
		// not a COORDSET turned up.
		if( kid instanceof Element ) {
		    c = getElementByTagName( (Element) kid, "COORDSET" );
		    break;
		}
	    }
	}

	if( c == null ) {
	    System.err.println( "Warning: TIGR element did not contain COORDSET element" );
	    return null;
	}

	// Only the first END5 is used, and getElementsByTagName finds it at any depth under COORDSET.
	NodeList e5s = c.getElementsByTagName( "END5" );
	if( ( e5s == null ) || ( e5s.getLength() == 0 ) ) {
	    System.err.println( "Warning: TIGR COORDSET element did not contain a END5 element" );
	    return null;
	}
	Element end5 = (Element) e5s.item(0);
	// Normalizing merges adjacent text nodes, so the first child holds the whole number.
	end5.normalize();
	int[] ret = new int[2];
	Node end5num = end5.getFirstChild();
	if( end5num == null ) {
	    return null;
	}
	// Integer.parseInt throws NumberFormatException if the text is not a plain integer, for
	// example when it has surrounding whitespace.
	ret[0] = Integer.parseInt( end5num.getNodeValue() );

	NodeList e3s = c.getElementsByTagName( "END3" );
	if( ( e3s == null ) || ( e3s.getLength() == 0 ) ) {
	    return null;
	}
	Element end3 = (Element) e3s.item(0);
	end3.normalize();
	Node end3num = end3.getFirstChild();
	if( end3num == null ) {
	    System.err.println( "Warning: END3 element did not contain a number" );
	    return null;
	}
	ret[1] = Integer.parseInt( end3num.getNodeValue() );

	// Coordinates keep their file order: END5 1200 and END3 800 give {1200, 800}, which the
	// painters read as minus strand.
	return ret;
    }

    public static int[] getLane( int lod, String parentLabel ) {
	System.err.println( "Trying to get lane for " + parentLabel + " at LOD " + lod );
	if( parentLabel == null )
	    return null;
	// The lookup happens here, but the level-of-detail checks below run before the result is used,
	// so a listed lane can still come back null.
	int[] ret = (int[]) laneMap.get( parentLabel );
	// don't draw CDSs except on exon-scale
	if( lod != 80 && ( parentLabel.equals( CDSPosLocation ) ||
			   parentLabel.equals( CDSNegLocation ) ||
			   parentLabel.equals( ExonPosLocation ) ||
			   parentLabel.equals( ExonNegLocation ) ) ) {
	    return null;
	}
	// At LOD 60 the protein lane and the first pair of model lanes are dropped, while the numbered
	// model lanes still resolve.
	if( lod == 60 && ( parentLabel.equals( ProteinLocation ) ||
			   parentLabel.equals( ModelPosLocation )  ||
			   parentLabel.equals( ModelNegLocation ) ) ) {
	    return null;
	}
	if( ret == null )
	    ret = LaneGetter.getLane( lod, parentLabel );
	// Names missing from laneMap fall back to LaneGetter.getLane, whereas CDSPosLocation at LOD 80
	// returns {37,10}.
	return ret;
    }

    public static TIGRPainter getInstance() {
	return instance;
    }

    public int[] getLaneNonStatic( int lod, String parentLabel ) {
	// Lets callers that hold a painter reach the static TIGR lane rules through the instance.
	return TIGRPainter.getLane( lod, parentLabel );
    }

}
