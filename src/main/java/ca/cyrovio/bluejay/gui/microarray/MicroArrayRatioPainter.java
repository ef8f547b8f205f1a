package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.FillShapePainter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.batik.gvt.StrokeShapePainter;
import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * Colours the drawn genes by their log2 ratio: green (E&lt;C) through black (E=C) to red (E&gt;C),
 * full colour at +-3 as the Expression Range tab's gradient. In comparison mode the gene is cut
 * into one band per selected sample (at most six); otherwise it shows the current slide. The
 * painters the canvas built for the gene are recoloured in place, as its hit test knows only
 * its own painter types.
 */
public class MicroArrayRatioPainter {

    private static Logger logger = Logger.getLogger(MicroArrayRatioPainter.class);

    /** The ratio that gets the full colour */
    public static final float FULL_COLOUR_RATIO = 3f;

    /** Rows of the band image per sample */
    private static final int BAND_ROWS = 64;

    private MicroArrayRatioPainter() {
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
     * Repaints every gene of the data on the canvas with its ratio on the shown slides; a build
     * after the data is unloaded gives the genes their own painting back.
     */
    public static void paintRatios(BluejayDObjectList dlist) {
        MultipleArrayViewer viewer = dlist.getArrayViewer();
        Map xptrToGb = dlist.getAbstractLinearGraphics().getxPtrToGBMap();
        if (viewer == null || dlist.getDataManager() == null) {
            return;
        }
        int[] slides = new int[] { viewer.getCurrentSlide() };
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
                paintNode((GraphicsNode) nodes.elementAt(i), colours, nodes);
            }
        }
    }

    /**
     * Recolours the shapes drawn for the gene. Its outline may be drawn as separate lines, so the
     * bands span the group of the gene's shapes, where there is one.
     */
    private static void paintNode(GraphicsNode node, Color[] colours, Vector nodes) {
        if (node instanceof ShapeNode) {
            ShapePainter painter = ((ShapeNode) node).getShapePainter();
            if (painter != null) {
                recolour(painter, bands(colours, nodes.contains(node.getParent())
                                        ? node.getParent().getPrimitiveBounds() : painter.getPaintedBounds2D()));
            }
        } else if (node instanceof CompositeGraphicsNode) {
            List children = ((CompositeGraphicsNode) node).getChildren();
            for (int i = 0; i < children.size(); i++) {
                paintNode((GraphicsNode) children.get(i), colours, nodes);
            }
        }
    }

    /** The area of the gene in horizontal bands, one per sample. */
    private static Paint bands(Color[] colours, Rectangle2D bounds) {
        if (colours.length == 1 || bounds == null || bounds.isEmpty()) {
            return colours[0];
        }
        // many rows a band, so a smoothing renderer blends the bands only at their edges
        BufferedImage image = new BufferedImage(1, colours.length * BAND_ROWS, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            image.setRGB(0, y, colours[y / BAND_ROWS].getRGB());
        }
        return new TexturePaint(image, bounds);
    }

    /** Gives the painted fills and strokes of a shape the paint; an unpainted fill stays so. */
    private static void recolour(ShapePainter painter, Paint paint) {
        if (painter instanceof CompositeShapePainter) {
            CompositeShapePainter composite = (CompositeShapePainter) painter;
            for (int i = 0; i < composite.getShapePainterCount(); i++) {
                recolour(composite.getShapePainter(i), paint);
            }
        } else if (painter instanceof FillShapePainter && ((FillShapePainter) painter).getPaint() != null) {
            ((FillShapePainter) painter).setPaint(paint);
        } else if (painter instanceof StrokeShapePainter && ((StrokeShapePainter) painter).getPaint() != null) {
            ((StrokeShapePainter) painter).setPaint(paint);
        }
    }
}
