/*
 * Checks that lanes are listed from the highest first order value down, and that applying a new
 * name sequence hands the same order values out again in that sequence.
 */
package ca.cyrovio.bluejay.gui.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/** Moving a lane hands the existing orders out in the new sequence. */
public class LaneLayoutPanelTest {

    @Test
    public void movedLaneTakesTheOrderOfTheLaneItPassed() {
        TreeMap map = new TreeMap();
        // Kept in a variable so the check below sees this very array changed in place.
        int[] backbone = {1, 5};
        map.put("Backbone lane", backbone);
        map.put("Waypoint line lane", new int[] {100, 30});
        map.put("Compass lane", new int[] {-104, 5});
        assertArrayEquals(new String[] {"Waypoint line lane", "Backbone lane", "Compass lane"},
                          LaneLayoutPanel.getLaneNamesByOrder(map));

        // Backbone moves to the top: the orders 100, 1, -104 go out as Backbone 100, Compass 1,
        // Waypoint -104.
        Vector names = new Vector();
        names.addElement("Backbone lane");
        names.addElement("Compass lane");
        names.addElement("Waypoint line lane");
        LaneLayoutPanel.applyLaneOrder(map, names);

        assertEquals(100, backbone[0]);
        assertEquals(1, ((int[]) map.get("Compass lane"))[0]);
        assertEquals(-104, ((int[]) map.get("Waypoint line lane"))[0]);
    }
}
