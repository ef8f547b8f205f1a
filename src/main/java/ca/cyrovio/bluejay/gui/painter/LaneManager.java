package ca.cyrovio.bluejay.gui.painter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Lays out the named lanes of one target, per level of detail.  A lane is
 * requested with a spec {order, pixels}: positive orders stack upward from
 * the backbone line (lower orders nearer to it), negative orders stack
 * downward (-9 nearest, -105 farthest).  Lanes are reported as {top, bottom}
 * ratios of the pixels above respectively below the line, so that
 * -1 &lt;= bottom &lt;= top &lt;= 1.  Lanes with equal orders are all kept, in
 * the order they were added.
 */
public class LaneManager {

    /** LOD (Integer) to Vector of Lane, in the order added. */
    private Hashtable lanesByLOD = new Hashtable();

    /** The level of detail last asked for. */
    private int lastLOD = 80;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private static Logger logger = Logger.getLogger(LaneManager.class);

    /** One requested lane; the spec array is kept so that a changed order is seen. */
    private static class Lane {
        String name;
        int[] spec;

        Lane(String name, int[] spec) {
            this.name = name;
            this.spec = spec;
        }
    }

    /**
     * Adds a lane at a level of detail; a null spec adds nothing.
     * @param spec {order, pixels}
     */
    public void addLane(String name, int lod, int[] spec) {
        if (name == null || spec == null) {
            return;
        }
        lastLOD = lod;
        Vector lanes = getLanes(lod, true);
        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.elementAt(i);
            if (lane.name.equals(name)) {
                lane.spec = spec;
                changes.firePropertyChange(name, null, getLane(name, lod));
                return;
            }
        }
        lanes.addElement(new Lane(name, spec));
        logger.debug("Added lane " + name + " {" + spec[0] + "," + spec[1] + "} at LOD " + lod);
        changes.firePropertyChange(name, null, getLane(name, lod));
    }

    /**
     * The {top, bottom} of a lane at a level of detail, or null when the lane
     * was not added at that level.
     */
    public double[] getLane(String name, int lod) {
        lastLOD = lod;
        Vector lanes = getLanes(lod, false);
        if (lanes == null || name == null) {
            return null;
        }
        Lane wanted = null;
        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.elementAt(i);
            if (lane.name.equals(name)) {
                wanted = lane;
                break;
            }
        }
        if (wanted == null) {
            return null;
        }
        int order = wanted.spec[0];
        boolean above = order >= 0;
        int total = above ? getAboveHeight(lod) : getBelowHeight(lod);
        if (total == 0) {
            return new double[] {0, 0};
        }
        // pixels of the lanes on the same side nearer to the line
        int nearer = 0;
        int index = lanes.indexOf(wanted);
        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.elementAt(i);
            int o = lane.spec[0];
            if (lane == wanted || (o >= 0) != above) {
                continue;
            }
            int distance = Math.abs(o) - Math.abs(order);
            if (distance < 0 || (distance == 0 && i < index)) {
                nearer += lane.spec[1];
            }
        }
        double inner = (double) nearer / total;
        double outer = (double) (nearer + wanted.spec[1]) / total;
        if (above) {
            return new double[] {outer, inner};
        }
        return new double[] {-inner, -outer};
    }

    /** The lane at the level of detail used last. */
    public double[] getLane(String name) {
        return getLane(name, lastLOD);
    }

    /** Pixels taken by the lanes above the line. */
    public int getAboveHeight(int lod) {
        return getHeight(lod, true);
    }

    /** Pixels taken by the lanes below the line. */
    public int getBelowHeight(int lod) {
        return getHeight(lod, false);
    }

    private int getHeight(int lod, boolean above) {
        Vector lanes = getLanes(lod, false);
        int sum = 0;
        if (lanes != null) {
            for (int i = 0; i < lanes.size(); i++) {
                Lane lane = (Lane) lanes.elementAt(i);
                if ((lane.spec[0] >= 0) == above) {
                    sum += lane.spec[1];
                }
            }
        }
        return sum;
    }

    /**
     * Ratio units of one pixel at offset y: 1/above for y &gt;= 0, else 1/below.
     */
    public double getPixelToALGUnitScale(double y, int lod) {
        int pixels = (y >= 0) ? getAboveHeight(lod) : getBelowHeight(lod);
        return (pixels == 0) ? 0 : 1.0 / pixels;
    }

    /** Forgets all lanes at all levels of detail. */
    public void clear() {
        lanesByLOD.clear();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    private Vector getLanes(int lod, boolean create) {
        Integer key = new Integer(lod);
        Vector lanes = (Vector) lanesByLOD.get(key);
        if (lanes == null && create) {
            lanes = new Vector();
            lanesByLOD.put(key, lanes);
        }
        return lanes;
    }
}
