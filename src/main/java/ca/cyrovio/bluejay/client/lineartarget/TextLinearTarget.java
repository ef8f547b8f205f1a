/*
 * Draws sequence features on a straight text track. It maps 1-based positions to pixel points on
 * one of three layouts: an unbroken horizontal line, a horizontal line wrapped into rows of
 * maxPositionsPerBreakLine positions, or a vertical line. It then paints strings, lines, boxes,
 * arrows and sequence text at those points. The drawing methods first remap positions through the
 * mode bits, a circular shift and then a mirror flip, and getPositionLocally undoes both in
 * reverse to turn a point back into a position. Width, height and row length come from
 * recalculateWidthHeight, which reads the scale, the pixel margins, the orientation and the page
 * width from alg, so it has to run again after any of these change. The class also keeps a list of
 * position ranges left visible by a clipping rectangle.
 */
package ca.cyrovio.bluejay.client.lineartarget;

import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.painter.BasicPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;
import ca.cyrovio.bluejay.gui.util.Conversion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.log4j.Logger;

/**
 * Linear target that draws sequence text along a horizontal (optionally
 * breakable into several lines) or vertical line.
 */
public class TextLinearTarget implements LinearTarget {

    // NOTE: min_pos and max_pos are only used by the LineTarget class when
    //       it draws subsections of the complete line.
    private double pixelsPerPosScale;
    /**
     * Inclusive range of positions shown; getPositionPoint throws outside it. max_pos is also the
     * modulus of the circular shift and the mirror point of the flip, where pos becomes max_pos -
     * pos + 1.
     */
    private int min_pos, max_pos;

    /**
     * Pixel size as last set by recalculateWidthHeight; getWidth and getHeight round these, and
     * isWithinTargetAreaLocally tests points against them.
     */
    private double width, height;
    /**
     * The orientation of this target; drawVerticalString sets it while it draws and then
     * restores it.
     */
    public boolean vert;
    /**
     * Only matters for a horizontal target: when true, positions wrap into rows of
     * maxPositionsPerBreakLine, each row 0.8 times (above_pixels + below_pixels) lower than the
     * one before.
     */
    private boolean isBreakable;
    /**
     * Set by recalculateWidthHeight; getPositionPoint, nextBreakLineStartPosition and
     * getHeightRatioLocally divide by it on breakable targets, so it has to be at least 1 there.
     */
    private int maxPositionsPerBreakLine; // meaningless when vert
    /**
     * Pixels between the line and the top edge (above) or the bottom edge (below). Offsets across
     * the class are ratios: a non-negative one is multiplied by above_pixels and a negative one by
     * below_pixels, so 0.5 with above_pixels 20 is 10 px and -0.5 with below_pixels 10 is -5 px.
     */
    private int above_pixels;
    private int below_pixels;

    /**
     * Also supplies the element instance whose tag name and slave number fillRect and
     * paintRectangleAndSequence read.
     */
    private AbstractLinearGraphics alg; // for break-line calculations
    /**
     * Circular shift in positions, used only while mode bit 2 is set; position p is then shown at
     * (p + shift + max_pos - 1) % max_pos + 1.
     */
    private int shift = 0;
    private Rectangle boundingRect;

    /**
     * Bit flags: bit 1 mirrors positions and bit 2 applies the circular shift. Positions are
     * shifted first and flipped second; getPositionLocally undoes them in the opposite order.
     */
    private int mode = 0x0;

    private static final double HALF_PI_ANGLE = Math.PI / 2;
    private static final double RAD_PER_DEGREE = Math.PI / 180;
    /**
     * While true the shift and flip steps are skipped. Methods that pass already mapped positions
     * on to other drawing methods set it around those calls and set it back to false afterwards.
     */
    private boolean ignoreMode = false;
    /**
     * Row pitch of a wrapped target as a share of above_pixels + below_pixels; with 20 and 10 the
     * rows are 24 px apart.
     */
    private final double LINE_SPACE_FACTOR = 0.8;

    private static final int SCREEN_MARGIN = 90;
    /**
     * Extra pixels by which drawLine moves a vertical-layout line joining two different positions
     * to the left.
     */
    private static final double CHAR_MARGIN = 2.0;

    /**
     * Upper-cased copies made by the constructor. fillRect picks one by the element's slave number
     * and indexes it by position, position p being character p - 1.
     */
    private String[] sequences;
    
    /**
     * The sequence fillRect uses for elements tagged contig; it stays null until setContigSeq is
     * called.
     */
    private String contigSeq;

    private static Logger logger = Logger.getLogger(TextLinearTarget.class);
    //
    // Public constants:
    //
    public final static boolean VERTICAL_TEXT_TARGET = true;
    /**
     * These constants name the values for the constructor's vert and isBreakable arguments.
     */
    public final static boolean HORIZONTAL_TEXT_TARGET = !VERTICAL_TEXT_TARGET;
    public final static boolean BREAKABLE_TEXT_TARGET = true;
    public final static boolean UNBREAKABLE_TEXT_TARGET = !BREAKABLE_TEXT_TARGET;

    /**
     * Each element is an int[2] holding an inclusive {first, last} position pair. Segments stay
     * ascending and disjoint: a cut only trims, removes or splits a segment in place, and a split
     * inserts its second half right after the first.
     */
    private Vector visibleRangeSegments = new Vector();

    // VISTA COMPLEMENT
    private MaskPainter maskPainter;

    /**
     * Set by drawArrowShape: true when its last call split the shape into a rectangle piece and an
     * arrow piece, false when it drew one arrow.
     */
    private boolean shouldSplit;

    /**
     * setScale must come after alg, the pixel sizes, vert and isBreakable are set, because the
     * recalculation reads all of them.
     */
    public TextLinearTarget(AbstractLinearGraphics alg, int min_pos, int max_pos,
                            int above_pixels, int below_pixels, double pixelsPerPosScale,
                            boolean vert, boolean isBreakable, String[] sequences, int count) {
        this.alg = alg;
        this.min_pos = min_pos;
        this.max_pos = max_pos;
        this.above_pixels = above_pixels;
        this.below_pixels = below_pixels;
        this.vert = vert;
        this.isBreakable = isBreakable;
        setScale(pixelsPerPosScale); // also recalculates width & height
        shouldSplit = false;
        // VISTA COMPLEMENT, create string array of sequences for reverse and negative translation
        this.sequences = new String[count];
        // count must not exceed sequences.length and none of the first count entries may be null,
        // or this throws; the copies are upper-cased, so getSequence returns upper-case text.
        for (int i = 0; i < count; i++) this.sequences[i] = sequences[i].toUpperCase();
    }

    public void setMaskPainter(MaskPainter mp) {
        maskPainter = mp;
    }

    public MaskPainter getMaskPainter() {
        return maskPainter;
    }

    // returns the minimum LogicID this line target displays
    public int getMinPosition() {
        return min_pos;
    }

    // returns the maximum LogicID this line target displays
    public int getMaxPosition() {
        return max_pos;
    }


    // This should return the width/length & height of this target in pixels
    public int getWidth() {
        // Rounds half up; a width of 120.5 px reports 121.
        return (int) (0.5 + width);
    }

    public int getHeight() {
        return (int) (0.5 + height);
    }

    /**
     * Returns the position offset from this lines' start. (0 is left if
     * horizontal)
     */
    private Point2D.Double getPositionPoint(int pos) throws IllegalArgumentException {
        // Out-of-range positions throw instead of being clamped, so positions must already be
        // shifted and flipped into [min_pos, max_pos] before this call.
        if (pos > max_pos || pos < min_pos) {
            throw new IllegalArgumentException(
                    "In TextLinearTarget, " +
                            "request for location of position " + pos +
                            " which is outside legal position range of [" + min_pos + "," + max_pos + "]");
        }
        if (vert) {
            // Vertical: x is fixed at below_pixels from the left edge and each position adds one
            // scale step to y, so min_pos lies at y = pixelsPerPosScale rather than 0; with scale
            // 6, position min_pos + 4 is at y = 30.
            return new Point2D.Double(below_pixels, pixelsPerPosScale * (pos - min_pos + 1));
        }

        // If target is breakable, stack the text
        if (isBreakable) {
            // Row and column of the position. With min_pos 1, 100 positions per row, scale 6,
            // above_pixels 20 and below_pixels 10, position 150 is row 1, column 49, giving x = 50
            // * 6 = 300 and y = 1 * 30 * 0.8 + 20 = 44.
            final int num_line = ((pos - min_pos) / maxPositionsPerBreakLine);
            final int num_pos = (pos - min_pos) % maxPositionsPerBreakLine;

            return new Point2D.Double(
                    ((num_pos + 1) * pixelsPerPosScale),
                    // LINE_SPACE_FACTOR is the spacing between lines; above_pixels makes the text
                    // stack instead of overlapping
                    num_line * (above_pixels + below_pixels) * LINE_SPACE_FACTOR + above_pixels);
        }
        // One unbroken row: x as for row 0 of the breakable case, with the line above_pixels below
        // the top edge.
        return new Point2D.Double((pos - min_pos + 1) * pixelsPerPosScale, above_pixels);
    }

    /**
     * Returns the rotation angle relative to east (0-360 degrees) in degrees.
     */
    private double getPositionAngle(int pos) throws IllegalArgumentException {
        // The angle depends only on the orientation; the position is range-checked with the same
        // exception as getPositionPoint.
        if (pos > max_pos || pos < min_pos) {
            throw new IllegalArgumentException(
                    "In TextLinearTarget, " +
                            "request for angle of position " + pos +
                            " which is outside legal position range of [" + min_pos + "," + max_pos + "]");
        }
        if (vert) {
            return 90.0; // degrees for vert.
        } else {
            return 0.0;
        }
    }

    public int getAbovePixels() {
        return above_pixels;
    }

    public int getBelowPixels() {
        return below_pixels;
    }

    public void setAbovePixels(int above_pixels) {
        this.above_pixels = above_pixels;
        // Width and height depend on the margins, so they are recomputed at once.
        recalculateWidthHeight();
    }

    public void setBelowPixels(int below_pixels) {
        this.below_pixels = below_pixels;
        recalculateWidthHeight();
    }

    public double getScale() {
        return pixelsPerPosScale;
    }

    public void setScale(double pixelsPerPosScale) {
        this.pixelsPerPosScale = pixelsPerPosScale;
        recalculateWidthHeight();
    }

    public void drawString(Graphics g, String s, int pos, double targ_off, double src_off, int alt) {
        drawAngledString(g, s, pos, targ_off, src_off, alt, 0);
    }

    /**
     * targ_off and src_off bound a band of pixels measured from the line, each scaled by the
     * margin on its side. alt picks the justification (0 centre, 30 right, 40 left). Angle 180 on
     * a vertical target and angle 270 on a horizontal one take their own paths; other angles on a
     * horizontal target rotate the text.
     */
    public void drawAngledString(Graphics g, String s, int pos,
                                 double targ_off, double src_off, int alt, double angle) {
        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode))
            pos = (pos + shift + max_pos - 1) % max_pos + 1;
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode))
            pos = max_pos - pos + 1;

        double beg_px_offset = targ_off * ((targ_off >= 0) ? above_pixels : below_pixels);
        double end_px_offset = src_off * ((src_off >= 0) ? above_pixels : below_pixels);
        // Band width in pixels. The five-argument overloads pass 777.77 for an open side, which
        // with non-zero margins yields a band far wider than normal text, so only a bounded band
        // can cause truncation.
        double pixel_range = beg_px_offset - end_px_offset;
        FontMetrics fm = g.getFontMetrics();
        int ascent = fm.getAscent();
        int str_width = fm.stringWidth(s);
        int charWidth = fm.charWidth('A');

        // Truncate with "..." when the text does not fit into the available range
        if (pixel_range < str_width) {
            // Keeps the share of characters that fits, minus three for the ellipsis: 20 characters
            // 200 px wide in a 100 px band keep (int)(0.5 + 10) - 3 = 7 characters plus "...". A
            // zero or negative band leaves only "...".
            int keep = (int) (0.5 + s.length() * pixel_range / str_width) - 3;
            if (keep < 0) keep = 0;
            s = s.substring(0, keep) + "...";
            str_width = fm.stringWidth(s);
        }

        // pos was remapped above; the five-argument overloads set ignoreMode so a position they
        // already mapped is not mapped twice.
        Point2D.Double yxStart = getPositionPoint(pos);
        Graphics2D g2D = (Graphics2D) g;
        double x1 = yxStart.x, y1 = yxStart.y;

        // Make text anti-aliased, since it may otherwise appear blurred.
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (vert) {
            beg_px_offset = targ_off * ((targ_off >= 0) ? above_pixels : below_pixels);
            // end_px_offset is recomputed as beg minus the src band, so end - beg below equals
            // minus the src offset in pixels.
            end_px_offset = beg_px_offset
                    - ((src_off >= 0) ? above_pixels : below_pixels) * src_off;

            // Angle 180 stacks the characters one per position below the position point, at x1
            // minus the src offset in pixels, and one character width further left when src_off is
            // non-negative.
            if (angle == 180) { // Right Justify
                if (src_off >= 0) {
                    drawVerticalString(g2D, s, x1 + end_px_offset - beg_px_offset - charWidth, y1);
                } else {
                    drawVerticalString(g2D, s, x1 + end_px_offset - beg_px_offset, y1);
                }
            } else { // Left Justify
                // Any other angle writes the string unrotated, starting 4 px right of the targ
                // offset measured leftwards from the line and half a position below the position's
                // y.
                g2D.drawString(s, (float) (x1 - beg_px_offset + 4), (float) (y1 + pixelsPerPosScale / 2));
            }
        } else { // horizontal-view

            // Angle 270 writes the text unrotated at the position's x, moved up by the src offset
            // when src_off is non-negative or down when it is negative, with a further character
            // width plus 2 px of gap on that side.
            if (angle == 270) {
                beg_px_offset = targ_off * ((targ_off >= 0) ? above_pixels : below_pixels);
                end_px_offset = beg_px_offset
                        - ((src_off >= 0) ? above_pixels : below_pixels) * src_off;

                if (src_off >= 0) {
                    g2D.drawString(s, (float) x1, (float) (y1 + end_px_offset - beg_px_offset - charWidth - 2));
                } else {
                    g2D.drawString(s, (float) x1, (float) (y1 + end_px_offset - beg_px_offset + charWidth + 2));
                }
                return;
            }

            // The remaining angles rotate the text; Graphics2D.rotate takes radians, so the
            // degrees are converted here.
            angle = (angle) * RAD_PER_DEGREE;
            double xText = x1;

            // Right/Left justified offsets.
            double xRLj = x1;

            // In the rotated frame x runs up the screen from the line, so xText is a distance
            // above the line point; xRLj is the pivot for the extra tilt. Any alt other than 0, 30
            // or 40 leaves both at x1.
            switch (alt) {
                case 0: // center justify
                    // Centres the string between the two offsets: beg 40, end -10 and a 20 px
                    // string give xText = x1 + (30 - 20) / 2 = x1 + 5.
                    xText += ((end_px_offset + beg_px_offset) - str_width) / 2;
                    xRLj += (end_px_offset + beg_px_offset) / 2;
                    break;

                // Right justify starts the text at the src offset.
                case 30: // right justify
                    xText += (end_px_offset);
                    xRLj += (end_px_offset);
                    break;

                case 40: // left justify
                    // Left justify ends the text at the targ offset.
                    xText += beg_px_offset - str_width;
                    xRLj += (beg_px_offset);
                    break;
            }

            // The rotation must be done in the following order: Rotate from "up" to
            // "east" then from "east" to wanted destination. The "x1,y1" coordinates make for rotation
            // around a point on the given line.

            if (g2D instanceof SVGGraphics2D)
                // Emit a blank string before rotating when rendering to SVG.
                g2D.drawString(" ", 0, 0);

            // A quarter turn counter-clockwise about the position point makes the baseline run
            // upward; the second rotation then tilts it by the requested angle about the
            // justification point.
            g2D.rotate(-HALF_PI_ANGLE, x1, y1);
            if (angle != 0)
                g2D.rotate(-angle, xRLj, y1);

            g2D.drawString(s, (float) xText, (float) (0.5f + y1));

            // The rotations are undone in reverse order so later drawing on this graphics object
            // uses the caller's transform again.
            if (angle != 0)
                g2D.rotate(angle, xRLj, y1);
            g2D.rotate(HALF_PI_ANGLE, x1, y1);
        }
    }

    public void drawString(Graphics g, String s, int pos, double offset, int alt) {
        drawAngledString(g, s, pos, offset, alt, 0);
    }

    /**
     * Turns one offset plus justification into the band form of the seven-argument method. Left
     * justify (40) bounds only the targ side with offset, right justify (30) bounds only the src
     * side, and centre (0) leaves both open with 777.77; any other alt draws nothing.
     */
    public void drawAngledString(Graphics g, String s, int pos,
                                 double offset, int alt, double angle) {
        // SHIFTING
        if ((mode & 2) == 2 && !ignoreMode)
            pos = (pos + shift + max_pos - 1) % max_pos + 1;
        // FLIPPING
        if ((mode & 1) == 1 && !ignoreMode)
            pos = (max_pos) - pos + 1;
        // The called method must not shift/flip the position again
        ignoreMode = true;
        double src_off = 777.77;
        switch (alt) {
            case 40: // left justify
                src_off = -777.77;
                drawAngledString(g, s, pos, offset, src_off, alt, angle);
                break;
            case 30: // right justify
                src_off = offset;
                drawAngledString(g, s, pos, 777.77, src_off, alt, angle);
                break;
            case 0: // center justify
                drawAngledString(g, s, pos, 777.77, -777.77, alt, angle);
                break;
            default:
                break;
        }
        // Set after the call returns; ignoreMode ends false whatever it was on entry.
        ignoreMode = false;
    }

    // This paints a text label which looks like a tool-tip with the text written next to the icon.
    // The icon background is white, the text background is yellow.
    public void drawWaypointIcon(Graphics g, String s, Image i, int imageMargin, int iconWidth, int iconHeight, int pos, double offset) {

        // Paints a white box holding the icon and a yellow box holding the label, both at the
        // point of pos and offset, then restores colour and font.
        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int x = 0;
        int y = 0;
        // getPointLocally applies the shift and flip, so pos arrives unmapped; the point becomes
        // the boxes' top-left corner.
        Point pll = getPointLocally(pos, offset);
        x = (int) pll.getX();
        y = (int) pll.getY();
        // The icon box is 4 px wider than the icon and 2 px taller.
        int iImgWidth = iconWidth + 4;
        int ftHeight = iconHeight + 2;

        Rectangle wRect = new Rectangle(x, y, iImgWidth, ftHeight);
        Color cOld = g2D.getColor();
        g2D.setColor(Color.white);
        g2D.fill(wRect);
        g2D.setColor(cOld);
        g2D.draw(wRect);

        // VISTA COMPLEMENT use dList instead of images
        if (i != null) {  // paint image
            AffineTransform newTrans;
            newTrans = new AffineTransform();
            // A 2 px left and 1 px top inset centre the icon inside a box that is 4 px wider and 2
            // px taller than it.
            newTrans.setToTranslation(x + 2, y + 1);
            // The mask painter's getDList result is passed as the ImageObserver of
            // Graphics2D.drawImage, so setMaskPainter must have been called before an image is
            // drawn.
            g2D.drawImage(i, newTrans, maskPainter.getDList()); //transparency
        }

        // The yellow box starts where the icon box ends and is imageMargin + 5 px wide; the text
        // starts 3 px into it with its baseline 5 px above the bottom edge.
        Rectangle yRect = new Rectangle(x + iImgWidth, y, imageMargin + 5, ftHeight);
        g2D.setColor(Color.yellow);
        g2D.fill(yRect);
        g2D.setColor(cOld);
        g2D.draw(yRect);
        Font fOld = g2D.getFont();
        g2D.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g2D.drawString(s, x + iImgWidth + 3, y + ftHeight - 5);
        g2D.setFont(fOld);
    }

    /**
     * Uses the vertical geometry even on a horizontal target by setting vert for the length of the
     * call. drawString passes angle 0, so the vertical branch writes the string unrotated,
     * starting 4 px right of the targ offset measured leftwards from the line.
     */
    public void drawVerticalString(Graphics g, String s, int pos,
                                   double offset, int alt) {
        // This sets vert and afterwards restores the value it held before.
        boolean oldVert = vert;
        // vert must be set before drawing because getPositionPoint reads it; width, height and row
        // length are not recomputed.
        vert = true;
        // SHIFTING
        if ((mode & 2) == 2 && !ignoreMode)
            pos = (pos + shift + max_pos - 1) % max_pos + 1;
        // FLIPPING
        if ((mode & 1) == 1 && !ignoreMode)
            pos = (max_pos) - pos + 1;
        // pos is mapped already, so the nested call must not map it again.
        ignoreMode = true;
        switch (alt) {
            case 0: // center justify
                drawString(g, s, pos, 777.77, -777.77, alt);
                break;
            case 30: // right justify
                drawString(g, s, pos, 777.77, offset, alt);
                break;
            case 40: // left justify
                drawString(g, s, pos, offset, -777.77, alt);
                break;
            default:
                break;
        }
        ignoreMode = false;
        // Restores the orientation the target had on entry.
        vert = oldVert;
    }

    /**
     * Helper method for 2d graphics.
     */
    private Line2D.Double getPreShrunkLine(double start_x, double start_y,
                                           double stop_x, double stop_y) {
        double len;
        Line2D.Double line = null;
        // Lines shorter than 0.0001 px are returned as given, which also keeps the division below
        // from dividing by a near-zero length.
        if ((len = Math.sqrt((stop_x - start_x) * (stop_x - start_x) + (stop_y - start_y) * (stop_y - start_y))) < .0001) {
            line = new Line2D.Double(start_x, start_y, stop_x, stop_y);
        } else {
            // Pulls each end half a pixel inward along the line: (0,0)-(10,0) becomes
            // (0.5,0)-(9.5,0).
            double dx = .5 * (stop_x - start_x) / len;
            double dy = .5 * (stop_y - start_y) / len;
            line = new Line2D.Double(start_x + dx, start_y + dy, stop_x - dx, stop_y - dy);

        }
        return line;
    }

    /**
     * off1 and off2 are offset ratios at the start and stop position. On a vertical target a line
     * at one position is a short horizontal tick; on a breakable horizontal target the line is
     * split into one segment per row.
     */
    public void drawLine(Graphics g, int startID, int stopID, double off1, double off2) {
        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            // Shift example with max_pos 100 and shift 10: position 85 becomes 95 and 95 becomes
            // (95 + 10 + 99) % 100 + 1 = 5. Adding max_pos keeps the dividend non-negative for
            // shifts down to 1 - max_pos, since Java's % keeps the dividend's sign.
            startID = (startID + shift + max_pos - 1) % max_pos + 1;
            stopID = (stopID + shift + max_pos - 1) % max_pos + 1;
            // A shifted stopID below startID means the range now wraps past max_pos.
            if (stopID < startID) {
                logger.debug("we have a border crosser");
                // Draws the wrapped part first. The arguments are the unshifted positions shown at
                // min_pos and at stopID, here 91 and 95, which the recursive call shifts back to
                // 1..5; this call then continues with 95..100.
                drawLine(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stopID - shift + max_pos - 1) % max_pos + 1, off1, off2);
                stopID = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            // Mirroring swaps the ends so startID stays the smaller: with max_pos 100, the range
            // 10..20 becomes 81..91.
            int temp = startID;
            startID = (max_pos) - stopID + 1;
            stopID = (max_pos) - temp + 1;
        }

        Graphics2D g2D = (Graphics2D) g;
        Point2D.Double startYX, stopYX;
        startYX = getPositionPoint(startID);
        stopYX = getPositionPoint(stopID);

        double startDist = (off1 >= 0 ? above_pixels : below_pixels) * off1;
        double stopDist = (off2 >= 0 ? above_pixels : below_pixels) * off2;

        if (vert) {
            // Same position: with both offsets non-negative the tick runs from the line out to
            // startDist to the right; otherwise from startDist to stopDist on the left side.
            if (startID == stopID) {
                if (off1 >= 0 && off2 >= 0)
                    g2D.draw(getPreShrunkLine(startYX.x, startYX.y, startYX.x + startDist, stopYX.y));
                else
                    g2D.draw(getPreShrunkLine(startYX.x - startDist, startYX.y, startYX.x - stopDist, stopYX.y));
            } else
                // Shifting the coordinate a bit to the left
                g2D.draw(getPreShrunkLine(startYX.x - startDist - CHAR_MARGIN, startYX.y, startYX.x - stopDist - CHAR_MARGIN, stopYX.y));
        } else {
            if (isBreakable) {
                // Draw one segment per broken line, interpolating the offset at each corner.
                double lastStartDist = startDist;
                // Walks row boundaries. With min_pos 1, 100 positions per row and range 90..210,
                // the segments end at the row ends 100 and 200, and the last runs from 201 to 210.
                int nextBreakLineStartPosition = nextBreakLineStartPosition(startID);

                while (nextBreakLineStartPosition < stopID) {
                    Point2D.Double cornerNorth = getPositionPoint(nextBreakLineStartPosition - 1);

                    // The offset at each row end is interpolated along the whole range: at
                    // boundary 101 of range 90..210 it is startDist + 11/120 of the way to
                    // stopDist.
                    double cornerDist = startDist + ((double) (nextBreakLineStartPosition - startID) / (stopID - startID))
                            * (stopDist - startDist);

                    // Paint line in the corner:
                    g2D.draw(getPreShrunkLine(startYX.x, startYX.y - lastStartDist,
                            cornerNorth.x + (int) (pixelsPerPosScale), cornerNorth.y - cornerDist));

                    // The next segment starts at the first position of the next row, with the
                    // offset reached at the corner.
                    startYX = getPositionPoint(nextBreakLineStartPosition);
                    lastStartDist = cornerDist;
                    nextBreakLineStartPosition = nextBreakLineStartPosition(nextBreakLineStartPosition);
                }
                // And print last line:
                g2D.draw(getPreShrunkLine(startYX.x, startYX.y - lastStartDist, stopYX.x, stopYX.y - stopDist));
            } else
                g2D.draw(getPreShrunkLine(startYX.x, startYX.y - startDist, stopYX.x, stopYX.y - stopDist));
        }
    }

    /**
     * Joins the centres of two ranges: pos1 and pos2 are integer midpoints, (10 + 15) / 2 = 12,
     * and a straight line runs from pos1 at offset off11 to pos2 at offset off21.
     */
    public void drawLinkingLine(
            Graphics g1, int pos11, int pos12, double off11, double off12,
            double edgeOffset,
            int pos21, int pos22, double off21, double off22,
            double offEdge) {
        int pos1 = (pos11 + pos12) / 2;
        int pos2 = (pos21 + pos22) / 2;

        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            pos1 = (pos1 + shift + max_pos - 1) % max_pos + 1;
            pos2 = (pos2 + shift + max_pos - 1) % max_pos + 1;
            // A wrapped pair is handled as in drawLine: drawLine, which remaps again, draws the
            // wrapped part and pos2 moves to max_pos.
            if (pos2 < pos1) {
                logger.debug("we have a border crosser");
                drawLine(g1, (min_pos - shift + max_pos - 1) % max_pos + 1, (pos2 - shift + max_pos - 1) % max_pos + 1, off11, off21);
                pos2 = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            int temp = pos1;
            pos1 = (max_pos) - pos2 + 1;
            pos2 = (max_pos) - temp + 1;
        }

        Graphics2D g2D = (Graphics2D) g1;
        Point2D.Double startYX, stopYX;
        startYX = getPositionPoint(pos1);
        stopYX = getPositionPoint(pos2);

        double startDist = (off11 >= 0 ? above_pixels : below_pixels) * off11;
        double stopDist = (off21 >= 0 ? above_pixels : below_pixels) * off21;

        g2D.draw(getPreShrunkLine(startYX.x, startYX.y - startDist, stopYX.x, stopYX.y - stopDist));

    }

    /**
     * Stacks one character per line, each baseline the font ascent below the previous, starting at
     * y.
     */
    private void drawVerticalString(Graphics g, String s, int x, int y) {
        FontMetrics fm = g.getFontMetrics(g.getFont());
        int vert_off = fm.getAscent();  // maybe ascent isn't the best measure
        for (int i = 0, len = s.length(); i < len; i++)
            g.drawString(s.substring(i, i + 1), x, y + i * vert_off);
    }

    /**
     * Stacks one character per position: the first baseline is one scale step below y and each
     * next one a further step down, so characters line up with the positions of a vertical target.
     */
    private void drawVerticalString(Graphics2D g2D, String s, double x, double y) {
        float dy = (float) (y + pixelsPerPosScale);
        for (int i = 0, len = s.length(); i < len; i++, dy = (float) (dy + pixelsPerPosScale))
            g2D.drawString(s.substring(i, i + 1), (float) x, dy);

    }

    // Utility functions :

    /**
     * This function takes a color, and return a suitable color, who will make a
     * readable text on the given background.
     * <br>
     * <p>
     * <b> algorithm: </b> If the sum of the red, green and blue values is above 384 then
     * return black. Else returns white
     * </p>
     */
    private Color calculateColorForForeground(Color background) {
        // The sum of red, green and blue ranges from 0 to 765: yellow (255, 255, 0) sums to 510
        // and gets black text, blue (0, 0, 255) sums to 255 and gets white.
        if (background.getRed() +
                background.getGreen() +
                background.getBlue() > 384)
            return Color.black;
        else return Color.white;
    }

    /**
     * Draws a box with sides [from src_off to targ_off] at start_pos and at stop_pos.
     * The lines are between start_pos and stop_pos.
     */
    public void drawRect(Graphics g, int startPos, int stopPos, double src_off, double targ_off) {

        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            // Same shift and wrap split as drawLine; the recursive call draws the wrapped part as
            // a box of its own.
            startPos = (startPos + shift + max_pos - 1) % max_pos + 1;
            stopPos = (stopPos + shift + max_pos - 1) % max_pos + 1;
            if (stopPos < startPos) {
                logger.debug("we have a border crosser");
                drawRect(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stopPos - shift + max_pos - 1) % max_pos + 1, src_off, targ_off);
                stopPos = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            int temp = startPos;
            startPos = (max_pos) - stopPos + 1;
            stopPos = (max_pos) - temp + 1;
        }

        // The positions are mapped already, so the four drawLine calls must not map them again.
        ignoreMode = true;
        // The two sides at start and stop position:
        drawLine(g, startPos, startPos, src_off, targ_off);
        drawLine(g, stopPos, stopPos, src_off, targ_off);
        // Then draw the lines which are actually from src_off till targ_off:
        drawLine(g, startPos, stopPos, src_off, src_off);
        drawLine(g, startPos, stopPos, targ_off, targ_off);
        ignoreMode = false;

    }

    // Helper functions for fillRect

    /**
     * Calculates the actual position for the top-left corner, taking target
     * orientation and justification into account
     */
    private Point2D.Double adjustAlignmentNonBreakable(
            Graphics2D g2D,
            Point2D.Double startYX,
            double off1,
            double yOffset) {

        // Returns a new point moved yOffset down and off1 times the matching margin to the right;
        // startYX is left unchanged.
        Point2D.Double adjustedStart;
        double beg_px_offset;
        beg_px_offset = off1 * ((off1 >= 0) ? above_pixels : below_pixels);

        adjustedStart = new Point2D.Double(startYX.x, startYX.y + yOffset);

        adjustedStart.x += beg_px_offset;

        return adjustedStart;
    }


    /**
     * Paints one box and its text. startYX and stopYX are the points of the first and last
     * position, yBeg is how far the box top lies from the line, and boxThickness is its height.
     * horizontalText picks the row layout, otherwise a column beside a vertical line; the branch
     * also depends on the element's tag name and complement flag.
     */
    private void paintRectangleAndSequence(
            Graphics2D g2D,
            String seq,
            Point2D.Double startYX,
            Point2D.Double stopYX,
            double off1,
            double off2,
            double yBeg,
            double boxThickness,
            boolean horizontalText) {

        // Draws a rectangle coloring the background, with the
        // sequence written within or beside it.
        BluejayDTDElementInstance instance = (BluejayDTDElementInstance) this.alg.getDTDElementInstance();
        // Kept so the caller's colour can be restored after the branches switch to black or a
        // contrasting text colour.
        Color currentColor = g2D.getColor();
        if (horizontalText == true) {
            // Box widths add one scale step so both end positions are covered: start 1, stop 10
            // and scale 6 give 54 + 6 = 60 px for 10 positions. A contig shows the sequence in
            // black 2 px above the box and the Conversion.convertToNegative result with its
            // baseline three box heights plus 2 px below the box top.
            if (instance.getTagName().equals("contig")) {
                g2D.fill(new Rectangle2D.Double(startYX.x, startYX.y - yBeg, stopYX.x - startYX.x + pixelsPerPosScale, boxThickness));
                g2D.setColor(Color.black);
                g2D.drawString(seq, (float) startYX.x, (float) (startYX.y - yBeg - 2.0));
                g2D.drawString(Conversion.convertToNegative(seq), (float) startYX.x, (float) (startYX.y - yBeg + boxThickness * 3.0 + 2.0));
            } else if (instance.getTagName().equals("repeat_region")) {
                g2D.fill(new Rectangle2D.Double(startYX.x, startYX.y - yBeg, stopYX.x - startYX.x + pixelsPerPosScale, boxThickness));
            } else if (instance.getIsComplement()) {
                g2D.fill(new Rectangle2D.Double(startYX.x, startYX.y - yBeg, stopYX.x - startYX.x + pixelsPerPosScale, boxThickness + 4.0));
                g2D.setColor(calculateColorForForeground(g2D.getColor()));
                g2D.drawString(Conversion.convertToNegative(seq),
                        (float) startYX.x,
                        (float) (startYX.y - yBeg + boxThickness + 2)
                );
            } else {
                // The default box reaches 4 px above the usual top; the text baseline sits 2 px
                // above the box bottom.
                g2D.fill(new Rectangle2D.Double(startYX.x, startYX.y - yBeg - 4.0, stopYX.x - startYX.x + pixelsPerPosScale, boxThickness + 4.0));
                g2D.setColor(calculateColorForForeground(g2D.getColor()));
                g2D.drawString(seq, (float) startYX.x, (float) (startYX.y - yBeg + boxThickness - 2));
            }
        } else {
            FontMetrics fm = g2D.getFontMetrics(g2D.getFont());
            double oldYbeg = yBeg;
            double oldBoxThickness = boxThickness;
            // This local width shadows the field: it is the width of 'A' in the current font and
            // serves as the column width.
            int width = fm.charWidth('A');
            // off2 above zero: a column one character plus 4 px wide ending at the line, with the
            // sequence stacked 2 px inside its left edge.
            if (off2 > 0) {
                // Filling the box and inserting the sequence-text
                g2D.fill(new Rectangle2D.Double(startYX.x - width - 4, startYX.y,
                        width + 4,
                        stopYX.y - startYX.y + pixelsPerPosScale));
                // insert text.
                g2D.setColor(calculateColorForForeground(g2D.getColor()));

                drawVerticalString(g2D,
                        seq, startYX.x - width - 2, startYX.y);
            } else if (off2 == 0) {
                // black parent sequence on one side, complement-sequence on the other.

                g2D.fill(new Rectangle2D.Double(startYX.x, startYX.y,
                        oldBoxThickness,
                        stopYX.y - startYX.y + pixelsPerPosScale));

                // off2 of zero: the box is boxThickness wide right of the line, the sequence is
                // stacked left of the line and the converted sequence 2 px right of the box.
                g2D.setColor(Color.black);
                drawVerticalString(g2D, seq, startYX.x - width - 2, startYX.y);
                drawVerticalString(g2D, Conversion.convertToNegative(seq),
                        startYX.x + oldBoxThickness + 2, startYX.y);

            } else if (off1 < 0) {
                // Negative off1: only a one-character-wide box, yBeg left of the line. This branch
                // changes no colour, so returning before the restore leaves the caller's colour as
                // it was.
                g2D.fill(new Rectangle2D.Double(startYX.x - oldYbeg, startYX.y,
                        width,
                        stopYX.y - startYX.y + pixelsPerPosScale));
                return;
            } else {
                // Show secondary sequence to the right
                g2D.fill(new Rectangle2D.Double(startYX.x + oldBoxThickness / 2, startYX.y,
                        width + 4,
                        stopYX.y - startYX.y + pixelsPerPosScale));

                // Any other case: a column starting half a boxThickness right of the line holding
                // the converted sequence.
                g2D.setColor(calculateColorForForeground(g2D.getColor()));

                drawVerticalString(g2D,
                        Conversion.convertToNegative(seq),
                        startYX.x + oldBoxThickness / 2 + 2, startYX.y);
            }
        }
        g2D.setColor(currentColor);
    }

    /**
     * fillRect paints the actual sequence on the line.
     */
    public void fillRect(Graphics g, int startID, int stopID, double off1, double off2) {

        // SHIFTING
        int sequenceNumber = alg.getDTDElementInstance().getSlaveNum();
        // The slave number picks the stored sequence that supplies the text for non-contig
        // elements. A range that wraps after the shift is split as in drawLine: the recursive call
        // paints the wrapped part and this call continues up to max_pos.
        if (((mode & 2) == 2) && (!ignoreMode)) {
            int startID_orig = startID;
            int stopID_orig = stopID;
            startID = (startID + shift + max_pos - 1) % max_pos + 1;
            stopID = (stopID + shift + max_pos - 1) % max_pos + 1;
            if (stopID < startID) {

                logger.debug("we have a border crosser: " + min_pos + " : " + max_pos + "\n start was originally : " + startID_orig
                        + "\nstop was originally : " + stopID_orig +
                        "\nstart is now" + startID + "\n stop is now" + stopID);
                fillRect(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stopID - shift + max_pos - 1) % max_pos + 1, off1, off2);
                stopID = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            // Mirroring swaps the ends so startID stays the smaller.
            int orgLength = stopID - startID;
            int temp = startID;
            startID = (max_pos) - stopID + 1;
            stopID = (max_pos) - temp + 1;
        }

        String subSequence;
        // Contig elements take their text from contigSeq, so setContigSeq has to run before they
        // are painted.
        if (alg.getDTDElementInstance().getTagName().equals("contig")) {
            subSequence = this.contigSeq;
            if (startID > subSequence.length())    // cannot leave startID unchecked
                return;
            // stopID is clamped to the sequence length so the substring below stays in range.
            if (stopID > subSequence.length())
                stopID = subSequence.length();
        } else {
            subSequence = sequences[sequenceNumber];
        }

        Graphics2D g2D = (Graphics2D) g;
        // Make text anti-aliased
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // fill in the sequence as text:
        g2D.setFont(new Font("Monospaced", Font.PLAIN, 12));
        Point2D.Double yxStart = getPositionPoint(startID), yxStop = getPositionPoint(stopID);
        // yBeg is how far the box top lies from the line and boxThickness its height: off1 0.5 and
        // off2 0.2 with above_pixels 20 give yBeg 10 and a thickness of 10 - 4 = 6 px.
        double yBeg = off1 * ((off1 >= 0) ? above_pixels : below_pixels);
        double boxThickness = yBeg - off2 * ((off2 >= 0) ? above_pixels : below_pixels);

        // Positions index the string directly, position p being character p - 1 whatever min_pos
        // is, so startID 3 and stopID 5 take substring(2, 5).
        if (!isBreakable || vert) {
            if (vert)
                paintRectangleAndSequence(g2D, subSequence.substring(startID - 1, stopID), yxStart, yxStop, off1, off2, yBeg, boxThickness, false);
            else
                paintRectangleAndSequence(g2D, subSequence.substring(startID - 1, stopID), yxStart, yxStop, off1, off2, yBeg, boxThickness, true);
        } else {
            // Paints row by row. With min_pos 1, 100 positions per row and range 50..101, the
            // first boundary is 101, so the loop paints 50..100 (seg_min 1 raised to startID),
            // records lastLineStart 101 and stops at boundary 201; the tail then paints position
            // 101 alone.
            int lastLineStart = 0;
            int nextBreakLineStartPosition = nextBreakLineStartPosition(startID);
            while (nextBreakLineStartPosition <= stopID) {
                int seg_min = nextBreakLineStartPosition - maxPositionsPerBreakLine;
                int seg_max = nextBreakLineStartPosition - 1;
                // On the first row the segment starts at startID rather than at the row's first
                // position.
                if (startID >= seg_min) seg_min = startID;
                paintRectangleAndSequence(g2D, subSequence.substring(seg_min - 1, seg_max), yxStart, getPositionPoint(nextBreakLineStartPosition - 1), off1, off2, yBeg, boxThickness, true);
                lastLineStart = nextBreakLineStartPosition;
                yxStart = getPositionPoint(nextBreakLineStartPosition);
                nextBreakLineStartPosition = nextBreakLineStartPosition(nextBreakLineStartPosition);
            }
            String lastSegment;
            // lastLineStart stays 0 when the loop never ran, so the whole range lies on a single
            // row.
            if (startID > lastLineStart) { // only one line
                lastSegment = subSequence.substring(startID - 1, stopID);
            } else if (stopID < (lastLineStart + maxPositionsPerBreakLine)) { // last line
                yxStart = getPositionPoint(lastLineStart);
                lastSegment = subSequence.substring(lastLineStart - 1, stopID);
            } else {
                System.err.println("TextLinearTarget.fillRect(): Breakable: neither first line" +
                        "nor last line is being painted");
                return;
            }
            paintRectangleAndSequence(g2D, lastSegment, yxStart, yxStop, off1, off2, yBeg, boxThickness, true);
        }
    }

    /**
     * @param pos    The positional value, to calculate the point for.
     * @param offset double signifying position along above/below_pixels lines.
     * @return <code>Point</code> the actual on/under line pixel-point for the position,
     * moved by the given offset.
     */
    public Point getPointLocally(int pos, double offset) {
        // SHIFTING

        if (((mode & 2) == 2) && (!ignoreMode))
            pos = (pos + shift + max_pos - 1) % max_pos + 1;
        // FLIPPING

        if (((mode & 1) == 1) && (!ignoreMode))
            pos = (max_pos) - pos + 1;


        // A non-negative offset is scaled by above_pixels and moves the point up on a horizontal
        // target (y decreases) and right on a vertical one.
        double px_offset = offset * ((offset >= 0) ? above_pixels : below_pixels);

        Point2D.Double startPoint = getPositionPoint(pos);
        if (vert)
            startPoint.x += px_offset;
        else
            startPoint.y -= px_offset;

        // Rounds half up: (43.5, 10.2) becomes (44, 10).
        return new Point((int) (0.5 + startPoint.x), (int) (0.5 + startPoint.y));
    }

    /**
     * Returns the position at the given point, clamped to [min_pos, max_pos].
     */
    public int getPositionLocally(Point graphicsPosition) {
        // Converts a local point back to a position: invert the layout, clamp into [min_pos,
        // max_pos], then undo the flip and the shift.
        int positionID = -777777;

        if (vert) {
            // Vertical: round y to the nearest scale step; with scale 6 and min_pos 1, y = 30
            // gives position 5, the position getPositionPoint places at y = 30.
            positionID = (int) (0.5 + graphicsPosition.y / pixelsPerPosScale) + min_pos - 1;
        } else {

            // Column by truncation, since a position's x marks one scale step past its column
            // start.
            int nX = (int) (graphicsPosition.x / pixelsPerPosScale);
            int nY = 0;
            if (isBreakable && graphicsPosition.y > 0) { // Take above_ & below_pixels into account

                // The row pitch is truncated to whole pixels (24 for 20 + 10) and used as an
                // integer divisor, so above_pixels + below_pixels must give a pitch of at least 1
                // px.
                nY = (graphicsPosition.y / (int) (LINE_SPACE_FACTOR * (above_pixels + below_pixels)));
            }
            // Inverse of getPositionPoint: with scale 6, 100 positions per row, min_pos 1 and
            // pitch 24, point (300, 44) gives nX 50, nY 1 and position 50 + 100 + 1 - 1 = 150.
            positionID = (nX + nY * maxPositionsPerBreakLine) + min_pos - 1;
        }

        // Points past either end map to the end position.
        if (positionID < min_pos) {
            // target will not draw icons before pos min_pos.
            positionID = min_pos;
        } else if (positionID > max_pos) {
            positionID = max_pos;
        }
        // Forward mapping shifts then flips, so the inverse unflips first and unshifts second.
        if (!ignoreMode) {
            // FLIPPING
            if (((mode & 1) == 1))
                positionID = (max_pos) - positionID + 1;
            // SHIFTING
            if (((mode & 2) == 2))
                positionID = (positionID - shift + max_pos - 1) % max_pos + 1;
        }
        return positionID;
    }

    /**
     * Returns the offset ratio of the given point relative to the line.
     * Graphics point pos is given relative to target's bounding-rect.
     * X-axis is drawn left-right and Y-axis is top-to-bottom.
     */
    public double getHeightRatioLocally(Point graphicsPosition) {
        // The returned value can NOT take shifting into account, since the return-value is interpreted
        // on the line 1 to 2, and not taken into account wether some of the positions is above the
        // upper line, it just tells that offset is 1 or more.
        double posOffset = 0.0;

        if (vert) {
            // Vertical: left of the line the ratio is 1 at the edge and falls to 0 at the line;
            // right of it the ratio grows from 0 by one per above_pixels.
            if (graphicsPosition.x < below_pixels) posOffset = 1.0 - graphicsPosition.x / (double) below_pixels;
            else posOffset = (graphicsPosition.x - below_pixels) / (double) above_pixels;
        } else {
            // Points above the top edge give ratios above 1.
            if (graphicsPosition.y < 0) posOffset = 1.0 + (-graphicsPosition.y) / (double) above_pixels;
            else {
                // Rows are counted from 1. Wrapped rows are LINE_SPACE_FACTOR of above+below pixels apart.
                double lineHeight = isBreakable ? LINE_SPACE_FACTOR * (above_pixels + below_pixels) : above_pixels + below_pixels;
                // Rows are counted from 1: with non-breakable margins 20 and 10 the row height is
                // 30, so y = 5 is row 1.
                int linesAbove = 1 + (int) (graphicsPosition.y / lineHeight);

                // .. Special Case when breakable.
                if (isBreakable) {
                    // Row count of a wrapped target: 250 positions at 100 per row give 250 / 100 +
                    // 1 = 3.
                    int numberOfLines = (max_pos - min_pos + 1) / maxPositionsPerBreakLine + 1;
                    if (linesAbove >= numberOfLines) {
                        // Somewhere on the last line

                        linesAbove = numberOfLines;

                        if (linesAbove > 1) {
                            // Not the case that we're already on first line

                            int xLastLine = (max_pos - min_pos + 1) % maxPositionsPerBreakLine;
                            int curXPos = (int) (0.5 + graphicsPosition.x / pixelsPerPosScale);

                            // Past the end of the short last row, here column 60 when that row
                            // holds 50 positions, the point counts as belonging to the row above.
                            if (curXPos > xLastLine) linesAbove -= 1;
                        }
                    }
                }

                // Distance below the top of the point's row: wrapped pitch 24 and y = 30 put the
                // point in row 2, 6 px down.
                int yAbovePoint = graphicsPosition.y -
                        (int) ((linesAbove > 1) ? (linesAbove - 1) * lineHeight : 0);

                // Above the line the ratio falls from 1 at the row top to 0 at the line, below it
                // grows from 0: above_pixels 20 and below_pixels 10 give 0.75 at 5 px and 0.5 at
                // 25 px.
                if (yAbovePoint < above_pixels)
                    posOffset = 1.0 - (yAbovePoint / (double) above_pixels);
                else
                    posOffset = (yAbovePoint - above_pixels) / (double) below_pixels;
            }
        }
        if (((mode & 1) == 1) && (!ignoreMode)) {
        }

        return posOffset;
    }

    /**
     * All locations with positive X & Y is part of the target's bounding-rect. A
     * java rectangle in the first quadrant.
     */
    public boolean isWithinTargetAreaLocally(Point graphicsPosition) {
        // Both bounds are inclusive, so points on the right and bottom edges count as inside.
        return graphicsPosition.x >= 0 && graphicsPosition.x <= width &&
                graphicsPosition.y >= 0 && graphicsPosition.y <= height;
    }

    public void drawPolygon(Graphics g, Polygon poly, Rectangle bb, int pos,
                            int alt, double off1, double off2) {
    }

    public void fillPolygon(Graphics g, Polygon poly, Rectangle bb, int pos,
                            int alt, double off1, double off2) {
    }

    public void drawArc(Graphics g, int start, int stop,
                        double off1, double off2, int alt, int arc_off) {
    }

    public void fillArc(Graphics g, int start, int stop,
                        double off1, double off2, int alt, int arc_off) {
    }

    public void drawImage(Graphics g, Image i, int pos, int alt,
                          double off1, double off2) {
    }

    public Object drawObject(Object theObject) {
        return null;
    }

    public Rectangle getBoundingRect() {
        return boundingRect;
    }

    public void setBoundingRect(Rectangle boundingRect) {
        this.boundingRect = boundingRect;
    }

    /**
     * Returns scale-pixels per pos - it does not take
     * min-&-max_pos into account.
     */
    public double calculateIdealScale(int currentSearchIndex,
                                      Dimension parentSizeForCalcs,
                                      LaneManager lm,
                                      int marginSizeDialog) {
        // currentSearchIndex over the usable parent width: 600 over a 700 px parent with 50 px
        // margins gives 600 / 600 = 1.0.
        return currentSearchIndex / (parentSizeForCalcs.getWidth() - 2 * marginSizeDialog);
    }

    public double calculateIdealScale(Dimension parentSizeForCalculations) {
        // Number of wrapped lines that fit into the given height.
        int lines = (int) (parentSizeForCalculations.getHeight() / (above_pixels + below_pixels) + 0.00001);

        // Only a breakable horizontal target spreads over several rows; otherwise, and when no
        // full row fits, one row is assumed.
        if (vert || !isBreakable || !(lines > 0)) {
            lines = 1;
        }

        // Despite its name this holds the pixels available along the line: the parent's height
        // when vertical, its width otherwise.
        double positionsPerLine = vert ? parentSizeForCalculations.getHeight()
                : parentSizeForCalculations.getWidth();

        // Leave a margin when there is enough room
        if (positionsPerLine > 90 * 2) {
            // 90 px of margin is kept only when more than 180 px are available.
            positionsPerLine -= 90;
        }

        // Positions divided by the total pixels across rows: 1000 positions, a 1090 px wide and
        // 100 px high parent, and margins 20 and 10 give 3 rows and 1000 / (1000 * 3) = 0.333.
        return (max_pos - min_pos + 1) / (positionsPerLine * lines);
    }

    // Returns the first position of the line following the one holding pos.
    private int nextBreakLineStartPosition(int pos) {
        // Non-breakable and vertical targets have a single row, so max_pos is returned; callers
        // only loop while this is below their stop position.
        if (vert || !isBreakable) return max_pos;
        int num_line = ((pos - min_pos) / maxPositionsPerBreakLine);
        // Equals min_pos + (row + 1) * row length: with min_pos 1 and 100 per row, position 150 in
        // row 1 gives 201.
        return min_pos - 1 + (1 + num_line) * (maxPositionsPerBreakLine) + 1;
    }

    private void recalculateWidthHeight() {
        if (vert) {
            height = pixelsPerPosScale * (max_pos - min_pos + 1);
            width = above_pixels + below_pixels;
            // A vertical target is one column, so the row length is the position count.
            maxPositionsPerBreakLine = (int) (height / pixelsPerPosScale);
        } else {
            if (isBreakable) {
                // pw is the usable page width; when the margins leave nothing, the standard page
                // width is used instead.
                int pw = alg.getBreakablePageWidth() - alg.getLeftMargin()
                        - alg.getRightMargin();

                if (pw <= 0) pw = alg.getStandardPageWidth();

                // 250 positions at scale 6 on a 600 px page: width 1500 gives (int) 2.5 = 2, so
                // the height is 3 rows of above + below pixels and the width is then cut to 600. A
                // range of 80 positions is 480 px wide and keeps one row of that width.
                width = pixelsPerPosScale * (max_pos - min_pos + 1);
                // The height is one row of above+below pixels per whole page width, plus one.
                height = ((int) (width / pw) + 1) * (above_pixels + below_pixels);

                // Text longer than a page is broken at the page width, so
                // maxPositionsPerBreakLine = pw/scale. For example, 600/6 gives 100.
                if ((int) (width / pw) != 0) {
                    width = pw;
                }
                maxPositionsPerBreakLine = (int) (width / pixelsPerPosScale);
            } else { // horizontal non-breakable
                // One unbroken row, so the row length is the position count.
                width = pixelsPerPosScale * (max_pos - min_pos + 1);
                height = above_pixels + below_pixels;
                maxPositionsPerBreakLine = (int) (width / pixelsPerPosScale);
            }
        }
    }

    public void addMode(int mode) {
        // OR-ing keeps the flags already set; passing 1 | 2 turns on both flip and shift.
        this.mode |= mode;
    }

    public int getModeFlags() {
        return this.mode;
    }

    public void removeMode(int mode) {
        // Clears only the given bits.
        this.mode &= ~mode;
    }

    public void setShift(int newShift) {
        // Read on each mapping, so later drawing and point lookups use the new shift at once.
        shift = newShift;
    }

    // Used by search to get the rectangle for the hit-markers
    public List getVisiblePositionRange() {
        if (visibleRangeSegments.isEmpty()) {
            clearVisiblePositionRange();
        }
        // Returns the stored Vector itself, so changes a caller makes to it change this target's
        // state; an empty list is seeded with the full range first.
        return visibleRangeSegments;
    }

    public void clearVisiblePositionRange() {
        // Resets to one segment covering min_pos..max_pos, the state before any cut.
        visibleRangeSegments.removeAllElements();

        int[] new_elm = new int[2];
        new_elm[0] = min_pos;
        new_elm[1] = max_pos;
        visibleRangeSegments.add(new_elm);
    }

    public void calculateVisiblePositionRange(Rectangle bb) {
        // The four edges run clockwise around bb, and the centre tells which side of each edge is
        // inside. Only vertical edges cut, so in practice the right and left edges trim the range;
        // segments are not reset first, so clearVisiblePositionRange has to run before a new
        // rectangle is measured.
        Point pHL = new Point(bb.x, bb.y);
        Point pHR = new Point(bb.x + bb.width, bb.y);
        Point pBL = new Point(bb.x, bb.y + bb.height);
        Point pBR = new Point(bb.x + bb.width, bb.y + bb.height);
        Point ref = new Point(bb.x + bb.width / 2, bb.y + bb.height / 2);

        calculateRangeCutOffBySemiplane(pHL, pHR, ref);
        calculateRangeCutOffBySemiplane(pHR, pBR, ref);
        calculateRangeCutOffBySemiplane(pBR, pBL, ref);
        calculateRangeCutOffBySemiplane(pBL, pHL, ref);

        for (Object segment : visibleRangeSegments) {
            int[] tmp = (int[]) segment;
        }
    }

    private void makeRangeSegmentInvisible(int a, int b) {
        logger.debug("\n\n\n### StraightLT.makeRangeSegmentInvisible(start=" + a + ", end=" + b + ")");
        // A list emptied by earlier cuts is refilled with {min_pos, max_pos} before cutting, as
        // getVisiblePositionRange also does.
        if (visibleRangeSegments.isEmpty()) {
            clearVisiblePositionRange();
        }
        // Equal bounds return too, so a one-position cut changes nothing.
        if (a >= b) return; // makes no sense

        // Quick exit when the cut lies wholly before the first segment or after the last; this
        // relies on the ascending order.
        if (b < ((int[]) visibleRangeSegments.firstElement())[0]
                || a > ((int[]) visibleRangeSegments.lastElement())[1]) return;
        // makes no difference

        int[] tmp;

        for (int i = 0; i < visibleRangeSegments.size(); i++) {
            tmp = (int[]) visibleRangeSegments.elementAt(i);

            // Segments untouched by the cut are skipped.
            if (b < tmp[0] || a > tmp[1]) continue;

            // Cases against segment [1, 100]: cut 1..20 leaves [21, 100], cut 90..120 leaves [1,
            // 89], cut 1..100 removes it, and cut 40..60 splits it.
            if (a <= tmp[0] && b < tmp[1]) { // startpos was to low - modifying range.
                tmp[0] = b + 1;
            } else if (a > tmp[0] && b >= tmp[1]) // stoppos over limit - modify range.
                tmp[1] = a - 1;
            else if (a <= tmp[0] && b >= tmp[1]) { // range no longer within range..
                // Removing shifts later elements down one index, so the loop looks at this index
                // again.
                visibleRangeSegments.removeElement(tmp);
                // The list has lost an element, so look at this index again.
                i--;
            } else if (a > tmp[0] && b < tmp[1]) {
                // Segment is splitted into two parts.
                int tmp2 = tmp[1];
                // Split: cut 40..60 turns [1, 100] into [1, 39] and a new [61, 100] inserted right
                // after it, which keeps the order.
                tmp[1] = a - 1;
                int[] new_tmp = new int[2];
                new_tmp[0] = b + 1;
                new_tmp[1] = tmp2;
                visibleRangeSegments.insertElementAt(new_tmp, i + 1);
            }
        }
        return;
    }

    /**
     * This will facilitate a border-deleting semi-plane mask operation.
     */
    private void calculateRangeCutOffBySemiplane(Point a, Point b, Point ref) {
        // Cuts from the visible segments the positions on the outer side of one rectangle edge,
        // for unbroken horizontal targets only, taking shift and flip into account.
        logger.debug("\n\n\n### StraightLT.calculateRangeCutOffBySemiplane(a=" + a + ", b=" + b + ", c=" + ref + ")");
        // If line is vertical, nothing is done.
        if (vert) {
            return;
        }

        // For now, when line is breakable, don't do anything
        if (isBreakable) return;


        // Only vertical edges cut the horizontal line:
        if (!(a.x == b.x)) return;

        // Both flags honour ignoreMode, like the drawing methods.
        boolean flipped = ((mode & 1) == 1) && !ignoreMode;
        boolean circular = ((mode & 2) == 2) && !ignoreMode;
        int sh = 0;
        if (circular) sh = shift;
        // The positions shown at the left and right ends, in the same unmapped terms as yPosition.
        int shifted_min_pos = (min_pos - sh + max_pos - 1) % max_pos + 1;
        int shifted_max_pos = (max_pos - sh + max_pos - 1) % max_pos + 1;
        // getPositionLocally returns the clamped, unmapped position under the edge, in the same
        // terms as shifted_min_pos and shifted_max_pos.
        int yPosition = getPositionLocally(a);
        // An edge whose position is the one shown at either end, as for edges clamped by
        // getPositionLocally, cuts nothing.
        if (yPosition == shifted_min_pos || yPosition == shifted_max_pos) return;

        // With max_pos 100 and shift 10, display 1..10 shows positions 91..100 and display 11..100
        // shows 1..90, so shifted_min_pos is 91, shifted_max_pos is 90, and the flag holds for
        // positions 1..90, those right of the wrap.
        boolean wasAboveShiftedMaxOfcircular =
                circular && (yPosition >= min_pos) && (yPosition < shifted_min_pos);

        // Parsed as flipped == (a.x < ref.x). Unflipped, a right edge cuts from its position to
        // the right end and a left edge from the left end to its position; with shift 0 and
        // max_pos 100, edges at 30 and 70 leave [31, 69]. A flip swaps which side is cut.
        if (flipped == a.x < ref.x) {
            if (circular && !wasAboveShiftedMaxOfcircular) {
                // The right part crosses the wrap: with max_pos 100 and shift 10, a right edge at
                // display 5 is position 95, and the cut covers [95, 100] and [1, 90], leaving [91,
                // 94].
                makeRangeSegmentInvisible(yPosition, max_pos);
                makeRangeSegmentInvisible(min_pos, shifted_max_pos);
            } else makeRangeSegmentInvisible(yPosition, shifted_max_pos);
        } else {
            if (circular && wasAboveShiftedMaxOfcircular) {
                // The left part crosses the wrap: a left edge at display 60 is position 50, and
                // the cut covers [91, 100] and [1, 50], leaving [51, 90].
                makeRangeSegmentInvisible(shifted_min_pos, max_pos);
                makeRangeSegmentInvisible(min_pos, yPosition);
            } else makeRangeSegmentInvisible(shifted_min_pos, yPosition);
        }
    }


    public int getShape() {
        return STRAIGHT;

    }


    //Overwriting build-in arrow-service
    public void fillArrowShape(Graphics g,
                               int start,
                               int stop,
                               double off1,
                               double off2) {

        // A range that wraps after the shift is filled in two pieces: start to the position shown
        // at the right end as a notched rectangle, and the position shown at the left end to stop
        // as a notched arrow. With max_pos 100, shift 10 and range 85..95 these are 85..90 and
        // 91..95, which the creators shift to 95..100 and 1..5.
        if (start <= stop && wrapsWhenShifted(start, stop)) {
            Graphics2D g2 = (Graphics2D) g;
            Polygon rect = createBrokenRect(g, start, (max_pos - shift + max_pos - 1) % max_pos + 1, off1, off2);
            Polygon arrow = createBrokenArrow(g, (min_pos - shift + max_pos - 1) % max_pos + 1, stop, off1, off2);
            // The creators return null on a vertical target after filling the shape themselves.
            if (rect != null) g2.fill(rect);
            if (arrow != null) g2.fill(arrow);
            return;
        }
        Polygon poly = createNormalArrow(g, start, stop, off1, off2);
        if (poly != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.fill(poly);
        }
    }

    // True when the range start..stop wraps past max_pos once shifted.
    private boolean wrapsWhenShifted(int start, int stop) {
        // Compares zero-based shifted positions: with max_pos 100 and shift 10, range 85..95 gives
        // 4 < 94, so it wraps.
        return ((mode & 2) == 2) && !ignoreMode
                && (stop + shift + max_pos - 1) % max_pos < (start + shift + max_pos - 1) % max_pos;
    }

    //Overwriting build-in arrow-service
    public void drawArrowShape(Graphics g,
                               int start,
                               int stop,
                               double off1,
                               double off2) {

        //Create two new shapes when start>stop
        Polygon newRect = null, newArrow = null;
        // start above stop is taken as a range running past the end: the rectangle piece spans
        // start..max_pos and the arrow piece min_pos..stop, and the creators still apply the mode
        // mapping to both.
        if (start > stop) {
            //make a split arrow
            setSplitArrow(true);
            newRect = createBrokenRect(g, start, this.getMaxPosition(), off1, off2);
            newArrow = createBrokenArrow(g, this.getMinPosition(), stop, off1, off2);
        } else if (wrapsWhenShifted(start, stop)) {
            // The shifted range wraps past max_pos, so it is split where it wraps.
            setSplitArrow(true);
            // Same split points as fillArrowShape.
            newRect = createBrokenRect(g, start, (max_pos - shift + max_pos - 1) % max_pos + 1, off1, off2);
            newArrow = createBrokenArrow(g, (min_pos - shift + max_pos - 1) % max_pos + 1, stop, off1, off2);
        } else {
            setSplitArrow(false);

            Polygon poly = createNormalArrow(g, start, stop, off1, off2);

            if (poly != null) {
                Graphics2D g2 = (Graphics2D) g;
                g2.draw(poly);
            }
        }

        // Both creators return null only on a vertical target, so a non-null newArrow means
        // newRect is non-null too.
        if (newArrow != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.draw(newRect);
            g2.draw(newArrow);
            newArrow = null;
            newRect = null;
        }
    }

    //Creating Split-arrow shape at right side of the horizontal line
    public Polygon createBrokenArrow(Graphics g,
                                     int start,
                                     int stop,
                                     double off1,
                                     double off2) {
        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            // Builds a notched arrow polygon: one end has a zigzag edge showing that the shape
            // continues, the other end an arrowhead. On a vertical target it fills a plain box
            // instead and returns null; full rows of a wrapped target are filled as plain boxes
            // here, and the polygon covers only the last row.
            int startID_orig = start;
            int stopID_orig = stop;
            start = (start + shift + max_pos - 1) % max_pos + 1;
            stop = (stop + shift + max_pos - 1) % max_pos + 1;
            if (stop < start) {
                logger.debug("we have a border crosser: " + min_pos + " : " + max_pos + "\n start was originally : " + startID_orig
                        + "\nstop was originally : " + stopID_orig +
                        "\nstart is now" + start + "\n stop is now" + stop);
                // The wrapped part of a range is painted with fillRect, which draws the sequence
                // box and text, and the polygon then covers start to max_pos.
                fillRect(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stop - shift + max_pos - 1) % max_pos + 1, off1, off2);
                stop = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            int orgLength = stop - start;
            int temp = start;
            start = (max_pos) - stop + 1;
            stop = (max_pos) - temp + 1;
        }

        Graphics2D g2D = (Graphics2D) g;

        // Adjustments to depend on zoom-factor.
        // Meassures are in logical ID's or pixels, it's important to know which one
        int pixelLength = new Double(8 / pixelsPerPosScale).intValue(); //pixels
        // Zoom-dependent sizes in positions, truncated: scale 2 gives pixelLength 4 (8 px) and
        // pixelWidth 5 (10 px); above scale 10 pixelWidth is 0.
        int pixelWidth = new Double(10 / pixelsPerPosScale).intValue();

        // Lengths for underlying rectangle and arrow:
        int breaking_rH, breaking_aW;
        // Arrow neck: pixelWidth positions back from stop, or forward from start in the mirrored
        // form, when the range is at least that long; a shorter range puts the neck at the end
        // opposite the tip, so the whole shape is arrowhead.
        if ((stop - start) >= pixelWidth) { // Adjust if short lines
            if (BasicPainter.APPEARFRAME > 0)
                breaking_rH = stop - pixelWidth;    // upper rectangle
            else
                breaking_rH = start + pixelWidth;    // upper rectangle
        } else if (BasicPainter.APPEARFRAME > 0) {
            breaking_rH = start;    // upper rectangle
        } else {
            breaking_rH = stop;
        }

        if (pixelWidth >= pixelLength)
            breaking_aW = start + pixelLength;
        else
            breaking_aW = start + pixelWidth / 2;


        //Calculate points for start,end and breaking points..
        Point2D.Double yxStart = getPositionPoint(start),
                yxStop = getPositionPoint(stop),
                yxRH = getPositionPoint(breaking_rH),
                yxAW = getPositionPoint(breaking_aW);

        // Extract properties from off1 and off2:
        double y_beg = off1 * ((off1 >= 0) ? above_pixels : below_pixels);
        double boxThickness = y_beg - off2 * ((off2 >= 0) ? above_pixels : below_pixels);

        //Starting vertical
        if (vert) {
            // Vertical: a box boxThickness wide whose right side lies y_beg right of the line,
            // from start's y to stop's y.
            g2D.fill(new Rectangle2D.Double(yxStart.x + y_beg - boxThickness,
                    yxStart.y,
                    boxThickness,
                    yxStop.y - yxStart.y));
            return null;
        }

        // Fill the full lines when the shape is broken onto several lines

        if (isBreakable) {
            // Each full row before the last is filled as a plain box up to its row end.
            int nextBreakLineStartPosition = nextBreakLineStartPosition(start);
            while (nextBreakLineStartPosition < stop) {
                Point2D.Double lineEnd = getPositionPoint(nextBreakLineStartPosition - 1);
                g2D.fill(new Rectangle2D.Double(yxStart.x, yxStart.y - y_beg,
                        lineEnd.x - yxStart.x + pixelsPerPosScale,
                        boxThickness));
                yxStart = getPositionPoint(nextBreakLineStartPosition);
                nextBreakLineStartPosition = nextBreakLineStartPosition(nextBreakLineStartPosition);
            }
        }

        // declare points
        Polygon arrowPolygon = null;
        Point2D.Double p1 = null, p2 = null, p3 = null, p4 = null, p5 = null,
                p6 = null, p7 = null, p8 = null, p9 = null, p10 = null;
        // When BasicPainter.APPEARFRAME is positive, the zigzag sits at start with its inner
        // corners at breaking_aW, and the arrowhead has its neck at breaking_rH and its tip on the
        // mid-line at stop, reaching a quarter thickness past the box on each side; the other
        // branch puts the tip at start.
        if (BasicPainter.APPEARFRAME > 0) {
            p1 = new Point2D.Double(yxStart.x, yxStart.y - y_beg);
            p2 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness);
            p3 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 5 / 4);
            p5 = new Point2D.Double(yxStop.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg - boxThickness * 1 / 4);
            p7 = new Point2D.Double(yxRH.x, yxStart.y - y_beg);
            p8 = new Point2D.Double(yxAW.x, yxStart.y - y_beg + boxThickness * 1 / 4);
            p9 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p10 = new Point2D.Double(yxAW.x, yxStart.y - y_beg + boxThickness * 3 / 4);
        } else {
            p1 = new Point2D.Double(yxStop.x, yxStop.y - y_beg + boxThickness);
            p2 = new Point2D.Double(yxStop.x, yxStop.y - y_beg);
            p3 = new Point2D.Double(yxRH.x, yxStart.y - y_beg);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg - boxThickness * 1 / 4);
            p5 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 5 / 4);
            p7 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness);
            p8 = new Point2D.Double(yxAW.x, yxStart.y - y_beg + boxThickness * 3 / 4);
            p9 = new Point2D.Double(yxStop.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p10 = new Point2D.Double(yxAW.x, yxStart.y - y_beg + boxThickness * 1 / 4);

        }

        //create a polygon with the ten points
        int[] coordinateX = new int[10];
        int[] coordinateY = new int[10];

        // Vertex order p1, p8, p9, p10, p2 traces the zigzag before p3 to p7 trace the arrowhead;
        // coordinates are truncated toward zero.
        coordinateX[0] = new Double(p1.x).intValue();
        coordinateX[1] = new Double(p8.x).intValue();
        coordinateX[2] = new Double(p9.x).intValue();
        coordinateX[3] = new Double(p10.x).intValue();
        coordinateX[4] = new Double(p2.x).intValue();
        coordinateX[5] = new Double(p3.x).intValue();
        coordinateX[6] = new Double(p4.x).intValue();
        coordinateX[7] = new Double(p5.x).intValue();
        coordinateX[8] = new Double(p6.x).intValue();
        coordinateX[9] = new Double(p7.x).intValue();

        coordinateY[0] = new Double(p1.y).intValue();
        coordinateY[1] = new Double(p8.y).intValue();
        coordinateY[2] = new Double(p9.y).intValue();
        coordinateY[3] = new Double(p10.y).intValue();
        coordinateY[4] = new Double(p2.y).intValue();
        coordinateY[5] = new Double(p3.y).intValue();
        coordinateY[6] = new Double(p4.y).intValue();
        coordinateY[7] = new Double(p5.y).intValue();
        coordinateY[8] = new Double(p6.y).intValue();
        coordinateY[9] = new Double(p7.y).intValue();

        arrowPolygon = new Polygon(coordinateX, coordinateY, 10);

        return arrowPolygon;
    }

    //Creating Split-Rect shape at left  side of the horizontal line
    public Polygon createBrokenRect(Graphics g,
                                    int start,
                                    int stop,
                                    double off1,
                                    double off2) {
        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            // Builds the rectangle piece of a split shape: a box with a zigzag at the end where
            // the range continues. Vertical targets and full rows are handled as in
            // createBrokenArrow.
            int startID_orig = start;
            int stopID_orig = stop;
            start = (start + shift + max_pos - 1) % max_pos + 1;
            stop = (stop + shift + max_pos - 1) % max_pos + 1;
            if (stop < start) {
                logger.debug("we have a border crosser: " + min_pos + " : " + max_pos + "\n start was originally : " + startID_orig
                        + "\nstop was originally : " + stopID_orig +
                        "\nstart is now" + start + "\n stop is now" + stop);
                // The wrapped part of a range is painted with fillRect, and the polygon then
                // covers start to max_pos.
                fillRect(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stop - shift + max_pos - 1) % max_pos + 1, off1, off2);
                stop = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            int orgLength = stop - start;
            int temp = start;
            start = (max_pos) - stop + 1;
            stop = (max_pos) - temp + 1;
        }

        Graphics2D g2D = (Graphics2D) g;

        // Adjustments to depend on zoom-factor.
        // Meassures are in logical ID's or pixels, it's important to know which one
        int pixelLength = new Double(8 / pixelsPerPosScale).intValue(); //pixels

        // Lengths for underlying rectangle and arrow:
        int breaking_rH;
        // Notch depth is pixelLength positions (8 px) back from stop, or forward from start in the
        // mirrored form; a shorter range puts the inner corners at the end opposite the zigzag.
        if ((stop - start) >= pixelLength) { // Adjust if short lines
            if (BasicPainter.APPEARFRAME > 0)
                breaking_rH = stop - pixelLength;    // upper rectangle
            else
                breaking_rH = start + pixelLength;    // upper rectangle
        } else if (BasicPainter.APPEARFRAME > 0) {
            breaking_rH = start;    // upper rectangle
        } else {
            breaking_rH = stop;
        }

        //Calculate points for start,end and breaking points..
        Point2D.Double yxStart = getPositionPoint(start),
                yxStop = getPositionPoint(stop),
                yxRH = getPositionPoint(breaking_rH);

        // Extract properties from off1 and off2:
        double y_beg = off1 * ((off1 >= 0) ? above_pixels : below_pixels);
        double boxThickness = y_beg - off2 * ((off2 >= 0) ? above_pixels : below_pixels);

        //Starting vertical
        if (vert) {
            g2D.fill(new Rectangle2D.Double(yxStart.x + y_beg - boxThickness,
                    yxStart.y,
                    boxThickness,
                    yxStop.y - yxStart.y));
            return null;
        }

        // Fill the full lines when the shape is broken onto several lines

        if (isBreakable) {
            int nextBreakLineStartPosition = nextBreakLineStartPosition(start);
            while (nextBreakLineStartPosition < stop) {
                logger.debug(Integer.valueOf(nextBreakLineStartPosition));
                Point2D.Double lineEnd = getPositionPoint(nextBreakLineStartPosition - 1);
                g2D.fill(new Rectangle2D.Double(yxStart.x, yxStart.y - y_beg,
                        lineEnd.x - yxStart.x + pixelsPerPosScale,
                        boxThickness));
                yxStart = getPositionPoint(nextBreakLineStartPosition);
                nextBreakLineStartPosition = nextBreakLineStartPosition(nextBreakLineStartPosition);
            }
        }


        // declare points
        Polygon arrowPolygon = null;
        Point2D.Double p1 = null, p2 = null, p3 = null, p4 = null, p5 = null,
                p6 = null, p7 = null;

        // When BasicPainter.APPEARFRAME is positive the zigzag is at stop: from the bottom corner
        // in to a quarter thickness up at breaking_rH, out to the mid-line at stop, in again, and
        // out to the top corner; the other branch puts it at start.
        if (BasicPainter.APPEARFRAME > 0) {
            p1 = new Point2D.Double(yxStart.x, yxStart.y - y_beg);
            p2 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness);
            p3 = new Point2D.Double(yxStop.x, yxStart.y - y_beg + boxThickness);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 3 / 4);
            p5 = new Point2D.Double(yxStop.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 1 / 4);
            p7 = new Point2D.Double(yxStop.x, yxStart.y - y_beg);
        } else {
            p1 = new Point2D.Double(yxStop.x, yxStop.y - y_beg + boxThickness);
            p2 = new Point2D.Double(yxStop.x, yxStop.y - y_beg);
            p3 = new Point2D.Double(yxStart.x, yxStart.y - y_beg);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 1 / 4);
            p5 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 3 / 4);
            p7 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness);

        }

        //create a polygon with the seven points
        int[] coordinateX = new int[7];
        int[] coordinateY = new int[7];

        coordinateX[0] = new Double(p1.x).intValue();
        coordinateX[1] = new Double(p2.x).intValue();
        coordinateX[2] = new Double(p3.x).intValue();
        coordinateX[3] = new Double(p4.x).intValue();
        coordinateX[4] = new Double(p5.x).intValue();
        coordinateX[5] = new Double(p6.x).intValue();
        coordinateX[6] = new Double(p7.x).intValue();

        coordinateY[0] = new Double(p1.y).intValue();
        coordinateY[1] = new Double(p2.y).intValue();
        coordinateY[2] = new Double(p3.y).intValue();
        coordinateY[3] = new Double(p4.y).intValue();
        coordinateY[4] = new Double(p5.y).intValue();
        coordinateY[5] = new Double(p6.y).intValue();
        coordinateY[6] = new Double(p7.y).intValue();

        arrowPolygon = new Polygon(coordinateX, coordinateY, 7);

        return arrowPolygon;
    }

    //Creating regular arrow shape
    public Polygon createNormalArrow(Graphics g,
                                     int start,
                                     int stop,
                                     double off1,
                                     double off2) {

        // SHIFTING
        if (((mode & 2) == 2) && (!ignoreMode)) {
            // Builds a one-piece arrow for an unsplit range. Mapping, wrap handling, vertical
            // targets and full rows follow createBrokenArrow.
            int startID_orig = start;
            int stopID_orig = stop;
            start = (start + shift + max_pos - 1) % max_pos + 1;
            stop = (stop + shift + max_pos - 1) % max_pos + 1;
            if (stop < start) {
                logger.debug("we have a border crosser: " + min_pos + " : " + max_pos + "\n start was originally : " + startID_orig
                        + "\nstop was originally : " + stopID_orig +
                        "\nstart is now" + start + "\n stop is now" + stop);
                fillRect(g, (min_pos - shift + max_pos - 1) % max_pos + 1, (stop - shift + max_pos - 1) % max_pos + 1, off1, off2);
                stop = max_pos;
            }
        }
        // FLIPPING
        if (((mode & 1) == 1) && (!ignoreMode)) {
            int orgLength = stop - start;
            int temp = start;
            start = (max_pos) - stop + 1;
            stop = (max_pos) - temp + 1;
        }

        Graphics2D g2D = (Graphics2D) g;

        // Adjustments to depend on zoom-factor.
        // Meassures are in logical ID's or pixels, it's important to know which one
        int pixelWidth = new Double(10 / pixelsPerPosScale).intValue(); //pixels


        // Lengths for underlying rectangle and arrow:
        int breaking_rH;
        // Neck of the head: pixelWidth positions (10 px) from the tip when the range is at least
        // that long, otherwise at the end opposite the tip.
        if ((stop - start) >= pixelWidth) { // Adjust if short lines
            if (BasicPainter.APPEARFRAME > 0)
                breaking_rH = stop - pixelWidth;    // upper rectangle
            else
                breaking_rH = start + pixelWidth;    // upper rectangle
        } else if (BasicPainter.APPEARFRAME > 0) {
            breaking_rH = start;    // upper rectangle
        } else {
            breaking_rH = stop;
        }


        //Calculate points for start,end and breaking points..
        Point2D.Double yxStart = getPositionPoint(start),
                yxStop = getPositionPoint(stop),
                yxRH = getPositionPoint(breaking_rH);

        // Extract properties from off1 and off2:
        double y_beg = off1 * ((off1 >= 0) ? above_pixels : below_pixels);
        double boxThickness = y_beg - off2 * ((off2 >= 0) ? above_pixels : below_pixels);

        //Starting vertical
        if (vert) {
            g2D.fill(new Rectangle2D.Double(yxStart.x + y_beg - boxThickness,
                    yxStart.y,
                    boxThickness,
                    yxStop.y - yxStart.y));
            return null;
        }

        // Fill the full lines when the shape is broken onto several lines

        if (isBreakable) {
            int nextBreakLineStartPosition = nextBreakLineStartPosition(start);
            while (nextBreakLineStartPosition < stop) {
                logger.debug(Integer.valueOf(nextBreakLineStartPosition));
                Point2D.Double lineEnd = getPositionPoint(nextBreakLineStartPosition - 1);
                g2D.fill(new Rectangle2D.Double(yxStart.x, yxStart.y - y_beg,
                        lineEnd.x - yxStart.x + pixelsPerPosScale,
                        boxThickness));
                yxStart = getPositionPoint(nextBreakLineStartPosition);
                nextBreakLineStartPosition = nextBreakLineStartPosition(nextBreakLineStartPosition);
            }
        }

        // declare points
        Polygon arrowPolygon = null;
        Point2D.Double p1 = null, p2 = null, p3 = null, p4 = null, p5 = null,
                p6 = null, p7 = null;
        // When BasicPainter.APPEARFRAME is positive the box runs from start to the neck and the
        // head flares a quarter thickness beyond the box on each side to a tip on the mid-line at
        // stop; the other branch puts the tip at start and the box between neck and stop.
        if (BasicPainter.APPEARFRAME > 0) {
            p1 = new Point2D.Double(yxStart.x, yxStart.y - y_beg);
            p2 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness);
            p3 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 5 / 4);
            p5 = new Point2D.Double(yxStop.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg - boxThickness * 1 / 4);
            p7 = new Point2D.Double(yxRH.x, yxStart.y - y_beg);
        } else {
            p1 = new Point2D.Double(yxStop.x, yxStop.y - y_beg + boxThickness);
            p2 = new Point2D.Double(yxStop.x, yxStop.y - y_beg);
            p3 = new Point2D.Double(yxRH.x, yxStart.y - y_beg);
            p4 = new Point2D.Double(yxRH.x, yxStart.y - y_beg - boxThickness * 1 / 4);
            p5 = new Point2D.Double(yxStart.x, yxStart.y - y_beg + boxThickness * 1 / 2);
            p6 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness * 5 / 4);
            p7 = new Point2D.Double(yxRH.x, yxStart.y - y_beg + boxThickness);

        }

        //create a polygon with the seven points
        int[] coordinateX = new int[7];
        int[] coordinateY = new int[7];

        coordinateX[0] = new Double(p1.x).intValue();
        coordinateX[1] = new Double(p2.x).intValue();
        coordinateX[2] = new Double(p3.x).intValue();
        coordinateX[3] = new Double(p4.x).intValue();
        coordinateX[4] = new Double(p5.x).intValue();
        coordinateX[5] = new Double(p6.x).intValue();
        coordinateX[6] = new Double(p7.x).intValue();

        coordinateY[0] = new Double(p1.y).intValue();
        coordinateY[1] = new Double(p2.y).intValue();
        coordinateY[2] = new Double(p3.y).intValue();
        coordinateY[3] = new Double(p4.y).intValue();
        coordinateY[4] = new Double(p5.y).intValue();
        coordinateY[5] = new Double(p6.y).intValue();
        coordinateY[6] = new Double(p7.y).intValue();

        arrowPolygon = new Polygon(coordinateX, coordinateY, 7);

        return arrowPolygon;
    }

    public void setSplitArrow(boolean arrow) {
        // Only stores the flag; nothing in this class reads it back except isSplitArrow.
        shouldSplit = arrow;
    }

    public boolean isSplitArrow() {
        return shouldSplit;
    }

    // VISTA COMPLEMENT

    public void setMaxPosition(int max) {
        // Changes only the bound: width, height and row length keep their values until setScale or
        // a pixel setter recomputes them, and getPositionPoint checks against the new bound at
        // once.
        this.max_pos = max;
    }

    public void setMinPosition(int min) {
        this.min_pos = min;
    }

    public String getSequence(int index) {
        // Returns the upper-cased copy made by the constructor.
        return this.sequences[index];
    }

    public void setContigSeq(int i) {
        // Picks the stored sequence that fillRect paints for elements tagged contig.
        this.contigSeq = this.sequences[i];
    }
}
