/*
 * Turns a parsed element model into an SVG drawing on a Batik canvas and handles all interaction
 * with that drawing. setDocument and setRoot store the model; reconPaint, repaint and
 * repaintSynchronous run paintModel under paintLock, which preprocesses and paints the root
 * through the layout engine alg, and then hands the resulting SVG to Batik on the event thread.
 * View methods (rotate, shift, strand, shape, text, chart and frame modes) change the target
 * appearances held by alg and then repaint, optionally pushing a snapshot onto stateHistory.
 * Microarray gene-to-XPointer maps are built lazily from the loaded array viewer and drive
 * per-node visibility. Mouse clicks, drags and zooms are turned into selection, popups and a new
 * drawing scale.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayParser;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.menu.MicroArrayMenuManager;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.gui.microarray.DistanceSliderWidget;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayGUI;
import ca.cyrovio.bluejay.gui.microarray.MicroarrayFunctions;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayRatioPainter;
import ca.cyrovio.bluejay.gui.microarray.player.ExperimentSelectorWidget;
import ca.cyrovio.bluejay.gui.menu.EditMenuManager;
import ca.cyrovio.bluejay.gui.util.SVGEventMasker;
import ca.cyrovio.bluejay.session.HistoryTable;
import ca.cyrovio.bluejay.session.StateCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.JGVTComponentListener;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.log4j.Logger;
import org.apache.xml.utils.PrefixResolver;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * The canvas: shows the parsed document painted through the graphics surface
 * as SVG. It owns the parser, the element model, the data manager, navigator,
 * legend, waypoints tab and view widgets, and resolves the XPath prefixes of
 * the legend through the markup specifiers.
 */
public class BluejayDObjectList extends JSVGCanvas implements PrefixResolver {

    private DisplayOptions dos;
    private BluejayURLLoader urlLoader;
    /**
     * Layout engine shared with most methods here: it holds the target appearances, the scale, the
     * mode flags and the microarray maps, and every view change edits it before a repaint.
     */
    private BluejayAbstractLinearGraphics alg;
    private DataManager dataManager;
    private DataNavigator dataNavigator;
    private SVGEventMasker svgEventMasker;
    private LegendManager legendManager;
    private Legend legend;
    private WaypointsTab waypointsTab;
    private ComparisonPool comparisonPool;
    private BluejayParser parser;
    /**
     * Starts as an empty array so getNamespaceForPrefix can loop before setDTDMarkupSpecifiers
     * runs; that setter also turns null into an empty array, so this field is never null.
     */
    private DTDMarkupSpecifier[] specifiers = new DTDMarkupSpecifier[0];
    private VisibilityManager vizMgr;
    private BluejayEventCoordinator eventCoordinator;
    private JProgressBar progressBar;
    private Frame frame;
    private ViewMenuManager viewMenu;
    private Selector selector;
    private Searcher searcher;
    private ComparisonMenuManager compMenuMan;
    private MultipleArrayViewer arrayViewer;
    private MicroArrayMenuManager arrayMenu;

    /**
     * Model document; setRoot swaps the parsed root into it and buildMicroArrayMaps walks it.
     */
    private Document document;
    private DTDElementInstance root;
    /**
     * One-shot flag: the next paintModelLocked resets it.
     */
    private boolean clear = false;
    /**
     * Scale last given to setScale; each paintPass reapplies it to the visibility manager while it
     * is positive, so a fixed scale survives later layouts.
     */
    private double requestedScale = VisibilityManager.SCALE_UNAVAILABLE;
    /**
     * Only stored and returned here; nothing in this class applies it to the drawing.
     */
    private Point translation = new Point(0, 0);
    private boolean wholeLegendPrinted = true;
    /**
     * Set by setRoot from the character count, or directly by setMemorySavingMode.
     */
    private boolean memorySavingMode = false;
    private boolean inTab = false;
    /**
     * One Vector of StateCollection objects per history-adding repaint; this class only appends to
     * it, and getStateHistory hands out the live Vector.
     */
    private Vector stateHistory = new Vector();
    /** Paints one at a time; not the component's own lock, which the event thread takes. */
    private final Object paintLock = new Object();
    /**
     * Latest repaint thread; each new one joins this one first, so queued layouts run one after
     * another in request order.
     */
    private Thread repaintThread;

    private ExpressionSliderWidget expressionWidget;
    private DistanceSliderWidget distanceWidget;
    private MicroArrayGUI microArrayGUI;
    private ExperimentSelectorWidget experimentSelector;
    private RotateWidget rotateWidget;
    private ReverseComplementWidget revCompWidget;
    private RotateListWidget rotateListWidget;
    private JPanel orientationWidget, geometryWidget;
    private JRadioButton linearShape, circularShape;
    private Component waypointsTabShown, shapeTab, orientationTab;
    private JTextArea textView = new JTextArea();
    private ThumbnailPanel thumbnailPanel = new ThumbnailPanel();

    /** Large documents (more characters than this) are shown in memory-saving mode. */
    public static final int MEMORY_SAVING_THRESHOLD = 5000000;

    private static Logger logger = Logger.getLogger(BluejayDObjectList.class);

    public BluejayDObjectList(DisplayOptions dos, BluejayURLLoader urlLoader) {
        // Batik's JSVGCanvas(userAgent, eventsEnabled, selectableText): no user agent, event
        // handling on, text selection off.
        super(null, true, false);
        this.dos = dos;
        this.urlLoader = urlLoader;
        // Every document is handled as interactive rather than static, whatever it contains.
        setDocumentState(ALWAYS_INTERACTIVE);
        // Registered statically, so GraphicsNodeData refers to the most recently built canvas.
        GraphicsNodeData.setCanvas(this);

        alg = new BluejayAbstractLinearGraphics(dos);
        comparisonPool = new ComparisonPool();
        // The data manager is built before the navigator and legend manager, because the legend
        // manager takes it as an argument.
        dataManager = new DataManager(this);
        svgEventMasker = new SVGEventMasker(false);
        dataNavigator = new DataNavigator(this, svgEventMasker);
        legendManager = new LegendManager(this, alg, dataManager);
        legend = legendManager.getLegendPanel();
        if (legend == null) {
            // the legend bar is off: painters still record their items
            legend = new Legend(this, Legend.SIDE_RIGHT);
            legend.setPrefixResolver(this);
            alg.setLegend(legend);
        }
        // frame is still null here: only setFrame assigns it, and that can run only after
        // construction.
        waypointsTab = new WaypointsTab(frame, this);

        expressionWidget = new ExpressionSliderWidget();
        // Slider moves arrive as property changes and are turned into an expression range by
        // expressionRangeChanged.
        expressionWidget.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                expressionRangeChanged(e);
            }
        });
        distanceWidget = new DistanceSliderWidget();
        distanceWidget.setALG(alg);
        distanceWidget.setDList(this);
        experimentSelector = new ExperimentSelectorWidget(this, alg, new MicroarrayFunctions());
        createOrientationWidgets();

        // Each paint builds new graphics nodes, so the visibility stored in GraphicsNodeData is
        // written onto the new GVT tree once Batik finishes building it.
        addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                GraphicsNodeData.applyWrittenVisibility(e.getGVTRoot());
            }
        });
        // The popup trigger is tested on both press and release, because AWT platforms differ in
        // which of the two events carries it.
        addMouseListener(new MouseAdapter() {
            private Point pressed = null;
            public void mousePressed(MouseEvent e) {
                pressed = e.getPoint();
                if (e.isPopupTrigger()) showSelectionPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showSelectionPopup(e);
                } else if (pressed != null && alg.isInTextMode() && pressed.distance(e.getPoint()) > 3) {
                    showTextPopup(pressed, e.getPoint());
                }
                // Cleared so that a release with no matching press cannot reuse an old point.
                pressed = null;
            }
            public void mouseClicked(MouseEvent e) {
                // A plain left click selects the element under the pointer, passing
                // waypoint=false.
                if (SwingUtilities.isLeftMouseButton(e)) selectAt(e.getPoint(), false);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                DTDElementInstance dei = getElementAt(e.getPoint());
                // An empty area, or an element without a painter, clears the tooltip by setting
                // null.
                setToolTipText((dei == null || dei.getPainter() == null) ? null : dei.getPainter().getToolTip(dei));
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A resize changes the visible area, so the navigator recomputes its scroll bars
                // for the new size.
                dataNavigator.recalculateScrollBars(getSize());
            }
            public void componentMoved(ComponentEvent e) {
                // scrolled in its viewport
                legend.viewChanged();
            }
        });
        // Fires on every rendering transform change, including the ones this class sets itself;
        // zoomed filters those out through the event masker.
        addJGVTComponentListener(new JGVTComponentListener() {
            public void componentTransformChanged(ComponentEvent e) {
                zoomed();
                legend.viewChanged();
            }
        });
    }

    /**
     * A zoom of the canvas (Ctrl-drag, Ctrl-I/Ctrl-O) becomes a new drawing scale: the map is
     * laid out again at scale / zoom, so the level of detail follows the zoom. Zooms made by
     * the program itself are masked through the SVGEventMasker. The drawing keeps its place
     * on the canvas, so the scroll pane reaches all of it; the position in the middle of the
     * view becomes the focus, which the view is scrolled back to at the new size.
     */
    private void zoomed() {
        AffineTransform at = getRenderingTransform();
        if (at == null || svgEventMasker.isZoomIgnoring() || root == null) return;
        // For a uniform scale s the determinant is s squared, so this gives s: zooming in twice as
        // large gives a determinant of 4 and a zoom of 2. A rotation leaves the determinant at 1.
        double zoom = Math.sqrt(Math.abs(at.getDeterminant()));
        // An identity transform ends here, which also stops the reset further down from counting
        // as a new zoom.
        if (zoom <= 0 || Math.abs(zoom - 1.0) < 0.0001) return;
        Vector apps = alg.getTargetAppearances();
        // The pixel at the middle of the visible rectangle is turned into a sequence position of
        // the first target and stored as the focus of target 0, so the later scroll returns there.
        // This relies on a visibility manager having been set.
        if (!apps.isEmpty() && vizMgr.getVisibleTargets() != null) {
            java.awt.Rectangle view = getVisibleRect();
            Point middle = new Point((int) view.getCenterX(), (int) view.getCenterY());
            vizMgr.setFocusPosition(0, alg.getPosition((TargetAppearance) apps.elementAt(0), middle));
        }
        // The zoom is folded into the drawing scale: a scale of 100 zoomed by 2 becomes 50, and
        // the layout is then redone at that scale.
        setScale(alg.getScale() / zoom);
        // The transform goes back to identity without a redraw (second argument false); the mask
        // makes the resulting transform event ignored. The repaint that follows is not added to
        // history.
        svgEventMasker.setZoomIgnoring(true);
        setRenderingTransform(new AffineTransform(), false);
        svgEventMasker.setZoomIgnoring(false);
        repaint(false);
    }

    /* ------------------------------------------------------------------ widgets */

    private void createOrientationWidgets() {
        rotateWidget = new RotateWidget();
        revCompWidget = new ReverseComplementWidget();
        rotateListWidget = new RotateListWidget();

        // Vertical stack: the rotate widget and its Apply button, then the reverse complement
        // widget and its Apply button.
        orientationWidget = new JPanel();
        orientationWidget.setLayout(new BoxLayout(orientationWidget, BoxLayout.Y_AXIS));
        orientationWidget.add(rotateWidget);
        orientationWidget.add(rotateWidget.getApplyButton());
        orientationWidget.add(revCompWidget);
        orientationWidget.add(revCompWidget.getApplyButton());
        rotateWidget.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Rotates the entry chosen in the rotate widget by the angle entered there.
                rotate(rotateWidget.getRotationAngle(), rotateWidget.getCurrSeqNum());
            }
        });
        revCompWidget.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // the chosen map goes to the other strand
                reverseComplement(!revCompWidget.getAllReversed());
            }
        });
        rotateListWidget.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getIndexOf returns -1 when nothing is selected; rotate then uses the first
                // genome or the first target.
                DefaultComboBoxModel m = rotateListWidget.getModel();
                rotate(rotateListWidget.getRotationAngle(), m.getIndexOf(m.getSelectedItem()));
            }
        });

        geometryWidget = new JPanel(new FlowLayout(FlowLayout.LEFT));
        linearShape = new JRadioButton("Linear", true);
        circularShape = new JRadioButton("Circular");
        // The button group allows only one of the two shapes to be selected; Linear starts
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.add(linearShape);
        group.add(circularShape);
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Applies the radio choice to every target through setShape.
                setShape(circularShape.isSelected() ? TargetAppearance.CIRCULAR : TargetAppearance.STRAIGHT);
            }
        });
        geometryWidget.add(linearShape);
        geometryWidget.add(circularShape);
        geometryWidget.add(apply);
        geometryWidget.add(rotateListWidget);
    }

    /**
     * Rotates a circular map: the angle (degrees) moves the top position round the circle.
     * While genomes are compared, only the chosen genome turns, by its start angle.
     */
    public void rotate(double angle, int target) {
        // With more than one compared genome only that genome turns: its rotate angle and start
        // angle both take the new angle, and a negative target picks the first genome.
        if (comparisonPool.getPoolSize() > 1) {
            Genome genome = (Genome) comparisonPool.getSeqsFromPool().elementAt(Math.max(target, 0));
            genome.setRotateAngle(angle);
            genome.setStartAngle(angle);
            repaint(true);
            return;
        }
        Vector apps = alg.getTargetAppearances();
        // An out-of-range target falls back to the first one; an empty list then ends the call
        // before any element is read.
        if (target < 0 || target >= apps.size()) target = 0;
        if (apps.size() == 0) return;
        TargetAppearance app = (TargetAppearance) apps.elementAt(target);
        // Angle to top position: with min 1, max 1000 (length 1000), angle 90 gives a shift of
        // 250; a top of 900 becomes 899+250=1149, which wraps to 149, plus min gives 150.
        int length = app.getMaxPosition() - app.getMinPosition() + 1;
        int shift = (int) Math.round(angle / 360.0 * length);
        int top = app.getTopPosition() - app.getMinPosition() + shift;
        // The double modulo keeps negative results in range: angle -90 with top 100 gives
        // 99-250=-151, then -151+1000=849, plus min gives 850.
        top = ((top % length) + length) % length + app.getMinPosition();
        app.setTopPosition(top);
        repaint(true);
    }

    /**
     * Puts every target on the same strand and repaints with a history entry.
     */
    public void reverseComplement(boolean reverse) {
        Vector apps = alg.getTargetAppearances();
        for (int i = 0; i < apps.size(); i++) {
            ((TargetAppearance) apps.elementAt(i)).setReverseComplement(reverse);
        }
        repaint(true);
    }

    /** Linear or circular: the shape of every target. */
    public void setShape(int shape) {
        Vector apps = alg.getTargetAppearances();
        for (int i = 0; i < apps.size(); i++) {
            ((TargetAppearance) apps.elementAt(i)).setShape(shape);
        }
        // the alignments are for circular maps of compared genomes
        if (compMenuMan != null && comparisonPool.getPoolSize() > 1) {
            // The three alignment menu items are enabled only when the shape is circular, and they
            // are touched only while more than one genome is compared.
            compMenuMan.getMinDistAlign().setEnabled(shape == TargetAppearance.CIRCULAR);
            compMenuMan.getBasePosAlign().setEnabled(shape == TargetAppearance.CIRCULAR);
            compMenuMan.getChangeAngleRes().setEnabled(shape == TargetAppearance.CIRCULAR);
        }
        repaint(true);
    }

    /* ------------------------------------------------------------------ mouse */

    private Point2D toTrue(Point p) {
        // Canvas pixel to drawing coordinates, using the navigator's current scroll and transform.
        return dataNavigator.getCanvasToTrueCoords(p.x, p.y);
    }

    private DTDElementInstance getElementAt(Point p) {
        // Before any drawing exists there is nothing to hit.
        if (getGraphicsNode() == null) return null;
        Point2D t = toTrue(p);
        String xptr = dataNavigator.getHitGraphicsNodeXPointer(t.getX(), t.getY());
        // a compared genome's element: the XPointer is resolved in the genome that was hit
        int genome = dataNavigator.getHitGraphicsNodeGenomeNum(t.getX(), t.getY());
        // A hit on genome number 1 or higher inside the pool is resolved in that genome's own
        // model; genome 0, or a number outside the pool, falls through to this canvas's XPointer
        // map.
        if (xptr != null && genome > 0 && genome < comparisonPool.getPoolSize()) {
            Node node = XPointerResolver.getNodeFromXPointer((Genome) comparisonPool.getSeqsFromPool().elementAt(genome), xptr);
            return (node instanceof DTDElementInstance) ? (DTDElementInstance) node : null;
        }
        return (xptr == null) ? null : getDTDElementInstance(xptr);
    }

    private void selectAt(Point p, boolean waypoint) {
        // Without a selector, or when the click hits no element, the current selection stays
        // unchanged.
        if (selector == null) return;
        DTDElementInstance dei = getElementAt(p);
        if (dei != null) selector.setSelection(dei, waypoint);
    }

    /** Right click on a feature: select it, or make it a waypoint. */
    private void showSelectionPopup(MouseEvent e) {
        final DTDElementInstance dei = getElementAt(e.getPoint());
        if (dei == null || selector == null) return;
        JPopupMenu popup = new JPopupMenu();
        javax.swing.JMenuItem item = new javax.swing.JMenuItem("Create Waypoint");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The menu item calls the one-argument setSelection, unlike a left click, which
                // passes waypoint=false.
                selector.setSelection(dei);
            }
        });
        popup.add(item);
        // The microarray submenu is added only once array data is loaded.
        if (arrayViewer != null && arrayViewer.isDataLoaded()) {
            popup.add(createMicroArrayPopup(dei));
        }
        popup.show(this, e.getX(), e.getY());
    }

    /** "Microarray Options" for a drawn feature, built on the node that names its gene. */
    public JMenu createMicroArrayPopup(DTDElementInstance dei) {
        // Created once and kept in the field, with the View menu manager.
        if (microArrayGUI == null) microArrayGUI = new MicroArrayGUI(this, viewMenu);
        String xptr = dei.getXPointer();
        // If the element's own XPointer is not a gene key, its children are scanned; the loop
        // condition checks the map again, so it stops at the first child whose XPointer is a key.
        // If none is a key, the element's own XPointer is used.
        for (Node c = dei.getFirstChild(); c != null && !alg.getxPtrToGBMap().containsKey(xptr); c = c.getNextSibling()) {
            if (c instanceof DTDElementInstance && alg.getxPtrToGBMap().containsKey(((DTDElementInstance) c).getXPointer())) {
                xptr = ((DTDElementInstance) c).getXPointer();
            }
        }
        // The returned menu is built by a new MicroArrayGUI given only this canvas.
        return new MicroArrayGUI(this).createLinkPopup(xptr);
    }

    /** A drag over sequence text opens the Contract/Merge popup. */
    private void showTextPopup(Point from, Point to) {
        Point2D a = toTrue(from), b = toTrue(to);
        int p1 = dataNavigator.getTruePointPosition((int) a.getX(), (int) a.getY(), 0);
        int p2 = dataNavigator.getTruePointPosition((int) b.getX(), (int) b.getY(), 0);
        // Min and max make the range independent of drag direction: a drag from 500 to 200 gives
        // the range 200 to 500.
        SelectedTextGUI gui = new SelectedTextGUI(this, urlLoader, from, to, Math.min(p1, p2), Math.max(p1, p2));
        JPopupMenu popup = new JPopupMenu();
        popup.add(gui.createLinkPopup());
        popup.show(this, to.x, to.y);
    }

    /* ------------------------------------------------------------------ painting */

    /** Full paint of a newly parsed document. */
    public void reconPaint() {
        // A full repaint starts from fresh target appearances and an empty legend, so painters
        // record them again; it runs on the caller's thread.
        alg.setPreserveTargetAppearances(false);
        if (legend != null) legend.clearEntries();
        paintModel(true);
        updateRotateWidget();
    }

    /** New layout and paint on a thread of its own; repaints run in the order asked for. */
    public void repaint(boolean addToHistory) {
        // The snapshot is taken when the repaint is asked for, so it holds the appearances the
        // caller has just set, before the new layout.
        if (addToHistory) pushState();
        final Thread previous = repaintThread;
        repaintThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits for the previous repaint thread; three quick rotations run as T1, then
                    // T2 after T1, then T3 after T2. If interrupted while waiting, this layout is
                    // skipped.
                    if (previous != null) previous.join();
                } catch (InterruptedException e) {
                    return;
                }
                relayout();
            }
        });
        repaintThread.start();
    }

    /** As repaint(false), but returns when done; a repaint asked for before is done first. */
    public void repaintSynchronous() throws InterruptedException {
        // Joining only the latest thread is enough, because it first joins all earlier ones; the
        // layout then runs on the calling thread.
        Thread pending = repaintThread;
        if (pending != null) pending.join();
        relayout();
    }

    private void relayout() {
        synchronized (paintLock) {
            // Once targets exist their appearances are kept, so rotation, shift, strand and shape
            // survive the new layout; the first paint has none and builds them.
            alg.setPreserveTargetAppearances(alg.getTargetAppearances().size() > 0);
            paintModel(true);
        }
        // the navigator scrolls the view to the focus on the new drawing (Go to or Cut at Waypoint);
        // it sets the scroll bars and the canvas transform, so it runs on the event thread
        Runnable scroll = new Runnable() {
            public void run() {
                dataNavigator.recalculateScrollBars(getSize());
            }
        };
        // invokeAndWait cannot be called from the event dispatch thread, so on that thread the
        // scroll runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            scroll.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(scroll);
            } catch (Exception e) {
                // A failed scroll is only logged; the widgets are still updated.
                logger.warn("Could not scroll to the focus: " + e);
            }
        }
        updateRotateWidget();
    }

    /**
     * The rotate and reverse complement widgets offer each compared genome with its rotation
     * and strand, or the whole map; the genomes share the map's strand.
     */
    private void updateRotateWidget() {
        final Vector names = new Vector();
        final Vector angles = new Vector();
        final Vector reverses = new Vector();
        Vector genomes = comparisonPool.getSeqsFromPool();
        // Genomes are listed only when more than one is pooled; otherwise the single entry "Whole
        // map" with angle 0 is shown.
        for (int i = 0; i < genomes.size() && genomes.size() > 1; i++) {
            names.addElement(((Genome) genomes.elementAt(i)).getGenomeName());
            angles.addElement(new Double(((Genome) genomes.elementAt(i)).getRotateAngle()));
        }
        if (names.size() == 0) {
            names.addElement("Whole map");
            angles.addElement(new Double(0));
        }
        Vector apps = alg.getTargetAppearances();
        // The strand is read from the first target alone and copied to every entry.
        final boolean reversed = apps.size() > 0 && ((TargetAppearance) apps.elementAt(0)).isReverseComplement();
        for (int i = 0; i < names.size(); i++) {
            reverses.addElement(Boolean.valueOf(reversed));
        }
        DefaultComboBoxModel shown = rotateWidget.getModel();
        // Names are compared with the rotate widget's current model, so an unchanged list keeps
        // the user's selection instead of resetting it to entry 0.
        boolean same = shown.getSize() == names.size();
        for (int i = 0; same && i < names.size(); i++) {
            same = names.elementAt(i).equals(shown.getElementAt(i));
        }
        final boolean newNames = !same;
        if (newNames || reversed != revCompWidget.getAllReversed()) {
            // The Swing models are replaced on the event thread; the final locals carry the values
            // into the runnable.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (newNames) {
                        rotateWidget.updateModel(new DefaultComboBoxModel(names), angles);
                        rotateWidget.setCurrSeqNum(0);
                        rotateListWidget.updateModel(new DefaultComboBoxModel(names));
                    }
                    revCompWidget.updateModel(new DefaultComboBoxModel(names), reverses);
                    revCompWidget.setAllReversed(reversed);
                }
            });
        }
    }

    /** Re-renders after visibility changes, without a new layout. */
    public void refreshDisplay() {
        if (getGraphicsNode() == null) return;
        // Ratio colours are painted before the re-render so they show in it.
        MicroArrayRatioPainter.paintRatios(this);
        AffineTransform at = getRenderingTransform();
        // Setting the current transform again with redraw true forces Batik to render again
        // without a new layout; with no transform, identity is used.
        setRenderingTransform(at == null ? new AffineTransform() : at, true);
    }

    /** Remembers the appearance of every target, so a view change can be undone. */
    private void pushState() {
        Vector apps = alg.getTargetAppearances();
        Vector states = new Vector();
        for (int i = 0; i < apps.size(); i++) {
            TargetAppearance app = (TargetAppearance) apps.elementAt(i);
            StateCollection sc = new StateCollection();
            // The target's index identifies it in the snapshot; rotation stores the top position
            // and cut stores the shift.
            sc.setTarget(i);
            sc.setShape(app.getShape());
            sc.setRotation(app.getTopPosition());
            sc.setReverse(app.isReverseComplement());
            sc.setCut(app.getShift());
            states.add(sc);
        }
        stateHistory.add(states);
    }

    public Vector getStateHistory() {
        return stateHistory;
    }

    private void paintModel(boolean layout) {
        // Java monitors are reentrant, so relayout, which already holds paintLock, can call this
        // without blocking itself.
        synchronized (paintLock) {
            paintModelLocked();
        }
    }

    private void paintModelLocked() {
        // The clear flag is reset on the next paint. In either case a missing root or painter ends
        // the paint with nothing new shown, and the previous drawing stays.
        if (clear) {
            clear = false;
            if (root == null) return;
        }
        if (root == null || root.getPainter() == null) return;
        // Scale before the pass, compared afterwards to tell whether fitting changed it.
        double before = alg.getScale();
        SVGDocument svg = paintPass();
        // Fitting to the screen finds its scale during the pass, after the level of detail was
        // set from the scale before: once the scale changed, the pass is made again at it,
        // unless Stop ended the pass (its thread is interrupted). Only the last pass is shown:
        // in memory-saving mode the model is dropped once a drawing is built.
        if (vizMgr != null && vizMgr.getScale() == VisibilityManager.SCALE_UNAVAILABLE && alg.getScale() != before
                && !Thread.currentThread().isInterrupted()) {
            svg = paintPass();
        }
        // A failed pass returns null, and the previous drawing stays on screen.
        if (svg != null) showSVGDocument(svg);
    }

    private SVGDocument paintPass() {
        if (vizMgr != null) {
            // Visible targets are cleared so the pass records them again.
            vizMgr.clearVisibleTargets();
            // A positive requested scale overrides the visibility manager's scale; only a positive
            // scale from the manager is given to alg, otherwise alg keeps its own scale and the
            // pass fits.
            if (requestedScale > 0) vizMgr.setScale(requestedScale);
            if (vizMgr.getScale() > 0) alg.setScale(vizMgr.getScale());
        }
        try {
            if (legend != null) legend.setAddingItems(false);
            // Order matters: preprocessing before beginPaint, then painting the model, then the
            // page collection is joined before endPaint, so the targets created by painting are
            // attached to the page.
            root.getPainter().preProcess(alg, null, root);
            alg.beginPaint();
            root.paint(alg);
            joinPageCollection();
            SVGDocument svg = alg.endPaint(getSize());
            // The legend is built from the model document only when a legend bar exists.
            if (legendManager.getLegendPanel() != null) legendManager.buildLegend(document);
            return svg;
        } catch (Exception e) {
            // Any exception ends the pass: it is logged and printed, and null is returned.
            logger.error("Could not paint the document: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Batik takes a new document on the event thread (it waits there for the old
     * one's update manager); queued while painting, documents are shown in paint order.
     */
    private void showSVGDocument(final SVGDocument svg) {
        if (SwingUtilities.isEventDispatchThread()) {
            setSVGDocument(svg);
            return;
        }
        // invokeLater runs tasks in FIFO order, which keeps documents shown in the order they were
        // painted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setSVGDocument(svg);
            }
        });
    }

    /**
     * Every target records its view changes in the state collection of the
     * page shown, whose change listener (Edit > Undo) remembers them.
     */
    private void joinPageCollection() {
        HistoryTable ht = (urlLoader == null) ? null : urlLoader.getHistoryTable();
        // With no loader, no history table or no current URL, the targets keep whatever collection
        // they had.
        StateCollection page = (ht == null || ht.getCurrentURL() == null) ? null : ht.getCurrentCollection();
        Vector apps = alg.getTargetAppearances();
        for (int i = 0; page != null && i < apps.size(); i++) {
            ((TargetAppearance) apps.elementAt(i)).setCurrentCollection(page);
        }
    }

    /* ------------------------------------------------------------------ view modes */

    private void setTextShapes(int shape) {
        Vector apps = alg.getTargetAppearances();
        for (int i = 0; i < apps.size(); i++) {
            TargetAppearance app = (TargetAppearance) apps.elementAt(i);
            // Shape 0 means going back to each target's default shape rather than setting a given
            // one.
            if (shape == 0) app.resetDefaultShape();
            else app.setShape(shape);
        }
    }

    private void leaveTextMode() {
        // Only acts in text mode: it turns text mode off and restores default shapes before
        // another mode is set.
        if (alg.isInTextMode()) {
            alg.setTextMode(false, true, false);
            setTextShapes(0);
        }
    }

    /** Enables the View menu items of the mode group: "Frame", "Text" or "Chart". */
    private void enableViewMenus(String group) {
        if (viewMenu != null) viewMenu.enableViewMenus(group);
    }

    public void textHMode(boolean addToHistory, boolean interleaved) {
        enableViewMenus("Text");
        // Horizontal text mode: every target gets the horizontal text shape.
        alg.setTextMode(true, true, interleaved);
        setTextShapes(TargetAppearance.HORI_TEXT);
        repaint(addToHistory);
    }

    public void textVMode(boolean addToHistory) {
        enableViewMenus("Text");
        alg.setTextMode(true, false, false);
        setTextShapes(TargetAppearance.VERTI_TEXT);
        repaint(addToHistory);
    }

    public void BarChartMode(boolean addToHistory) {
        // Text mode is left first, so the text shapes are reset before chart mode is set.
        leaveTextMode();
        enableViewMenus("Chart");
        alg.setChartMode(true, false);
        repaint(addToHistory);
    }

    public void PieChartMode(boolean addToHistory) {
        leaveTextMode();
        enableViewMenus("Chart");
        alg.setChartMode(false, true);
        repaint(addToHistory);
    }

    private void frameMode(int frames, boolean addToHistory) {
        leaveTextMode();
        enableViewMenus("Frame");
        // Both chart modes are switched off before the frame count (1, 2 or 6) is set.
        alg.setChartMode(false, false);
        alg.setFrameMode(frames);
        repaint(addToHistory);
    }

    public void singleFrameMode(boolean addToHistory) {
        frameMode(1, addToHistory);
    }

    public void twoFrameMode(boolean addToHistory) {
        frameMode(2, addToHistory);
    }

    public void sixFrameMode(boolean addToHistory) {
        frameMode(6, addToHistory);
    }

    public void arrowShapeMode(boolean addToHistory) {
        leaveTextMode();
        // Only the feature outline changes; the View menu group is not switched.
        alg.setArrowShapeMode(true);
        repaint(addToHistory);
    }

    public void rectShapeMode(boolean addToHistory) {
        leaveTextMode();
        alg.setArrowShapeMode(false);
        repaint(addToHistory);
    }

    public void setWholeLegendPrinted(boolean whole) {
        wholeLegendPrinted = whole;
        // The field mirrors the legend's setting, so isWholeLegendPrinted works without asking the
        // legend.
        if (legend != null) legend.setWholeLegendPrinted(whole);
    }

    public boolean isWholeLegendPrinted() {
        return wholeLegendPrinted;
    }

    /* ------------------------------------------------------------------ scale, scroll */

    public void setScale(double scale) {
        // Kept for later paints: paintPass reapplies it while it is positive. setScale(0) leaves
        // fitting on and draws unfitted targets at 1.0.
        requestedScale = scale;
        if (vizMgr != null) vizMgr.setScale(scale);
        // a new document (fitted) starts at the starting scale, as at program start: a target that is not fitted draws at it
        alg.setScale(scale > 0 ? scale : 1.0);
    }

    public double getScale() {
        return alg.getScale();
    }

    public void setTranslation(int x, int y) {
        translation = new Point(x, y);
    }

    public Point getTranslation() {
        return translation;
    }

    /**
     * Makes the position the start of the first target, then repaints: a circular map turns
     * it to the top, any other map is cut there.
     */
    public void shift(int pos) {
        Vector apps = alg.getTargetAppearances();
        if (apps.size() == 0) return;
        TargetAppearance app = (TargetAppearance) apps.elementAt(0);
        // A circular map turns the position to the top.
        if (app.getShape() == TargetAppearance.CIRCULAR) {
            app.setTopPosition(pos);
        } else {
            int length = app.getMaxPosition() - app.getMinPosition() + 1;
            // A linear map is cut there: with min 1, max 1000, position 251 gives (1-251) mod 1000
            // = 750; position 1 gives 0. This path relies on a visibility manager having been set.
            app.setShift(((app.getMinPosition() - pos) % length + length) % length);
            // the view follows the cut to the map's start
            vizMgr.setPropagation(false);
            vizMgr.setFocusPosition(0, pos);
            vizMgr.setPropagation(true);
        }
        repaint(true);
    }

    /* ------------------------------------------------------------------ model */

    public void setDTDMarkupSpecifiers(DTDMarkupSpecifier[] specs) {
        // Each call builds a new parser over the new specifiers.
        specifiers = (specs == null) ? new DTDMarkupSpecifier[0] : specs;
        parser = new BluejayParser(this, specifiers);
    }

    public BluejayParser getBluejayParser() {
        return parser;
    }

    /** Keeps the model document; it is not handed to Batik. */
    public void setDocument(Document doc) {
        document = doc;
        // a new master by any route (URL box, history): the comparison of the page before ends
        if (compMenuMan != null) {
            // The pool is cleared only while the static comparison flag is set; the master URL is
            // then read from the URL loader.
            if (ComparisonMenuManager.isComparison) compMenuMan.clearGenomePool(true);
            compMenuMan.setMasterURL(urlLoader.getActualURLName());
            compMenuMan.enableAddMenu();
        }
    }

    public Document getDocument() {
        return document;
    }

    /** Makes the parsed model's root ("All") the document element of the model document. */
    public void setRoot(DTDElementInstance root) {
        this.root = root;
        // DOM replaceChild needs the root to belong to this document. The memory-saving mode is
        // recomputed only when the root is actually swapped in; if it is already the document
        // element, the mode stays as it was.
        if (document != null && root != null && document.getDocumentElement() != root) {
            document.replaceChild(root, document.getDocumentElement());
            memorySavingMode = countCharContent(root) > MEMORY_SAVING_THRESHOLD;
        }
    }

    /** The characters of the whole model: each element counts only its own text. */
    private static long countCharContent(DTDElementInstance top) {
        // An explicit stack instead of recursion, so deep trees cannot overflow the call stack;
        // text nodes are not pushed because each element reports its own text length. A root with
        // 10 characters and one child with 5 gives 15.
        long count = 0;
        Vector stack = new Vector();
        stack.add(top);
        while (!stack.isEmpty()) {
            Node n = (Node) stack.remove(stack.size() - 1);
            if (n instanceof DTDElementInstance) count += ((DTDElementInstance) n).getCharContentLength();
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) stack.add(c);
            }
        }
        return count;
    }

    public DTDElementInstance getRoot() {
        return root;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public DTDElementInstance getDTDElementInstance(String xptr) {
        // No XPointer map yet, or a null XPointer, gives null.
        if (xptr == null || dataManager.getXPtrToDeiMap() == null) return null;
        return (DTDElementInstance) dataManager.getXPtrToDeiMap().get(xptr);
    }

    public void setMemorySavingMode(boolean on) {
        memorySavingMode = on;
    }

    public boolean isMemorySavingMode() {
        return memorySavingMode;
    }

    public boolean isGVTTreeAccessible() {
        // bridgeContext is Batik's protected canvas field; after disposeBridgeContext it is null,
        // so this returns false.
        return getGraphicsNode() != null && bridgeContext != null;
    }

    public BridgeContext getCanvasBridgeContext() {
        return bridgeContext;
    }

    public void disposeBridgeContext() {
        if (bridgeContext != null) {
            bridgeContext.dispose();
            bridgeContext = null;
        }
    }

    /** Drops the rendering trees; only the data manager may ask for it. */
    public void releaseRenderingReferences(DataManager manager) throws IllegalAccessException {
        // Compared by identity: any other DataManager instance gets IllegalAccessException, and
        // the trees are kept.
        if (manager != dataManager) throw new IllegalAccessException("Only the canvas's data manager may release the rendering trees");
        releaseRenderingReferences();
    }

    public JTextArea getTextView() {
        return textView;
    }

    public ThumbnailPanel getThumbnailPanel() {
        return thumbnailPanel;
    }

    /* ------------------------------------------------------------------ PrefixResolver */

    public String getNamespaceForPrefix(String prefix) {
        for (int i = 0; i < specifiers.length; i++) {
            // The first non-null specifier whose element prefix equals the given prefix wins; a
            // null prefix never matches.
            if (specifiers[i] != null && prefix != null && prefix.equals(specifiers[i].getElementPrefix())) {
                return specifiers[i].getNamespaceURI();
            }
        }
        return null;
    }

    public String getNamespaceForPrefix(String prefix, Node context) {
        String ns = getNamespaceForPrefix(prefix);
        // Unknown to the specifiers, the prefix is then looked up through the DOM on the context
        // node.
        if (ns == null && context != null) ns = context.lookupNamespaceURI(prefix);
        return ns;
    }

    public String getBaseIdentifier() {
        return null;
    }

    public boolean handlesNullPrefixes() {
        return false;
    }

    /* ------------------------------------------------------------------ microarray */

    public void setArrayViewer(MultipleArrayViewer viewer) {
        // The canvas and alg both keep the viewer; alg reads it while painting.
        arrayViewer = viewer;
        alg.setArrayViewer(viewer);
    }

    public MultipleArrayViewer getArrayViewer() {
        return arrayViewer;
    }

    public void setArrayMenu(MicroArrayMenuManager menu) {
        arrayMenu = menu;
    }

    public void enableMicroArrayMenu() {
        if (arrayMenu != null) arrayMenu.enableMenu();
    }

    public AnalysisMonitor getAnalysisMonitor() {
        return alg.getAnalysisMonitor();
    }

    private void expressionRangeChanged(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        if (!(e.getNewValue() instanceof Number)) return;
        // Slider values are thousandths: 1500 becomes a ratio of 1.5.
        float value = ((Number) e.getNewValue()).floatValue() / 1000f;
        AnalysisMonitor m = getAnalysisMonitor();
        // The top slide, or both slides moved together, sets the maximum ratio and the bottom
        // slide sets the minimum; any other property returns without repainting.
        if ("topSlide".equals(name) || "bothSlides".equals(name)) {
            m.setExpressionRange(m.getMinRatio(), value);
        } else if ("bottomSlide".equals(name)) {
            m.setExpressionRange(value, m.getMaxRatio());
        } else {
            return;
        }
        restoreMicroArrayInfo();
    }

    /** After a GVT build: ghost the genes outside every cluster while clusters are shown. */
    public void checkMicroarrayCluster() {
        // Builds the gene maps if they are still empty, then refreshes when data is loaded.
        buildMicroArrayMaps();
        if (arrayViewer != null && arrayViewer.isDataLoaded()) refreshDisplay();
        // Without shown clusters or a viewer, nodes keep the visibility they already have.
        if (!getAnalysisMonitor().isClusterDataShown() || arrayViewer == null) return;
        Map clusters = arrayViewer.getGbToClusterIDMap();
        Iterator it = alg.getxPtrToGBMap().keySet().iterator();
        while (it.hasNext()) {
            String xptr = (String) it.next();
            Object gb = alg.getxPtrToGBMap().get(xptr);
            // A gene in any cluster stays visible; the rest are ghosted.
            setVisibilityForNode(xptr, clusters.containsKey(gb) ? GraphicsNodeData.VISIBLE : GraphicsNodeData.GHOST);
        }
        refreshDisplay();
    }

    public void showMicroarrayTab() {
        buildMicroArrayMaps();
        if (viewMenu != null) viewMenu.enableMicroArrayTabs();
    }

    /** Shows the microarray elements paintable on the current slide, ghosts the rest. */
    public void restoreMicroArrayInfo() {
        Iterator it = alg.getxPtrToGBMap().keySet().iterator();
        while (it.hasNext()) {
            String xptr = (String) it.next();
            // Each gene node is shown when the analysis monitor finds it paintable on the current
            // slide, otherwise ghosted.
            setVisibilityForNode(xptr, getAnalysisMonitor().isMicroArrayElementPaintable(xptr) ? GraphicsNodeData.VISIBLE : GraphicsNodeData.GHOST);
        }
        refreshDisplay();
    }

    public void resetMicroArrayTreeMaps() {
        // Emptying these maps lets the next buildMicroArrayMaps run, since that method returns
        // early while the gene map holds entries.
        alg.getxPtrToGBMap().clear();
        alg.getGBToXPtrMap().clear();
        alg.getSlideToXPtrMap().clear();
    }

    /**
     * Maps each loaded gene ID to the node that names it: an element whose text is the ID, or
     * (AGAVE) the first child of a feature whose element_id is the ID. As DataManager.getHyperlinks
     * reads the map, the feature (drawn, with the links) is the parent of that node. Each slide
     * keeps the ratio under both the node and the drawn feature.
     */
    private void buildMicroArrayMaps() {
        if (arrayViewer == null || !arrayViewer.isDataLoaded() || document == null) return;
        // Built once: a non-empty gene map means the maps are already filled.
        if (!alg.getxPtrToGBMap().isEmpty()) return;
        Map gbToLoc = arrayViewer.getGBToLocMap();
        Vector stack = new Vector();
        // Depth-first walk over all elements of the model document with an explicit stack.
        stack.add(document.getDocumentElement());
        while (!stack.isEmpty()) {
            Node n = (Node) stack.remove(stack.size() - 1);
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) stack.add(c);
            }
            if (!(n instanceof DTDElementInstance)) continue;
            DTDElementInstance dei = (DTDElementInstance) n;
            // First try: the element's trimmed text content as the gene ID.
            String gb = n.getTextContent() == null ? "" : n.getTextContent().trim();
            String xptr = dei.getXPointer();
            // Fallback: the element_id attribute is the ID, and the node is the first element
            // child; with no element child the XPointer becomes null and the element is skipped.
            if (!gbToLoc.containsKey(gb)) {
                gb = dei.getAttribute("element_id");
                Node child = n.getFirstChild();
                while (child != null && !(child instanceof DTDElementInstance)) child = child.getNextSibling();
                xptr = (child == null) ? null : ((DTDElementInstance) child).getXPointer();
            }
            // The XPointer needs a '/' after position 0 so a parent path exists: "/a/b" has its
            // last '/' at 2 and gives parent "/a", while "/a" gives 0 and is skipped.
            if (xptr == null || xptr.lastIndexOf('/') <= 0 || !gbToLoc.containsKey(gb)) continue;
            alg.getxPtrToGBMap().put(xptr, gb);
            alg.getGBToXPtrMap().put(gb, xptr);
            // The gene's row in the expression matrix; each slide is a column.
            int row = ((Integer) gbToLoc.get(gb)).intValue();
            for (int slide = 0; slide < arrayViewer.getNumSlides(); slide++) {
                Map slideMap = (Map) alg.getSlideToXPtrMap().get(Integer.valueOf(slide));
                if (slideMap == null) {
                    slideMap = new java.util.Hashtable();
                    alg.getSlideToXPtrMap().put(Integer.valueOf(slide), slideMap);
                }
                Float ratio = Float.valueOf(arrayViewer.getData().getExperiment().getMatrix().get(row, slide));
                slideMap.put(xptr, ratio);
                // The parent path gets the same ratio, so the drawn feature finds it too.
                slideMap.put(xptr.substring(0, xptr.lastIndexOf('/')), ratio);
            }
        }
    }

    public void enableSaveRatioValues() {
        if (arrayMenu != null) arrayMenu.setSaveRatioValuesEnabled(true);
    }

    public void disableSaveRatioValues() {
        if (arrayMenu != null) arrayMenu.setSaveRatioValuesEnabled(false);
    }

    /** Sets the data visibility of the drawn nodes of one element. */
    public void setVisibilityForNode(String xptr, int state) {
        if (xptr == null) return;
        Vector nodes = (Vector) dataManager.getXPtrToGVTMapValue(xptr);
        // Keys of the gene map always have a '/' after position 0, so the substring for the parent
        // path is in range.
        if (nodes == null && alg.getxPtrToGBMap().containsKey(xptr)) {
            // a gene's node is drawn as its parent feature
            nodes = (Vector) dataManager.getXPtrToGVTMapValue(xptr.substring(0, xptr.lastIndexOf('/')));
        }
        // An element with no drawn nodes is ignored.
        if (nodes == null) return;
        for (int i = 0; i < nodes.size(); i++) {
            GraphicsNodeData.setDataVisibility((GraphicsNode) nodes.elementAt(i), state);
        }
    }

    /* ------------------------------------------------------------------ plain members */

    public void setVisibilityManager(VisibilityManager vizMgr, EditMenuManager editMenu) {
        // One visibility manager is shared by alg, the navigator and the waypoints tab; the edit
        // menu argument is not used.
        this.vizMgr = vizMgr;
        alg.setVisibilityManager(vizMgr);
        dataNavigator.setVisibilityManager(vizMgr);
        waypointsTab.setVisibilityManager(vizMgr);
    }

    public VisibilityManager getVisibilityManager() {
        return vizMgr;
    }

    public void setEventCoordinator(BluejayEventCoordinator bec) {
        eventCoordinator = bec;
    }

    public BluejayEventCoordinator getEventCoordinator() {
        return eventCoordinator;
    }

    public void setProgressBar(JProgressBar bar) {
        progressBar = bar;
        // MaskPainter also gets the bar statically, so it reports progress on the same bar.
        MaskPainter.setJProgressBar(bar);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setViewMenu(ViewMenuManager viewMenu) {
        this.viewMenu = viewMenu;
    }

    public ViewMenuManager getViewMenu() {
        return viewMenu;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public void setSearcher(Searcher searcher) {
        this.searcher = searcher;
    }

    public void setCompMenuMan(ComparisonMenuManager man) {
        compMenuMan = man;
    }

    public BluejayURLLoader getURLLoader() {
        return urlLoader;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public DataNavigator getDataNavigator() {
        return dataNavigator;
    }

    public LegendManager getLegendManager() {
        return legendManager;
    }

    public ComparisonPool getComparisonPool() {
        return comparisonPool;
    }

    public AbstractLinearGraphics getAbstractLinearGraphics() {
        return alg;
    }

    public Legend getLegend() {
        return legend;
    }

    public boolean getInTab() {
        return inTab;
    }

    public void setInTab(boolean inTab) {
        this.inTab = inTab;
    }

    /** The legend replaces the scale component: reset the canvas's own sizes. */
    public void clearScaleComponent() {
        setMinimumSize(null);
        setPreferredSize(null);
    }

    /**
     * The WaypointsTab built in the constructor, unlike getWaypointsTab, which returns whatever
     * component setWaypointsTab stored.
     */
    public WaypointsTab getWaypointsWidget() {
        return waypointsTab;
    }

    public Component getWaypointsTab() {
        return waypointsTabShown;
    }

    public void setWaypointsTab(Component c) {
        waypointsTabShown = c;
    }

    public Component getShapeTab() {
        return shapeTab;
    }

    public void setShapeTab(Component c) {
        shapeTab = c;
    }

    public Component getOrientationTab() {
        return orientationTab;
    }

    public void setOrientationTab(Component c) {
        orientationTab = c;
    }

    public Component getGeometryWidget() {
        return geometryWidget;
    }

    public Component getOrientationWidget() {
        return orientationWidget;
    }

    public ExpressionSliderWidget getExpressionWidget() {
        return expressionWidget;
    }

    public DistanceSliderWidget getDistanceWidget() {
        return distanceWidget;
    }

    public ExperimentSelectorWidget getExperimentSelector() {
        return experimentSelector;
    }
}
