/*
 * Builds a ring segment's outline once, in the constructor, as a closed path: the outer arc runs
 * forward, the inner arc runs backward, and straight radial edges join them. The stored centre,
 * radii and angles only feed the getters. Every Shape query and path iterator is answered by that
 * one path, which no method changes afterwards.
 */
package ca.cyrovio.bluejay.client.lineartarget;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A segment of a ring: the area between two circles about one centre and
 * two angles. Angles are in degrees, counter-clockwise from east (as for
 * java.awt.geom.Arc2D); the SVG export writes the segment as one path from
 * these values.
 */
public class CircularArea implements Shape {

    /** The area type of a ring segment. */
    public static final int SEGMENT = 1003;

    private double centerX, centerY;
    private double innerRadius, outerRadius;
    private double startAngle, extentAngle;
    private GeneralPath path;

    public CircularArea(double centerX, double centerY, double innerRadius, double outerRadius,
            double startAngle, double extentAngle) {
        this.centerX = centerX;
        this.centerY = centerY;
        // Orders the radii so inner never exceeds outer: arguments (30, 10) give inner 10 and
        // outer 30.
        this.innerRadius = Math.min(innerRadius, outerRadius);
        this.outerRadius = Math.max(innerRadius, outerRadius);
        this.startAngle = startAngle;
        this.extentAngle = extentAngle;
        path = new GeneralPath();
        // Outer arc from startAngle over extentAngle; OPEN adds no chord or pie edges, so the path
        // stays open for the inner arc.
        path.append(new Arc2D.Double(centerX - this.outerRadius, centerY - this.outerRadius, 2 * this.outerRadius,
                2 * this.outerRadius, startAngle, extentAngle, Arc2D.OPEN), false);
        // The inner arc starts at the end angle and runs back by the extent, so start 0 and extent
        // 90 give an outer arc from 0 to 90, then an inner one from 90 to 0; connect true draws
        // the radial edge between them.
        path.append(new Arc2D.Double(centerX - this.innerRadius, centerY - this.innerRadius, 2 * this.innerRadius,
                2 * this.innerRadius, startAngle + extentAngle, -extentAngle, Arc2D.OPEN), true);
        // Closes with the other radial edge, from the inner arc's end back to the outer arc's
        // start.
        path.closePath();
    }

    public int getAreaType() {
        return SEGMENT;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public double getOuterRadius() {
        return outerRadius;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getExtentAngle() {
        return extentAngle;
    }

    // Shape, through the outline path

    public Rectangle getBounds() {
        return path.getBounds();
    }

    public Rectangle2D getBounds2D() {
        // Bounds cover only the segment's outline, not the whole circle.
        return path.getBounds2D();
    }

    public boolean contains(double x, double y) {
        return path.contains(x, y);
    }

    public boolean contains(Point2D p) {
        return path.contains(p);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return path.intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return path.intersects(r);
    }

    public boolean contains(double x, double y, double w, double h) {
        return path.contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return path.contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return path.getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return path.getPathIterator(at, flatness);
    }
}
