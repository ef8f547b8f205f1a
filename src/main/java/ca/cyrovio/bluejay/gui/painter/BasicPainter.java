package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Default behaviour shared by all painters: the feature range read from the
 * element (start/end attributes or an AGAVE seq_location child), the
 * recursive preprocessing into the MaskPainter, lane requests and small
 * DOM helpers.  Every method has a working default, subclasses override
 * what their element needs.
 */
public abstract class BasicPainter implements AbstractLinearPainter {

    /** Which reading frames text targets show; read by TextLinearTarget. */
    public static int APPEARFRAME;

    /** Descriptions are cut to this many characters of text. */
    private static final int DESCRIPTION_TEXT_LENGTH = 100;

    private static Logger logger = Logger.getLogger(BasicPainter.class);

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return (dei == null) ? null : dei.getLocalName();
    }

    public String getToolTip(DTDElementInstance dei) {
        return getLegendLabel(dei);
    }

    public int getPriority() {
        return 60;
    }

    /**
     * Adds the element to the mask with its range (the original range in
     * text mode) and preprocesses its child elements with their own painters.
     */
    public void preProcess(AbstractLinearGraphics alg, MaskPainter mask, DTDElementInstance dei) {
        if (!dei.isModelVisible()) {
            return;
        }
        int[] range = alg.isInTextMode() ? getOrigFeatureRange(dei) : getFeatureRange(dei);
        if (mask != null && range != null) {
            mask.addFeature(dei, range[0], range[1]);
        }
        for (Node child = dei.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof DTDElementInstance) {
                DTDElementInstance childDei = (DTDElementInstance) child;
                if (childDei.getPainter() != null) {
                    childDei.getPainter().preProcess(alg, mask, childDei);
                }
            }
        }
    }

    /**
     * The range as written: start/end attributes, else the least_start and
     * greatest_end of a seq_location child (swapped on the minus strand),
     * else the painter's own feature range.
     */
    public int[] getOrigFeatureRange(DTDElementInstance dei) {
        int[] range = readRange(dei);
        if (range == null) {
            return getFeatureRange(dei);
        }
        return range;
    }

    /**
     * The range on the master's scale: positions of a compared genome are
     * divided by its length ratio, and kept at 1 or more.
     */
    public int[] getFeatureRange(DTDElementInstance dei) {
        int[] range = readRange(dei);
        if (range == null) {
            return null;
        }
        double ratio = dei.getLenRatio();
        if (ratio != 1 && ratio > 0) {
            for (int i = 0; i < 2; i++) {
                if (range[i] > 1) {
                    range[i] = (int) (range[i] / ratio);
                    if (range[i] < 1) {
                        range[i] = 1;
                    }
                }
            }
        }
        return range;
    }

    /** Reads start/end or seq_location; null when the element has neither. */
    private int[] readRange(DTDElementInstance dei) {
        try {
            String start = dei.getAttribute("start");
            String end = dei.getAttribute("end");
            if (start != null && start.length() != 0 && end != null && end.length() != 0) {
                return new int[] {Integer.parseInt(start.trim()), Integer.parseInt(end.trim())};
            }
            Element loc = getElementByTagName(dei, "seq_location");
            if (loc == null) {
                return null;
            }
            start = loc.getAttribute("least_start");
            end = loc.getAttribute("greatest_end");
            if (start == null || start.length() == 0 || end == null || end.length() == 0) {
                return null;
            }
            int s = Integer.parseInt(start.trim());
            int e = Integer.parseInt(end.trim());
            String strand = loc.getAttribute("strand");
            if ("minus".equals(strand) || "-".equals(strand) || "-1".equals(strand)
                    || "true".equals(loc.getAttribute("is_on_complement"))) {
                return new int[] {e, s};
            }
            return new int[] {s, e};
        } catch (NumberFormatException ex) {
            logger.warn("Unreadable range for " + dei.getLocalName() + ": " + ex.getMessage());
            return null;
        }
    }

    /** The label and the element's own text, never null. */
    public String getDescription(DTDElementInstance dei) {
        String label = getLegendLabel(dei);
        if (label == null) {
            label = dei.getLocalName();
        }
        StringBuffer text = new StringBuffer();
        for (Node child = dei.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text) {
                text.append(((Text) child).getData());
            }
        }
        String body = text.toString().trim().replaceAll("\\s+", " ");
        if (body.length() > DESCRIPTION_TEXT_LENGTH) {
            body = body.substring(0, DESCRIPTION_TEXT_LENGTH) + "...";
        }
        return (body.length() == 0) ? label : (label + " " + body);
    }

    public String[] getIDs(DTDElementInstance dei) {
        return null;
    }

    /** The element_id or id attribute, else the element name. */
    public String getPrimaryID(DTDElementInstance dei) {
        String id = dei.getAttribute("element_id");
        if (id == null || id.length() == 0) {
            id = dei.getAttribute("id");
        }
        if (id == null || id.length() == 0) {
            id = dei.getLocalName();
        }
        return id;
    }

    /**
     * The normalized text of the first child element of that name, or null.
     */
    protected String getChildNodeText(DTDElementInstance dei, String name) {
        Element child = getElementByTagName(dei, name);
        if (child == null) {
            return null;
        }
        child.normalize();
        StringBuffer text = new StringBuffer();
        for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Text) {
                text.append(((Text) n).getData());
            }
        }
        return text.toString().trim();
    }

    /** Joins adjacent text nodes below the element. */
    protected void normalizeText(DTDElementInstance dei) {
        dei.normalize();
    }

    /**
     * Adds to the LaneManager each named lane that it does not hold yet at
     * this level of detail and that the LaneGetter defines there.
     */
    protected void requestLanes(LaneManager laneMgr, LaneGetter laneGetter, int lod, String[] names) {
        if (laneMgr == null || laneGetter == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (laneMgr.getLane(names[i], lod) == null) {
                int[] spec = laneGetter.getLaneNonStatic(lod, names[i]);
                if (spec != null) {
                    laneMgr.addLane(names[i], lod, spec);
                }
            }
        }
    }

    /** Draws a line at offset y across the whole target. */
    protected void drawLaneLine(AbstractLinearGraphics alg, int target, double y) throws Exception {
        LinearTarget t = alg.getTarget(target);
        alg.drawLine(target, t.getMinPosition(), t.getMaxPosition(), y, y);
    }

    /** The first child element with that local (or node) name, or null. */
    protected Element getElementByTagName(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String local = n.getLocalName();
                if (name.equals(local) || name.equals(n.getNodeName())) {
                    return (Element) n;
                }
            }
        }
        return null;
    }
}
