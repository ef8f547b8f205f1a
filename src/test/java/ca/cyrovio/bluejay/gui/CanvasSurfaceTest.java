/*
 * Drives one shared canvas, loaded once in paintAgave with the AGAVE example, through its layout
 * modes, shapes, orientation, zoom, legend, selection and export, then reads the drawing back to
 * check each effect. Batik builds and renders each new document on its own threads, so the helpers
 * drawn, shows, hitPoint and shownSVG poll the event thread until the canvas's document, graphics
 * node and render counters settle before geometry or pixels are read. Most tests that change the
 * shared canvas put back the fitted straight layout in a finally block, so later tests start from
 * the same drawing. Dialogs and popups are found by walking Swing containers, and the last tests
 * work on fresh nodes, legends, sliders and layout objects apart from the canvas.
 */
package ca.cyrovio.bluejay.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.AGAVEMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayParser;
import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.client.lineartarget.CircularLinearTarget;
import ca.cyrovio.bluejay.client.lineartarget.StraightLinearTarget;
import ca.cyrovio.bluejay.client.lineartarget.TextLinearTarget;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.JSVGExportUtility;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.gvt.ShapeNode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.svg.SVGDocument;

/** Tests of the graphics surface, node data, legend and expression range. */
public class CanvasSurfaceTest {

    /**
     * The one canvas that every canvas test works on; the static fields are set once before any
     * test and carry each test's leftover state into the next.
     */
    private static BluejayDObjectList dlist;
    /**
     * Layout object of dlist, taken after the first paint; the tests read targets, page size,
     * scale and points from it.
     */
    private static BluejayAbstractLinearGraphics alg;
    private static VisibilityManager vizMgr;
    /** Renderings Batik has begun and not ended (on the event thread): its renderer measures the text nodes meanwhile */
    private static int rendering;
    /** The tree Batik last finished rendering: until then its renderer may paint the nodes (a ghost through a cache on the node) as darkest does */
    private static Object rendered;

    /** The AGAVE example parsed and painted as ParseTask does it. */
    @BeforeClass
    public static void paintAgave() throws Exception {
        // The second constructor argument is passed as null here and for every other canvas built
        // in this class.
        dlist = new BluejayDObjectList(new NewDisplayOptions(), null);
        // The coordinator gets a status line before it is handed to the canvas; the zoom test
        // relies on that status line changing to trigger a window layout.
        BluejayEventCoordinator bec = new BluejayEventCoordinator();
        bec.setStatusLine(new BluejayStatusLine());
        dlist.setEventCoordinator(bec);
        // Canvas and visibility manager are linked both ways before the markup specifier, which is
        // built with the same manager.
        vizMgr = new VisibilityManager();
        vizMgr.setDList(dlist);
        dlist.setVisibilityManager(vizMgr, null);
        dlist.setDTDMarkupSpecifiers(new DTDMarkupSpecifier[] { new AGAVEMarkupSpecifier(vizMgr) });
        BluejayParser parser = dlist.getBluejayParser();
        parser.setCheckTree(new BluejayCheckTree());
        parser.setParsingTools(new BluejayIOController(), new String[] { "text/plain", "text/xml" }, null, true);
        // There is no window, so the size is set by hand; hitPoint and darkest scan exactly this
        // 800 by 400 area, and tests that put the canvas in a window set it back to this
        // afterwards.
        dlist.setSize(800, 400);
        // Prepare raises the count and each of the three endings lowers it, so rendering returns
        // to zero however a render ends; only a completed render records which graphics node it
        // finished, which drawn compares with the canvas's current node.
        dlist.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            public void gvtRenderingPrepare(GVTTreeRendererEvent e) { rendering++; }
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) { rendering--; rendered = dlist.getGraphicsNode(); }
            public void gvtRenderingCancelled(GVTTreeRendererEvent e) { rendering--; }
            public void gvtRenderingFailed(GVTTreeRendererEvent e) { rendering--; }
        });
        // SCALE_UNAVAILABLE is the value tests pass again to return to the fitted scale after
        // zooming.
        dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
        parser.parse(new File("examples/agave.xml").toURI().toURL(), true, true);
        // The XPointer-to-DOM map is built after parsing and before the first paint; the map to
        // graphics nodes is built later by drawn, once Batik has a tree.
        dlist.getDataManager().buildXPointerDOMMap();
        dlist.reconPaint();
        // Taken only after reconPaint, since the layout object is read from the canvas once a
        // paint has run.
        alg = (BluejayAbstractLinearGraphics) dlist.getAbstractLinearGraphics();
    }

    /** The contig (backbone) and the two genes of the example. */
    private static final String CONTIG = "/1/1", GENE1 = "/1/1/4/1/1", GENE2 = "/1/1/4/1/2";

    /**
     * Read fresh on each call as element 0 of the target list, so a test sees the appearance of
     * the latest paint.
     */
    private static TargetAppearance appearance() {
        return (TargetAppearance) alg.getTargetAppearances().elementAt(0);
    }

    /** The document is laid out on one target; a history entry only when asked for. */
    @Test
    public void repaintLaysOutAndKeepsHistoryOnRequest() throws Exception {
        assertEquals(1, alg.getTargetAppearances().size());
        assertTrue(alg.getPageWidth() > 100);
        // The history size before the two repaints: repaint(false) must leave it unchanged and
        // repaint(true) must add exactly one entry; repaintSynchronous waits for each paint to
        // finish before the count is read.
        int history = dlist.getStateHistory().size();
        dlist.repaint(false);
        dlist.repaintSynchronous();
        assertEquals(history, dlist.getStateHistory().size());
        dlist.repaint(true);
        dlist.repaintSynchronous();
        assertEquals(history + 1, dlist.getStateHistory().size());
        assertNotNull(alg.getTarget(0));
    }

    /** Text mode after a fitted paint draws on a text target; frame mode goes back. */
    @Test
    public void textModeThenFrameModeAtFittedScale() throws Exception {
        // Text mode is requested from the fitted scale; after the synchronous paint the first
        // target is a text target, and singleFrameMode switches it back.
        dlist.textHMode(false, false);
        dlist.repaintSynchronous();
        assertTrue(alg.getTarget(0) instanceof TextLinearTarget);
        dlist.singleFrameMode(false);
        dlist.repaintSynchronous();
        assertFalse(alg.getTarget(0) instanceof TextLinearTarget);
        assertTrue(alg.isSingleFrameMode());
    }

    /** A bar chart counts the drawn elements of each legend label. */
    @Test
    public void barChartCountsLegendLabels() throws Exception {
        // The legend label "Gene" must cover exactly the two gene XPointers of the example.
        dlist.BarChartMode(false);
        dlist.repaintSynchronous();
        alg.setChartMode(false, false);
        Vector labels = dlist.getLegend().getLabels();
        assertTrue(labels.contains("Gene"));
        assertEquals(2, dlist.getLegend().getXPointers("Gene").size());
        // Waits until the shown document contains the label text, then also needs ">2<", the count
        // drawn beside it in the chart.
        String svg = shownSVG(">Gene<");
        assertTrue(svg, svg.indexOf(">Gene<") >= 0 && svg.indexOf(">2<") >= 0);
        // The test ends by switching to two-frame mode and repainting, leaving the chart mode
        // behind.
        dlist.twoFrameMode(false);
        dlist.repaintSynchronous();
    }

    /** The Shape tab makes the map circular; rotation moves the top position round. */
    @Test
    public void shapeTabMakesCircularAndRotates() throws Exception {
        dlist.setShape(TargetAppearance.CIRCULAR);
        dlist.repaintSynchronous();
        assertTrue(alg.getTarget(0) instanceof CircularLinearTarget);
        TargetAppearance app = appearance();
        // Inclusive count of positions: for min 1 and max 1000 the length is 1000.
        int length = app.getMaxPosition() - app.getMinPosition() + 1;
        int top = app.getTopPosition();
        dlist.rotate(90, 0);
        dlist.repaintSynchronous();
        // A 90-degree turn moves the top by a quarter of the length, wrapping round: offset from
        // min, add length/4, take it modulo length, add min back; with min 1, length 1000 and top
        // 900 that gives (899 + 250) % 1000 + 1 = 150.
        assertEquals((top - app.getMinPosition() + length / 4) % length + app.getMinPosition(), appearance().getTopPosition());
        // Straight shape is restored so later tests see the straight layout again.
        dlist.setShape(TargetAppearance.STRAIGHT);
        dlist.repaintSynchronous();
    }

    /**
     * Zoomed in on the start, the partial legend shows only the types in view and not
     * hidden; the full one shows them all again.
     */
    @Test
    public void partialLegendShowsTypesInView() throws Exception {
        Legend legend = dlist.getLegend();
        // Scale is in positions per pixel, so dividing by 8 zooms in eightfold and leaves only the
        // start of the map in view.
        dlist.setScale(alg.getScale() / 8);
        dlist.repaintSynchronous();
        try {
            // The legend's in-view state is read from the drawn nodes, so this waits for Batik to
            // finish the zoomed paint and maps its nodes.
            drawn();
            // Items are looked up by their description; the three labels must all be present, or
            // the calls below fail on null.
            LegendItem gene = null, transcript = null, rrna = null;
            Object[] items = legend.getLegendItems();
            for (int i = 0; i < items.length; i++) {
                String label = ((LegendItem) items[i]).getDescription();
                if (label.equals("Gene")) gene = (LegendItem) items[i];
                if (label.equals("Transcript")) transcript = (LegendItem) items[i];
                if (label.equals("rRNA")) rrna = (LegendItem) items[i];
            }
            // Transcript is hidden so that the partial legend must leave it out even when its
            // features are in view.
            transcript.setSelectionState(GraphicsNodeData.HIDDEN);
            legend.setWholeLegendPrinted(false);
            // Partial legend: Gene is in view and shown, Transcript is hidden, and rRNA lies
            // outside the zoomed view.
            assertTrue(gene.isVisible());
            assertFalse(transcript.isVisible());
            assertFalse(rrna.isVisible());
            legend.setWholeLegendPrinted(true);
            assertTrue(transcript.isVisible() && rrna.isVisible());
            transcript.setSelectionState(GraphicsNodeData.VISIBLE);
        } finally {
            // Runs even if an assertion fails, restoring the whole legend and the fitted scale for
            // later tests.
            legend.setWholeLegendPrinted(true);
            dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
            dlist.repaintSynchronous();
        }
    }

    /** The Feature Editor lists the features; unchanged reverse-strand ranges apply cleanly. */
    @Test
    public void featureEditorListsAndAppliesRanges() throws Exception {
        // The box starts selected, so the action shows the editor; unselecting the same box and
        // repeating the action hides it again.
        JCheckBoxMenuItem box = new JCheckBoxMenuItem("Show Feature Editor", true);
        FeatureRangeGUI gui = new FeatureRangeGUI(vizMgr, dlist, box);
        gui.actionPerformed(new java.awt.event.ActionEvent(box, 0, "Show_Feature_Editor"));
        assertTrue(gui.getFeatureCount() >= 4);
        // Nothing was edited, so no range changes; the editing test gets 1 after one edited row.
        assertEquals(0, gui.applyRanges());
        box.setSelected(false);
        gui.actionPerformed(new java.awt.event.ActionEvent(box, 0, "Show_Feature_Editor"));
    }

    /** A click on a drawn feature selects it through the Selector (waypoint offer declined); the feature's tip shows. */
    @Test
    public void clickSelectsFeatureAndShowsTip() throws Exception {
        Selector selector = new Selector(dlist);
        dlist.setSelector(selector);
        Point p = hitPoint();
        // Set to a known value so the final comparison proves the mouse move replaced it.
        dlist.setToolTipText("none");
        // The move is dispatched and waited for, so the tooltip is in place before the click.
        onEDT(new MouseEvent(dlist, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false), true);
        // The click is posted without waiting: it opens a modal dialog, and invokeAndWait would
        // block this thread, which is the one that must answer the dialog.
        onEDT(new MouseEvent(dlist, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1), false);
        // Declines the waypoint offer so the click ends as a plain selection.
        pressInDialog("No", null);
        DTDElementInstance dei = selector.getSelection();
        assertNotNull(dei);
        // The selected element must be the one whose node lies under the clicked point.
        assertEquals(dlist.getDataNavigator().getHitGraphicsNodeXPointer(p.x, p.y), dei.getXPointer());
        assertEquals(dei.getPainter().getToolTip(dei), dlist.getToolTipText());
    }

    /** A drag over the text of text mode opens the Text Options (Contract/Merge) popup. */
    @Test
    public void textDragOpensTextOptionsPopup() throws Exception {
        // A showing frame is needed so the popup has a window to appear in.
        JFrame frame = new JFrame();
        try {
            dlist.textHMode(false, false);
            dlist.repaintSynchronous();
            frame.getContentPane().add(dlist);
            frame.setSize(820, 440);
            frame.setVisible(true);
            Point p = hitPoint();
            // Press, then release 40 pixels to the right, make a horizontal drag over the text.
            onEDT(new MouseEvent(dlist, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1), true);
            onEDT(new MouseEvent(dlist, MouseEvent.MOUSE_RELEASED, 0, 0, p.x + 40, p.y, 1, false, MouseEvent.BUTTON1), true);
            Vector menus = new Vector();
            // Lightweight popups sit in the frame's layered pane; with JPopupMenu as the type and
            // no button text, collect gathers only the popups.
            collect(frame.getLayeredPane(), null, JPopupMenu.class, menus);
            assertEquals(1, menus.size());
            // The popup's first entry is the Text Options menu.
            assertEquals("Text Options", ((JMenu) ((JPopupMenu) menus.elementAt(0)).getComponent(0)).getText());
        } finally {
            // The canvas is taken out of the frame and given its fixed size again, since the
            // frame's layout resized it, then single-frame mode is restored.
            frame.dispose();
            frame.getContentPane().remove(dlist);
            dlist.setSize(800, 400);
            dlist.singleFrameMode(false);
            dlist.repaintSynchronous();
        }
    }

    /**
     * A point of the canvas over a drawn element, looked for on the event thread as the mouse
     * handlers do, once Batik has built the last document handed to it (the same document with
     * a graphics node over several looks: an install in progress has none).
     */
    private static Point hitPoint() throws Exception {
        // The scan must run against the finished tree, or the hit test would use a tree Batik is
        // still building.
        drawn();
        final Point[] hit = new Point[1];
        // Up to 100 scans, with a 50 ms pause after each empty one, about five seconds before
        // giving up.
        for (int i = 0; i < 100 && hit[0] == null; i++) {
            // The scan runs on the event thread, where the mouse handlers do their hit tests.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Columns are scanned left to right in steps of 4 pixels and rows in steps of
                    // 2, so the first hit found is the leftmost column that touches any drawn
                    // element.
                    for (int x = 0; x < dlist.getWidth() && hit[0] == null; x += 4) {
                        for (int y = 0; y < dlist.getHeight() && hit[0] == null; y += 2) {
                            // Canvas pixels are turned into drawing coordinates before the hit
                            // test, which expects those coordinates.
                            Point2D t = dlist.getDataNavigator().getCanvasToTrueCoords(x, y);
                            if (dlist.getDataNavigator().getHitGraphicsNodeXPointer(t.getX(), t.getY()) != null) hit[0] = new Point(x, y);
                        }
                    }
                }
            });
            if (hit[0] == null) Thread.sleep(50);
        }
        assertNotNull("nothing drawn", hit[0]);
        return hit[0];
    }

    /** Waits until Batik has built and rendered the last document handed to it, then maps its nodes as the browser does. */
    private static void drawn() throws Exception {
        // Polls until five rounds in a row see the same document, that document's tree on the
        // canvas, no render in progress, and the last completed render being the current tree; any
        // miss resets the streak to zero.
        Object last = null;
        for (int i = 0, same = 0; i < 250 && same < 5; i++) {
            // The empty task returns only after every event queued before it has run, so document
            // swaps posted to the event thread have taken effect.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
            Object now = dlist.getSVGDocument();
            // The five-round streak rules out a short quiet spell between two installs; after 250
            // rounds of about 20 ms the loop stops without failing and the callers' own checks
            // decide.
            same = (now == last && shows(now) && rendering == 0 && rendered == dlist.getGraphicsNode()) ? same + 1 : 0;
            last = now;
            Thread.sleep(20);
        }
        // Maps XPointers to graphics nodes for the now-settled tree; drawnBounds and the legend
        // read this map.
        dlist.getDataManager().buildGVTMap();
    }

    /** True when the tree the canvas shows is the one Batik built for the document, not the one before. */
    private static boolean shows(Object doc) {
        // The bridge context maps DOM elements to GVT nodes; with no context or no document the
        // answer is false.
        BridgeContext ctx = dlist.getCanvasBridgeContext();
        GraphicsNode node = (ctx == null || doc == null) ? null : ctx.getGraphicsNode(((SVGDocument) doc).getDocumentElement());
        // The document element's node must belong to the tree the canvas holds, not to a tree
        // built for an earlier document.
        return node != null && node.getRoot() == dlist.getGraphicsNode();
    }

    /** Where the element is drawn on the canvas once the last paint is built. */
    private static Rectangle2D drawnBounds(String xptr) throws Exception {
        drawn();
        // Each XPointer maps to a Vector of nodes; the first node stands for the element.
        Vector nodes = (Vector) dlist.getDataManager().getXPtrToGVTMapValue(xptr);
        assertNotNull(xptr + " not drawn", nodes);
        GraphicsNode node = (GraphicsNode) nodes.elementAt(0);
        // The global transform takes the node's own bounds into canvas coordinates, including any
        // scale, rotation or reversal of the map.
        return node.getGlobalTransform().createTransformedShape(node.getBounds()).getBounds2D();
    }

    /** The darkest channel the canvas paints inside the box: 255 is white, nothing drawn. */
    private static int darkest(Rectangle2D box) {
        // The tree is painted off screen onto a white image of the canvas size, so any pixel that
        // is not white was drawn.
        BufferedImage img = new BufferedImage(dlist.getWidth(), dlist.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        dlist.getGraphicsNode().paint(g);
        int min = 255;
        // Clipping to the image keeps the scan inside it when the box reaches past the canvas; a
        // box wholly outside gives an empty rectangle and the result stays 255.
        Rectangle r = box.getBounds().intersection(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                int rgb = img.getRGB(x, y);
                // Lowest of the red, green and blue channels: pure red 0xFF0000 gives 0, light
                // grey 0xC8C8C8 gives 200.
                min = Math.min(min, Math.min((rgb >> 16) & 255, Math.min((rgb >> 8) & 255, rgb & 255)));
            }
        }
        return min;
    }

    /**
     * Clicks the button on the event thread and waits, so its action listeners have run when this
     * returns.
     */
    private static void clickOnEDT(final AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** The Orientation tab offers the map and its Apply turns it to the other strand and back. */
    @Test
    public void orientationTabReversesTheMap() throws Exception {
        Container tab = (Container) dlist.getOrientationWidget();
        // The reverse-complement widget is the orientation panel's third component.
        ReverseComplementWidget widget = (ReverseComplementWidget) tab.getComponent(2);
        assertEquals("Whole map", widget.getModel().getElementAt(0));
        assertEquals("gene1", dlist.getDTDElementInstance(GENE1).getAttribute("element_id"));
        // Before the reversal, gene1 is drawn left of gene2.
        assertTrue(drawnBounds(GENE1).getX() < drawnBounds(GENE2).getX());
        try {
            // Apply with Whole map, the first list entry, reverses the whole map; the same click
            // in finally turns it back.
            clickOnEDT(widget.getApplyButton());
            dlist.repaintSynchronous();
            assertTrue(appearance().isReverseComplement());
            // On the other strand the order swaps, so gene1 now lies right of gene2.
            assertTrue(drawnBounds(GENE1).getX() > drawnBounds(GENE2).getX());
            // Lets the widget handle events queued by the apply before its reversed flag is read.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
            assertTrue(widget.getAllReversed());
        } finally {
            clickOnEDT(widget.getApplyButton());
            dlist.repaintSynchronous();
        }
        assertFalse(appearance().isReverseComplement());
        assertTrue(drawnBounds(GENE1).getX() < drawnBounds(GENE2).getX());
    }

    /** The Shape tab's rotate turns the circular map by the angle chosen. */
    @Test
    public void shapeTabRotateTurnsCircularMap() throws Exception {
        dlist.setShape(TargetAppearance.CIRCULAR);
        dlist.repaintSynchronous();
        // The top position is saved and written back directly in finally, rather than undoing the
        // turn by rotating back.
        int top = appearance().getTopPosition();
        Container tab = (Container) dlist.getGeometryWidget();
        // The rotate widget is the fourth component of the geometry panel.
        RotateListWidget widget = (RotateListWidget) tab.getComponent(3);
        JSpinner spinner = (JSpinner) WindowTestSupport.find(widget, JSpinner.class, null);
        try {
            assertEquals("Whole map", widget.getModel().getElementAt(0));
            // Angle of gene1's centre seen from the contig's centre, the middle of the circle.
            double before = angle(drawnBounds(GENE1), drawnBounds(CONTIG));
            spinner.setValue(new Double(90));
            clickOnEDT(widget.getApplyButton());
            dlist.repaintSynchronous();
            double turned = angle(drawnBounds(GENE1), drawnBounds(CONTIG)) - before;
            // (turned + 540) % 360 − 180 brings the difference into −180 up to 180, and its
            // absolute value must be 90 within 10 degrees, so a turn either way passes; turned =
            // −270 gives 270 − 180 = 90.
            assertEquals(90, Math.abs((turned + 540) % 360 - 180), 10);
        } finally {
            appearance().setTopPosition(top);
            dlist.setShape(TargetAppearance.STRAIGHT);
            dlist.repaintSynchronous();
        }
    }

    /** The angle (degrees) of the box's centre seen from the centre of the other. */
    private static double angle(Rectangle2D box, Rectangle2D circle) {
        // Screen y grows downward, so positive angles run clockwise on screen.
        return Math.toDegrees(Math.atan2(box.getCenterY() - circle.getCenterY(), box.getCenterX() - circle.getCenterX()));
    }

    /** A range edited in the Feature Editor is drawn at its new place after Apply. */
    @Test
    public void featureEditorMovesEditedFeature() throws Exception {
        JCheckBoxMenuItem box = new JCheckBoxMenuItem("Show Feature Editor", true);
        FeatureRangeGUI gui = new FeatureRangeGUI(vizMgr, dlist, box);
        gui.actionPerformed(new java.awt.event.ActionEvent(box, 0, "Show_Feature_Editor"));
        JTable table = null;
        // The editor's frame is found among showing frames by its title, then its table by walking
        // the frame.
        Frame[] frames = Frame.getFrames();
        for (int f = 0; f < frames.length; f++) {
            if (frames[f].isShowing() && "Feature Editor".equals(frames[f].getTitle())) {
                table = (JTable) WindowTestSupport.find((Container) frames[f], JTable.class, null);
            }
        }
        int row = 0;
        while (!"20".equals(table.getValueAt(row, 1).toString())) row++;
        double before = drawnBounds(GENE1).getX();
        try {
            // The new range 1000 to 1190 keeps the old length of 190, so only the place changes.
            table.setValueAt("1000", row, 1);
            table.setValueAt("1190", row, 2);
            // Exactly one range was edited, so exactly one is applied.
            assertEquals(1, gui.applyRanges());
            dlist.repaintSynchronous();
            // The start moved 980 positions right; at the fitted scale that must shift gene1 by
            // more than 100 pixels.
            assertTrue(drawnBounds(GENE1).getX() > before + 100);
        } finally {
            table.setValueAt("20", row, 1);
            table.setValueAt("210", row, 2);
            gui.applyRanges();
            dlist.repaintSynchronous();
            // The editor is hidden again with the same unselect-then-action step.
            box.setSelected(false);
            gui.actionPerformed(new java.awt.event.ActionEvent(box, 0, "Show_Feature_Editor"));
        }
        // After the original range is applied again, gene1 is back within one pixel.
        assertEquals(before, drawnBounds(GENE1).getX(), 1);
    }

    /** A click on a legend box ghosts its type: drawn faint, not gone; two more clicks show it again. */
    @Test
    public void legendGhostDrawsTypeFaint() throws Exception {
        Rectangle2D gene = drawnBounds(GENE1);
        // Below 150 means the gene is drawn dark before ghosting.
        assertTrue(darkest(gene) < 150);
        LegendItem item = null;
        Object[] items = dlist.getLegend().getLegendItems();
        for (int i = 0; i < items.length; i++) {
            if ("Gene".equals(((LegendItem) items[i]).getDescription())) item = (LegendItem) items[i];
        }
        // The legend item's check box is what a click on the legend box toggles.
        XCheckBox check = (XCheckBox) WindowTestSupport.find(item, XCheckBox.class, null);
        // One click moves the item from VISIBLE to GHOST.
        clickOnEDT(check);
        try {
            assertEquals(GraphicsNodeData.GHOST, item.getItemSelectionState());
            int faint = darkest(gene);
            // Ghosted: lighter than the normal drawing but not white, so it is still drawn.
            assertTrue("ghost drawn at " + faint, faint > 150 && faint < 250);
        } finally {
            // The box cycles through three states, so two more clicks return it to VISIBLE.
            clickOnEDT(check);
            clickOnEDT(check);
        }
        assertEquals(GraphicsNodeData.VISIBLE, item.getItemSelectionState());
        assertTrue(darkest(gene) < 150);
    }

    /**
     * Export Image writes TIFF, SVG and (indexed, through its option dialog) PNG, and reports a
     * file it cannot write; Convert to SVG writes the screen area.
     */
    @Test
    public void exportImageAndConvertToSVGWriteFiles() throws Exception {
        final SVGDocument doc = dlist.getSVGDocument();
        File tif = File.createTempFile("canvas", ".tif"), svg = File.createTempFile("canvas", ".svg");
        final File png = File.createTempFile("canvas", ".png"), conv = File.createTempFile("convert", ".svg");
        // TIFF and SVG are written from this thread.
        JSVGExportUtility.exportTIF(doc, tif);
        JSVGExportUtility.exportSVG(doc, svg);
        // PNG export runs on its own thread because it opens a modal option dialog, which this
        // thread answers by ticking its check boxes and pressing OK.
        new Thread() {
            public void run() {
                JSVGExportUtility.exportPNG(doc, png);
            }
        }.start();
        pressInDialog("OK", JCheckBox.class);
        // Convert to SVG writes the 200 by 100 screen area to this path during the next paint,
        // after which the mode ends.
        alg.setSVGExportGraphicsMode(conv.getPath(), new Rectangle(0, 0, 200, 100));
        dlist.repaintSynchronous();
        assertFalse(alg.isSVGExportGraphicsMode());
        String converted = new String(java.nio.file.Files.readAllBytes(conv.toPath()), "UTF-8");
        // The written file must hold an svg element with the area's numbers, 0 0 200 100.
        assertTrue(converted, converted.indexOf("<svg") >= 0 && converted.indexOf("0 0 200 100") >= 0);
        BufferedImage tiff = null, image = null;
        String exported = "";
        // Polls up to 100 times, 50 ms apart, until both images decode and the SVG file ends with
        // its closing tag; readImage gives null while a file cannot be read yet.
        for (int i = 0; i < 100 && (tiff == null || image == null || exported.indexOf("</svg>") < 0); i++) {
            Thread.sleep(50);
            tiff = readImage(tif);
            image = readImage(png);
            exported = new String(java.nio.file.Files.readAllBytes(svg.toPath()), "UTF-8");
        }
        assertNotNull(tiff);
        assertTrue(exported, exported.indexOf("</svg>") >= 0);
        assertNotNull(image);
        // The option dialog's ticked boxes must produce an indexed-colour PNG.
        assertTrue("indexed PNG", image.getColorModel() instanceof IndexColorModel);
        // into a folder that is not there: the export says it failed
        JSVGExportUtility.exportTIF(doc, new File(new File(tif.getParentFile(), "no-such-folder"), "a.tif"));
        WindowTestSupport.waitForDialog("Export failed");
        pressInDialog("OK", null);
    }

    /** Zooming in (half the positions per pixel) widens the page; a new focus scrolls the view to it. */
    @Test
    public void zoomWidensPageAndFocusScrolls() throws Exception {
        int fitted = alg.getPageWidth();
        try {
            // Half the positions per pixel doubles the drawing, so the page must grow past one and
            // a half times the fitted width.
            dlist.setScale(alg.getScale() / 2);
            dlist.repaintSynchronous();
            assertTrue(alg.getPageWidth() > fitted * 3 / 2);
            TargetAppearance app = appearance();
            // A position 10 before the end lies far to the right on the widened page.
            int pos = app.getMaxPosition() - 10;
            vizMgr.setFocusPosition(0, pos);
            // Setting the focus must scroll so the canvas translation is the negative of that
            // position's x on the page.
            assertEquals(-alg.getPoint(0, pos, 0.0).x, dlist.getTranslation().x);
        } finally {
            dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
            dlist.repaintSynchronous();
        }
    }

    /**
     * Zooming in (Batik's Ctrl-I) in the window's scroll pane: the wider drawing keeps its
     * place on the canvas, whose scroll pane reaches all of it, and the view is on the zoom's middle.
     */
    @Test
    public void zoomInScrollPaneKeepsWholeMapInReach() throws Exception {
        JFrame frame = new JFrame();
        JScrollPane pane = new JScrollPane(dlist);
        try {
            frame.getContentPane().add(pane);
            frame.setSize(820, 440);
            frame.setVisible(true);
            // Waits until Batik has drawn inside the scroll pane before the zoom is applied.
            hitPoint();
            // Zooms twice about the canvas centre: move the centre to the origin, scale by 2, move
            // back; with width 800, x 400 stays at 400 and x 0 goes to −400.
            final AffineTransform zoom = AffineTransform.getTranslateInstance(dlist.getWidth() / 2, dlist.getHeight() / 2);
            zoom.scale(2, 2);
            zoom.translate(-dlist.getWidth() / 2, -dlist.getHeight() / 2);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The rendering transform is set on the event thread, as Batik's own zoom key
                    // does.
                    dlist.setRenderingTransform(zoom);
                }
            });
            dlist.repaintSynchronous();
            hitPoint();
            // the canvas takes the drawing's size when the window is laid out (as the status line
            // changes), then the view goes to the zoom's middle
            for (int i = 0; i < 100 && dlist.getWidth() != alg.getPageWidth(); i++) {
                pane.revalidate();
                Thread.sleep(50);
            }
            WindowTestSupport.flush();
            Point middle = alg.getPoint(0, vizMgr.getFocusPosition(), 0.0);
            // The zoom is turned into a wider page: the rendering transform is back to identity
            // and the canvas is as wide as the page.
            assertTrue(dlist.getRenderingTransform().isIdentity());
            assertEquals(alg.getPageWidth(), dlist.getWidth());
            // The view has scrolled right from the start and shows the focus position, the zoom's
            // middle.
            assertTrue(dlist.getVisibleRect().x > 0);
            assertTrue(dlist.getVisibleRect().contains(middle.x, dlist.getVisibleRect().y));
        } finally {
            frame.dispose();
            // The canvas leaves the scroll pane and gets its fixed size and fitted scale back.
            pane.setViewportView(null);
            dlist.setSize(800, 400);
            dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
            dlist.repaintSynchronous();
        }
    }

    /** A document with more characters than the threshold is shown in memory-saving mode, the example not. */
    @Test
    public void largeDocumentTurnsOnMemorySavingMode() throws Exception {
        assertFalse(dlist.isMemorySavingMode());
        String agave = new String(java.nio.file.Files.readAllBytes(new File("examples/agave.xml").toPath()), "UTF-8");
        StringBuffer seq = new StringBuffer("<sequence>");
        // Repeats the example's sequence text MEMORY_SAVING_THRESHOLD / 600 + 1 times, which
        // passes the threshold as long as that text has at least 600 characters.
        for (int i = 0; i < BluejayDObjectList.MEMORY_SAVING_THRESHOLD / 600 + 1; i++) {
            // The +10 skips the ten characters of "<sequence>", so only the bases are copied.
            seq.append(agave, agave.indexOf("<sequence>") + 10, agave.indexOf("</sequence>"));
        }
        File big = File.createTempFile("large", ".xml");
        // The long text starts with its own opening tag and replaces only the first one, so the
        // example's original bases follow the copies inside the same element.
        java.nio.file.Files.write(big.toPath(), agave.replaceFirst("<sequence>", seq.toString()).getBytes("UTF-8"));
        // A second canvas reads the big file, leaving the shared canvas's document untouched.
        BluejayDObjectList other = new BluejayDObjectList(new NewDisplayOptions(), null);
        try {
            other.setEventCoordinator(dlist.getEventCoordinator());
            other.setDTDMarkupSpecifiers(new DTDMarkupSpecifier[] { new AGAVEMarkupSpecifier(vizMgr) });
            other.getBluejayParser().setCheckTree(new BluejayCheckTree());
            other.getBluejayParser().setParsingTools(new BluejayIOController(), new String[] { "text/plain", "text/xml" }, null, true);
            other.getBluejayParser().parse(big.toURI().toURL(), true, true);
            assertTrue(other.isMemorySavingMode());
        } finally {
            // Points GraphicsNodeData's static canvas back at the shared canvas, so later tests do
            // not work through the second one.
            GraphicsNodeData.setCanvas(dlist);
            big.delete();
        }
    }

    /** Memory-saving mode (5.2 Mbp, 300 genes) hands the canvas only the fitted drawing, with every gene. */
    @Test
    public void memorySavingModeShowsEveryGeneAtOnce() throws Exception {
        StringBuffer doc = new StringBuffer("<sciobj version=\"2\"><contig length=\"5200000\" element_id=\"big\"><sequence>");
        // A fixed seed gives the same 5.2 million bases on each run.
        java.util.Random random = new java.util.Random(20);
        for (int i = 0; i < 5200000; i++) doc.append("ACGT".charAt(random.nextInt(4)));
        doc.append("</sequence><sequence_map><annotations>");
        for (int i = 0; i < 300; i++) {
            // Gene i spans i × 17000 + 1000 to i × 17000 + 6000: gene 0 is 1000 to 6000 and gene
            // 299 is 5084000 to 5089000, inside the 5200000-base contig; odd genes lie on the
            // complement strand.
            doc.append("<gene element_id=\"g" + i + "\"><seq_location least_start=\"" + (i * 17000 + 1000) + "\" greatest_end=\""
                + (i * 17000 + 6000) + "\" is_on_complement=\"" + (i % 2 == 1) + "\"/></gene>");
        }
        File big = File.createTempFile("genes", ".xml");
        java.nio.file.Files.write(big.toPath(), doc.append("</annotations></sequence_map></contig></sciobj>").toString().getBytes("UTF-8"));
        final Vector shown = new Vector();
        // Records each document the canvas is given, to count how many drawings reach it.
        BluejayDObjectList other = new BluejayDObjectList(new NewDisplayOptions(), null) {
            public void setSVGDocument(SVGDocument svg) {
                shown.add(svg);
                super.setSVGDocument(svg);
            }
        };
        try {
            other.setEventCoordinator(dlist.getEventCoordinator());
            // This canvas gets its own visibility manager, linked both ways, so the shared manager
            // is not bound to it.
            other.setVisibilityManager(new VisibilityManager(), null);
            other.getVisibilityManager().setDList(other);
            other.setDTDMarkupSpecifiers(new DTDMarkupSpecifier[] { new AGAVEMarkupSpecifier(other.getVisibilityManager()) });
            other.getBluejayParser().setCheckTree(new BluejayCheckTree());
            other.getBluejayParser().setParsingTools(new BluejayIOController(), new String[] { "text/plain", "text/xml" }, null, true);
            other.setSize(800, 400);
            other.setScale(VisibilityManager.SCALE_UNAVAILABLE);
            other.getBluejayParser().parse(big.toURI().toURL(), true, true);
            other.reconPaint();
            WindowTestSupport.flush();
            assertTrue(other.isMemorySavingMode());
            // In memory-saving mode the canvas must receive one document only, the fitted drawing.
            assertEquals(1, shown.size());
            // Each gene's node carries an XPointer under /1/1/2/1/, so all 300 genes must be in
            // that one document.
            assertEquals(300, count(WindowTestSupport.serialize((SVGDocument) shown.elementAt(0)), "data-xpointer=\"/1/1/2/1/"));
        } finally {
            GraphicsNodeData.setCanvas(dlist);
            big.delete();
        }
    }

    private static int count(String s, String what) {
        int n = 0;
        // Searching again from one past each hit counts overlapping matches: "aa" occurs twice in
        // "aaa".
        for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) n++;
        return n;
    }

    private static BufferedImage readImage(File f) {
        try {
            // ImageIO returns null when no reader accepts the file, and a half-written file may
            // throw; both reach the caller as null so it keeps polling.
            return javax.imageio.ImageIO.read(f);
        } catch (Exception e) {
            return null;
        }
    }

    private static void onEDT(final MouseEvent e, boolean wait) throws Exception {
        Runnable r = new Runnable() {
            public void run() {
                dlist.dispatchEvent(e);
            }
        };
        // Waiting suits events that finish on their own; events that open a modal dialog are
        // posted so this thread can go on to answer it.
        if (wait) SwingUtilities.invokeAndWait(r);
        else SwingUtilities.invokeLater(r);
    }

    /** Waits for a modal dialog, ticks its check boxes of the given type (if any), then presses the button. */
    private static void pressInDialog(String button, Class tick) throws Exception {
        // Polls windows up to 100 times, 50 ms apart, for a showing dialog that holds the button.
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof JDialog && windows[w].isShowing()) {
                    final Vector hits = new Vector();
                    collect((Container) windows[w], button, tick, hits);
                    // A dialog with no matching component is skipped and the search moves on to
                    // the next window.
                    if (hits.isEmpty()) continue;
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // Clicks in list order: collect put the check boxes first, so they are
                            // ticked before the button closes the dialog.
                            for (int h = 0; h < hits.size(); h++) ((AbstractButton) hits.elementAt(h)).doClick();
                        }
                    });
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + button);
    }

    private static void collect(Container c, String button, Class tick, Vector hits) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            // A component of the given type goes to the front of the list and a button with the
            // wanted text to the back; the walk continues into every child container.
            if (tick != null && tick.isInstance(cs[i])) hits.add(0, cs[i]);
            else if (cs[i] instanceof JButton && ((JButton) cs[i]).getText().equals(button)) hits.add(cs[i]);
            if (cs[i] instanceof Container) collect((Container) cs[i], button, tick, hits);
        }
    }

    /**
     * The canvas's document once it holds the text: Batik takes a new document
     * on the event thread only after the old one's update manager has stopped.
     */
    private static String shownSVG(String text) throws Exception {
        String svg = "";
        // Up to 100 tries, 50 ms apart, until the serialized document contains the text; if it
        // never does, the last serialization is returned and the caller's assertion fails on it.
        for (int i = 0; i < 100 && svg.indexOf(text) < 0; i++) {
            // Flushes the event thread so a document handed to Batik has been installed before it
            // is read.
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { }
            });
            svg = WindowTestSupport.serialize(dlist.getSVGDocument());
            if (svg.indexOf(text) < 0) Thread.sleep(50);
        }
        return svg;
    }

    /** A ghosted node is drawn translucent, a hidden one not at all. */
    @Test
    public void dataVisibilityGhostsAndHides() {
        ShapeNode node = new ShapeNode();
        GraphicsNodeData.setDataVisibility(node, GraphicsNodeData.GHOST);
        assertEquals(GraphicsNodeData.GHOST, GraphicsNodeData.getDataVisibility(node));
        assertTrue(node.isVisible());
        // A ghost stays visible but carries an alpha composite below 1, so it is drawn
        // translucent.
        assertTrue(((AlphaComposite) node.getComposite()).getAlpha() < 1f);
        GraphicsNodeData.setDataVisibility(node, GraphicsNodeData.HIDDEN);
        assertFalse(node.isVisible());
        GraphicsNodeData.setDataVisibility(node, GraphicsNodeData.VISIBLE);
        assertTrue(node.isVisible());
        // Back to VISIBLE, the node is shown again with no composite at all.
        assertEquals(null, node.getComposite());
    }

    /** A ghost inside a ghosted group is drawn faint again when the group is shown. */
    @Test
    public void ghostInShownGroupStaysFaint() {
        CompositeGraphicsNode group = new CompositeGraphicsNode();
        ShapeNode node = new ShapeNode();
        group.add(node);
        GraphicsNodeData.setDataVisibility(group, GraphicsNodeData.GHOST);
        GraphicsNodeData.setDataVisibility(node, GraphicsNodeData.GHOST);
        // Showing the group must not wipe the node's own ghost composite.
        GraphicsNodeData.setDataVisibility(group, GraphicsNodeData.VISIBLE);
        assertNotNull(node.getComposite());
    }

    /** A target added after flowed text is placed below the text. */
    @Test
    public void targetAfterTextGoesBelowIt() {
        BluejayAbstractLinearGraphics alg = new BluejayAbstractLinearGraphics(null);
        alg.beginPaint();
        // A straight target from 1 to 100, with the last argument of 10 matching the bottom margin
        // noted below.
        alg.addTarget(new StraightLinearTarget(alg, 1, 100, 20, 20, 1.0, false, false), null, 10);
        // Three lines of text follow the first target and lengthen the page.
        alg.drawString("one\ntwo\nthree");
        // the last line ends at the page height less the bottom margin of 10
        int textEnd = alg.getPageHeight() - 10;
        alg.addTarget(new StraightLinearTarget(alg, 1, 100, 20, 20, 1.0, false, false), null, 10);
        // The second target's top edge must not rise above the end of the text.
        assertTrue(((TargetAppearance) alg.getTargetAppearances().elementAt(1)).getTopLeftAnchor().y >= textEnd);
    }

    /** Text flows over the page and wraps at the page width. */
    @Test
    public void textFlowWrapsAndGrowsPage() {
        BluejayAbstractLinearGraphics alg = new BluejayAbstractLinearGraphics(null);
        alg.setBreakable(true);
        // Text breaks at a page width of 100 pixels.
        alg.setBreakablePageWidth(100);
        alg.beginPaint();
        // The words are split at spaces so they can wrap onto several lines.
        alg.drawString("one two three four five six seven eight nine ten", " ", null);
        int height = alg.getPageHeight();
        SVGDocument doc = alg.endPaint(null);
        assertNotNull(doc);
        // Over 30 pixels of height means the ten words took several lines.
        assertTrue("several lines", height > 30);
        // The page may exceed the 100-pixel break width only by a small margin.
        assertTrue(alg.getPageWidth() <= 130);
    }

    /** An export paint goes to the window, not to the canvas. */
    @Test
    public void exportPaintWritesWindowAndLeavesMode() {
        BluejayAbstractLinearGraphics alg = new BluejayAbstractLinearGraphics(null);
        // flush is emptied so the window's text can be read back without being sent anywhere.
        BluejayUObjectWindow window = new BluejayUObjectWindow("t") {
            public void flush() { }
        };
        alg.setSVGExportGraphicsMode(window, (Rectangle) null);
        alg.beginPaint();
        assertTrue(alg.isSVGExportGraphicsMode());
        alg.drawString("hello");
        // In export mode endPaint hands no document to the caller and ends the mode; the window
        // holds the SVG text.
        assertEquals(null, alg.endPaint(new java.awt.Dimension(200, 100)));
        assertFalse(alg.isSVGExportGraphicsMode());
        assertTrue(window.getText().indexOf("<svg") >= 0);
    }

    /** Select-all passes the state to the listeners with no item (= all). */
    @Test
    public void legendCountsPerXPointerAndSelectsAll() {
        Legend legend = new Legend(null, Legend.SIDE_RIGHT);
        // XPointers are counted only while adding is on: the two /1/2 items count once and /1/3
        // once, giving 2 for exon, while gene, added after adding is off, counts none.
        legend.setAddingItems(true);
        BufferedImage img = (BufferedImage) legend.createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
        legend.addItem(img, "exon", null, "/1/2", java.awt.Color.red);
        legend.addItem(img, "exon", null, "/1/2", java.awt.Color.red);
        legend.addItem(img, "exon", null, "/1/3", java.awt.Color.red);
        legend.setAddingItems(false);
        legend.addItem(img, "gene", null, "/1/4", java.awt.Color.red);
        assertEquals(2, legend.getXPointers("exon").size());
        assertEquals(0, legend.getXPointers("gene").size());
        final Vector events = new Vector();
        legend.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                events.add(e);
            }
        });
        // Select-all sends one event whose ID is the new state and whose item is null, meaning
        // every item.
        legend.selectAllAction(GraphicsNodeData.HIDDEN);
        assertEquals(1, events.size());
        assertEquals(GraphicsNodeData.HIDDEN, ((ItemEvent) events.elementAt(0)).getID());
        assertEquals(null, ((ItemEvent) events.elementAt(0)).getItem());
    }

    /** Slip: a negative minimum is rounded down, not toward zero. */
    @Test
    public void expressionRangeRoundsNegativeMinimumDown() {
        ExpressionSliderWidget w = new ExpressionSliderWidget();
        // The range is rounded out to whole numbers: 2.3 becomes 3 and −2.7 becomes −3, not −2 as
        // rounding toward zero would give.
        w.updateExtremeValues(2.3f, -2.7f);
        assertEquals(-3, ExpressionSliderWidget.min.intValue());
        assertEquals(3, ExpressionSliderWidget.max.intValue());
    }

    /** The left arrow on the top slider mirrors its field, pushes the bottom slider and fires once, as a drag does. */
    @Test
    public void expressionRangeArrowKeyMovesLikeADrag() throws Exception {
        final ExpressionSliderWidget w = new ExpressionSliderWidget();
        final Vector events = new Vector();
        JFrame frame = new JFrame();
        try {
            frame.getContentPane().add(w);
            frame.pack();
            frame.setVisible(true);
            w.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Keeps only property names that contain "Slide" after their first character.
                    if (e.getPropertyName().indexOf("Slide") > 0) events.add(e.getPropertyName());
                }
            });
            // The top slider and its field are the ninth and tenth components; the bottom pair are
            // the twelfth and thirteenth.
            final JSlider top = (JSlider) w.getComponent(8);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Press and release of the left arrow, dispatched on the event thread as a
                    // keyboard would deliver them.
                    top.dispatchEvent(new KeyEvent(top, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
                    top.dispatchEvent(new KeyEvent(top, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
                }
            });
            assertEquals(-1, top.getValue());
            // Slider units are thousandths, so slider −1 shows as −0.001 in the field.
            assertEquals("-0.001", ((JTextField) w.getComponent(9)).getText());
            // The top slider moved below the bottom one, so the bottom slider is pushed down to −1
            // as well.
            assertEquals(-1, ((JSlider) w.getComponent(11)).getValue());
            assertEquals("-0.001", ((JTextField) w.getComponent(12)).getText());
            // One key press gives a single combined event, as a drag does.
            assertEquals("[bothSlides]", events.toString());
        } finally {
            frame.dispose();
        }
    }
}
