package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * Colours the drawn genes by their log2 ratio: green (E&lt;C) through black (E=C) to red (E&gt;C),
 * full colour at +-3 as the Expression Range tab's gradient. In comparison mode the gene is cut
 * into one band per selected sample (at most six); otherwise it shows the current slide, or the
 * player's.
 */
public class MicroArrayRatioPainter implements ShapePainter {

    private static Logger logger = Logger.getLogger(MicroArrayRatioPainter.class);

    /** The ratio that gets the full colour */
    public static final float FULL_COLOUR_RATIO = 3f;

    private ShapePainter original;
    private Color[] colours;

    private MicroArrayRatioPainter(ShapePainter original) {
        this.original = original;
    }

    /** Colour of a log2 ratio; grey when it is missing. */
    public static Color getRatioColour(float ratio) {
        if (Float.isNaN(ratio)) {
            return Color.GRAY;
        }
        int level = (int) (255 * Math.min(1f, Math.abs(ratio) / FULL_COLOUR_RATIO));
        return ratio < 0 ? new Color(0, level, 0) : new Color(level, 0, 0);
    }

    /**
     * Repaints every gene of the data on the canvas with its ratio on the shown slides; genes keep
     * their own painting when no data is loaded.
     */
    public static void paintRatios(BluejayDObjectList dlist) {
        MultipleArrayViewer viewer = dlist.getArrayViewer();
        Map xptrToGb = dlist.getAbstractLinearGraphics().getxPtrToGBMap();
        if (viewer == null || dlist.getDataManager() == null) {
            return;
        }
        int[] slides = new int[] { viewer.getCurrentSlide() };
        if (viewer.isPlayerSelected()) {
            // the player steps its slider without setting the viewer's slide
            slides[0] = Math.max(0, dlist.getExperimentSelector().getPlayerGUI().getSlider().getValue() - 1);
        }
        int[] selected = dlist.getExperimentSelector().getComparisonGUI().getIndecesSelected();
        if (viewer.isComparisonSelected() && selected != null && selected.length > 0) {
            slides = selected;
        }
        Iterator it = xptrToGb.keySet().iterator();
        while (it.hasNext()) {
            String xptr = (String) it.next();
            Integer row = (Integer) viewer.getGBToLocMap().get(xptrToGb.get(xptr));
            Vector nodes = (Vector) dlist.getDataManager().getXPtrToGVTMapValue(xptr);
            if (nodes == null) {
                // a gene's node is drawn as its parent feature
                nodes = (Vector) dlist.getDataManager().getXPtrToGVTMapValue(xptr.substring(0, xptr.lastIndexOf('/')));
            }
            if (row == null || nodes == null) {
                continue;
            }
            Color[] colours = new Color[slides.length];
            for (int i = 0; i < slides.length; i++) {
                colours[i] = getRatioColour(viewer.getData().getExperiment().getMatrix().get(row.intValue(), slides[i]));
            }
            for (int i = 0; i < nodes.size(); i++) {
                paintNode((GraphicsNode) nodes.elementAt(i), colours, viewer.isDataLoaded());
            }
        }
    }

    private static void paintNode(GraphicsNode node, Color[] colours, boolean loaded) {
        if (node instanceof ShapeNode) {
            ShapeNode shapeNode = (ShapeNode) node;
            ShapePainter painter = shapeNode.getShapePainter();
            if (painter instanceof MicroArrayRatioPainter) {
                if (!loaded) {
                    shapeNode.setShapePainter(((MicroArrayRatioPainter) painter).original);
                    return;
                }
            } else if (loaded && painter != null) {
                painter = new MicroArrayRatioPainter(painter);
                shapeNode.setShapePainter(painter);
            } else {
                return;
            }
            ((MicroArrayRatioPainter) painter).colours = colours;
        } else if (node instanceof CompositeGraphicsNode) {
            List children = ((CompositeGraphicsNode) node).getChildren();
            for (int i = 0; i < children.size(); i++) {
                paintNode((GraphicsNode) children.get(i), colours, loaded);
            }
        }
    }

    /** The colour of the band a sample has in a gene; the first is the current slide's. */
    public Color getColour(int band) {
        return colours[band];
    }

    /** Fills the area the gene's own painting covers in horizontal bands, one per sample. */
    public void paint(Graphics2D g2d) {
        Shape area = original.getPaintedArea();
        if (area == null) {
            return;
        }
        Rectangle2D bounds = area.getBounds2D();
        double height = bounds.getHeight() / colours.length;
        for (int i = 0; i < colours.length; i++) {
            Graphics2D g = (Graphics2D) g2d.create();
            g.clip(new Rectangle2D.Double(bounds.getX(), bounds.getY() + i * height, bounds.getWidth(), height));
            g.setPaint(colours[i]);
            g.fill(area);
            g.dispose();
        }
    }

    public Shape getPaintedArea() {
        return original.getPaintedArea();
    }

    public Rectangle2D getPaintedBounds2D() {
        return original.getPaintedBounds2D();
    }

    public boolean inPaintedArea(Point2D pt) {
        return original.inPaintedArea(pt);
    }

    public Shape getSensitiveArea() {
        return original.getSensitiveArea();
    }

    public Rectangle2D getSensitiveBounds2D() {
        return original.getSensitiveBounds2D();
    }

    public boolean inSensitiveArea(Point2D pt) {
        return original.inSensitiveArea(pt);
    }

    public void setShape(Shape shape) {
        original.setShape(shape);
    }

    public Shape getShape() {
        return original.getShape();
    }
}
