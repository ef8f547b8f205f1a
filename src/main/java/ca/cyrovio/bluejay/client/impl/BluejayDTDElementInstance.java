/*
 * A DOM element (a Xerces ElementNSImpl) that also carries drawing state: painter, visibility,
 * target, model object, graphics nodes and coordinate fields. It also serves as a prototype
 * factory for new instances of its own kind. The constructors chain down to the eight-argument
 * one, which sets the defaults and counters; the attribute-taking constructors then copy the SAX
 * attributes onto the element. setVisibility and setModelVisible push the visibility state onto
 * the graphics nodes in gvtNodeList, while setTarget and setOnCircularTarget walk down the element
 * children. Static progress fields are shared by all instances and are sized by
 * resetPaintProgressStatus from getDEIContentsSize.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.comparison.LinkingLineInfo;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.gui.util.DataObject;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JProgressBar;

import org.apache.batik.gvt.GraphicsNode;
import ca.cyrovio.bluejay.gui.GraphicsNodeData;
import org.apache.log4j.Logger;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * A Bluejay-specific implementation of the <code>DTDElementInstance</code>
 * interface.
 */
public class BluejayDTDElementInstance extends ElementNSImpl implements DTDElementInstance, DTDElementInstanceFactory {

    /**
     * Initialize logging
     */
    private static Logger logger = Logger.getLogger(BluejayDTDElementInstance.class);

    /**
     * An empty namespace is stored as null by the constructor, and getNamespaceURI returns this
     * field rather than the superclass value.
     */
    protected String element_nsURI;

    /**
     * Kept as passed, even when null; getNodeName returns it unchanged and getLocalName falls back
     * to it.
     */
    protected String element_localOrQualifiedName;

    protected String localXPointer; //Store 'pseudo xpath' locally
    //rather than constructing it each time

    protected AbstractLinearPainter painter;

    /**
     * When false, setTarget leaves this element's own target unchanged but still passes the value
     * on to its children.
     */
    protected boolean wantsTarget;

    /**
     * Starts false and is set true by endContent.
     */
    protected boolean content_ended;

    /**
     * While null, isModelVisible reports true and setModelVisible logs a warning and does nothing.
     */
    protected DataObject model_object;

    /**
     * Starts as NOT_A_TARGET and changes only through setTarget when wantsTarget is true.
     */
    protected int target;

    /**
     * Holds one of VISIBLE, GHOST or HIDDEN, as checked by setVisibility; it starts as VISIBLE.
     */
    protected int visible;

    /**
     * Passed on to every instance made by the factory methods and by newNode.
     */
    protected boolean drawable;

    protected boolean readonly;

    /**
     * setOnCircularTarget copies this flag to every element descendant.
     */
    protected boolean onCircularTarget;

    protected static int treeContentsSize;

    /**
     * Reset to 0 whenever resetPaintProgressStatus runs.
     */
    protected static int treeContentsCount;

    protected static BluejayEventCoordinator bec;

    // Progress bar shared by all instances.
    protected static JProgressBar progress;

    /**
     * Set to the bar maximum divided by 32, with a minimum of 1; for a maximum of 100 it is 3, and
     * the bar starts at this value.
     */
    protected static int minShownProgressValue;

    /**
     * Set to the bar maximum divided by 64, with a minimum of 1; for example, 1000 gives 15 and 50
     * gives 1.
     */
    protected static int progressUpdateStep;

    protected TargetAppearance appearance;

    /**
     * Graphics nodes whose data visibility follows this element; null means there are none to
     * update.
     */
    protected List gvtNodeList;

    protected List linkList;

    protected int charContentLength;

    /**
     * Raised by each constructor run and lowered in finalize, so it counts instances not yet
     * finalized.
     */
    protected static int liveObjectCount = 0;

    /**
     * Only ever increases; each new instance takes its value as its deiID, so the first instance
     * gets 1.
     */
    protected static int totalObjectCount = 0;

    /**
     * This int identifies this BluejayDTDElementInstance.
     */
    protected int deiID;

    /**
     * The visibility of the data area. This is independant of the visibility
     * state.
     */

    protected int dataVisibility = GraphicsNodeData.VISIBLE;

    // GENOVIS STUFF
    private int slaveNum = 0;

    /**
     * Defaults to 1.0; newNode also passes 1.0.
     */
    private double lenRatio = 1.0;

    private LinkingLineInfo llInfo = null;

    private LinkingLineInfo llRInfo = null;

    // Genovis stuff
    private int start;

    private int end;

    private double[] lane;

    private String go_class;

    private DTDElementInstance link_dei;

    private boolean linked;

    private boolean linkedReverse;

    private int frame;

    private boolean isComplement;

    private double currAngle;

    /**
     * Divisor for the starting bar value; see minShownProgressValue.
     */
    private static final int MIN_PROGRESS_SHOWN_DENOMINATOR = 32;

    /**
     * Divisor for the update step; see progressUpdateStep.
     */
    private static final int PROGRESS_STEP_DENOMINATOR = 64;

    /**
     * Runs when the collector finalizes the instance, so the live count falls later than the
     * object becomes unreachable.
     */
    protected void finalize() throws Throwable {
        liveObjectCount--;
        super.finalize();
    }

    /**
     * A null document is replaced with a fresh CoreDocumentImpl, and any other document must be a
     * CoreDocumentImpl or the cast fails. A null name reaches the superclass as "", while the
     * field keeps null.
     */
    public BluejayDTDElementInstance(String namespaceURI, String element_localOrQualifiedName, Document document,
            AbstractLinearPainter painter, boolean drawable, boolean wantsTarget, int slaveNum, double lenRatio) {
        super((document == null) ? new CoreDocumentImpl() : (CoreDocumentImpl) document,
                ("".equals(namespaceURI) ? null : namespaceURI), (element_localOrQualifiedName == null) ? ""
                        : element_localOrQualifiedName);
        // The counters are raised before deiID is read, so the ID equals the new total.
        totalObjectCount++;
        liveObjectCount++;
        deiID = totalObjectCount;
        this.wantsTarget = wantsTarget;
        this.element_nsURI = "".equals(namespaceURI) ? null : namespaceURI;
        this.element_localOrQualifiedName = element_localOrQualifiedName;
        this.painter = painter;
        content_ended = false;
        // All per-element state is reset here, so the other constructors only add to it.
        target = NOT_A_TARGET;
        visible = GraphicsNodeData.VISIBLE;
        this.drawable = drawable;
        this.readonly = false;
        appearance = null;
        gvtNodeList = null;
        linkList = null;
        charContentLength = 0;

        this.slaveNum = slaveNum;
        this.lenRatio = lenRatio;
    }

    /**
     * The same as the full attribute constructor, with wantsTarget fixed to true.
     */
    public BluejayDTDElementInstance(String namespaceURI, String element_localName, Attributes pAtts, Document doc,
            AbstractLinearPainter painter, boolean drawable, int slaveNum, double lenRatio) {
        this(namespaceURI, element_localName, pAtts, doc, painter, drawable, true, slaveNum, lenRatio);
    }

    /**
     * Builds the element through the base constructor first, then copies each SAX attribute onto
     * it.
     */
    public BluejayDTDElementInstance(String namespaceURI, String element_localName, Attributes pAtts, Document doc,
            AbstractLinearPainter painter, boolean drawable, boolean wantsTarget, int slaveNum, double lenRatio) {

        this(namespaceURI, element_localName, doc, painter, drawable, wantsTarget, slaveNum, lenRatio);
        if (pAtts != null) {
            int numAtts = pAtts.getLength();
            for (int i = 0; i < numAtts; i++) {
                String uri = pAtts.getURI(i);
                // DOM uses a null namespace URI to mean no namespace, while SAX reports it as an
                // empty string.
                if ("".equals(uri))
                    uri = null;
                // the qualified name keeps the prefix (xlink:href), so a saved document keeps its links
                setAttributeNS(uri, pAtts.getQName(i), pAtts.getValue(i));
            }
        }

    }

    /**
     * Builds an element without attributes and with wantsTarget set to true.
     */
    public BluejayDTDElementInstance(String namespaceURI, String element_localName, Document doc,
            AbstractLinearPainter painter, boolean drawable, int slaveNum, double lenRatio) {
        this(namespaceURI, element_localName, doc, painter, drawable, true, slaveNum, lenRatio);
    }

    /**
     * Uses this instance as a prototype: the new element takes this one's namespace, name,
     * painter, drawable and wantsTarget flags, and the new attributes and document.
     */
    public DTDElementInstance createDTDElementInstance(Attributes pAtts, Document doc, int slaveNum, double lenRatio) {

        return new BluejayDTDElementInstance(this.element_nsURI, this.element_localOrQualifiedName, pAtts, doc,
                painter, drawable, wantsTarget, slaveNum, lenRatio);
    }

    /**
     * Like the prototype form, but with a caller-given namespace and name; the painter, drawable
     * and wantsTarget still come from this instance.
     */
    public DTDElementInstance createDTDElementInstance(String namespaceURI, String element_localName, Attributes pAtts,
            Document doc, int slaveNum, double lenRatio) {

        return new BluejayDTDElementInstance(namespaceURI, element_localName, pAtts, doc, painter, drawable,
                wantsTarget, slaveNum, lenRatio);
    }

    public String getNamespaceURI() {
        return element_nsURI;
    }

    public String getLocalName() {

        // The superclass may give null or ""; in either case the stored name is used instead.
        String l_name = super.getLocalName();

        // Fall back to the stored name when no local name is available.
        if (l_name == null || l_name.equals(""))
            l_name = this.element_localOrQualifiedName;
        return l_name;
    }

    /**
     * Get a human-readable name for this DTD Element Instance, suitable to be
     * displayed for the user.
     *
     * @return A human-readable name for this DTD Element Instance.
     */
    public String getLabelName() {

        // Borrows the level suffix from a nested-contents parent's label. For example, a parent
        // label "gene (level 2)" and the name "exon" give "exon (level 2)"; any other parent
        // leaves the name unchanged.
        String the_name = getLocalName();
        Node parent = getParentNode();
        String parent_label;
        if (parent instanceof BluejayNestedContentsDTDElementInstance) {
            parent_label = ((BluejayNestedContentsDTDElementInstance) parent).getLabelName();
            int level_num_start = parent_label.indexOf(" (level ");
            if (level_num_start >= 0) {
                the_name = the_name + parent_label.substring(level_num_start, parent_label.length());
            }
        }
        return the_name;
    }

    public void setXPointer(String localXPointer) {
        this.localXPointer = localXPointer;
    }

    public String getXPointer() {
        return this.localXPointer;
    }

    public TargetAppearance getTargetAppearance() {
        return appearance;
    }

    public void setTargetAppearance(TargetAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Updates the model first, so that isModelVisible below reads the new state.
     */
    public void setModelVisible(boolean model_visible) {
        if (model_object == null) {
            Exception t = new Exception("ERROR: cannot set model visibility, model object == null");
            t.printStackTrace();
            logger.warn("ERROR: cannot set model visibility, model object == null");
            return;
        }
        this.model_object.setModelVisible(model_visible);
        if (this.gvtNodeList != null) {
            Iterator nodeIter = gvtNodeList.iterator();
            while (nodeIter.hasNext()) {
                GraphicsNode node = (GraphicsNode) nodeIter.next();

                int dvis = GraphicsNodeData.getDataVisibility(node);
                // A hidden model forces every node to HIDDEN; otherwise each node gets this
                // element's own visibility back.
                if (!isModelVisible()) {
                    if (dvis != GraphicsNodeData.HIDDEN) {
                        GraphicsNodeData.setDataVisibility(node, GraphicsNodeData.HIDDEN);
                    }
                } else if (visible != dvis) {
                    GraphicsNodeData.setDataVisibility(node, visible);
                }
            }
        }
    }

    /**
     * Rejects any code other than the three known ones, logging and throwing before any state
     * changes.
     */
    public void setVisibility(int visible) throws IllegalArgumentException {

        if ((visible != GraphicsNodeData.VISIBLE)
                && (visible != GraphicsNodeData.GHOST)
                && (visible != GraphicsNodeData.HIDDEN)) {
            IllegalArgumentException ex = new IllegalArgumentException(
                    "Attempt to set an unknown data visibility mode");
            logger.warn("Attempt to set an unknown data visibility mode");
            ex.printStackTrace();
            throw ex;
        }
        this.visible = visible;

        String pre;
        if (element_nsURI == null || "".equals(element_nsURI))
            pre = "";
        else
            pre = " xmlns='" + element_nsURI + "'";
        logger.debug("setVisibility: Visible is now " + visible + " for " + element_localOrQualifiedName + pre);
        // While the model is hidden, the nodes are left as they are; setModelVisible(true) later
        // applies the stored value.
        if (this.gvtNodeList != null && isModelVisible()) {
            Iterator node_i = gvtNodeList.iterator();
            while (node_i.hasNext()) {
                final GraphicsNode node = (GraphicsNode) node_i.next();

                if (this.visible != GraphicsNodeData.getDataVisibility(node)) {
                    GraphicsNodeData.setDataVisibility(node, this.visible);
                }
            }
        }
    }

    public boolean isDrawable() {

        return drawable;
    }

    /**
     * With no model object, the element counts as visible.
     */
    public boolean isModelVisible() {
        if (model_object == null) {
            return true;
        }
        return model_object.isModelVisible();
    }

    public int getVisibility() {
        return visible;
    }

    public DataObject getModelObject() {

        return model_object;
    }

    /**
     * A null value is logged with a stack trace but is still stored.
     */
    public void setModelObject(DataObject model_object) {
        if (model_object == null) {
            new Exception("\n\n\n### SETTING NULL MODEL OBJECT").printStackTrace();
            logger.warn("### SETTING NULL MODEL OBJECT");
        }
        this.model_object = model_object;
    }

    public void endContent() {
        content_ended = true;
    }

    /**
     * Walks the tree depth-first with an explicit stack, counting element instances that have a
     * painter, are not HIDDEN and are model visible. The children of a node that fails these
     * checks, including text nodes, are never pushed. So a root with one visible child and one
     * hidden child that has three children gives 2.
     */
    public int getDEIContentsSize() {
        // Don't get complicated with recursion.
        int num = 0;
        Stack stacky = new Stack();
        stacky.push(this);
        while (!stacky.empty()) {
            Node n = (Node) stacky.pop();
            if ((n instanceof DTDElementInstance) && ((DTDElementInstance) n).getPainter() != null
                    && ((DTDElementInstance) n).getVisibility() != GraphicsNodeData.HIDDEN
                    && ((DTDElementInstance) n).isModelVisible()) {
                num++;
                Node child = n.getFirstChild();
                while (child != null) {
                    stacky.push(child);
                    child = child.getNextSibling();
                }
            }
        }
        return num;
    }

    /**
     * Resets the shared paint progress bar and the painted element count. The
     * maximum becomes the number of paintable elements in this subtree.
     *
     * @param pprogress
     *            The progress bar to use if none has been set yet.
     */
    public void resetPaintProgressStatus(JProgressBar pprogress) {
        // Only the first non-null bar is kept; later arguments are ignored, and a null bar on the
        // first call fails at setMinimum.
        if (progress == null) {
            progress = pprogress;
        }
        progress.setMinimum(0);
        progress.setMaximum(getDEIContentsSize());
        treeContentsCount = 0;
        // For a maximum of 1000, the starting value is 31 and the step is 15.
        minShownProgressValue = progress.getMaximum() / MIN_PROGRESS_SHOWN_DENOMINATOR;
        if (minShownProgressValue <= 0) {
            minShownProgressValue = 1;
        }
        progressUpdateStep = progress.getMaximum() / PROGRESS_STEP_DENOMINATOR;
        if (progressUpdateStep <= 0) {
            progressUpdateStep = 1;
        }
        progress.setValue(minShownProgressValue);
    }

    /**
     * Get the text content of this tag, with child elements shown as start
     * tags. If there is none, returns the start tag of this DTDElementInstance.
     *
     * @return The text of this tag.
     */
    public String toString() {
        // Text children are joined as they are and element children become start tags. For
        // example, "AC", then an exon child with no namespace, then "GT" gives "AC<exon>GT".
        String result = "";
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text) {
                result += ((Text) child).getData();
            } else if (child instanceof DTDElementInstance) {
                String the_ns = ((DTDElementInstance) child).getNamespaceURI();
                result += "<" + ((DTDElementInstance) child).getLocalName()
                        + ((the_ns == null || the_ns.equals("")) ? ">" : (" xmlns='" + the_ns + "'>"));
            }
        }
        // An element with no text or element children shows as its own start tag.
        if (result.length() == 0) {
            result = "<" + getNodeName() + ">";
        }
        return result;
    }

    public void paint(AbstractLinearGraphics linearGraphics) throws Exception {

        // Saves the element the graphics context held before, so that the finally block can put it
        // back after this paint, even if an exception is thrown.
        DTDElementInstance previous_dei = linearGraphics.getDTDElementInstance();
        try {
            linearGraphics.setDTDElementInstance(this);
            if (linearGraphics.getPaintAllowed()) {
                // a load ended with Stop (its thread interrupted) paints nothing more
                if ((painter != null) && (isModelVisible()) && !Thread.currentThread().isInterrupted()) {
                    painter.paint(linearGraphics, this);
                }
            } else {
                logger.debug("Paint disabled for " + this.getNodeName());
            }
        } catch (Exception ex) {
            logger.warn("AD::<<BluejayDTDElementInstance>> paint()" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            linearGraphics.setDTDElementInstance(previous_dei);
        }
    }

    /**
     * The value passes to every element descendant, whatever this element's wantsTarget is.
     */
    public void setTarget(int target) {

        if (wantsTarget == true) {
            this.target = target;
        }

        Node child = getFirstChild();
        while (child != null) {
            if (child instanceof DTDElementInstance) {
                ((DTDElementInstance) child).setTarget(target);
            }
            child = child.getNextSibling();
        }
    }

    public int getTarget() {

        return this.target;
    }

    public String getNodeName() {

        return element_localOrQualifiedName;
    }

    /**
     * Creates an empty instance in the same document, with the same painter, drawable and
     * wantsTarget, a null name and namespace, slave number 0 and length ratio 1.0.
     */
    protected Node newNode() {

        return new BluejayDTDElementInstance(null, null, null, ownerDocument, painter, drawable, wantsTarget, 0, 1.0d);
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isReadonly() {

        return readonly;
    }

    public boolean getOnCircularTarget() {
        return onCircularTarget;
    }

    /**
     * The flag is applied to this element and then to every element descendant.
     */
    public void setOnCircularTarget(boolean onCircularTarget) {
        this.onCircularTarget = onCircularTarget;

        Node child = getFirstChild();
        while (child != null) {
            if (child instanceof DTDElementInstance) {
                ((DTDElementInstance) child).setOnCircularTarget(onCircularTarget);
            }
            child = child.getNextSibling();
        }
    }

    public List getGVTNodeList() {
        return gvtNodeList;
    }

    /**
     * The list is kept by reference; the visibility setters change the data visibility of the
     * nodes in it.
     */
    public void setGVTNodeList(List gvtNodeList) {

        this.gvtNodeList = gvtNodeList;
    }

    public void clearGVTNodeList() {
        this.gvtNodeList = null;
    }

    public List getLinkList() {

        return linkList;
    }

    public void setLinkList(List linkList) {
        this.linkList = linkList;
    }

    public void clearLinkList() {
        this.linkList = null;
    }

    public int getCharContentLength() {
        return charContentLength;
    }

    public void setCharContentLength(int charContentLength) {
        this.charContentLength = charContentLength;
    }

    /**
     * Retrieves the painter for this BluejayDTDElementInstance.
     *
     * @return Returns the painter.
     */
    public AbstractLinearPainter getPainter() {
        return painter;
    }

    /**
     * Return a short description suitable for use as a reference in a UI
     * element.
     *
     * @return A short label description of this DTD element instance, or null
     *         if there is no painter.
     */
    public String getLegendLabel() {
        // Without a painter there is no label.
        return painter == null ? null : painter.getLegendLabel(this);
    }

    /**
     * Checks the same three codes as setVisibility but only stores the value; graphics nodes are
     * not touched.
     */
    public void setDataVisibility(int dataVisibility) throws IllegalArgumentException {
        if ((dataVisibility != GraphicsNodeData.VISIBLE)
                && (dataVisibility != GraphicsNodeData.GHOST)
                && (dataVisibility != GraphicsNodeData.HIDDEN)) {
            IllegalArgumentException ex = new IllegalArgumentException(
                    "Attempt to set an unknown data visibility code, " + dataVisibility);
            ex.printStackTrace();
            logger.warn(ex.getMessage());
            throw ex;
        }
        this.dataVisibility = dataVisibility;
    }

    public int getDataVisibility() {
        return this.dataVisibility;
    }

    // GENOVIS
    public void setSlaveNum(int slaveNum) {
        this.slaveNum = slaveNum;
    }

    public int getSlaveNum() {
        return slaveNum;
    }

    public void setLenRatio(double lenRatio) {
        this.lenRatio = lenRatio;
    }

    public double getLenRatio() {
        return lenRatio;
    }

    public LinkingLineInfo getLinkingLineInfo() {
        return llInfo;
    }

    public LinkingLineInfo getLinkingLineReverseInfo() {
        return llRInfo;
    }

    public void setLinkingLineInfo(LinkingLineInfo value) {
        llInfo = value;
    }

    public void setLinkingLineReverseInfo(LinkingLineInfo value) {
        llRInfo = value;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public void setLane(double[] lane) {
        this.lane = lane;
    }

    public double[] getLane() {
        return lane;
    }

    public void setGoClass(String go_class) {
        this.go_class = go_class;
    }

    public String getGoClass() {
        return go_class;
    }

    public void setLinkDei(DTDElementInstance link_dei) {
        this.link_dei = link_dei;
    }

    public DTDElementInstance getLinkDei() {
        return link_dei;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void setIsComplement(boolean isComplement) {
        this.isComplement = isComplement;
    }

    public boolean getIsComplement() {
        return isComplement;
    }

    public void setAngle(double currAngle) {
        this.currAngle = currAngle;
    }

    public double getAngle() {
        return currAngle;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public void setLinkedReverse(boolean linked) {
        this.linkedReverse = linked;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean isLinkedReverse() {
        return linkedReverse;
    }

    /**
     * Joins the start, end and element_id attribute; for example, 10, 50 and "g1" give "10-50:g1".
     * A missing attribute gives "", as DOM getAttribute specifies, so the result is then "10-50:".
     */
    public String getWaypointElementID() {
        return getStart() + "-" + getEnd() + ":" + this.getAttribute("element_id");
    }
}
