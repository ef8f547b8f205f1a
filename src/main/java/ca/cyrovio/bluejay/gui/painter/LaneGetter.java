/*
 * Keeps one static sorted map from lane name to a two-int lane spec, and every subclass shares it:
 * the static block adds the restriction-enzyme, compass and GC lanes, and GBSeqPainter's static
 * block puts its own entries into the same map. getLane reads the map by name and withholds the
 * GC, AG and GC skew lanes except at LOD 80.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.gui.util.REBASEParser;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Shared map of default lane positions, keyed by lane name.
 */
public abstract class LaneGetter extends BasicPainter {
 
  public static SortedMap laneMap = new TreeMap();

  static {
    // Enzyme i gets first value -100-i, the combined and label lanes get -100-n, and the compass
    // lanes get -100-n-1 and -100-n-2. With 3 enzymes this gives -100, -101, -102, then -103, -104
    // and -105.
    String[] restrictionEnzymes = BasicSequencePainter.getRestrictionEnzymes(REBASEParser.ALL_ENZYMES);
    laneMap.put("Restriction enzyme label lane", 
                new int[]{-100 - restrictionEnzymes.length, 60});
                
    laneMap.put("Restriction enzyme lane", 
                new int[]{-100 - restrictionEnzymes.length, 15});
    
    for (int i = 0; i < restrictionEnzymes.length; i++) {
      laneMap.put("Restriction enzyme lane " + restrictionEnzymes[i], 
            new int[]{-100 - i, 15});
    }

    laneMap.put("Compass lane", new int[]{-100- restrictionEnzymes.length - 1, 5});
    laneMap.put("Compass label lane", new int[]{-100 - restrictionEnzymes.length - 2, 70});
    
    laneMap.put("GCLocation", new int[] {-80, 15});
    laneMap.put("AGLocation", new int[] {-81, 15});
    laneMap.put("GCSkewLocation", new int[] {-82, 15});

  }

  /**
  * Gets a lane from the lane map.  The GC, AG and GC skew lanes are
  * only returned at LOD 80.
  */
  
  public static int[] getLane(int lod, String lane) {
     if (lane == null) {
      return null;
    }
    // An unknown name gives null.
    int[] ret = (int[])laneMap.get(lane);
    if (lane.equals("GCLocation") && lod != 80) {
      return null;
    } else if (lane.equals("GCSkewLocation") && lod != 80) {
      return null;
    } else if (lane.equals("AGLocation") && lod != 80) {
      return null;
    } else if (lane.equals("GCSkewLocation") && lod != 80) {
      return null;
    } else {
      return ret;
    }
  }
  
  public int[] getLaneNonStatic(int lod, String lane) {
    return getLane(lod, lane);
  }
  
  public static int[] getLane(Integer lod, String lane) {
    return getLane(lod.intValue(), lane);
  }
 
  public SortedMap getLaneMap() {
    // The live static map is returned, so changes made through it reach every painter.
    return laneMap;
  }
 
}
