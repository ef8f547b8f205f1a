package ca.cyrovio.bluejay.client.lineartarget;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.painter.LaneManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

import org.apache.log4j.Logger;

/**
 * A straight, horizontal map: position min_pos is at the left end, each
 * position takes scale pixels, and the backbone runs at above_pixels from
 * the top. An offset ratio r &gt;= 0 lies r*above_pixels above the
 * backbone, r &lt; 0 lies r*below_pixels below it. Labels are written across
 * the map, between two offsets, as on the text targets.
 */
public class StraightLinearTarget extends AbstractLinearTarget {

    private static Logger logger = Logger.getLogger(StraightLinearTarget.class);

    private static final double HALF_PI_ANGLE = Math.PI / 2;

    private boolean svgExportMode;

    /**
     * @param alg the graphics the target is drawn on
     * @param min_pos the first position (left end)
     * @param max_pos the last position (right end)
     * @param above_pixels the height of the lanes above the backbone
     * @param below_pixels the height of the lanes below the backbone
     * @param pixelsPerPosScale pixels per position
     * @param isBreakable straight maps are always drawn on one line; only false is meaningful
     * @param svgExportMode drawing goes to the SVG export graphics
     */
    public StraightLinearTarget(AbstractLinearGraphics alg, int min_pos, int max_pos, int above_pixels,
            int below_pixels, double pixelsPerPosScale, boolean isBreakable, boolean svgExportMode) {
        super(alg, min_pos, max_pos, above_pixels, below_pixels);
        this.svgExportMode = svgExportMode;
        if (isBreakable) {
            logger.debug("Straight targets are not broken into lines");
        }
        setScale(pixelsPerPosScale);
    }

    // Geometry

    /** Left edge, in pixels, of an (already mapped) position. */
    private double xOf(int pos) {
        return (pos - min_pos) * pixelsPerPosScale;
    }

    /** Distance in pixels above the backbone of an offset ratio. */
    private double pixelOffset(double offset) {
        return offset * ((offset >= 0) ? above_pixels : below_pixels);
    }

    private double yOf(double offset) {
        return above_pixels - pixelOffset(offset);
    }

    /**
     * Maps a range of positions to the drawn pieces: one {left, right} pair,
     * or two when a shift makes the range wrap past the right end.
     */
    private int[][] mapRange(int p1, int p2) {
        int a = Math.min(p1, p2);
        int b = Math.max(p1, p2);
        if ((mode & SHIFT) == SHIFT && shift != 0) {
            int ma = (mode & REV_COMP) == REV_COMP ? map(b) : map(a);
            int mb = (mode & REV_COMP) == REV_COMP ? map(a) : map(b);
            if (mb < ma) {
                return new int[][] { { ma, max_pos }, { min_pos, mb } };
            }
            return new int[][] { { ma, mb } };
        }
        int ma = map(a);
        int mb = map(b);
        return new int[][] { { Math.min(ma, mb), Math.max(ma, mb) } };
    }

    // LinearTarget

    /**
     * @return positions per pixel so that the whole target fits the width, less a margin
     */
    public double calculateIdealScale(Dimension visibleDimensions) {
        double w = visibleDimensions.getWidth();
        if (w > 180) {
            w -= 90;
        }
        return (max_pos - min_pos + 1) / w;
    }

    /**
     * @return positions per pixel so that range positions fit the width less hSpace on each side
     */
    public double calculateIdealScale(int range, Dimension visibleDimensions, LaneManager laneManager, int hSpace) {
        return range / (visibleDimensions.getWidth() - 2 * hSpace);
    }

    protected void recalculate() {
        width = pixelsPerPosScale * (max_pos - min_pos + 1);
        height = above_pixels + below_pixels;
    }

    public int getShape() {
        return STRAIGHT;
    }

    // Drawing

    public void drawLine(Graphics graphics, int position1, int position2, double offset1, double offset2) {
        Graphics2D g2D = (Graphics2D) graphics;
        int[][] pieces = mapRange(position1, position2);
        boolean forward = map(position1) <= map(position2);
        double yStart = yOf(forward ? offset1 : offset2);
        double yEnd = yOf(forward ? offset2 : offset1);
        // from the middle of one position to the middle of the other
        double middle = pixelsPerPosScale / 2;
        for (int i = 0; i < pieces.length; i++) {
            g2D.draw(new Line2D.Double(xOf(pieces[i][0]) + middle, yStart, xOf(pieces[i][1]) + middle, yEnd));
        }
    }

    public void drawRect(Graphics graphics, int x, int y, double width, double height) {
        int[][] pieces = mapRange(x, y);
        double y1 = yOf(width);
        double y2 = yOf(height);
        for (int i = 0; i < pieces.length; i++) {
            double left = xOf(pieces[i][0]);
            double right = xOf(pieces[i][1]) + pixelsPerPosScale;
            Graphics2D g2D = (Graphics2D) graphics;
            g2D.draw(new Line2D.Double(left, y1, right, y1));
            g2D.draw(new Line2D.Double(left, y2, right, y2));
            g2D.draw(new Line2D.Double(left, y1, left, y2));
            g2D.draw(new Line2D.Double(right, y1, right, y2));
        }
    }

    public void fillRect(Graphics graphics, int x, int y, double width, double height) {
        int[][] pieces = mapRange(x, y);
        double y1 = Math.min(yOf(width), yOf(height));
        double y2 = Math.max(yOf(width), yOf(height));
        for (int i = 0; i < pieces.length; i++) {
            double left = xOf(pieces[i][0]);
            double right = xOf(pieces[i][1]) + pixelsPerPosScale;
            // at least one pixel wide and high, so that short features stay visible
            graphics.fillRect((int) left, (int) y1, Math.max(1, (int) (right - left + 0.5)),
                    Math.max(1, (int) (y2 - y1 + 0.5)));
        }
    }

    /**
     * The arrow's head points to y (the stop position) when y &gt;= x,
     * else to x.
     */
    protected Polygon arrow(int x, int y, double offset1, double offset2) {
        int[][] pieces = mapRange(x, y);
        int[] piece = pieces[0];
        if (pieces.length > 1 && pieces[1][1] - pieces[1][0] > piece[1] - piece[0]) {
            piece = pieces[1];
        }
        double left = xOf(piece[0]);
        double right = xOf(piece[1]) + pixelsPerPosScale;
        // a range that wraps is drawn from its right piece to its left one, so the order flips
        boolean pointsRight = (map(y) >= map(x)) == (pieces.length == 1);
        double top = Math.min(yOf(offset1), yOf(offset2));
        double bottom = Math.max(yOf(offset1), yOf(offset2));
        double head = Math.min(ARROW_HEAD_SIZE, right - left);
        double mid = (top + bottom) / 2;
        Polygon p = new Polygon();
        if (pointsRight) {
            p.addPoint((int) left, (int) top);
            p.addPoint((int) (right - head), (int) top);
            p.addPoint((int) right, (int) mid);
            p.addPoint((int) (right - head), (int) bottom);
            p.addPoint((int) left, (int) bottom);
        } else {
            p.addPoint((int) right, (int) top);
            p.addPoint((int) (left + head), (int) top);
            p.addPoint((int) left, (int) mid);
            p.addPoint((int) (left + head), (int) bottom);
            p.addPoint((int) right, (int) bottom);
        }
        return p;
    }

    protected Polygon placePolygon(Polygon polygon, Rectangle bounds, int position, double offset, double rotation) {
        Point p = getPointLocally(position, offset);
        AffineTransform t = AffineTransform.getTranslateInstance(p.x, p.y);
        t.rotate(-rotation * RAD_PER_DEGREE);
        t.translate(-bounds.getCenterX(), -bounds.getCenterY());
        return transform(polygon, t);
    }

    /**
     * Draws the image with its left edge at the position and its middle at the offset,
     * scaled to imageWidth pixels wide.
     */
    public void drawImage(Graphics graphics, Image image, int position, int layer, double offset, double imageWidth) {
        Point p = getPointLocally(position, offset);
        int w = (int) imageWidth;
        int h = (image.getWidth(null) > 0) ? image.getHeight(null) * w / image.getWidth(null) : w;
        graphics.drawImage(image, p.x, p.y - h / 2, w, h, null);
    }

    /**
     * Writes the string across the map at the position, between the two
     * offsets (cut short with "..." when it does not fit): layer 0 centres
     * it, 30 starts it at the second offset, 40 ends it at the first. The
     * rotation (degrees) turns it further about its anchor.
     */
    public void drawAngledString(Graphics graphics, String string, int position, double offset, double width,
            int layer, double rotation) {
        Graphics2D g2D = (Graphics2D) graphics;
        int pos = map(position);
        double beg = pixelOffset(offset);
        double end = pixelOffset(width);
        double range = beg - end;
        FontMetrics fm = g2D.getFontMetrics();
        string = fit(string, fm, range);
        int strWidth = fm.stringWidth(string);
        double x1 = xOf(pos) + pixelsPerPosScale / 2 + fm.getAscent() / 2.0;
        double y1 = above_pixels;
        double xText = x1;
        double xAnchor = x1;
        switch (layer) {
            case 0:
                xText += ((end + beg) - strWidth) / 2;
                xAnchor += (end + beg) / 2;
                break;
            case 30:
                xText += end;
                xAnchor += end;
                break;
            case 40:
                xText += beg - strWidth;
                xAnchor += beg;
                break;
            default:
                break;
        }
        double angle = rotation * RAD_PER_DEGREE;
        // turn from east to up about the point on the backbone, then by the given angle
        g2D.rotate(-HALF_PI_ANGLE, x1, y1);
        if (angle != 0) {
            g2D.rotate(-angle, xAnchor, y1);
        }
        g2D.drawString(string, (float) xText, (float) y1);
        if (angle != 0) {
            g2D.rotate(angle, xAnchor, y1);
        }
        g2D.rotate(HALF_PI_ANGLE, x1, y1);
    }

    /**
     * Joins the middle of the first range at offset1 to the middle of the
     * second at offset, bending by curve (a share of the distance between
     * the two ends) at the middle.
     */
    public void drawLinkingLine(Graphics graphics, int position1, int position2, double offset1, double offset2,
            double offset, int location3, int location4, double yEnd1, double yEnd2, double curve) {
        Point a = getPointLocally((position1 + position2) / 2, offset1);
        Point b = getPointLocally((location3 + location4) / 2, offset);
        Graphics2D g2D = (Graphics2D) graphics;
        if (curve == 0 || svgExportMode) {
            g2D.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
        } else {
            double mx = (a.x + b.x) / 2.0;
            double my = (a.y + b.y) / 2.0 - curve * Math.abs(b.x - a.x);
            g2D.draw(new java.awt.geom.QuadCurve2D.Double(a.x, a.y, mx, my, b.x, b.y));
        }
    }

    // Positions and points

    public Point getPointLocally(int position, double offset) {
        int pos = mapInside(position);
        return new Point((int) (0.5 + xOf(pos) + pixelsPerPosScale / 2), (int) (0.5 + yOf(offset)));
    }

    public int getPositionLocally(Point point) {
        int pos = (int) (point.x / pixelsPerPosScale) + min_pos;
        if (pos < min_pos) {
            pos = min_pos;
        } else if (pos > max_pos) {
            pos = max_pos;
        }
        return unmap(pos);
    }

    public double getHeightRatioLocally(Point point) {
        double dy = above_pixels - point.y;
        if (dy >= 0) {
            return (above_pixels == 0) ? 0.0 : dy / (double) above_pixels;
        }
        return (below_pixels == 0) ? 0.0 : dy / (double) below_pixels;
    }

    public boolean isWithinTargetAreaLocally(Point point) {
        return point.x >= 0 && point.x <= width && point.y >= 0 && point.y <= height;
    }

    // Visible range

    /**
     * Keeps the positions whose place lies within the box's left and right
     * edges (in target coordinates).
     */
    public void calculateVisiblePositionRange(Rectangle clipBounds) {
        clearVisiblePositionRange();
        int left = (int) Math.floor(clipBounds.x / pixelsPerPosScale) + min_pos;
        int right = (int) Math.ceil((clipBounds.x + clipBounds.width) / pixelsPerPosScale) + min_pos - 1;
        if (left > min_pos) {
            cut(min_pos, Math.min(left - 1, max_pos));
        }
        if (right < max_pos) {
            cut(Math.max(right + 1, min_pos), max_pos);
        }
        if (mode != NONE && !visibleRangeSegments.isEmpty()) {
            // the drawn range is [lo, hi]; turn it back into positions
            int[] seg = (int[]) visibleRangeSegments.firstElement();
            visibleRangeSegments.removeAllElements();
            addUnmapped(seg[0], seg[1]);
        }
    }

    /** Adds the positions drawn at [a, b] as one or two segments. */
    private void addUnmapped(int a, int b) {
        int ua = unmap(a);
        int ub = unmap(b);
        int lo = Math.min(ua, ub);
        int hi = Math.max(ua, ub);
        if (hi - lo == b - a) {
            visibleRangeSegments.add(new int[] { lo, hi });
        } else {
            // wraps around the ends
            visibleRangeSegments.add(new int[] { min_pos, lo });
            visibleRangeSegments.add(new int[] { hi, max_pos });
        }
    }

    private void cut(int a, int b) {
        if (a > b) {
            return;
        }
        for (int i = 0; i < visibleRangeSegments.size(); i++) {
            int[] seg = (int[]) visibleRangeSegments.elementAt(i);
            if (b < seg[0] || a > seg[1]) {
                continue;
            }
            if (a <= seg[0] && b >= seg[1]) {
                visibleRangeSegments.removeElementAt(i--);
            } else if (a <= seg[0]) {
                seg[0] = b + 1;
            } else if (b >= seg[1]) {
                seg[1] = a - 1;
            } else {
                visibleRangeSegments.insertElementAt(new int[] { b + 1, seg[1] }, i + 1);
                seg[1] = a - 1;
                i++;
            }
        }
    }
}
