package ca.cyrovio.bluejay.client.lineartarget;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.painter.LaneManager;
import ca.cyrovio.bluejay.gui.util.BluejaySVGGraphics2D;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

import org.apache.log4j.Logger;

/**
 * A circular map. The positions run clockwise round the backbone circle,
 * min_pos starting at the start angle (degrees clockwise from east, as on
 * the screen: 270 is the top). Each position takes scale pixels of the
 * backbone. An offset ratio r &gt;= 0 lies r*above_pixels outside the
 * backbone, r &lt; 0 lies r*below_pixels inside it. Filled ranges are
 * ring segments (CircularArea); labels are written along the radius.
 */
public class CircularLinearTarget extends AbstractLinearTarget {

    private static Logger logger = Logger.getLogger(CircularLinearTarget.class);

    /** Room inside the innermost lane, in pixels. */
    private static final int MIN_INNER_RADIUS = 20;

    /** Smallest angle given to a filled range, so that it stays visible. */
    private static final double MIN_EXTENT = 0.2;

    /** Degrees between the points of a drawn arc. */
    private static final double ARC_STEP = 2.0;

    private double startAngle;
    private double radius;

    /**
     * @param alg the graphics the target is drawn on
     * @param min_pos the first position
     * @param max_pos the last position
     * @param above_pixels the height of the lanes outside the backbone
     * @param below_pixels the height of the lanes inside the backbone
     * @param pixelsPerPosScale pixels of backbone per position
     * @param initAngle the angle of min_pos, degrees clockwise from east
     */
    public CircularLinearTarget(AbstractLinearGraphics alg, int min_pos, int max_pos, int above_pixels,
            int below_pixels, double pixelsPerPosScale, int initAngle) {
        super(alg, min_pos, max_pos, above_pixels, below_pixels);
        this.startAngle = initAngle;
        setScale(pixelsPerPosScale);
    }

    /**
     * Turns the map so that min_pos lies at the given angle (degrees
     * clockwise from east).
     */
    public void setMainStartAngle(double angle) {
        startAngle = angle;
    }

    // Geometry

    private double centerX() {
        return width / 2;
    }

    private double centerY() {
        return height / 2;
    }

    /** The screen angle (degrees clockwise from east) of the start edge of a mapped position. */
    private double angleOf(double pos) {
        return startAngle + 360.0 * (pos - min_pos) / range();
    }

    private double radiusOf(double offset) {
        return radius + offset * ((offset >= 0) ? above_pixels : below_pixels);
    }

    private Point2D.Double pointAt(double angle, double r) {
        return new Point2D.Double(centerX() + r * Math.cos(angle * RAD_PER_DEGREE),
                centerY() + r * Math.sin(angle * RAD_PER_DEGREE));
    }

    /**
     * The clockwise angles {from, to} covered by a range of positions, from
     * the start edge of its first position to the end edge of its last. A
     * range crossing the origin simply runs on past 360 degrees.
     */
    private double[] angles(int p1, int p2) {
        int a = map(Math.min(p1, p2));
        int b = map(Math.max(p1, p2));
        if ((mode & REV_COMP) == REV_COMP) {
            int t = a;
            a = b;
            b = t;
        }
        double from = angleOf(a);
        double to = angleOf(b + 1);
        if (to < from) {
            to += 360;
        }
        return new double[] { from, to };
    }

    protected void recalculate() {
        double circumference = pixelsPerPosScale * range();
        radius = Math.max(circumference / (2 * Math.PI), below_pixels + MIN_INNER_RADIUS);
        width = 2 * (radius + above_pixels);
        height = width;
    }

    /** Draws an arc (or spiral when the radii differ) as short straight pieces. */
    private void drawCurve(Graphics2D g2D, double fromAngle, double toAngle, double r1, double r2) {
        int steps = Math.max(1, (int) Math.ceil(Math.abs(toAngle - fromAngle) / ARC_STEP));
        Point2D.Double last = pointAt(fromAngle, r1);
        if (alg != null && alg.isSVGExportGraphicsMode()) {
            for (int i = 1; i <= steps; i++) {
                double f = (double) i / steps;
                Point2D.Double next = pointAt(fromAngle + f * (toAngle - fromAngle), r1 + f * (r2 - r1));
                g2D.draw(new Line2D.Double(last.x, last.y, next.x, next.y));
                last = next;
            }
            return;
        }
        GeneralPath path = new GeneralPath();
        path.moveTo((float) last.x, (float) last.y);
        for (int i = 1; i <= steps; i++) {
            double f = (double) i / steps;
            Point2D.Double next = pointAt(fromAngle + f * (toAngle - fromAngle), r1 + f * (r2 - r1));
            path.lineTo((float) next.x, (float) next.y);
        }
        g2D.draw(path);
    }

    // LinearTarget

    /**
     * @return positions per pixel so that the whole circle with its outer
     *         lanes fits the smaller side, less a margin
     */
    public double calculateIdealScale(Dimension visibleDimensions) {
        return calculateIdealScale(range(), visibleDimensions, null, 45);
    }

    /**
     * @return positions per pixel so that range positions go round a circle
     *         that, with its outer lanes, fits the smaller side less hSpace
     *         on each side
     */
    public double calculateIdealScale(int range, Dimension visibleDimensions, LaneManager laneManager, int hSpace) {
        double side = Math.min(visibleDimensions.getWidth(), visibleDimensions.getHeight());
        double r = side / 2 - hSpace - above_pixels;
        if (r < below_pixels + MIN_INNER_RADIUS) {
            r = below_pixels + MIN_INNER_RADIUS;
        }
        return range / (2 * Math.PI * r);
    }

    public int getShape() {
        return CIRCULAR;
    }

    // Drawing

    public void drawLine(Graphics graphics, int position1, int position2, double offset1, double offset2) {
        Graphics2D g2D = (Graphics2D) graphics;
        if (position1 == position2) {
            double a = angleOf(map(position1) + 0.5);
            Point2D.Double p1 = pointAt(a, radiusOf(offset1));
            Point2D.Double p2 = pointAt(a, radiusOf(offset2));
            g2D.draw(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
            return;
        }
        double[] a = angles(position1, position2);
        boolean forward = map(position1) <= map(position2);
        drawCurve(g2D, a[0], a[1], radiusOf(forward ? offset1 : offset2), radiusOf(forward ? offset2 : offset1));
    }

    public void drawRect(Graphics graphics, int x, int y, double width, double height) {
        Graphics2D g2D = (Graphics2D) graphics;
        double[] a = angles(x, y);
        double r1 = radiusOf(width);
        double r2 = radiusOf(height);
        drawCurve(g2D, a[0], a[1], r1, r1);
        drawCurve(g2D, a[0], a[1], r2, r2);
        Point2D.Double p1 = pointAt(a[0], r1);
        Point2D.Double p2 = pointAt(a[0], r2);
        g2D.draw(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
        p1 = pointAt(a[1], r1);
        p2 = pointAt(a[1], r2);
        g2D.draw(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
    }

    /** Fills the ring segment of the range between the two offsets. */
    public void fillRect(Graphics graphics, int x, int y, double width, double height) {
        double[] a = angles(x, y);
        double extent = Math.max(a[1] - a[0], MIN_EXTENT);
        // the SVG export writes segments of less than a turn and not of a half: it gets a whole ring in thirds
        int parts = (extent >= 360 && graphics instanceof BluejaySVGGraphics2D) ? 3 : 1;
        for (int i = 1; i <= parts; i++) {
            // CircularArea angles run counter-clockwise, the map's clockwise: a segment starts at its range's end
            ((Graphics2D) graphics).fill(new CircularArea(centerX(), centerY(), radiusOf(width), radiusOf(height),
                    -a[0] - extent * i / parts, extent / parts));
        }
    }

    /**
     * The ring segment with a pointed end at y (the stop position) when
     * y &gt;= x, else at x.
     */
    protected Polygon arrow(int x, int y, double offset1, double offset2) {
        double[] a = angles(x, y);
        double r1 = Math.min(radiusOf(offset1), radiusOf(offset2));
        double r2 = Math.max(radiusOf(offset1), radiusOf(offset2));
        boolean pointsClockwise = (map(y) >= map(x));
        double headAngle = Math.min(ARROW_HEAD_SIZE / Math.max(r2, 1) / RAD_PER_DEGREE, a[1] - a[0]);
        double from = pointsClockwise ? a[0] : a[1];
        double to = pointsClockwise ? a[1] : a[0];
        double neck = pointsClockwise ? to - headAngle : to + headAngle;
        int steps = Math.max(1, (int) Math.ceil(Math.abs(neck - from) / ARC_STEP));
        Polygon p = new Polygon();
        for (int i = 0; i <= steps; i++) {
            Point2D.Double q = pointAt(from + (neck - from) * i / steps, r2);
            p.addPoint((int) Math.round(q.x), (int) Math.round(q.y));
        }
        Point2D.Double tip = pointAt(to, (r1 + r2) / 2);
        p.addPoint((int) Math.round(tip.x), (int) Math.round(tip.y));
        for (int i = steps; i >= 0; i--) {
            Point2D.Double q = pointAt(from + (neck - from) * i / steps, r1);
            p.addPoint((int) Math.round(q.x), (int) Math.round(q.y));
        }
        return p;
    }

    protected Polygon placePolygon(Polygon polygon, Rectangle bounds, int position, double offset, double rotation) {
        double a = angleOf(map(position) + 0.5);
        Point2D.Double p = pointAt(a, radiusOf(offset));
        AffineTransform t = AffineTransform.getTranslateInstance(p.x, p.y);
        t.rotate((a + 90 - rotation) * RAD_PER_DEGREE);
        t.translate(-bounds.getCenterX(), -bounds.getCenterY());
        return transform(polygon, t);
    }

    /** Draws the image centred on the position and offset, imageWidth pixels wide. */
    public void drawImage(Graphics graphics, Image image, int position, int layer, double offset, double imageWidth) {
        Point p = getPointLocally(position, offset);
        int w = (int) imageWidth;
        int h = (image.getWidth(null) > 0) ? image.getHeight(null) * w / image.getWidth(null) : w;
        graphics.drawImage(image, p.x - w / 2, p.y - h / 2, w, h, null);
    }

    /**
     * Writes the string along the radius at the position, between the two
     * offsets (cut short with "..." when it does not fit): layer 0 centres
     * it, 30 starts it at the second offset, 40 ends it at the first. Text
     * on the left half reads inwards so that it is never upside down. The
     * rotation (degrees) turns it further about its anchor.
     */
    public void drawAngledString(Graphics graphics, String string, int position, double offset, double width,
            int layer, double rotation) {
        Graphics2D g2D = (Graphics2D) graphics;
        double beg = radiusOf(offset) - radius;
        double end = radiusOf(width) - radius;
        double range = beg - end;
        FontMetrics fm = g2D.getFontMetrics();
        string = fit(string, fm, range);
        int strWidth = fm.stringWidth(string);
        // distance from the backbone where the text starts, and its anchor
        double d = 0;
        double anchor = 0;
        switch (layer) {
            case 0:
                d = ((end + beg) - strWidth) / 2;
                anchor = (end + beg) / 2;
                break;
            case 30:
                d = end;
                anchor = end;
                break;
            case 40:
                d = beg - strWidth;
                anchor = beg;
                break;
            default:
                break;
        }
        double a = angleOf(map(position) + 0.5);
        double norm = ((a % 360) + 360) % 360;
        boolean flip = norm > 90 && norm < 270;
        double cx = centerX();
        double cy = centerY();
        double turn = (flip ? a + 180 : a) * RAD_PER_DEGREE;
        // in the turned frame the x axis runs along the radius through the position
        double baseline = cy + fm.getAscent() / 2.0;
        float x = flip ? (float) (cx - radius - d - strWidth) : (float) (cx + radius + d);
        double ax = flip ? cx - radius - anchor : cx + radius + anchor;
        g2D.rotate(turn, cx, cy);
        if (rotation != 0) {
            g2D.rotate(-rotation * RAD_PER_DEGREE, ax, cy);
        }
        g2D.drawString(string, x, (float) baseline);
        if (rotation != 0) {
            g2D.rotate(rotation * RAD_PER_DEGREE, ax, cy);
        }
        g2D.rotate(-turn, cx, cy);
    }

    /**
     * Joins the middle of the first range at offset1 to the middle of the
     * second at offset, bent towards the centre of the circle by curve (0
     * straight, 1 through the centre).
     */
    public void drawLinkingLine(Graphics graphics, int position1, int position2, double offset1, double offset2,
            double offset, int location3, int location4, double yEnd1, double yEnd2, double curve) {
        Point a = getPointLocally((position1 + position2) / 2, offset1);
        Point b = getPointLocally((location3 + location4) / 2, offset);
        Graphics2D g2D = (Graphics2D) graphics;
        if (curve == 0 || (alg != null && alg.isSVGExportGraphicsMode())) {
            g2D.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
        } else {
            double mx = (a.x + b.x) / 2.0;
            double my = (a.y + b.y) / 2.0;
            g2D.draw(new QuadCurve2D.Double(a.x, a.y, mx + (centerX() - mx) * curve, my + (centerY() - my) * curve,
                    b.x, b.y));
        }
    }

    // Positions and points

    public Point getPointLocally(int position, double offset) {
        int pos = mapInside(position);
        Point2D.Double p = pointAt(angleOf(pos + 0.5), radiusOf(offset));
        return new Point((int) Math.round(p.x), (int) Math.round(p.y));
    }

    public int getPositionLocally(Point point) {
        double a = Math.atan2(point.y - centerY(), point.x - centerX()) / RAD_PER_DEGREE;
        double turned = (((a - startAngle) % 360) + 360) % 360;
        int pos = min_pos + (int) (turned / 360.0 * range());
        if (pos > max_pos) {
            pos = max_pos;
        }
        return unmap(pos);
    }

    public double getHeightRatioLocally(Point point) {
        double d = Point2D.distance(point.x, point.y, centerX(), centerY()) - radius;
        if (d >= 0) {
            return (above_pixels == 0) ? 0.0 : d / above_pixels;
        }
        return (below_pixels == 0) ? 0.0 : d / below_pixels;
    }

    public boolean isWithinTargetAreaLocally(Point point) {
        double d = Point2D.distance(point.x, point.y, centerX(), centerY());
        return d >= radius - below_pixels && d <= radius + above_pixels;
    }

    // Visible range

    /**
     * Keeps the positions whose place on the backbone lies within the box
     * (in target coordinates), tested about once per pixel of backbone.
     */
    public void calculateVisiblePositionRange(Rectangle clipBounds) {
        visibleRangeSegments.removeAllElements();
        int step = Math.max(1, (int) (1 / pixelsPerPosScale));
        int runStart = -1;
        int last = min_pos;
        for (int pos = min_pos; pos <= max_pos; pos += step) {
            Point2D.Double p = pointAt(angleOf(map(pos) + 0.5), radius);
            boolean inside = clipBounds.contains(p.x, p.y);
            if (inside && runStart < 0) {
                runStart = pos;
            } else if (!inside && runStart >= 0) {
                visibleRangeSegments.add(new int[] { runStart, pos - 1 });
                runStart = -1;
            }
            last = pos;
        }
        if (runStart >= 0) {
            visibleRangeSegments.add(new int[] { runStart, max_pos });
        }
        logger.debug("Visible ranges: " + visibleRangeSegments.size() + " (last tested " + last + ")");
    }
}
