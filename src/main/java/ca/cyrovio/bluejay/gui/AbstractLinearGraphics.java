/*
 * Declares the drawing surface that painters call. addTarget registers a target and returns an
 * index, and every position-based draw call takes that index back, turning (position, offset)
 * pairs into points on the page. The same surface carries a text-flow API for free text, the
 * current colour and element, grouping calls that bracket each element's drawing, display-mode
 * flags, output-mode switches and the microarray lookup maps. In the implementation shown, draw
 * calls only produce output while a paint is open. Mode and output setters are read by the next
 * paint.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;

import com.simonstl.sax.xlink.LinkSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Vector;

import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * The coordinate system the painters draw on: a set of LinearTargets laid out
 * one below the other, the current drawing state (colour, font, element) and
 * the display modes. Drawing goes to the canvas (as SVG) or to an SVG export.
 */
public interface AbstractLinearGraphics {

    /* targets */
    public int addTarget(LinearTarget target, DTDElementInstance dei, int spacing);
    /**
     * Takes the index addTarget returned; the implementation returns null for an index outside the
     * targets added in the current paint.
     */
    public LinearTarget getTarget(int target);
    public Vector getTargetAppearances();
    public boolean isPreserveTargetAppearances();
    public void setPreserveTargetAppearances(boolean preserve);
    public TargetAppearance getNextPreservedTargetAppearance();
    public int getPosition(TargetAppearance appearance, Point point);
    /**
     * Converts a target-local position and offset into page coordinates by adding the target's
     * top-left anchor; null when the target cannot map the position.
     */
    public Point getPoint(int target, int position, double offset);
    public Vector getVisiblePositionRange(int target);
    public void clearVisiblePositionRange();
    public Dimension getVisibleSize();

    /* scale and level of detail */
    public double getScale();
    /**
     * The implementation ignores zero or negative values and keeps the previous scale.
     */
    public void setScale(double positionsPerPixel);
    public int getLOD();
    public void setLOD(int lod);
    /**
     * In the implementation, listeners receive LOD changes under the LOD_PROPERTY name, with old
     * and new values as Integers.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /* drawing on targets */
    public void drawLine(int target, int position1, int position2, double offset1, double offset2);
    public void drawRect(int target, int position1, int position2, double offset1, double offset2);
    public void fillRect(int target, int position1, int position2, double offset1, double offset2);
    public void drawString(int target, String string, Font font, int position, double offset1, double offset2, int layer);
    /**
     * Delegates to the two-offset form with both offsets equal.
     */
    public void drawString(int target, String string, Font font, int position, double offset, int layer);
    /**
     * Not a pure query: in the implementation a free box is reserved for the label, so asking
     * again with the same label, place and layer returns false.
     */
    public boolean isLabelSpaceAvailable(int target, String string, Font font, int position, double offset1, double offset2, int layer);
    public void drawAngledString(int target, String string, Font font, int position, double offset1, double offset2, int align, double angle);

    /* text flow */
    public void drawString(String text);
    public void drawString(String text, String breakChars, Font font);
    public boolean isBreakable();
    public void setBreakable(boolean breakable);
    public int getPageWidth();
    public int getPageHeight();
    public int getBreakablePageWidth();
    public void setBreakablePageWidth(int width);
    public int getLeftMargin();
    public int getRightMargin();
    public int getStandardPageWidth();
    public void setTitle(String title);

    /* drawing state */
    public Font getFont();
    public Color getColor();
    public void setColor(Color color);
    public DisplayOptions getDisplayOptions();

    /* hyperlinks and the current element */
    public void startHyperlink(DTDElementInstance dei, boolean selectable);
    public void updateHyperlink(Point anchor);
    public void endHyperlink();
    public void removeAllHyperlinks();
    public DTDElementInstance getDTDElementInstance();
    public void setDTDElementInstance(DTDElementInstance dei);
    public boolean getPaintAllowed();
    public void setPaintAllowed(boolean allowed);

    /* links and legend */
    public LinkSet getLinkSet();
    public void setLinkSet(LinkSet linkSet);
    public Legend getLegend();
    public void setLegend(Legend legend);

    /* modes */
    public boolean isInTextMode();
    public boolean isTextHMode();
    public boolean isTextVMode();
    public boolean isInterleavedText();
    /**
     * In the implementation, turning text mode on clears both chart modes, and breakable text is
     * set only for horizontal interleaved text.
     */
    public void setTextMode(boolean on, boolean horizontal, boolean interleaved);
    public void setTextModePosition(int position);
    public int getTextModePosition();
    public boolean isInChartMode();
    public boolean isBarChartMode();
    public boolean isPieChartMode();
    /**
     * In the implementation, bar wins when both flags are true, and either flag turns text mode
     * off.
     */
    public void setChartMode(boolean bar, boolean pie);
    public boolean isSingleFrameMode();
    public boolean isSixFrameMode();
    /**
     * The implementation accepts 1, 2 or 6 and ignores any other count.
     */
    public void setFrameMode(int frames);
    public boolean isOneLetterAACodes();
    public void setOneLetterAACodes(boolean oneLetter);
    public boolean isArrowShapeMode();
    public void setArrowShapeMode(boolean arrows);
    public boolean isCleavageShown();
    public void setCleavageShown(boolean shown);
    public boolean isGCLevelShown();
    public void setGCLevelShown(boolean shown);
    public boolean isAGLevelShown();
    public void setAGLevelShown(boolean shown);
    public boolean isGCSkewShown();
    public void setGCSkewShown(boolean shown);
    public void setDoubleBuffering(boolean on);
    public double getFeatureFactor();
    public int getMaxLabelLength();
    public VisibilityManager getVisibilityManager();
    public void setVisibilityManager(VisibilityManager vizMgr);

    /* output */
    public void setBatikGraphicsMode(BluejayDObjectList dlist);
    public void setSVGExportGraphicsMode(BluejayUObjectWindow window, Rectangle area);
    public void setSVGExportGraphicsMode(String fileName, Rectangle area);
    public boolean isSVGExportGraphicsMode();

    /* microarray */
    public MultipleArrayViewer getArrayViewer();
    public void setArrayViewer(MultipleArrayViewer viewer);
    public AnalysisMonitor getAnalysisMonitor();
    /**
     * Keyed by slide number; each value is a map from xpointer to a Number ratio, as read by
     * AnalysisMonitor.isMicroArrayElementPaintable.
     */
    public Map getSlideToXPtrMap();
    public Map getxPtrToGBMap();
    public Map getGBToXPtrMap();
}
