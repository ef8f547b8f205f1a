/*
 * Shared vertical layout fractions for MOBY painters, plus a level-of-detail setting common to all
 * of them. The frame-lane boundaries are chained: each start or stop adds or subtracts
 * FRAME_FEATURE_HEIGHT and FRAME_FEATURE_SPACING from the boundary before it. Positive lanes climb
 * upward from TARGET_POSITIVE_BOUNDARY and negative lanes descend from TARGET_NEGATIVE_BOUNDARY.
 * The level of detail lives in one static field, so every painter instance reads and writes the
 * same value.
 */
package ca.cyrovio.bluejay.gui.painter;

public abstract class MOBYPainter extends BasicPainter
{
    // Use these constants to maintain the same graphics configuration
    // for all painters.
    protected static double TARGET_POSITIVE_BOUNDARY  =  0.515;
    protected static double TARGET_NEGATIVE_BOUNDARY  =  0.510;

    protected static double FRAME_FEATURE_HEIGHT      =  0.050;
    protected static double FRAME_FEATURE_SPACING     =  0.010;

    /**
     * These fields are static but not final and are computed once, in textual order, at class
     * initialisation. Each one must therefore follow the fields it reads, and reassigning a base
     * value later leaves the derived boundaries unchanged.
     */
    protected static double POSITIVE_NO_FRAME_START_BOUNDARY   =
        TARGET_POSITIVE_BOUNDARY;
    protected static double POSITIVE_NO_FRAME_STOP_BOUNDARY    =
        POSITIVE_NO_FRAME_START_BOUNDARY + FRAME_FEATURE_HEIGHT;
    protected static double NEGATIVE_NO_FRAME_START_BOUNDARY   =
        TARGET_NEGATIVE_BOUNDARY;
    protected static double NEGATIVE_NO_FRAME_STOP_BOUNDARY    =
        NEGATIVE_NO_FRAME_START_BOUNDARY - FRAME_FEATURE_HEIGHT;

    /**
     * The one-frame lanes reuse the no-frame bands exactly; only the two- and three-frame lanes
     * are stacked further out.
     */
    protected static double POSITIVE_ONE_FRAME_START_BOUNDARY  =
        POSITIVE_NO_FRAME_START_BOUNDARY;
    protected static double POSITIVE_ONE_FRAME_STOP_BOUNDARY   =
        POSITIVE_NO_FRAME_STOP_BOUNDARY;
    protected static double NEGATIVE_ONE_FRAME_START_BOUNDARY  =
        NEGATIVE_NO_FRAME_START_BOUNDARY;
    protected static double NEGATIVE_ONE_FRAME_STOP_BOUNDARY   =
        NEGATIVE_NO_FRAME_STOP_BOUNDARY;
    /**
     * Worked example: the one-frame stop is 0.565, so the two-frame positive lane runs 0.575 to
     * 0.625 and the three-frame lane 0.635 to 0.685. The negative side mirrors this downward:
     * 0.450 to 0.400, then 0.390 to 0.340.
     */
    protected static double POSITIVE_TWO_FRAME_START_BOUNDARY  =
        POSITIVE_ONE_FRAME_STOP_BOUNDARY + FRAME_FEATURE_SPACING;
    protected static double POSITIVE_TWO_FRAME_STOP_BOUNDARY   =
        POSITIVE_TWO_FRAME_START_BOUNDARY + FRAME_FEATURE_HEIGHT;
    protected static double NEGATIVE_TWO_FRAME_START_BOUNDARY  =
        NEGATIVE_ONE_FRAME_STOP_BOUNDARY - FRAME_FEATURE_SPACING;
    protected static double NEGATIVE_TWO_FRAME_STOP_BOUNDARY   =
        NEGATIVE_TWO_FRAME_START_BOUNDARY - FRAME_FEATURE_HEIGHT;

    protected static double POSITIVE_THREE_FRAME_START_BOUNDARY=
        POSITIVE_TWO_FRAME_STOP_BOUNDARY + FRAME_FEATURE_SPACING;
    protected static double POSITIVE_THREE_FRAME_STOP_BOUNDARY =
        POSITIVE_THREE_FRAME_START_BOUNDARY + FRAME_FEATURE_HEIGHT;
    protected static double NEGATIVE_THREE_FRAME_START_BOUNDARY=
        NEGATIVE_TWO_FRAME_STOP_BOUNDARY - FRAME_FEATURE_SPACING;
    protected static double NEGATIVE_THREE_FRAME_STOP_BOUNDARY =
        NEGATIVE_THREE_FRAME_START_BOUNDARY - FRAME_FEATURE_HEIGHT;

    protected static double GC_LANE_START             =  0.100;
    protected static double GC_LANE_STOP              =  0.040;
    protected static double AG_LANE_START             =  0.010;
    protected static double AG_LANE_STOP              = -0.070;
    protected static double REPEAT_LANE_START         = -0.080;
    protected static double REPEAT_LANE_STOP          = -0.110;

    protected static double OLIGO_LANE_LOCATION = -0.500;
    protected static double OLIGO_TICK_WIDTH = 0.030;

    /**
     * Oligo ticks sit on a lane at -0.500; positive ticks reach up to -0.470 and negative ticks
     * down to -0.530.
     */
    protected static double POSITIVE_START_OLIGO_LANE_BOUNDARY =
        OLIGO_LANE_LOCATION;
    protected static double POSITIVE_STOP_OLIGO_LANE_BOUNDARY  =
        OLIGO_LANE_LOCATION + OLIGO_TICK_WIDTH;
    protected static double NEGATIVE_START_OLIGO_LANE_BOUNDARY =
        OLIGO_LANE_LOCATION;
    protected static double NEGATIVE_STOP_OLIGO_LANE_BOUNDARY  =
        OLIGO_LANE_LOCATION - OLIGO_TICK_WIDTH;


    protected static double COMPASS_RING_LOCATION = 0.160;

    protected static double CIRCULAR_LABEL_MARGIN_RATIO = 0.010;
    protected static double STRAIGHT_LABEL_MARGIN_RATIO = 0.010;
    protected static double CIRCULAR_LABEL_END_RATIO    = 0.360;
    protected static double STRAIGHT_LABEL_END_RATIO    = 0.360;

    /**
     * Shared by every instance of every subclass, and reset to 80 by each constructor call, which
     * discards any earlier setLOD.
     */
    private static int currentLOD;
    protected MOBYPainter()
    {
	currentLOD = 80; // default level of detail
    }

    protected void setLOD(int lod)
	throws IllegalArgumentException
    {
	// Returning before validation is harmless because currentLOD only ever holds 80 or a value
	// already accepted below.
	if(lod == currentLOD) {
	    return;
	}

	// only the three level-of-detail values are accepted
	switch(lod) {
	    case 60:
	    case 70:
	    case 80:
		break;
	    default:
		throw new IllegalArgumentException("Level of Detail must be " +
		    "one of AbstractLinearGraphics " +
		    ".MAJOR_FEATURES .MINOR_FEATURES or .DETAILED_FEATURES");
	}
	currentLOD = lod;
    }

}
