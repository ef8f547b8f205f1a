/*
 * Checks how LaneManager places named lanes on either side of a line. Each spec pairs an order
 * with a pixel height: positive orders stack above the line and negative orders below. getLane
 * reports a lane's edges as fractions of that side's total height, with the outer edge first.
 * Lanes are stored under the second addLane argument, so a lookup with a different value finds
 * nothing.
 */
package ca.cyrovio.bluejay.gui.painter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaneManagerTest {

    private static final double EPS = 1e-9;

    @Test
    public void lanesStackOutwardFromTheLine() {
        LaneManager lm = new LaneManager();
        // Above the line, heights 5 and 15 give 20 pixels. The backbone, with the smaller order,
        // spans 0 to 5/20 = 0.25, and the waypoint lane spans 0.25 to 1.
        lm.addLane("Backbone lane", 80, new int[] {1, 5});
        lm.addLane("Waypoint line lane", 80, new int[] {100, 15});
        lm.addLane("Compass lane", 80, new int[] {-104, 5});
        lm.addLane("Positive feature lane", 80, new int[] {-91, 15});

        assertEquals(20, lm.getAboveHeight(80));
        assertEquals(20, lm.getBelowHeight(80));
        assertArrayEquals(new double[] {0.25, 0}, lm.getLane("Backbone lane", 80), EPS);
        assertArrayEquals(new double[] {1, 0.25}, lm.getLane("Waypoint line lane", 80), EPS);
        // -91 is nearer to the line than -104
        assertArrayEquals(new double[] {0, -0.75}, lm.getLane("Positive feature lane", 80), EPS);
        assertArrayEquals(new double[] {-0.75, -1}, lm.getLane("Compass lane", 80), EPS);
        // The side below the line is 20 pixels tall for one unit, so one pixel is 1/20 unit.
        assertEquals(1.0 / 20, lm.getPixelToALGUnitScale(-0.5, 80), EPS);
        assertNull(lm.getLane("Backbone lane", 60));
    }

    @Test
    public void equalOrdersAreBothKeptAndNullSpecsIgnored() {
        LaneManager lm = new LaneManager();
        lm.addLane("Restriction enzyme lane", 80, new int[] {-100, 15});
        // Equal orders keep insertion order, so the first lane added, 15 pixels tall, lies next to
        // the line.
        lm.addLane("Restriction enzyme label lane", 80, new int[] {-100, 5});
        lm.addLane("CDS", 80, null);

        assertEquals(20, lm.getBelowHeight(80));
        assertArrayEquals(new double[] {0, -0.75}, lm.getLane("Restriction enzyme lane", 80), EPS);
        assertArrayEquals(new double[] {-0.75, -1}, lm.getLane("Restriction enzyme label lane", 80), EPS);
        assertNull(lm.getLane("CDS", 80));
        lm.clear();
        assertNull(lm.getLane("Restriction enzyme lane", 80));
    }

    @Test
    public void slaveLanesAreAllocatedForEachComparedGenome() {
        // The lane names ending in 2 are requested after allocateSlaveLane(2), and the asserts
        // expect both of them to receive lanes.
        AGAVEPainter.allocateSlaveLane(2);
        LaneManager lm = new LaneManager();
        AGAVEPainter lanes = AGAVEPainter.getInstance();
        lanes.requestLanes(lm, lanes, 80, new String[] {"Backbone lane", "slave_backbone2", "slave_positive_oneframe2"});
        assertNotNull(lm.getLane("slave_backbone2", 80));
        assertNotNull(lm.getLane("slave_positive_oneframe2", 80));
        // compared genomes lie outside the master's backbone
        assertTrue(lm.getLane("slave_backbone2", 80)[1] >= lm.getLane("Backbone lane", 80)[0]);
    }
}
