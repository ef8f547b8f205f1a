package ca.cyrovio.bluejay.session;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class WaypointsInfo: the waypoints a user set on one page in the current
 * investigation. Three parallel vectors, where index i in each is the same
 * waypoint.
 */
public class WaypointsInfo implements Serializable {
  /**
   * The names of the waypoints (Strings)
   */
  private Vector waypointNames;
  /**
   * The auto generated ids of the waypoints (Integers)
   */
  private Vector waypointIDs;
  /**
   * The ids of the document elements the waypoints point to (Strings)
   */
  private Vector waypointElementIDs;

  public Vector getWaypointNames() {
    return waypointNames;
  }

  public void setWaypointNames(Vector v) {
    waypointNames = v;
  }

  public Vector getWaypointIDs() {
    return waypointIDs;
  }

  public void setWaypointIDs(Vector v) {
    waypointIDs = v;
  }

  public Vector getWaypointElementIDs() {
    return waypointElementIDs;
  }

  public void setWaypointElementIDs(Vector v) {
    waypointElementIDs = v;
  }
}
