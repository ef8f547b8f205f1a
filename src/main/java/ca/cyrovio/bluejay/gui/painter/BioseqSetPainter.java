package ca.cyrovio.bluejay.gui.painter;

import java.util.SortedMap;

/**
 * This class defines constants and static methods to get lanes for Bioseq
 * elements and their children.
 **/
public abstract class BioseqSetPainter extends  LaneGetter {

	// feature lanes
	public static final String POSITIVE_FEATURE_LANE = "Positive feature lane";
	/**
	 * Lookups are by exact string, so each constant must match its key in the static block below.
	 */
	public static final String NEGATIVE_FEATURE_LANE = "Negative negative lane";
	public static final String POSITIVE_FEATURE_LABEL_LANE = "Positive feature label lane";
	public static final String NEGATIVE_FEATURE_LABEL_LANE = "Negative feature label lane";
        
  
   //
   //Microarray lanes - Multiple lanes for overlapping microarray spots
   //
       
   public static final String POSITIVE_MICROARRAY_LANE = "Positive microarray lane";
   public static final String NEGATIVE_MICROARRAY_LANE = "Negative microarray lane";
   public static final String POSITIVE_MICROARRAY_LANE1 = "Positive microarray lane1";
   public static final String NEGATIVE_MICROARRAY_LANE1 = "Negative microarray lane1";
   public static final String POSITIVE_MICROARRAY_LANE2 = "Positive microarray lane2";
   public static final String NEGATIVE_MICROARRAY_LANE2 = "Negative microarray lane2";
   public static final String POSITIVE_MICROARRAY_LANE3 = "Positive microarray lane3";
   public static final String NEGATIVE_MICROARRAY_LANE3 = "Negative microarray lane3";
   public static final String POSITIVE_MICROARRAY_LANE4 = "Positive microarray lane4";
   public static final String NEGATIVE_MICROARRAY_LANE4 = "Negative microarray lane4";
   public static final String POSITIVE_MICROARRAY_LANE5 = "Positive microarray lane5";
   public static final String NEGATIVE_MICROARRAY_LANE5 = "Negative microarray lane5";

	public static final String WAYPOINT_LANE = "waypoint lane";
	

	/** Current Level of Detail for features **/
	private static int currentLOD;

	/**
	 * Each key maps to a two-int array in the static map shared with LaneGetter. A put with an
	 * existing name replaces that entry.
	 */
	public static int APPEARFRAME;

	static {

             // Positive pr_label Lane Hash
             laneMap.put(POSITIVE_FEATURE_LABEL_LANE, new int [] {-90, 70});
             // Positive Lane Hash
             laneMap.put(POSITIVE_FEATURE_LANE, new int [] {-91, 5});
	     // Nagative lane Hash 
             laneMap.put(NEGATIVE_FEATURE_LANE, new int [] {-92, 5});
             // Negative post-label Lane Hash
             laneMap.put(NEGATIVE_FEATURE_LABEL_LANE, new int [] {-93, 70});

      //Microarray positive lane
             laneMap.put(POSITIVE_MICROARRAY_LANE, new int [] {-70, 25});

     //Microarray negative lane
             laneMap.put(NEGATIVE_MICROARRAY_LANE, new int [] {-71, 25});

     //Microarray positive lane1
             laneMap.put(POSITIVE_MICROARRAY_LANE1, new int [] {-73, 25});

     //Microarray negative lane1
             laneMap.put(NEGATIVE_MICROARRAY_LANE1, new int [] {-74, 25});
    //Microarray positive lane2
             laneMap.put(POSITIVE_MICROARRAY_LANE2, new int [] {-76, 25});

     //Microarray negative lane2
             laneMap.put(NEGATIVE_MICROARRAY_LANE2, new int [] {-77, 25});
    //Microarray positive lane3
             laneMap.put(POSITIVE_MICROARRAY_LANE3, new int [] {-78, 25});

     //Microarray negative lane3
             laneMap.put(NEGATIVE_MICROARRAY_LANE3, new int [] {-79, 25});
    //Microarray positive lane4
             laneMap.put(POSITIVE_MICROARRAY_LANE4, new int [] {-80, 25});

     //Microarray negative lane4
             laneMap.put(NEGATIVE_MICROARRAY_LANE4, new int [] {-81, 25});

        //Microarray positive lane5
             laneMap.put(POSITIVE_MICROARRAY_LANE5, new int [] {-82, 25});

        //Microarray negative lane5
             laneMap.put(NEGATIVE_MICROARRAY_LANE5, new int [] {-83, 25});

	     // Waypoint Lane Hash
	     laneMap.put(WAYPOINT_LANE, new int [] {101, 40});

		  // Backbone Lane Hash
	     laneMap.put("Backbone lane", new int [] { 1, 5});

		  // Waypoint Line Lane Hash
	     laneMap.put("Waypoint line lane", new int [] { 100, 30});

	     // Positive No-frame Lane Hash
             laneMap.put("Positive no-frame lane", new int [] { 9, 10});

	     // Negative No-frame Lane Hash
             laneMap.put("Negative no-frame lane", new int [] { -9, 10});

	     // Positive 1st Frame Lane Hash
             laneMap.put("Positive 1st frame lane", new int [] { 10, 10});

	     // Positive 2nd Frame Lane Hash
             laneMap.put("Positive 2nd frame lane", new int [] { 15, 10});

	     // Positive 3rd Frame Lane Hash
             laneMap.put("Positive 3rd frame lane", new int [] { 20, 10});

	     // Single Frame Lane Hash
             laneMap.put("Single Frame lane", new int [] { 9, 10});

	     // Negative 1st Frame Lane Hash
             laneMap.put("Negative 1st frame lane", new int [] { -10, 10});

	     // Negative 2nd Frame Lane Hash
             laneMap.put("Negative 2nd frame lane", new int [] { -15, 10});

	     // Negative 3rd Frame Lane Hash
             laneMap.put("Negative 3rd frame lane", new int [] { -20, 10});
	}

	/** Only one instance per type of painter. **/
	private static final BioseqSetPainter instance 
		= new ReadSeqFitemPainter(null);

	/**
	 * Every construction resets the shared static currentLOD to 80, including creation of the
	 * singleton.
	 */
	protected BioseqSetPainter() {
		currentLOD = 80;
	}

	/**
	 * Only 60, 70 and 80 are accepted, and any other value throws. A value equal to currentLOD
	 * returns early, before the check.
	 */
	protected void setLOD(int lod) throws IllegalArgumentException {
		if (lod == currentLOD) return;
		switch (lod) {
		case 60:
		case 70:
		case 80:
			currentLOD = lod;
			break;
		default:
			throw new IllegalArgumentException("Level of " +
							   "Detail must " +
							   "be one of " + 
							   "AbstractLinearGraphics " +
							   ".MAJOR_FEATURES " +
							   ".MINOR_FEATURES or " +
							   ".DETAILED_FEATURES");
		}
	}

	/** Returns a lane in an efficient way for the lanes managed in this
	 * abstract class, otherwise returns the superclass
	 * {@link LaneGetter#getLane(int, String)} result.
	 **/
	public static int [] getLane(int level, String laneSpec) {
		// A null spec returns null without any lookup.
		if (laneSpec == null) return null;
		// Lanes in this class's map are found directly. A miss falls back to LaneGetter.getLane.
		int [] lane = (int [])laneMap.get(laneSpec);
		if (lane == null) {
			lane = LaneGetter.getLane(level, laneSpec);
		}
		return lane;
	}

	/**
	 * The static block precedes the instance field, so the lanes are registered before the
	 * ReadSeqFitemPainter is constructed.
	 */
	public static BioseqSetPainter getInstance() {
		return instance;
	}

	/**
	 * This instance form delegates to the static lookup for callers holding a LaneGetter.
	 */
	public int [] getLaneNonStatic(int level, String laneSpec) {
		return getLane(level, laneSpec);
	}


	/**
	 * The map contains lane infomation for this element and is static.
	 **/
        public SortedMap getLaneMap () { return laneMap; }

}
