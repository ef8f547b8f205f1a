/*
 * Checks the pixel geometry of straight, circular and text linear targets. Each test builds a
 * target from a position range, two heights and pixels per position, turns positions and height
 * ratios into local points, and turns the points back. The reverse complement and shift modes are
 * added after construction, and the round trip must still give the same position. One test paints
 * a wrapped, shifted arrow into an image and probes single pixels.
 */
package ca.cyrovio.bluejay.client.lineartarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.LinearTarget;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Straight and circular maps place positions and offsets,
 * and find them back, also when reverse-complemented or shifted; the text
 * target's height ratio is fractional.
 */
public class LinearTargetGeometryTest {

    @Test
    public void straightMapRoundTrip() {
        StraightLinearTarget t = new StraightLinearTarget(null, 1, 1000, 40, 30, 2.0, false, false);
        // 1000 positions at 2.0 pixels each give a width of 2000, and the height is the two
        // heights added: 40 plus 30.
        assertEquals(2000, t.getWidth());
        assertEquals(70, t.getHeight());
        Point p = t.getPointLocally(101, 0.5);
        assertEquals(201, p.x);
        // Ratio 0.5 of the upper height 40 gives y 20.
        assertEquals(20, p.y);
        assertEquals(101, t.getPositionLocally(p));
        t.addMode(LinearTarget.REV_COMP);
        // In reverse complement the x is mirrored across the width: 2000 minus 201 gives 1799.
        assertEquals(1799, t.getPointLocally(101, 0).x);
        assertEquals(101, t.getPositionLocally(t.getPointLocally(101, 0)));
        t.addMode(LinearTarget.SHIFT);
        t.setShift(250);
        // A shift of 250 positions at 2 pixels each moves the reversed point 500 pixels left: 1799
        // minus 500 gives 1299.
        assertEquals(1299, t.getPointLocally(101, 0).x);
        // The ratio changes only the vertical part, so position 101 still comes back.
        assertEquals(101, t.getPositionLocally(t.getPointLocally(101, -1)));
        // y 70 is the bottom edge of the 70-pixel height, which gives ratio -1.
        assertEquals(-1.0, t.getHeightRatioLocally(new Point(10, 70)), 1e-9);
    }

    @Test
    public void shiftedArrowThatWrapsStaysOnTheFeature() {
        StraightLinearTarget t = new StraightLinearTarget(null, 1, 100, 20, 20, 10.0, false, false);
        t.addMode(LinearTarget.SHIFT);
        t.setShift(10);
        BufferedImage image = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // 85..95 is drawn at 95..100 and 1..5; the arrow covers the longer piece and points right
        t.fillArrowShape(g, 85, 95, 0.5, 0);
        g.dispose();
        // A pixel in the middle of the map stays transparent, so the arrow does not span the gap
        // between its two pieces.
        assertEquals(0, image.getRGB(500, 15));
        assertTrue(image.getRGB(942, 11) != 0);
        assertEquals(0, image.getRGB(998, 11));
    }

    @Test
    public void circularMapStartsAtTheTopAndGoesClockwise() {
        // 360 positions of 10 pixels: one degree each, radius 3600 / 2 pi
        CircularLinearTarget t = new CircularLinearTarget(null, 1, 360, 20, 20, 10.0, 270);
        double c = t.getWidth() / 2.0;
        double r = 3600 / (2 * Math.PI);
        Point top = t.getPointLocally(1, 0);
        assertEquals(c, top.x, 6);
        assertEquals(c - r, top.y, 1);
        Point right = t.getPointLocally(91, 0);
        assertEquals(c + r, right.x, 1);
        // Position 91 is 90 one-degree steps clockwise from the top.
        assertEquals(91, t.getPositionLocally(right));
        assertEquals(1.0, t.getHeightRatioLocally(t.getPointLocally(91, 1.0)), 0.05);
        assertEquals(-1.0, t.getHeightRatioLocally(t.getPointLocally(91, -1.0)), 0.05);
        t.setMainStartAngle(0);
        // Start angle 0 moves position 1 from the top to the right side.
        assertEquals(c + r, t.getPointLocally(1, 0).x, 1);
    }

    @Test
    public void textTargetHeightRatioIsFractional() {
        TextLinearTarget t = new TextLinearTarget(null, 1, 4, 20, 20, 10.0, false, false, new String[] { "ACGT" }, 1);
        assertEquals(0.5, t.getHeightRatioLocally(new Point(5, 10)), 1e-9);
        // a vertical target made after it leaves it horizontal
        new TextLinearTarget(null, 1, 4, 20, 20, 10.0, true, false, new String[] { "ACGT" }, 1);
        // The first target's ratio and position mapping must be the same as before the vertical
        // target was built.
        assertEquals(0.5, t.getHeightRatioLocally(new Point(5, 10)), 1e-9);
        assertEquals(3, t.getPositionLocally(new Point(35, 10)));
    }
}
