package ca.cyrovio.bluejay.gui.painter;

/**
 * Lane names for GBSeq features, used both as map keys and as names given to LaneManager.
 */
public class GBSeqPainter extends LaneGetter 
{ 
	public static String TranscriptPosLocation = 
    "GBSeq + Strand Transcript";
  public static String TranscriptNegLocation = 
    "GBSeq - Strand Transcript";
  public static String TranscriptPosLabelLocation = 
    "GBSeq + Strand Transcript Label";
  public static String TranscriptNegLabelLocation = 
    "GBSeq - Strand Transcript Label";
  public static String ExonPosLocation = 
    "GBSeq + Strand Exon";
  public static String ExonNegLocation = 
    "GBSeq - Strand Exon";
    
  static {
    // Each + strand entry is mirrored by a - strand entry with the same numbers and opposite sign.
    laneMap.put(TranscriptPosLabelLocation, new int[]{56, 100});
    laneMap.put(TranscriptNegLabelLocation, new int[]{-56, 100});
    laneMap.put(TranscriptPosLocation, new int[]{55, 15});
    laneMap.put(TranscriptNegLocation, new int[]{-55, 15});
    laneMap.put(ExonPosLocation, new int[]{30, 10});
    laneMap.put(ExonNegLocation, new int[]{-30, 10});
  }

  /**
  * Gets a lane from the lane map, falling back to the lanes
  * defined by <code>LaneGetter</code> if it isn't found there.
  */
  
  public static int[] getLane(int lod, String lane) {
    System.err.println("Trying to get lane for "+lane+" at LOD "+lod);
    if (lane == null) {
      return null;
    }
    // laneMap is the same map LaneGetter uses, so LaneGetter.getLane finds this painter's lanes
    // too, and withholds the GC lanes outside LOD 80.
    return LaneGetter.getLane(lod, lane);
  }
}
