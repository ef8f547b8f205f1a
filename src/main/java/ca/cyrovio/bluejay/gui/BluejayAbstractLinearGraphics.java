/*
 * Implements the drawing surface as a paint cycle. beginPaint resets the per-paint layout and
 * opens either a Batik SVGGraphics2D over a fresh SVG document or a BluejaySVGGraphics2D for
 * export; painters then add targets and draw through them, and endPaint closes any open groups,
 * optionally replaces the drawing with a chart, and assembles the document. Targets are stacked
 * vertically, each at a top-left anchor held in its TargetAppearance, and every target draw call
 * translates the graphics to that anchor and back. Free text flows through a cursor that shares
 * the page with the targets, so each starts below whatever came before it. Element grouping works
 * by flushing what SVGGraphics2D has generated so far into the group on top of groupStack whenever
 * a group opens or closes.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.painter.LinkingLinePainter;
import ca.cyrovio.bluejay.gui.util.BluejaySVGGraphics2D;

import com.simonstl.sax.xlink.LinkSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * The graphics surface: lays the LinearTargets out one below the other and
 * draws through them into an SVG document for the canvas (Batik mode) or into
 * a BluejaySVGGraphics2D (SVG export mode). Each element's drawing is grouped
 * between startHyperlink and endHyperlink; the group carries the element's
 * xpointer, genome number and visibility (see GraphicsNodeData).
 */
public class BluejayAbstractLinearGraphics implements AbstractLinearGraphics {

    /**
     * setLOD fires this property name; listeners added through addPropertyChangeListener get the
     * old and new LOD as Integers.
     */
    public static final String LOD_PROPERTY = "LOD";
    private static final String SVG_NS = SVGDOMImplementation.SVG_NAMESPACE_URI;

    /**
     * May be null; every margin, font and colour getter then falls back to its default (10 pixel
     * margins, 10 point SansSerif).
     */
    private DisplayOptions dos;
    /**
     * The canvas component, set only by setBatikGraphicsMode; it is read for the visible size and
     * for double buffering.
     */
    private BluejayDObjectList dlist;
    private VisibilityManager vizMgr;

    /**
     * Parallel vectors: index i of targets and of appearances describe the same target, and that
     * index is the number painters pass back. Both are replaced in every beginPaint.
     */
    private Vector targets = new Vector();
    private Vector appearances = new Vector();
    private boolean preserveAppearances = false;
    /**
     * Appearances from the previous paint, kept only while preserveAppearances is on, and handed
     * out by getNextPreservedTargetAppearance in the order targets are added.
     */
    private Vector preserved = new Vector();

    private double scale = 1.0;
    /**
     * getMaxLabelLength returns 40 from 80 up and 20 below, so the default of 60 gives 20.
     */
    private int lod = 60;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private Color color = Color.black;
    private DTDElementInstance currentDei = null;
    private boolean paintAllowed = true;
    private LinkSet linkSet = null;
    private Legend legend = null;
    private String title = null;

    // modes
    private boolean textMode = false, textHorizontal = true, interleaved = false;
    private int textModePosition = 1;
    private boolean barChart = false, pieChart = false;
    /**
     * setFrameMode accepts only 1, 2 or 6; the default of 2 is neither single-frame nor six-frame
     * mode.
     */
    private int frames = 2;
    private boolean arrowShapes = false;
    private boolean oneLetterCodes = false;
    private boolean cleavageShown, gcLevelShown, agLevelShown, gcSkewShown;
    private boolean breakable = false;
    /**
     * Wrap width for free text while breakable is on, used in place of the visible width.
     */
    private int breakablePageWidth = 7500;

    // painting state
    private Graphics2D graphics = null;
    /**
     * Set only in Batik mode; the grouping calls and endPaint test it to tell a canvas paint from
     * an export.
     */
    private SVGGraphics2D svgGraphics = null;
    private SVGDocument svgDocument = null;
    /**
     * Open element groups; the top one receives the next flush, and rootGroup receives it when the
     * stack is empty.
     */
    private Stack groupStack = new Stack();
    private Element rootGroup = null;
    private int pageWidth = 0, pageHeight = 0;
    /**
     * Text cursor. A textX of -1 means the next text starts a new flow; a textY of -1 means no
     * text yet, and addTarget compares against it to keep targets below text.
     */
    private int textX = -1, textY = -1;
    /**
     * Each entry is Object[]{Integer layer, Rectangle box} for a label placed in this paint; only
     * boxes in the same layer collide.
     */
    private Vector labelBoxes = new Vector();
    /**
     * Distinct xpointers of grouped elements; beginPaint leaves them, only removeAllHyperlinks
     * clears them.
     */
    private Vector hyperlinks = new Vector();
    private Hashtable hyperlinkAnchors = new Hashtable();
    /**
     * Off-screen graphics used only for FontMetrics, so labels and text can be measured even when
     * no paint is open.
     */
    private Graphics2D scratch = (Graphics2D) new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).getGraphics();

    // export
    private boolean exportPending = false, exporting = false;
    private BluejayUObjectWindow exportWindow = null;
    private String exportFile = null;
    private Rectangle exportArea = null;

    // microarray
    private MultipleArrayViewer arrayViewer = null;
    /**
     * The monitor reads the array viewer and the slide map back through this surface.
     */
    private AnalysisMonitor analysisMonitor = new AnalysisMonitor(this);
    /**
     * The getters below return these Hashtables themselves; nothing in this class fills them.
     */
    private Hashtable slideToXPtrMap = new Hashtable();
    private Hashtable xPtrToGBMap = new Hashtable();
    private Hashtable gbToXPtrMap = new Hashtable();

    private LinkingLinePainter llPainter;

    private static Logger logger = Logger.getLogger(BluejayAbstractLinearGraphics.class);

    public BluejayAbstractLinearGraphics(DisplayOptions dos) {
        this.dos = dos;
        llPainter = new LinkingLinePainter(this);
        // color is not reset by beginPaint, so a colour set by a painter carries into the next
        // paint.
        if (dos != null && dos.getForegroundColor() != null) color = dos.getForegroundColor();
    }

    public LinkingLinePainter getLLPainter() {
        return llPainter;
    }

    /* ---------------------------------------------------------------- paint cycle */

    /**
     * Starts a new paint: clears the targets (keeping the appearances to be
     * preserved) and opens the graphics of the current output mode.
     */
    public void beginPaint() {
        // The copy is taken before appearances is replaced, so preserved holds the last paint's
        // appearances in target order.
        if (preserveAppearances) {
            preserved = new Vector(appearances);
        } else {
            preserved = new Vector();
        }
        // New vectors rather than clearing, so a vector returned earlier by getTargetAppearances
        // keeps the last paint's contents.
        targets = new Vector();
        appearances = new Vector();
        labelBoxes = new Vector();
        groupStack = new Stack();
        // Page size grows from zero through extendPage as targets and text are added.
        pageWidth = 0;
        pageHeight = 0;
        textX = -1;
        textY = -1;
        if (exportPending) {
            // The window overload wins; the file overload sets exportWindow to null, so the file
            // name is used.
            graphics = (exportWindow != null) ? new BluejaySVGGraphics2D(exportWindow)
                                              : new BluejaySVGGraphics2D(exportFile);
            exporting = true;
            // With svgGraphics null, startHyperlink and endHyperlink skip grouping for the whole
            // export.
            svgGraphics = null;
        } else {
            // A new document each paint; the one returned by the last endPaint is left untouched.
            svgDocument = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVG_NS, "svg", null);
            SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(svgDocument);
            ctx.setEmbeddedFontsOn(false);
            // The false argument keeps text as SVG text elements rather than converting it to
            // shapes; with embedded fonts off, no font definitions are added to the document.
            svgGraphics = new SVGGraphics2D(ctx, false);
            graphics = svgGraphics;
            // Created now as the parent for groups, but attached to the document only in endPaint.
            rootGroup = svgDocument.createElementNS(SVG_NS, "g");
        }
        graphics.setFont(getFont());
        graphics.setColor(color);
    }

    /**
     * Ends the paint. Returns the SVG document for the canvas, or null when
     * the paint was an export (which is then written out).
     */
    public SVGDocument endPaint(Dimension canvasSize) {
        // graphics is cleared first, so draw calls after endPaint become no-ops on both paths.
        Graphics2D g = graphics;
        graphics = null;
        if (exporting) {
            BluejaySVGGraphics2D out = (BluejaySVGGraphics2D) g;
            // The export is at least as large as the canvas and never below 1x1; for example, a
            // page of 500x1200 on an 800x600 canvas gives 800x1200.
            int w = Math.max(pageWidth, canvasSize == null ? 0 : canvasSize.width);
            int h = Math.max(pageHeight, canvasSize == null ? 0 : canvasSize.height);
            out.setSize(new Dimension(Math.max(w, 1), Math.max(h, 1)));
            out.setViewbox(exportArea);
            out.dispose();
            // Export settings are consumed by this one paint; the next beginPaint returns to Batik
            // mode with the same dlist.
            exporting = false;
            exportPending = false;
            exportWindow = null;
            exportFile = null;
            exportArea = null;
            return null;
        }
        while (!groupStack.isEmpty()) endHyperlink();
        // Chart mode: getTopLevelGroup(true) discards what was drawn since the last flush, and a
        // new rootGroup drops the groups already flushed, so the chart replaces the targets
        // entirely.
        if (isInChartMode() && legend != null) {
            svgGraphics.getTopLevelGroup(true);
            rootGroup = svgDocument.createElementNS(SVG_NS, "g");
            // Without a canvas size the chart uses 600x400; drawChart raises anything smaller to
            // 300x200.
            drawChart(svgGraphics, canvasSize == null ? new Dimension(600, 400) : canvasSize);
        }
        // Picks up the chart, or any drawing made outside an element group.
        flushInto(rootGroup);
        Element svg = svgDocument.getDocumentElement();
        // Page size as grown by targets, text or the chart, never below 1.
        svg.setAttributeNS(null, "width", String.valueOf(Math.max(pageWidth, 1)));
        svg.setAttributeNS(null, "height", String.valueOf(Math.max(pageHeight, 1)));
        if (title != null) {
            Element t = svgDocument.createElementNS(SVG_NS, "title");
            t.appendChild(svgDocument.createTextNode(title));
            svg.appendChild(t);
        }
        // Appended before rootGroup, so in SVG document order the background paints beneath the
        // drawing.
        if (dos != null && dos.getBackgroundColor() != null) {
            Color bg = dos.getBackgroundColor();
            Element r = svgDocument.createElementNS(SVG_NS, "rect");
            r.setAttributeNS(null, "width", "100%");
            r.setAttributeNS(null, "height", "100%");
            r.setAttributeNS(null, "fill", "rgb(" + bg.getRed() + "," + bg.getGreen() + "," + bg.getBlue() + ")");
            svg.appendChild(r);
        }
        // the drawing leaves out what equals the graphics' defaults (a black stroke): the root group holds them
        svgGraphics.getDOMTreeManager().applyDefaultRenderingStyle(rootGroup);
        svg.appendChild(rootGroup);
        // After this, grouping calls do nothing until the next beginPaint; the returned document
        // is not touched again here.
        svgGraphics = null;
        return svgDocument;
    }

    /**
     * Chart mode: instead of the targets, the number of drawn elements of
     * each legend label as bars or as slices of a pie.
     */
    private void drawChart(Graphics2D g, Dimension size) {
        Vector labels = legend.getLabels();
        // max starts at 1 so the bar length never divides by zero when every label is empty.
        int total = 0, max = 1;
        for (int i = 0; i < labels.size(); i++) {
            int n = legend.getXPointers((String) labels.elementAt(i)).size();
            total += n;
            max = Math.max(max, n);
        }
        int w = Math.max(size.width, 300), h = Math.max(size.height, 200);
        int margin = 20, rowH = 16;
        g.setFont(getFont());
        int angle = 90;
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.elementAt(i);
            int n = legend.getXPointers(label).size();
            Color c = legend.getColor(label);
            g.setColor(c == null ? Color.gray : c);
            if (barChart) {
                // Rows are 20 pixels apart. Each bar starts at a third of the width and is scaled
                // to the largest count; for example, w=600 and n=5 of max=10 gives (300-20)*5/10 =
                // 140.
                int y = margin + i * (rowH + 4);
                int len = (w / 2 - margin) * n / max;
                g.fillRect(w / 3, y, Math.max(len, 1), rowH);
                // Switches back to the current colour for the text after the bar's colour.
                g.setColor(color);
                g.drawString(label, margin, y + rowH - 3);
                g.drawString(String.valueOf(n), w / 3 + len + 4, y + rowH - 3);
            } else if (total > 0) {
                int d = Math.min(w / 2, h) - 2 * margin;
                // Slices start at 90 degrees (twelve o'clock, counter-clockwise), and the last one
                // takes 450 minus the running angle, so rounding never leaves a gap. For counts
                // 1,1,1 the slices are 120 and 120, then 450-330 = 120.
                int extent = (i == labels.size() - 1) ? 450 - angle : Math.round(360f * n / total);
                // d is the pie diameter: min(w/2, h) minus both margins.
                g.fillArc(margin, margin, d, d, angle, extent);
                angle += extent;
                // The legend swatch is still in the slice colour, since the colour is reset only
                // after it.
                g.fillRect(d + 3 * margin, margin + i * (rowH + 4), Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
                g.setColor(color);
                g.drawString(label + " (" + n + ")", d + 4 * margin, margin + i * (rowH + 4) + Legend.SWATCH_HEIGHT);
            }
        }
        // The chart sets the page size itself, tall enough for every legend row.
        pageWidth = w;
        pageHeight = Math.max(h, margin * 2 + labels.size() * (rowH + 4));
    }

    /** Moves what the SVG graphics drew so far into the given group. */
    private void flushInto(Element parent) {
        // getTopLevelGroup(true) hands over everything generated since the last flush and starts a
        // new group, so the point at which each call happens decides which group the drawing lands
        // in. Empty results are dropped.
        if (svgGraphics == null || parent == null) return;
        Element top = svgGraphics.getTopLevelGroup(true);
        if (top.hasChildNodes()) parent.appendChild(top);
    }

    private Element currentGroup() {
        return groupStack.isEmpty() ? rootGroup : (Element) groupStack.peek();
    }

    /* ---------------------------------------------------------------- targets */

    public int addTarget(LinearTarget target, DTDElementInstance dei, int spacing) {
        // The new target's number is its place in the parallel vectors.
        int index = targets.size();
        int y = spacing;
        if (index > 0) {
            TargetAppearance last = (TargetAppearance) appearances.lastElement();
            // Later targets go below the previous target's bottom plus spacing, or below any text
            // drawn since, whichever is lower. For example, an anchor at y 40 with height 100 and
            // spacing 10 gives 150; a text baseline at 170 gives 180 instead.
            y = Math.max(last.getTopLeftAnchor().y + ((LinearTarget) targets.lastElement()).getHeight() + spacing,
                         textY + spacing);
        } else if (textY > 0) {
            y = textY + spacing;
        }
        // An element's existing appearance is reused so its settings survive repaints. Otherwise a
        // new one is built from the target's shape and range, with "" and a null xpointer when
        // there is no element; the last argument is true only for the first target.
        TargetAppearance appearance = (dei == null) ? null : dei.getTargetAppearance();
        if (appearance == null) {
            appearance = new TargetAppearance(target.getShape(), target.getMinPosition(),
                target.getMaxPosition(), false, dei == null ? "" : dei.getLocalName(),
                dei == null ? null : dei.getXPointer(), index == 0);
            if (dei != null) dei.setTargetAppearance(appearance);
        }
        // Renumbered each time, since the same appearance can land at a different index in a new
        // paint.
        appearance.setTargetNumber(index);
        // the element and its subtree are drawn on this target
        if (dei != null) dei.setTarget(index);
        // Every target sits at the left margin; only y varies.
        appearance.setTopLeftAnchor(getLeftMargin(), y);
        appearance.setLinearTarget(target);
        targets.add(target);
        appearances.add(appearance);
        // The page grows to hold the target between the margins, plus spacing below it.
        extendPage(getLeftMargin() + target.getWidth() + getRightMargin(),
                   y + target.getHeight() + spacing);
        // text drawn after the target flows below it
        textX = -1;
        return index;
    }

    private void extendPage(int width, int height) {
        if (width > pageWidth) pageWidth = width;
        if (height > pageHeight) pageHeight = height;
    }

    public LinearTarget getTarget(int target) {
        if (target < 0 || target >= targets.size()) return null;
        return (LinearTarget) targets.elementAt(target);
    }

    public Vector getTargetAppearances() {
        return appearances;
    }

    public boolean isPreserveTargetAppearances() {
        return preserveAppearances;
    }

    public void setPreserveTargetAppearances(boolean preserve) {
        preserveAppearances = preserve;
    }

    /**
     * The preserved appearance of the next target to be added: a painter that
     * creates its target twice (scale to fit) gets the same one again.
     */
    public TargetAppearance getNextPreservedTargetAppearance() {
        // Null once more targets have been added than were preserved, and always null while
        // preservation is off, because preserved is then empty.
        if (targets.size() >= preserved.size()) return null;
        return (TargetAppearance) preserved.elementAt(targets.size());
    }

    public int getPosition(TargetAppearance appearance, Point point) {
        LinearTarget target = appearance.getLinearTarget();
        // Without a linear target, the appearance's top position is returned whatever the point.
        if (target == null) return appearance.getTopPosition();
        Point anchor = appearance.getTopLeftAnchor();
        // The page point is made target-local by subtracting the anchor, the inverse of getPoint.
        return target.getPositionLocally(new Point(point.x - anchor.x, point.y - anchor.y));
    }

    public Point getPoint(int target, int position, double offset) {
        LinearTarget t = getTarget(target);
        // Null for an unknown target; a target that rejects the position with
        // IllegalArgumentException also yields null.
        if (t == null || target >= appearances.size()) return null;
        try {
            Point p = t.getPointLocally(position, offset);
            if (p == null) return null;
            Point anchor = ((TargetAppearance) appearances.elementAt(target)).getTopLeftAnchor();
            return new Point(p.x + anchor.x, p.y + anchor.y);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Vector getVisiblePositionRange(int target) {
        LinearTarget t = getTarget(target);
        if (t == null) return new Vector();
        // Computed on demand over the whole target area (at least 1x1) when nothing is cached; the
        // caller gets a copy of the cached vector.
        if (t.getVisiblePositionRange() == null || t.getVisiblePositionRange().isEmpty()) {
            t.calculateVisiblePositionRange(new Rectangle(0, 0, Math.max(t.getWidth(), 1), Math.max(t.getHeight(), 1)));
        }
        return (t.getVisiblePositionRange() == null) ? new Vector() : new Vector(t.getVisiblePositionRange());
    }

    /**
     * Cached ranges are dropped, so the next getVisiblePositionRange computes them again.
     */
    public void clearVisiblePositionRange() {
        for (int i = 0; i < targets.size(); i++) {
            ((LinearTarget) targets.elementAt(i)).clearVisiblePositionRange();
        }
    }

    public Dimension getVisibleSize() {
        int w = 0, h = 0;
        if (dlist != null) {
            java.awt.Container parent = dlist.getParent();
            // Inside a scroll pane the viewport's extent is used rather than the whole canvas;
            // 800x600 stands in when there is no canvas or it has no size yet.
            if (parent instanceof javax.swing.JViewport) {
                Dimension d = ((javax.swing.JViewport) parent).getExtentSize();
                w = d.width;
                h = d.height;
            } else {
                w = dlist.getWidth();
                h = dlist.getHeight();
            }
        }
        if (w <= 0) w = 800;
        if (h <= 0) h = 600;
        // Width excludes both margins and is at least 1; for example, an extent 1000 wide with 10
        // pixel margins gives 980.
        return new Dimension(Math.max(w - getLeftMargin() - getRightMargin(), 1), h);
    }

    /* ---------------------------------------------------------------- scale, LOD */

    public double getScale() {
        return scale;
    }

    public void setScale(double positionsPerPixel) {
        if (positionsPerPixel > 0) scale = positionsPerPixel;
    }

    public int getLOD() {
        return lod;
    }

    public void setLOD(int newLod) {
        int old = lod;
        lod = newLod;
        // PropertyChangeSupport skips the event when old and new are equal, so listeners hear only
        // real changes.
        changes.firePropertyChange(LOD_PROPERTY, Integer.valueOf(old), Integer.valueOf(newLod));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    /* ---------------------------------------------------------------- drawing on targets */

    /** Moves the graphics to the target's anchor; returns the target or null when nothing may be drawn. */
    private LinearTarget enter(int target) {
        // Null when no paint is open, painting is disabled or the index is unknown; callers call
        // leave only after a non-null result.
        if (graphics == null || !paintAllowed) return null;
        LinearTarget t = getTarget(target);
        if (t == null) return null;
        Point anchor = ((TargetAppearance) appearances.elementAt(target)).getTopLeftAnchor();
        // The translation lets targets draw in their own coordinates. The colour is reapplied
        // because other draws may have changed the graphics colour.
        graphics.translate(anchor.x, anchor.y);
        graphics.setColor(color);
        return t;
    }

    private void leave(int target) {
        Point anchor = ((TargetAppearance) appearances.elementAt(target)).getTopLeftAnchor();
        // Must undo enter's translation exactly; otherwise every later draw would be shifted.
        graphics.translate(-anchor.x, -anchor.y);
    }

    public void drawLine(int target, int position1, int position2, double offset1, double offset2) {
        LinearTarget t = enter(target);
        if (t == null) return;
        try {
            t.drawLine(graphics, position1, position2, offset1, offset2);
        } finally {
            leave(target);
        }
    }

    /**
     * A box between two positions; in arrow shape mode (not in text mode) an
     * arrow pointing from position1 to position2, drawn by the target.
     */
    public void drawRect(int target, int position1, int position2, double offset1, double offset2) {
        LinearTarget t = enter(target);
        if (t == null) return;
        try {
            // Arrow shapes are ignored in text mode; the arrow keeps the argument order, so it
            // points from position1 to position2.
            if (arrowShapes && !textMode) {
                t.drawArrowShape(graphics, position1, position2, offset1, offset2);
            } else {
                // Positions are put in order, so a box is drawn the same whichever end is given
                // first.
                t.drawRect(graphics, Math.min(position1, position2), Math.max(position1, position2), offset1, offset2);
            }
        } finally {
            leave(target);
        }
    }

    public void fillRect(int target, int position1, int position2, double offset1, double offset2) {
        LinearTarget t = enter(target);
        if (t == null) return;
        try {
            if (arrowShapes && !textMode) {
                t.fillArrowShape(graphics, position1, position2, offset1, offset2);
            } else {
                t.fillRect(graphics, Math.min(position1, position2), Math.max(position1, position2), offset1, offset2);
            }
        } finally {
            leave(target);
        }
    }

    public void drawString(int target, String string, Font font, int position, double offset1, double offset2, int layer) {
        LinearTarget t = enter(target);
        if (t == null || string == null) {
            // enter has already translated when t is non-null, so a null string must still be
            // undone.
            if (t != null) leave(target);
            return;
        }
        Font old = graphics.getFont();
        graphics.setFont(font == null ? getFont() : font);
        try {
            t.drawString(graphics, string, position, offset1, offset2, layer);
        } finally {
            // The caller's font is restored, so a label font does not leak into later draws.
            graphics.setFont(old);
            leave(target);
        }
    }

    /** Draws a string at one offset from the target. */
    public void drawString(int target, String string, Font font, int position, double offset, int layer) {
        drawString(target, string, font, position, offset, offset, layer);
    }

    /**
     * Tells whether a label would overlap one already placed in this paint;
     * a free place is reserved for the label.
     */
    public boolean isLabelSpaceAvailable(int target, String string, Font font, int position, double offset1, double offset2, int layer) {
        if (string == null) return false;
        Point p1 = getPoint(target, position, offset1);
        Point p2 = getPoint(target, position, offset2);
        if (p1 == null || p2 == null) return false;
        FontMetrics fm = scratch.getFontMetrics(font == null ? getFont() : font);
        int x = Math.min(p1.x, p2.x);
        // The box's top is the baseline of the higher point minus the ascent, and its height
        // covers the line plus the spread between the offsets. For example, points at y 100 and
        // 120 with ascent 8 and height 11 give y 92 and height 31.
        int y = Math.min(p1.y, p2.y) - fm.getAscent();
        Rectangle box = new Rectangle(x, y, fm.stringWidth(string), fm.getHeight() + Math.abs(p1.y - p2.y));
        for (int i = 0; i < labelBoxes.size(); i++) {
            Object[] placed = (Object[]) labelBoxes.elementAt(i);
            // Only labels in the same layer block each other.
            if (((Integer) placed[0]).intValue() == layer && box.intersects((Rectangle) placed[1])) return false;
        }
        // The place stays reserved for the rest of this paint even if the caller then draws
        // nothing; beginPaint clears the boxes.
        labelBoxes.add(new Object[] {Integer.valueOf(layer), box});
        return true;
    }

    public void drawAngledString(int target, String string, Font font, int position, double offset1, double offset2, int align, double angle) {
        LinearTarget t = enter(target);
        if (t == null || string == null) {
            if (t != null) leave(target);
            return;
        }
        Font old = graphics.getFont();
        graphics.setFont(font == null ? getFont() : font);
        try {
            // Same translate, font and restore pattern as drawString, with the angle and alignment
            // left to the target.
            t.drawAngledString(graphics, string, position, offset1, offset2, align, angle);
        } finally {
            graphics.setFont(old);
            leave(target);
        }
    }

    /* ---------------------------------------------------------------- text flow */

    public void drawString(String text) {
        // Words break after spaces, in the default font.
        drawString(text, " ", null);
    }

    /**
     * Flows text over the page, wrapping before a word that would pass the
     * right margin. Words end after any of breakChars; a newline starts a new line.
     */
    public void drawString(String text, String breakChars, Font font) {
        if (text == null) return;
        Font f = (font == null) ? getFont() : font;
        FontMetrics fm = scratch.getFontMetrics(f);
        int left = getLeftMargin();
        // The right edge is the left margin plus the wrap width; the visible width already has
        // both margins taken off.
        int right = left + (breakable ? breakablePageWidth : getStandardPageWidth());
        // A new flow starts at the left margin, at the top margin on an empty page or otherwise
        // below everything on the page so far.
        if (textX < 0) {
            textX = left;
            textY = getTopMargin() + fm.getAscent() + (targets.isEmpty() ? 0 : pageHeight);
        }
        // Without a paint the text is still measured and the page extended, so layout runs even
        // when nothing is drawn.
        Font old = (graphics == null) ? null : graphics.getFont();
        if (graphics != null) {
            graphics.setFont(f);
            graphics.setColor(color);
        }
        String breaks = (breakChars == null) ? "" : breakChars;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != '\n' && breaks.indexOf(text.charAt(end)) < 0) end++;
            // A break character stays with the word before it; a newline does not.
            if (end < text.length() && text.charAt(end) != '\n') end++;
            String word = text.substring(start, end);
            int w = fm.stringWidth(word);
            // Wraps when the word would pass the right edge, but not at the start of a line, so an
            // overlong word overflows instead of looping. For example, left 10, right 510, textX
            // 480 and a word 50 wide move the cursor to 10 on the next line.
            if (textX + w > right && textX > left) {
                textX = left;
                textY += fm.getHeight();
            }
            // With painting disabled the cursor still advances, keeping layout the same.
            if (graphics != null && paintAllowed && word.length() > 0) graphics.drawString(word, textX, textY);
            textX += w;
            extendPage(textX + getRightMargin(), textY + fm.getDescent() + getBottomMargin());
            // The newline is consumed here, which also moves start past it when the word is empty,
            // as in "\n\n".
            if (end < text.length() && text.charAt(end) == '\n') {
                textX = left;
                textY += fm.getHeight();
                end++;
            }
            start = end;
        }
        if (graphics != null) graphics.setFont(old);
    }

    public boolean isBreakable() {
        return breakable;
    }

    public void setBreakable(boolean breakable) {
        this.breakable = breakable;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getBreakablePageWidth() {
        return breakablePageWidth;
    }

    public void setBreakablePageWidth(int width) {
        breakablePageWidth = width;
    }

    public int getLeftMargin() {
        // 10 pixels when there are no display options.
        return (dos == null) ? 10 : dos.getLeftMargin();
    }

    public int getRightMargin() {
        return (dos == null) ? 10 : dos.getRightMargin();
    }

    private int getTopMargin() {
        return (dos == null) ? 10 : dos.getTopMargin();
    }

    private int getBottomMargin() {
        return (dos == null) ? 10 : dos.getBottomMargin();
    }

    /** The width of the visible page between the margins. */
    public int getStandardPageWidth() {
        // Follows the canvas size, so unbroken text rewraps when the view is resized.
        return getVisibleSize().width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /* ---------------------------------------------------------------- drawing state */

    public Font getFont() {
        Font f = (dos == null) ? null : dos.getFont();
        // A new default font is built on each call when the options supply none.
        return (f == null) ? new Font("SansSerif", Font.PLAIN, 10) : f;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        // Applied at once while a paint is open; enter reapplies it for each target draw anyway.
        if (graphics != null && color != null) graphics.setColor(color);
    }

    public DisplayOptions getDisplayOptions() {
        return dos;
    }

    /* ---------------------------------------------------------------- hyperlinks */

    /**
     * Opens a group for the drawing of one element. In Batik mode the group
     * carries the element's xpointer, genome number and visibility.
     */
    public void startHyperlink(DTDElementInstance dei, boolean selectable) {
        if (dei == null) return;
        String xptr = dei.getXPointer();
        // Xpointers are recorded in every output mode, once each.
        if (xptr != null && !hyperlinks.contains(xptr)) hyperlinks.add(xptr);
        if (svgGraphics == null) return;
        // Drawing made before this element is flushed to the enclosing group first, so it does not
        // end up inside the new group.
        flushInto(currentGroup());
        Element g = svgDocument.createElementNS(SVG_NS, "g");
        if (xptr != null) g.setAttributeNS(null, GraphicsNodeData.XPOINTER_ATTRIBUTE, xptr);
        g.setAttributeNS(null, GraphicsNodeData.GENOME_ATTRIBUTE, String.valueOf(dei.getSlaveNum()));
        int vis = dei.getVisibility();
        // An element hidden in the model is marked hidden whatever its own visibility; only GHOST
        // and HIDDEN are written, and any other value leaves the attribute off.
        if (!dei.isModelVisible()) vis = GraphicsNodeData.HIDDEN;
        if (vis == GraphicsNodeData.GHOST || vis == GraphicsNodeData.HIDDEN) {
            g.setAttributeNS(null, GraphicsNodeData.VISIBILITY_ATTRIBUTE, String.valueOf(vis));
        }
        // Non-selectable groups ignore pointer events in SVG, so clicks reach what lies beneath.
        if (!selectable) g.setAttributeNS(null, "pointer-events", "none");
        groupStack.push(g);
    }

    /** Remembers the anchor point (for info boxes) of the open hyperlink. */
    public void updateHyperlink(Point anchor) {
        if (anchor == null || currentDei == null || currentDei.getXPointer() == null) return;
        // Keyed by the xpointer of the element set through setDTDElementInstance, not the open
        // group. The point is copied, so later changes to the caller's Point do not alter it.
        hyperlinkAnchors.put(currentDei.getXPointer(), new Point(anchor));
    }

    public Point getHyperlinkAnchor(String xptr) {
        return (Point) hyperlinkAnchors.get(xptr);
    }

    public void endHyperlink() {
        if (svgGraphics == null || groupStack.isEmpty()) return;
        // The element's drawing since the last flush goes into its own group, which is then
        // attached to the enclosing group, or to rootGroup when none is open.
        Element g = (Element) groupStack.pop();
        flushInto(g);
        currentGroup().appendChild(g);
    }

    public void removeAllHyperlinks() {
        hyperlinks.removeAllElements();
        hyperlinkAnchors.clear();
    }

    public DTDElementInstance getDTDElementInstance() {
        return currentDei;
    }

    public void setDTDElementInstance(DTDElementInstance dei) {
        currentDei = dei;
    }

    public boolean getPaintAllowed() {
        return paintAllowed;
    }

    public void setPaintAllowed(boolean allowed) {
        paintAllowed = allowed;
    }

    /* ---------------------------------------------------------------- links, legend */

    public LinkSet getLinkSet() {
        return linkSet;
    }

    public void setLinkSet(LinkSet linkSet) {
        this.linkSet = linkSet;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    /* ---------------------------------------------------------------- modes */

    public boolean isInTextMode() {
        return textMode;
    }

    public boolean isTextHMode() {
        // Horizontal, vertical and interleaved read true only while text mode is on.
        return textMode && textHorizontal;
    }

    public boolean isTextVMode() {
        return textMode && !textHorizontal;
    }

    public boolean isInterleavedText() {
        return textMode && interleaved;
    }

    public void setTextMode(boolean on, boolean horizontal, boolean interleaved) {
        textMode = on;
        textHorizontal = horizontal;
        this.interleaved = interleaved;
        // breakable is derived here, overwriting any earlier setBreakable.
        breakable = on && horizontal && interleaved;
        if (on) {
            barChart = false;
            pieChart = false;
        }
    }

    public void setTextModePosition(int position) {
        textModePosition = position;
    }

    public int getTextModePosition() {
        return textModePosition;
    }

    public boolean isInChartMode() {
        return barChart || pieChart;
    }

    public boolean isBarChartMode() {
        return barChart;
    }

    public boolean isPieChartMode() {
        return pieChart;
    }

    public void setChartMode(boolean bar, boolean pie) {
        barChart = bar;
        // Bar takes precedence when both flags are set.
        pieChart = pie && !bar;
        if (bar || pie) textMode = false;
    }

    public boolean isSingleFrameMode() {
        return frames == 1;
    }

    public boolean isSixFrameMode() {
        return frames == 6;
    }

    public void setFrameMode(int frames) {
        // Any other count is ignored.
        if (frames == 1 || frames == 2 || frames == 6) this.frames = frames;
    }

    public boolean isOneLetterAACodes() {
        return oneLetterCodes;
    }

    public void setOneLetterAACodes(boolean oneLetter) {
        oneLetterCodes = oneLetter;
    }

    public boolean isArrowShapeMode() {
        return arrowShapes;
    }

    public void setArrowShapeMode(boolean arrows) {
        arrowShapes = arrows;
    }

    public boolean isCleavageShown() {
        return cleavageShown;
    }

    public void setCleavageShown(boolean shown) {
        cleavageShown = shown;
    }

    public boolean isGCLevelShown() {
        return gcLevelShown;
    }

    public void setGCLevelShown(boolean shown) {
        gcLevelShown = shown;
    }

    public boolean isAGLevelShown() {
        return agLevelShown;
    }

    public void setAGLevelShown(boolean shown) {
        agLevelShown = shown;
    }

    public boolean isGCSkewShown() {
        return gcSkewShown;
    }

    public void setGCSkewShown(boolean shown) {
        gcSkewShown = shown;
    }

    public void setDoubleBuffering(boolean on) {
        // Ignored until a canvas has been set.
        if (dlist != null) dlist.setDoubleBufferedRendering(on);
    }

    /** Feature heights shrink when six frames share the lanes. */
    public double getFeatureFactor() {
        // In six-frame mode this returns half height; in single- and two-frame modes, full height.
        return isSixFrameMode() ? 0.5 : 1.0;
    }

    public int getMaxLabelLength() {
        return (lod >= 80) ? 40 : 20;
    }

    public VisibilityManager getVisibilityManager() {
        return vizMgr;
    }

    public void setVisibilityManager(VisibilityManager vizMgr) {
        this.vizMgr = vizMgr;
    }

    /* ---------------------------------------------------------------- output */

    public void setBatikGraphicsMode(BluejayDObjectList dlist) {
        this.dlist = dlist;
        // Cancels a pending export, but not one whose paint has already begun.
        exportPending = false;
    }

    public void setSVGExportGraphicsMode(BluejayUObjectWindow window, Rectangle area) {
        exportWindow = window;
        exportFile = null;
        exportArea = area;
        // Takes effect at the next beginPaint, which then exports instead of drawing for the
        // canvas.
        exportPending = true;
    }

    public void setSVGExportGraphicsMode(String fileName, Rectangle area) {
        exportWindow = null;
        exportFile = fileName;
        exportArea = area;
        exportPending = true;
    }

    public boolean isSVGExportGraphicsMode() {
        // True from the moment an export is set until the endPaint that writes it.
        return exporting || exportPending;
    }

    /* ---------------------------------------------------------------- microarray */

    public MultipleArrayViewer getArrayViewer() {
        return arrayViewer;
    }

    public void setArrayViewer(MultipleArrayViewer viewer) {
        arrayViewer = viewer;
    }

    public AnalysisMonitor getAnalysisMonitor() {
        return analysisMonitor;
    }

    public Map getSlideToXPtrMap() {
        return slideToXPtrMap;
    }

    public Map getxPtrToGBMap() {
        return xPtrToGBMap;
    }

    public Map getGBToXPtrMap() {
        return gbToXPtrMap;
    }
}
