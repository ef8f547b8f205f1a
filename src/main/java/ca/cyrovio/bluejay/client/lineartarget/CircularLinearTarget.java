package ca.cyrovio.bluejay.client.lineartarget;

import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;

import java.awt.Color;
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
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A circular map. The positions run clockwise round the backbone circle,
 * min_pos starting at the start angle (degrees clockwise from east, as on
 * the screen: 270 is the top). Each position takes scale pixels of the
 * backbone. An offset ratio r &gt;= 0 lies r*above_pixels outside the
 * backbone, r &lt; 0 lies r*below_pixels inside it. Filled ranges are
 * ring segments (CircularArea); labels are written along the radius.
 */
public class CircularLinearTarget implements LinearTarget {

    private static Logger logger = Logger.getLogger(CircularLinearTarget.class);

    private static final double RAD_PER_DEGREE = Math.PI / 180;

    /** Room inside the innermost lane, in pixels. */
    private static final int MIN_INNER_RADIUS = 20;

    /** Smallest angle given to a filled range, so that it stays visible. */
    private static final double MIN_EXTENT = 0.2;

    /** Degrees between the points of a drawn arc. */
    private static final double ARC_STEP = 2.0;

    private AbstractLinearGraphics alg;
    private int min_pos, max_pos;
    private int above_pixels, below_pixels;
    private double pixelsPerPosScale;
    private double startAngle;
    private double radius;
    private double width, height;
    private int shift = 0;
    private int mode = NONE;
    private MaskPainter maskPainter;

    /** int[2] {start, end} pairs, ascending, not overlapping. */
    private Vector visibleRangeSegments = new Vector();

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
        this.alg = alg;
        this.min_pos = min_pos;
        this.max_pos = max_pos;
        this.above_pixels = above_pixels;
        this.below_pixels = below_pixels;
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

    private int range() {
        return max_pos - min_pos + 1;
    }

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

    /** Applies the shift and reverse-complement modes to a position. */
    private int map(int pos) {
        if ((mode & SHIFT) == SHIFT) {
            pos = (pos - min_pos + shift) % range();
            if (pos < 0) {
                pos += range();
            }
            pos += min_pos;
        }
        if ((mode & REV_COMP) == REV_COMP) {
            pos = max_pos + min_pos - pos;
        }
        return pos;
    }

    private int unmap(int pos) {
        if ((mode & REV_COMP) == REV_COMP) {
            pos = max_pos + min_pos - pos;
        }
        if ((mode & SHIFT) == SHIFT) {
            pos = (pos - min_pos - shift) % range();
            if (pos < 0) {
                pos += range();
            }
            pos += min_pos;
        }
        return pos;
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

    private void recalculate() {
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

    public void setMaskPainter(MaskPainter painter) {
        maskPainter = painter;
    }

    public MaskPainter getMaskPainter() {
        return maskPainter;
    }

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

    public int getMinPosition() {
        return min_pos;
    }

    public int getMaxPosition() {
        return max_pos;
    }

    public void setMaxPosition(int maximum) {
        max_pos = maximum;
        recalculate();
    }

    public void setMinPosition(int minimum) {
        min_pos = minimum;
        recalculate();
    }

    public int getAbovePixels() {
        return above_pixels;
    }

    public int getBelowPixels() {
        return below_pixels;
    }

    public void setAbovePixels(int pixels) {
        above_pixels = pixels;
        recalculate();
    }

    public void setBelowPixels(int pixels) {
        below_pixels = pixels;
        recalculate();
    }

    public int getWidth() {
        return (int) (0.5 + width);
    }

    public int getHeight() {
        return (int) (0.5 + height);
    }

    public void setScale(double factor) {
        pixelsPerPosScale = factor;
        recalculate();
    }

    public double getScale() {
        return pixelsPerPosScale;
    }

    public void setShift(int amount) {
        shift = amount;
    }

    public void addMode(int newMode) {
        mode |= newMode;
    }

    public void removeMode(int oldMode) {
        mode &= ~oldMode;
    }

    public int getModeFlags() {
        return mode;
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
        // CircularArea angles run counter-clockwise, the map's clockwise
        ((Graphics2D) graphics).fill(new CircularArea(centerX(), centerY(), radiusOf(width), radiusOf(height),
                -a[0], -extent));
    }

    /**
     * The ring segment with a pointed end at y (the stop position) when
     * y &gt;= x, else at x.
     */
    private Polygon arrow(int x, int y, double offset1, double offset2) {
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

    public void fillArrowShape(Graphics graphics, int x, int y, double width, double height) {
        graphics.fillPolygon(arrow(x, y, width, height));
    }

    public void drawArrowShape(Graphics graphics, int x, int y, double width, double height) {
        graphics.drawPolygon(arrow(x, y, width, height));
    }

    /**
     * Draws the polygon with the centre of its bounds at the position and
     * offset, turned with the radius there and then by rotation degrees.
     */
    public void drawPolygon(Graphics graphics, Polygon polygon, Rectangle bounds, int position, int layer,
            double offset, double rotation) {
        graphics.drawPolygon(placePolygon(polygon, bounds, position, offset, rotation));
    }

    public void fillPolygon(Graphics graphics, Polygon polygon, Rectangle bounds, int position, int layer,
            double offset, double rotation) {
        graphics.fillPolygon(placePolygon(polygon, bounds, position, offset, rotation));
    }

    private Polygon placePolygon(Polygon polygon, Rectangle bounds, int position, double offset, double rotation) {
        double a = angleOf(map(position) + 0.5);
        Point2D.Double p = pointAt(a, radiusOf(offset));
        AffineTransform t = AffineTransform.getTranslateInstance(p.x, p.y);
        t.rotate((a + 90 - rotation) * RAD_PER_DEGREE);
        t.translate(-bounds.getCenterX(), -bounds.getCenterY());
        Polygon placed = new Polygon();
        double[] pt = new double[2];
        for (int i = 0; i < polygon.npoints; i++) {
            pt[0] = polygon.xpoints[i];
            pt[1] = polygon.ypoints[i];
            t.transform(pt, 0, pt, 0, 1);
            placed.addPoint((int) Math.round(pt[0]), (int) Math.round(pt[1]));
        }
        return placed;
    }

    /** Free arcs are not drawn on circular maps; ranges are (see fillRect). */
    public void drawArc(Graphics graphics, int x, int y, double width, double height, int start, int sweep) {
    }

    /** Free arcs are not drawn on circular maps; ranges are (see fillRect). */
    public void fillArc(Graphics graphics, int x, int y, double width, double height, int start, int sweep) {
    }

    /** Draws the image centred on the position and offset, imageWidth pixels wide. */
    public void drawImage(Graphics graphics, Image image, int position, int layer, double offset, double imageWidth) {
        Point p = getPointLocally(position, offset);
        int w = (int) imageWidth;
        int h = (image.getWidth(null) > 0) ? image.getHeight(null) * w / image.getWidth(null) : w;
        graphics.drawImage(image, p.x - w / 2, p.y - h / 2, w, h, null);
    }

    /** Nothing but shapes is drawn on circular maps. */
    public Object drawObject(Object anchor) {
        return null;
    }

    public void drawString(Graphics graphics, String string, int position, double offset, int layer) {
        drawAngledString(graphics, string, position, offset, layer, 0);
    }

    public void drawAngledString(Graphics graphics, String string, int position, double offset, int layer,
            double rotation) {
        switch (layer) {
            case 40:
                drawAngledString(graphics, string, position, offset, -777.77, layer, rotation);
                break;
            case 30:
                drawAngledString(graphics, string, position, 777.77, offset, layer, rotation);
                break;
            default:
                drawAngledString(graphics, string, position, 777.77, -777.77, layer, rotation);
        }
    }

    public void drawString(Graphics graphics, String string, int position, double offset, double width, int layer) {
        drawAngledString(graphics, string, position, offset, width, layer, 0);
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
        int strWidth = fm.stringWidth(string);
        if (range < strWidth && strWidth > 0) {
            int keep = (int) (0.5 + string.length() * range / strWidth) - 3;
            if (keep < 0) {
                keep = 0;
            }
            string = string.substring(0, keep) + "...";
            strWidth = fm.stringWidth(string);
        }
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
     * Writes the string upright (unturned) at the position and offset:
     * layer 0 centres it there, 30 starts it there, 40 ends it there.
     */
    public void drawVerticalString(Graphics graphics, String string, int position, double offset, int layer) {
        Point p = getPointLocally(position, offset);
        int w = graphics.getFontMetrics().stringWidth(string);
        int x = p.x;
        if (layer == 0) {
            x -= w / 2;
        } else if (layer == 40) {
            x -= w;
        }
        graphics.drawString(string, x, p.y);
    }

    /**
     * Draws the icon at the position and offset in a white box, the label
     * beside it on a box of the given colour, its text in the rgb colour.
     */
    public void drawWaypointIcon(Graphics graphics, String string, Image i, int rgb, int colour, int position,
            int layer, double offset) {
        Point p = getPointLocally(position, offset);
        Color old = graphics.getColor();
        FontMetrics fm = graphics.getFontMetrics();
        int iconWidth = (i == null) ? 0 : Math.max(i.getWidth(null), 0);
        int iconHeight = (i == null) ? 0 : Math.max(i.getHeight(null), 0);
        int h = Math.max(iconHeight, fm.getHeight()) + 2;
        graphics.setColor(Color.white);
        graphics.fillRect(p.x, p.y - h, iconWidth + 4, h);
        if (i != null) {
            graphics.drawImage(i, p.x + 2, p.y - h + 1, null);
        }
        graphics.setColor(new Color(colour));
        graphics.fillRect(p.x + iconWidth + 4, p.y - h, fm.stringWidth(string) + 6, h);
        graphics.setColor(new Color(rgb));
        graphics.drawString(string, p.x + iconWidth + 7, p.y - fm.getDescent() - 1);
        graphics.setColor(old);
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
        int pos = map(position);
        if (pos < min_pos || pos > max_pos) {
            throw new IllegalArgumentException("Position " + position + " is outside [" + min_pos + "," + max_pos + "]");
        }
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

    public void clearVisiblePositionRange() {
        visibleRangeSegments.removeAllElements();
        visibleRangeSegments.add(new int[] { min_pos, max_pos });
    }

    public List getVisiblePositionRange() {
        if (visibleRangeSegments.isEmpty()) {
            clearVisiblePositionRange();
        }
        return visibleRangeSegments;
    }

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
