package ca.cyrovio.bluejay.client.lineartarget;

import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * What the straight and the circular maps share: the positions, lane
 * heights, scale, shift and reverse-complement modes, the visible range and
 * the drawing that goes through getPointLocally. Each map works out its own
 * size (recalculate), arrow and polygon placement.
 */
public abstract class AbstractLinearTarget implements LinearTarget {

    private static Logger logger = Logger.getLogger(AbstractLinearTarget.class);

    protected static final double RAD_PER_DEGREE = Math.PI / 180;

    protected AbstractLinearGraphics alg;
    protected int min_pos, max_pos;
    protected int above_pixels, below_pixels;
    protected double pixelsPerPosScale;
    protected double width, height;
    protected int shift = 0;
    protected int mode = NONE;
    private MaskPainter maskPainter;

    /** int[2] {start, end} pairs, ascending, not overlapping. */
    protected Vector visibleRangeSegments = new Vector();

    protected AbstractLinearTarget(AbstractLinearGraphics alg, int min_pos, int max_pos, int above_pixels,
            int below_pixels) {
        this.alg = alg;
        this.min_pos = min_pos;
        this.max_pos = max_pos;
        this.above_pixels = above_pixels;
        this.below_pixels = below_pixels;
    }

    /** Works out width and height after a change of positions, lanes or scale. */
    protected abstract void recalculate();

    /** The arrow between positions x and y and the two offsets. */
    protected abstract Polygon arrow(int x, int y, double offset1, double offset2);

    /** The polygon placed with the centre of its bounds at the position and offset. */
    protected abstract Polygon placePolygon(Polygon polygon, Rectangle bounds, int position, double offset,
            double rotation);

    protected int range() {
        return max_pos - min_pos + 1;
    }

    /** Applies the shift and reverse-complement modes to a position. */
    protected int map(int pos) {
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

    /** Undoes map(). */
    protected int unmap(int pos) {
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

    /** The points of the polygon moved by the transform. */
    protected static Polygon transform(Polygon polygon, AffineTransform t) {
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

    /** The string cut short with "..." when it is wider than range pixels. */
    protected static String fit(String string, FontMetrics fm, double range) {
        int strWidth = fm.stringWidth(string);
        if (range < strWidth && strWidth > 0) {
            int keep = (int) (0.5 + string.length() * range / strWidth) - 3;
            if (keep < 0) {
                keep = 0;
            }
            string = string.substring(0, keep) + "...";
        }
        return string;
    }

    // LinearTarget

    public void setMaskPainter(MaskPainter painter) {
        maskPainter = painter;
    }

    public MaskPainter getMaskPainter() {
        return maskPainter;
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

    // Drawing

    public void fillArrowShape(Graphics graphics, int x, int y, double width, double height) {
        graphics.fillPolygon(arrow(x, y, width, height));
    }

    public void drawArrowShape(Graphics graphics, int x, int y, double width, double height) {
        graphics.drawPolygon(arrow(x, y, width, height));
    }

    public void drawPolygon(Graphics graphics, Polygon polygon, Rectangle bounds, int position, int layer,
            double offset, double rotation) {
        graphics.drawPolygon(placePolygon(polygon, bounds, position, offset, rotation));
    }

    public void fillPolygon(Graphics graphics, Polygon polygon, Rectangle bounds, int position, int layer,
            double offset, double rotation) {
        graphics.fillPolygon(placePolygon(polygon, bounds, position, offset, rotation));
    }

    /** Free arcs are not drawn on these maps (as on text targets). */
    public void drawArc(Graphics graphics, int x, int y, double width, double height, int start, int sweep) {
    }

    /** Free arcs are not drawn on these maps (as on text targets). */
    public void fillArc(Graphics graphics, int x, int y, double width, double height, int start, int sweep) {
    }

    /** Nothing but shapes is drawn on these maps. */
    public Object drawObject(Object anchor) {
        return null;
    }

    public void drawString(Graphics graphics, String string, int position, double offset, int layer) {
        drawAngledString(graphics, string, position, offset, layer, 0);
    }

    public void drawAngledString(Graphics graphics, String string, int position, double offset, int layer,
            double rotation) {
        // open ends: the text is never cut short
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

    /** @throws IllegalArgumentException when the (mapped) position lies outside the map */
    protected int mapInside(int position) {
        int pos = map(position);
        if (pos < min_pos || pos > max_pos) {
            throw new IllegalArgumentException("Position " + position + " is outside [" + min_pos + "," + max_pos + "]");
        }
        return pos;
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
}
