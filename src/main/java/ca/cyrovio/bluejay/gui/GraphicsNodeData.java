package ca.cyrovio.bluejay.gui;

import java.awt.AlphaComposite;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data the program keeps on each drawn node: the xpointer and genome
 * number of the element it was drawn for, and its data visibility (112
 * visible, 113 ghost, 114 hidden). The graphics surface writes the first two
 * as attributes on the SVG group of each element; they are read back here
 * through the canvas's BridgeContext.
 */
public class GraphicsNodeData {

    public static final String XPOINTER_ATTRIBUTE = "data-xpointer";
    public static final String GENOME_ATTRIBUTE = "data-genome";
    public static final String VISIBILITY_ATTRIBUTE = "data-visibility";

    public static final int VISIBLE = 112;
    public static final int GHOST = 113;
    public static final int HIDDEN = 114;

    /** Opacity of ghosted nodes. */
    public static final float GHOST_ALPHA = 0.25f;

    private static BluejayDObjectList canvas = null;
    private static Map visibilities = new WeakHashMap();

    private static Logger logger = Logger.getLogger(GraphicsNodeData.class);

    private GraphicsNodeData() {
    }

    /** The canvas whose BridgeContext binds nodes to their SVG elements. */
    public static void setCanvas(BluejayDObjectList dlist) {
        canvas = dlist;
    }

    /**
     * Returns the nearest SVG element carrying the attribute, starting with
     * the node's own element and going up its ancestors.
     */
    private static Element getDataElement(GraphicsNode node, String attribute) {
        if (node == null || canvas == null) return null;
        BridgeContext ctx = canvas.getCanvasBridgeContext();
        if (ctx == null) return null;
        GraphicsNode n = node;
        Element e = null;
        while (n != null && e == null) {
            e = ctx.getElement(n);
            n = n.getParent();
        }
        Node d = e;
        while (d instanceof Element) {
            if (((Element) d).hasAttribute(attribute)) return (Element) d;
            d = d.getParentNode();
        }
        return null;
    }

    public static String getDataXPointer(GraphicsNode node) {
        Element e = getDataElement(node, XPOINTER_ATTRIBUTE);
        return (e == null) ? null : e.getAttribute(XPOINTER_ATTRIBUTE);
    }

    public static int getDataGenomeNum(GraphicsNode node) {
        Element e = getDataElement(node, GENOME_ATTRIBUTE);
        if (e == null) return 0;
        try {
            return Integer.parseInt(e.getAttribute(GENOME_ATTRIBUTE));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static int getDataVisibility(GraphicsNode node) {
        if (node == null) return VISIBLE;
        Integer v = (Integer) visibilities.get(node);
        if (v != null) return v.intValue();
        return VISIBLE;
    }

    /**
     * Sets the data visibility of a node: 113 draws it translucent, 114
     * hides it, 112 shows it normally.
     */
    public static void setDataVisibility(GraphicsNode node, int visibility) {
        if (node == null) return;
        visibilities.put(node, Integer.valueOf(visibility));
        if (visibility == HIDDEN) {
            node.setVisible(false);
        } else if (visibility == GHOST) {
            node.setVisible(true);
            // a node below a ghosted one is drawn faint through it: one layer, not one a level
            GraphicsNode above = node.getParent();
            while (above != null && getDataVisibility(above) != GHOST) above = above.getParent();
            node.setComposite(above != null ? null : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, GHOST_ALPHA));
        } else {
            node.setVisible(true);
            node.setComposite(null);
        }
        refreshGhosts(node);
    }

    /** Recomputes the composite of the nearest ghosted nodes below a node. */
    private static void refreshGhosts(GraphicsNode node) {
        if (!(node instanceof org.apache.batik.gvt.CompositeGraphicsNode)) return;
        java.util.List children = ((org.apache.batik.gvt.CompositeGraphicsNode) node).getChildren();
        for (int i = 0; i < children.size(); i++) {
            GraphicsNode c = (GraphicsNode) children.get(i);
            if (getDataVisibility(c) == GHOST) setDataVisibility(c, GHOST);
            else refreshGhosts(c);
        }
    }

    /**
     * Applies the visibility the graphics surface wrote on the groups to the
     * nodes of a freshly built tree.
     */
    public static void applyWrittenVisibility(GraphicsNode node) {
        if (node == null || canvas == null || canvas.getCanvasBridgeContext() == null) return;
        Element e = canvas.getCanvasBridgeContext().getElement(node);
        if (e != null && e.hasAttribute(VISIBILITY_ATTRIBUTE)) {
            try {
                int v = Integer.parseInt(e.getAttribute(VISIBILITY_ATTRIBUTE));
                if (v != VISIBLE) setDataVisibility(node, v);
            } catch (NumberFormatException ex) {
                logger.warn("Bad visibility on " + e.getAttribute(XPOINTER_ATTRIBUTE));
            }
        }
        if (node instanceof org.apache.batik.gvt.CompositeGraphicsNode) {
            java.util.List children = ((org.apache.batik.gvt.CompositeGraphicsNode) node).getChildren();
            for (int i = 0; i < children.size(); i++) {
                applyWrittenVisibility((GraphicsNode) children.get(i));
            }
        }
    }
}
