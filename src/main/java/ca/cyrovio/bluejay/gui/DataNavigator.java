package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.util.SVGEventMasker;
import ca.cyrovio.bluejay.session.StateCollection;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.log4j.Logger;

/**
 * Class <code>DataNavigator</code> handles scrolling, focusing and hit-testing
 * for a display list.
 */
public class DataNavigator extends ComponentAdapter implements PropertyChangeListener {

    private BluejayDObjectList dlist = null;
    private StateCollection collection;
    private VisibilityManager vizMgr;
    private JScrollBar horScroll = null;
    private JScrollBar verScroll = null;
    private JSplitPane horScrollSplitPane;
    private JSplitPane verScrollSplitPane;
    private CanvasScrollListener horScrollListener;
    private CanvasScrollListener verScrollListener;

    private Dimension2D previousDocSize = null;
    private int previousTargetInFocus;
    private int previousPositionInFocus;
    private SVGEventMasker svgEventMasker;
    private Timer focusRetryTimer = null;

    private boolean ignorePreviousPositionOnceFlag = false;
    private boolean enforcePositionFocusing = false;
    private boolean alreadySavedPreviousPositionOnceFlag = false;

    private final static int NEGLIGIBLE_PIXEL_SCROLL = 20;
    private final static int SLEEP_INTERVAL = 200;   // msec

    private final static int SOME_ABSURD_NEGATIVE_NUMBER = -777777;
    private final static double NOT_ZOOMED_IN_MUCH = 300.0;
    private final static double ALMOST_ZERO = 0.000001, ALMOST_HALF = 0.45;

    private static Logger logger = Logger.getLogger(DataNavigator.class);

    private DataNavigator() { }

    public DataNavigator(BluejayDObjectList dlist, SVGEventMasker svgEventMasker) {
        this.dlist = dlist;
        this.collection = new StateCollection();
        this.svgEventMasker = svgEventMasker;
    }

    public void setVisibilityManager(VisibilityManager vizMgr) {
        this.vizMgr = vizMgr;
        this.vizMgr.addPropertyChangeListener("target focus", this);
    }

    /**
     * Returns the nearest position to the point specified in the appearance specified. The
     * appearance is a List of Shape objects which arrange along a track.  The point is in the
     * co-ordinates of the "screen".  0 is returned when there is no appearance with the
     * given index.
     *
     * @param x   X co-ordinate.
     * @param y   Y co-ordinate.
     * @param app appearance.
     *
     * @return nearest position or 0.
     */
    public int getCanvasPointPosition(int x, int y, int app) {
        // The screen point is mapped into canvas coordinates and truncated to whole pixels before
        // the position lookup.
        final AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        final Point2D tmp = getCanvasToTrueCoords(x, y);
        final Point pt = new Point((int) tmp.getX(), (int) tmp.getY());
        int position = 0;
        // Only an index past the end is checked here, and it yields 0 instead of a lookup.
        if (alg.getTargetAppearances().size() > app)
            position =
                    alg.getPosition((TargetAppearance) alg.getTargetAppearances().elementAt(app), pt);
        return position;
    }

    /**
     * Returns the nearest position to the point specified in the appearance specified.  It
     * does not transform the co-ordinates.
     *
     * @param x   X co-ordinate.
     * @param y   Y co-ordinate.
     * @param app appearance.
     *
     * @return nearest position, or 1 when there are no appearances.
     * @see #getCanvasPointPosition(int, int, int)
     */
    public int getTruePointPosition(int x, int y, int app) {
        final AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        final Point pt = new Point(x, y);
        // 1 is the fallback when there are no appearances; when there are some, app must be a
        // valid index.
        int position = 1;
        Vector targetAppearances = alg.getTargetAppearances();
        if (targetAppearances != null && targetAppearances.size() != 0) {
            position = alg.getPosition((TargetAppearance) targetAppearances.elementAt(app), pt);
        }
        return position;
    }

    /**
     * Given a Point in the co-ordinates of the "screen", using the transformation matrix
     * determines the location of the Point in the co-ordinates of the "canvas".
     *
     * @param cx x co-ordinate
     * @param cy y co-ordinate
     *
     * @return Point2d in the "canvas" co-ordinates.
     */
    public Point2D getCanvasToTrueCoords(float cx, float cy) {
        final float x = cx;
        final float y = cy;

        // The view-box transform maps canvas to screen, so its inverse maps screen back to canvas.
        // With scale 2 and offset 10, screen (50, 30) gives canvas (20, 10). With no transform, or
        // one that cannot be inverted, the point is returned unchanged.
        AffineTransform t = dlist.getViewBoxTransform();
        if (t != null) {
            try {
                t = t.createInverse();
                return t.transform(new Point2D.Float(cx, cy), null);
            }
            catch (NoninvertibleTransformException e) {
                logger.error("MATRIX IS NOT INVERTABLE!!! " + e.getMessage());
            }
        }
        return new Point2D.Float(x, y);

    }

    /**
     * @return the target in focus
     */
    public int getTargetInFocus() {
        // Index 0 of the focus pair is the target. Both focus accessors need setVisibilityManager
        // to have been called first.
        return getTargetPositionInFocus()[0];
    }

    /**
     * @return the position in focus
     */
    public int getPositionInFocus() {
        // Index 1 of the focus pair is the position.
        return getTargetPositionInFocus()[1];
    }

    public int getPositionInFocus(int app) {
        return getPositionInFocus();   // the index is not needed
    }

    /**
     * Passes the previous position in focus to the graphics' text mode, if one was saved.
     */
    public void setTextModePosition() {
        // Passes a position on only when the saved target is not negative and the saved position
        // is above 0. The sentinel set by clearPositionSettings fails both tests.
        if (previousTargetInFocus >= 0 && previousPositionInFocus > 0) {
            dlist.getAbstractLinearGraphics().setTextModePosition(previousPositionInFocus);
        }
    }

    /**
     * Returns {target, position} from the VisibilityManager, or null before a manager has been
     * set.
     */
    private int[] getTargetPositionInFocus() {
        if (vizMgr != null) {
            return new int[] { vizMgr.getFocusTarget(), vizMgr.getFocusPosition() };
        }
        else {
            logger.warn("Warning: attempted to get target focus before VisibilityManager set, returning null focus");
            return null;
        }
    }

    public void setIgnorePreviousPositionOnceFlag(boolean ignorePreviousPositionOnceFlag) {
        this.ignorePreviousPositionOnceFlag = ignorePreviousPositionOnceFlag;
    }

    public void doSmartPositioning() {
        dlist.getAbstractLinearGraphics().setPreserveTargetAppearances(true);
    }

    /**
     * Sets both saved focus values to the negative sentinel and empties the graphics' visible
     * position range.
     */
    public void clearPositionSettings() {
        previousPositionInFocus = SOME_ABSURD_NEGATIVE_NUMBER;
        previousTargetInFocus = SOME_ABSURD_NEGATIVE_NUMBER;
        dlist.getAbstractLinearGraphics().clearVisiblePositionRange();
    }

    /**
     * Returns the xpointer for the position in the SVG/XML document that corresponds to the
     * display list item at the point x, y.
     *
     * @param x x position of description needed.
     * @param y y position of description needed.
     *
     * @return an xpointer (or null if none exists).
     */
    public String getHitGraphicsNodeXPointer(double x, double y) {
        final Point2D.Double pt = new Point2D.Double(x, y);
        final GraphicsNode gvt = dlist.getGraphicsNode();

        // The root bounds are tested first, so nodeHitAt runs only for points inside the drawing.
        // The point is used as given, with no screen-to-canvas mapping.
        if (gvt != null && gvt.contains(pt)) {
            final GraphicsNode node = gvt.nodeHitAt(pt);

            // ignore hidden nodes
            if (node != null && node.isVisible()) return GraphicsNodeData.getDataXPointer(node);
        }
        return null;
    }

    /**
     * Returns the genome number for the position in the SVG/XML document that corresponds
     * to the display list item at the point x, y.
     *
     * @param x x position of description needed.
     * @param y y position of description needed.
     *
     * @return an genome number (or 0 if none exists).
     */
    public int getHitGraphicsNodeGenomeNum(double x, double y) {
        // Uses the same hit rules as getHitGraphicsNodeXPointer; 0 means no visible node was hit.
        final Point2D.Double pt = new Point2D.Double(x, y);
        final GraphicsNode gvt = dlist.getGraphicsNode();

        if (gvt != null && gvt.contains(pt)) {
            final GraphicsNode node = gvt.nodeHitAt(pt);

            // ignore hidden nodes!
            if (node != null && node.isVisible()) return GraphicsNodeData.getDataGenomeNum(node);
        }
        return 0;
    }

    /**
     * Code to support autoscrolling/autohiding of h-and-v scrollbars
     *
     * @param scrollBar
     */
    public void setHorizontalScrollBar(JScrollBar scrollBar) {
        this.horScroll = scrollBar;
        
        if (this.horScroll != null) { 
            // the scroll bar's parent is expected to be a JSplitPane
            horScrollSplitPane = (JSplitPane) this.horScroll.getParent();
            // recalculateScrollBars mutes this listener while it changes the bar's range.
            horScrollListener = new CanvasScrollListener(this.horScroll, dlist);
        }
    }

    public JScrollBar getHorizontalScrollBar() {
        return horScroll;
    }

    /**
     * Code to support autoscrolling/autohiding of h-and-v scrollbars
     *
     * @param scrollBar
     */
    public void setVerticalScrollBar(JScrollBar scrollBar) {
        this.verScroll = scrollBar;

        if (this.verScroll != null) {
            // the scroll bar's parent is expected to be a JSplitPane
            verScrollSplitPane = (JSplitPane) this.verScroll.getParent();
            verScrollListener = new CanvasScrollListener(this.verScroll, dlist);
        }
    }

    public JScrollBar getVerticalScrollBar() {
        return verScroll;
    }

    /**
     * Returns true only when the bar was actually detached from, or re-attached to, the split
     * pane's bottom slot, so callers lay out again only on a real change.
     */
    private boolean showOrHideScrollBar(JScrollBar scrollBar, JSplitPane scrollBarSplitPane) {
        AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();

        if (scrollBarSplitPane == null && scrollBar != null) {
            // the parentOf(scrollbar) may not be a JSplitPane in the general case...
            scrollBarSplitPane = (JSplitPane) scrollBar.getParent();
        }
        if (scrollBarSplitPane != null) {
            // Hides the bar when the visible amount is within NEGLIGIBLE_PIXEL_SCROLL of the
            // maximum. With a maximum of 800, a visible amount of 790 hides it and 700 shows it.
            if (scrollBar.getVisibleAmount() + NEGLIGIBLE_PIXEL_SCROLL > scrollBar.getMaximum()) {
                // Acts only if the bar is still attached, so repeated calls report no change.
                if (scrollBarSplitPane.getBottomComponent() != null) {
                    scrollBarSplitPane.remove(scrollBar);
                    scrollBarSplitPane.setBottomComponent(null);
                    logger.debug("### DList.showOrHideScrollBar() REMOVE " + (scrollBar == horScroll ? "HOR" : "VER") +
                            ", scrollBar.getVisibleAmount()=" + scrollBar.getVisibleAmount() + " + " +
                            NEGLIGIBLE_PIXEL_SCROLL + " > scrollBar.getMaximum()=" + scrollBar.getMaximum() );
                    return true;
                }
            }
            else if (scrollBarSplitPane.getBottomComponent() == null) {
                // Re-attaches only if the bottom slot is empty.
                scrollBarSplitPane.setBottomComponent(scrollBar);
                logger.debug("### DList.showOrHideScrollBar() ADD " + (scrollBar == horScroll ? "HOR" : "VER") +
                            ", scrollBar.getVisibleAmount()=" + scrollBar.getVisibleAmount() + " + " +
                            NEGLIGIBLE_PIXEL_SCROLL + " <= scrollBar.getMaximum()=" + scrollBar.getMaximum() );
                return true;
            }
        }
        return false;
    }
    
    public void repaintScrollBars() {
        // Both calls run before the test, so each bar is updated even when the other one changed.
        boolean changedHorVisibility = showOrHideScrollBar( horScroll, horScrollSplitPane );
        boolean changedVerVisibility = showOrHideScrollBar( verScroll, verScrollSplitPane );
        
        logger.debug("###  repaintScrollBars  changedHorVisibility=" + changedHorVisibility + 
                ", changedVerVisibility=" + changedVerVisibility);
                
        // Dividers are reset before validate, so the layout uses the new divider positions;
        // everything is repainted afterwards.
        if (changedHorVisibility || changedVerVisibility) {
            Container parent = dlist.getParent();
            if (verScrollSplitPane != null) verScrollSplitPane.resetToPreferredSizes();
            if (horScrollSplitPane != null) horScrollSplitPane.resetToPreferredSizes();
            if (parent != null) parent.validate();
            dlist.validate();
            if (verScrollSplitPane != null) verScrollSplitPane.repaint();
            if (horScrollSplitPane != null) horScrollSplitPane.repaint();
            if (parent != null) parent.repaint();
            dlist.repaint();
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only events from the registered manager are acted on.
        if (event.getSource() != vizMgr) {
            logger.warn("Programmer error: DataNavigator received property change notification from " +
                "unexpected source (" + event.getSource() + ", ignoring");
            return;
        }

        // only "target focus" changes are registered for
        scrollToFocus();
    }
    
    /**
     * Centres the focus position in the view. A focus position of MIN_VALUE or 0 means no focus.
     * Chart mode and one specific scale value are skipped.
     */
    private void scrollToFocus() {
        int positionInFocus = vizMgr.getFocusPosition();
        if (positionInFocus == Integer.MIN_VALUE || positionInFocus == 0) return; 
            
        AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        if (alg.isInChartMode() == true) return;
        
        if (vizMgr.getScale() == VisibilityManager.SCALE_UNAVAILABLE)
            return;
        
        Point p = alg.getPoint(vizMgr.getFocusTarget(), positionInFocus, 0.0 );

        // Without scroll bars of its own the canvas is the view of a scroll pane: that is scrolled
        // to centre the focus, and the drawing is not moved off the canvas.
        if (horScroll == null && verScroll == null && dlist.getParent() instanceof JViewport) {
            if (p == null) return;
            final Rectangle view = dlist.getVisibleRect();
            view.setLocation(p.x - view.width / 2, p.y - view.height / 2);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dlist.scrollRectToVisible(view);
                }
            });
            return;
        }

        // On the event thread, waiting would freeze the interface, so the attempt is retried later.
        if (p == null && SwingUtilities.isEventDispatchThread()) {
            if (focusRetryTimer == null) {
                focusRetryTimer = new Timer(SLEEP_INTERVAL, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        scrollToFocus();
                    }
                });
                focusRetryTimer.setRepeats(false);
            }
            focusRetryTimer.restart();
            return;
        }

        // Masks translation and zoom events while this method moves the view, and saves the
        // previous states to restore at the end.
        boolean translationIgnoring = svgEventMasker.isTranslationIgnoring();
        svgEventMasker.setTranslationIgnoring(true);
        boolean zoomIgnoring = svgEventMasker.isZoomIgnoring();
        svgEventMasker.setZoomIgnoring(true);

        // wait until the graphics can supply the focus point
        while ( p == null) {
            try {
                Thread.sleep(SLEEP_INTERVAL);
                p = dlist.getAbstractLinearGraphics().getPoint(vizMgr.getFocusTarget(),positionInFocus, 0.0 );
            } catch (InterruptedException e) {
                System.err.println("    -> DataNavigator.scrollToFocus(): Sleep interrupted");
                svgEventMasker.setTranslationIgnoring(translationIgnoring);
                svgEventMasker.setZoomIgnoring(zoomIgnoring);
                Thread.currentThread().interrupt();
                return;
            }
        }
        
        int xTrans = p.x;
        if (horScroll != null) {
            // center the focus point, but keep the view within the scroll range
            xTrans -= horScroll.getVisibleAmount()/2;
            // The horizontal value never goes below 0.
            if (xTrans < 0) xTrans = 0;

            // Example: point x 1100, visible 400, maximum 1200. The value 1100 - 200 = 900 is
            // above 1200 - 400 = 800, so it is clamped to 800.
            if (xTrans < horScroll.getMaximum() &&
                 xTrans > horScroll.getMaximum()-horScroll.getVisibleAmount()) {
                xTrans = horScroll.getMaximum()-horScroll.getVisibleAmount();
            }

            if (horScroll.getValue() != xTrans) horScroll.setValue(xTrans);
        }
            
        int yTrans = p.y;
        if (verScroll != null) {
            yTrans -= verScroll.getVisibleAmount()/2;
            // The vertical value is kept at 1 or more, while the horizontal one is kept at 0 or
            // more.
            if (yTrans < 1) yTrans = 1;
        
            if (yTrans < verScroll.getMaximum() &&
                 yTrans > (verScroll.getMaximum()-verScroll.getVisibleAmount())) {
                yTrans = verScroll.getMaximum()-verScroll.getVisibleAmount();
            }   
            if (verScroll.getValue() != yTrans) verScroll.setValue(yTrans);
        }
        // The rendering transform is a pure translation by the negated scroll values; scroll
        // values (800, 50) shift the drawing by (-800, -50). setTranslation is given the same
        // offset.
        dlist.setRenderingTransform( new AffineTransform(1,0,0,1,-1*xTrans,-1*yTrans) );
        dlist.setTranslation(-1*xTrans, -1*yTrans);

        svgEventMasker.setTranslationIgnoring(translationIgnoring);
        svgEventMasker.setZoomIgnoring(zoomIgnoring);
     }


        /**
         * Fits the scroll ranges to a new viewport size, then scrolls back to the focus and shows
         * or hides the bars.
         */
        public void recalculateScrollBars(Dimension newSize) {

            boolean translationIgnoring = svgEventMasker.isTranslationIgnoring();
            svgEventMasker.setTranslationIgnoring(true);
            boolean zoomIgnoring = svgEventMasker.isZoomIgnoring();
            svgEventMasker.setZoomIgnoring(true);
            
            AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
    
            // Each page extent is the larger of the graphics' page size and the viewport. With
            // page width 600 and viewport 800, the maximum is 800 and the visible amount is 799,
            // so 799 + 20 > 800 hides the bar.
            int  pageWidth = (alg.getPageWidth() > newSize.getWidth()) ? alg.getPageWidth() : (int)newSize.getWidth();
            int pageHeight = (alg.getPageHeight() > newSize.getHeight()) ? alg.getPageHeight() : (int)newSize.getHeight();
            
            int  visibleWidth = (int)newSize.getWidth()-1;
            int visibleHeight = (int)newSize.getHeight()-1;
            
            boolean  isIgnoringHorAdjustment = (horScrollListener == null) ? true : horScrollListener.isIgnoringAdjustment();
            boolean  isIgnoringVerAdjustment = (verScrollListener == null) ? true : verScrollListener.isIgnoringAdjustment();

            int newHorMaximum = pageWidth;
            int newVerMaximum = pageHeight;

            // The listeners are muted while visible amount, minimum and maximum are set one at a
            // time, so the intermediate states are not handled as scrolls.
            if (horScrollListener != null) horScrollListener.setIgnoreAdjustment(true);
            if (verScrollListener != null) verScrollListener.setIgnoreAdjustment(true);
            if (horScroll != null) {
                horScroll.setVisibleAmount(visibleWidth);
                horScroll.setMinimum(0);
                horScroll.setMaximum(newHorMaximum);
                // A block increment is half the visible span, e.g. 799 gives 399.
                horScroll.setBlockIncrement(visibleWidth/2);
            }
            if (verScroll != null) {
                    verScroll.setVisibleAmount(visibleHeight);
                    verScroll.setMinimum(0);
                    verScroll.setMaximum(newVerMaximum);
                    verScroll.setBlockIncrement(visibleHeight/2);
            }
            if (horScrollListener != null) horScrollListener.setIgnoreAdjustment(false);
            if (verScrollListener != null) verScrollListener.setIgnoreAdjustment(false);
        
            // re-scroll to the focus at the new size
            scrollToFocus();       

            // This runs after the ranges are set, so the show-or-hide test uses the new visible
            // amounts and maxima.
            repaintScrollBars();   
            logger.debug(
                "###  recalculateScrollBars alg.getPageWidth()=" + alg.getPageWidth() + ", newSize.getWidth()=" + newSize.getWidth() +
                "\n                        alg.getPageHeight()=" + alg.getPageHeight() + ", newSize.getHeight()=" + newSize.getHeight() +
                "\n                        pageWidth=" + pageWidth + ", pageHeight=" + pageHeight + 
                "\n                         (" + (horScroll == null ? "N/A" : "" + horScroll.getValue()) + ", " 
                                             + (verScroll == null ? "N/A" : "" + verScroll.getValue()) + ")");
            svgEventMasker.setTranslationIgnoring(translationIgnoring);
            svgEventMasker.setZoomIgnoring(zoomIgnoring);
        }

}
