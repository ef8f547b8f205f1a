package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.lineartarget.CircularLinearTarget;
import ca.cyrovio.bluejay.client.lineartarget.StraightLinearTarget;
import ca.cyrovio.bluejay.client.lineartarget.TextLinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A BasicTargetPainter creates the LinearTarget a DEI is drawn on
 * and paints the features common to many types of DEIs: the
 * backbone, the compass and the reading frames, including those
 * of the genomes being compared.  Concrete children specializing
 * on particular DTD types do not have to reimplement them.  The
 * BasicTargetPainter also declares the names of the layout lanes
 * these features need.
 */
public abstract class BasicTargetPainter extends BasicPainter implements AbstractTargetPainter,
        PropertyChangeListener {
    
    /**
     * The LaneManager object associated with this
     * BasicTargetPainter so that it can query the boundaries of
     * various lanes other objects have defined.
     */
    private LaneManager laneMng;
    
    /**
     * Used when requesting the lanes this painter needs.
     */
    private LaneGetter laneGetter;
    
    /**
     * Masking support is done here
     */
    protected MaskPainter maskPainter;
    
    /**
     * Needed for getting information relevant to the comparative
     * genomics component                                      
     */
    private VisibilityManager vizMgr;
    
    /** For selecting the font face/size for text labels */
    private Font labelFont;
    
    /** Track and Backbone tick color */
    private Color tickColor;
    
    /** Backbone fill color */
    private Color backboneColor;
    
    /** The number we're working with */
    private int targetNum;
    
    /** The offest we're working from */
    private int targetStart;
    
    /** How big we are */
    private int targetLength;
    
    /** How many comparative genomes will be compared against? */
    private int numSeqs;
    
    /**
     * So that we can make a copy of it if need be when there
     * is a comparison
     */
    private String[] sequences;
    
    /** Pool of all the comparative genomes */
    private ComparisonPool cmpPool;
    
    /**
     * Where the label is along the backbone (negative is
     * above, positive is below)
     */
    private double labelPos;
    
    /**
     * Value to tell where we should place the tick axis marks
     * in the # of pixels in the output window
     */
    private int tickPixels;
    
    /** Label angle in degrees (-45° by default) */
    private double labelAngle;
    
    /** Alignment value of the labels */
    private int labelAlign;
    
    /** posPerPixel: genomic location per screen pixel */
    private float posPerPixelScale;
    
    /** Storing current Level of Detail */
    protected int LOD;
    
    /** Hold on to the Backbone data */
    protected LinearTarget target;
    
    /** to hold the shape of the DEI (linear or circular) */
    private int shapeID;
    
    /**
     * Where the backbone tick rows are drawn
     */
    private double tickTop, tickBottom;
    
    /**
     * Any label text location needs to be stored as well
     */
    private double labelTop, labelBottom;
    
    /**
     * Store where to draw the backbone
     */
    private double backboneTop, backboneBottom;
    
    /**
     * Variables for defining the lanes where the various reading
     * frames are drawn rather than hard coding them everywhere
     */
    private double positiveOneFrame, positiveTwoFrame, positiveThreeFrame;
    private double negativeOneFrame, negativeTwoFrame, negativeThreeFrame;
    
    /**
     * frame variable for defining the lane where in-silico
     * calculations would be done and to plot the single
     * frame for that calculation
     */
    private double singleFrame;
    
    
    public final static int DEFAULT_INIT_ANGLE = 270;
    
    /* Lane names */
    /**
     * Name string for the Waypoint Line Lane.
     */
    public final static String LabelLocation = "Waypoint line lane";
    
    /**
     * Name string for the Backbone Lane.
     */
    public final static String BackboneLocation = "Backbone lane";
    
    /**
     * Name string for the Backbone Tick Lane.
     */
    public final static String TickLocation = "Backbone tick lane";
    
    /** 
     * Name string for the Positive No-Frame Lane.
     */
    public final static String positiveNoFrameLocation = "Positive no-frame lane";
    
    /**
     * Name string for the Negative No-Frame Lane.
     */
    public final static String negativeNoFrameLocation = "Negative no-frame lane";
    
    /**
     * Name string for the Positive Frame 1 Lane.
     */
    public final static String positiveOneFrameLocation = "Positive 1st frame lane";
    
    /**
     * Name string for the Positive Frame 2 Lane.
     */
    public final static String positiveTwoFrameLocation = "Positive 2nd frame lane";
    
    /**
     * Name string for the Positive Frame 3 Lane.
     */
    public final static String positiveThreeFrameLocation = "Positive 3rd frame lane";
    
    /**
     * Name string for the Negative Frame 1 Lane.
     */
    public final static String negativeOneFrameLocation = "Negative 1st frame lane";
    
    /**
     * Name string for the Negative Frame 2 Lane.
     */
    public final static String negativeTwoFrameLocation = "Negative 2nd frame lane";
    
    /**
     * Name string for the Negative Frame 3 Lane.
     */
    public final static String negativeThreeFrameLocation = "Negative 3rd frame lane";
    
    /**
     * Name string for the Single Frame Lane.
     */
    public final static String singleFrameLocation = "Single Frame lane";
    
    /**
     * Name string for the Positive Frame 1 Translation Lane.
     */
    public final static String positiveOneFrameTranslationLocation = "Positive 1st frame translation lane";
    
    /**
     * Name string for the Positive Frame 2 Translation Lane.
     */
    public final static String positiveTwoFrameTranslationLocation = "Positive 2nd frame translation lane";
    
    /**
     * Name string for the Positive Frame 3 Translation Lane.
     */
    public final static String positiveThreeFrameTranslationLocation = "Positive 3rd frame translation lane";
    
    /**
     * Name string for the Negative Frame 1 Translation Lane.
     */
    public final static String negativeOneFrameTranslationLocation = "Negative 1st frame translation lane";
    
    /**
     * Name string for the Negative Frame 2 Translation Lane.
     */
    public final static String negativeTwoFrameTranslationLocation = "Negative 2nd frame translation lane";
    
    /**
     * Name string for the Negative Frame 3 Translation Lane.
     */
    public final static String negativeThreeFrameTranslationLocation = "Negative 3rd frame translation lane";
    
    /**
     * Name string for the Compass Tick Lane.
     */
    public final static String COMPASS_TICK_LANE = "Compass lane";
    
    /**
     * Name string for the Compass Label Lane.
     */
    public final static String COMPASS_LABEL_LANE = "Compass label lane";
    
    /**
     * Name string for the Restriction Enzyme Mark Lane.
     */
    public final static String RESTRICTION_ENZYME_LANE = "Restriction enzyme lane";
    
    /**
     * Name string for the Restriction Enzyme Label Lane.
     */
    public final static String RESTRICTION_ENZYME_LABEL_LANE = "Restriction enzyme label lane";
    
    /**
     * The first position points to backbone top
     * and the second position points to backbone bottom
     */
    private double[] slaveBackbone = new double[2];
    
    
    /**
     * Also, log debug output
     */
    private static Logger logger = Logger.getLogger(BasicTargetPainter.class);
    
    /**
     * Decimal format for printing compass when showing comparison
     */
    DecimalFormat df;
    
    public BasicTargetPainter(LaneManager laneMng, VisibilityManager vizMgr) {
        this.laneMng = laneMng;
        
        // -1 means no target number has been set yet through setTargetNumber.
        this.targetNum = -1;
        this.targetStart = 0;
        this.targetLength = 0;
        this.numSeqs = 0;
        this.sequences = null;
        
        this.tickColor = null;
        this.backboneColor = Color.green;
        // Ticks default to every 100 pixels and labels to -45 degrees with alignment 30, one of
        // the three values setLabelAlignment accepts.
        this.tickPixels = 100;
        this.labelAngle = -45;
        this.labelAlign = 30;
        labelFont = null;
        
        this.vizMgr = vizMgr;
        // vizMgr must be non-null. The comparison pool is fetched once here and used for every
        // later count and lookup.
        this.cmpPool = this.vizMgr.getDList().getComparisonPool();
        df = new DecimalFormat("0.#");
    }
    
    /**
     * Updates the label or backbone location when its lane changes.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // java.beans allows a null property name to mean several properties changed, and no lane
        // can be looked up for that.
        if(propertyName == null) {
            return;
        }
        double[] lane = laneMng.getLane(propertyName);
        // Only two-element lanes, holding top and bottom, are accepted. Anything else is reported
        // and ignored.
        if(lane == null || lane.length != 2) {
            System.out.println("Received property change that could not be interpreted: " + propertyName + ", lane=" + lane);
            return;
        } else {
            // Lanes with other names are ignored here; only the label and backbone positions are
            // cached.
            if(propertyName.equals(LabelLocation)) {
                setLabelLocation(lane[0]);
            } else if(propertyName.equals(BackboneLocation)) {
                logger.debug("Setting backbone coords " + lane[0] + ", " + lane[1]);
                setBackboneLocation(lane[0], lane[1]);
            }
        }
    }
    
    /**
     * Sets which LaneManager manages the layout for this
     * BasicTargetPainter's LinearTarget
     * @param laneMng is a LaneManager
     */
    protected void setLaneManager(LaneManager laneMng) {
        // Returning early on the same manager keeps this painter from registering twice.
        if(laneMng == this.laneMng) {
            return;
        }
        // Deregistering from the old manager first stops its lane changes from moving this
        // painter's backbone.
        if(this.laneMng != null) {
            this.laneMng.removePropertyChangeListener(this);
        }
        this.laneMng = laneMng;
        if(this.laneMng != null) {
            this.laneMng.addPropertyChangeListener(this);
        }
    }
    
    public LaneManager getLaneManager() {
        return laneMng;
    }
    
    /**
     * Set up a LaneGetter for this painter.
     */
    protected abstract void setupLaneGetter();
    
    /**
     * Set up a LaneGetter for this painter when an instance
     * already exists.
     * @param laneGetter is a LaneGetter
     */
    protected void setLaneGetter(LaneGetter laneGetter) {
        this.laneGetter = laneGetter;
    }
    
    /**
     * Returns the laneGetter for this painter so that one
     * painter can retrieve the LaneGetter from another.
     * @return LaneGetter getLaneGetter
     */
    protected LaneGetter getLaneGetter() {
        return laneGetter;
    }
    
    /**
     * Set the number of pixels between backbone ticks
     */
    protected void setBackboneTickStep(int pixels) {
        this.tickPixels = pixels;
    }
    
    /**
     * Change the backbone color
     */
    protected void setBackboneFillColor(Color color) {
        this.backboneColor = color;
    }
    
    /**
     * Creates the mask for the feature range when no mask is given.
     */
    public void preProcess(AbstractLinearGraphics alg, MaskPainter mask, DTDElementInstance dei) {
        // Invisible DEIs get no mask.
        if( !dei.isModelVisible()) {
            return;
        }
        // A comparison keeps the mask that holds the compared genomes' features.
        if(mask == null && ComparisonMenuManager.isComparison && cmpPool.getPoolSize() > 1 && maskPainter != null) {
            return;
        }
        if(mask == null) {
            // Text mode masks over the original feature range; other modes use the current feature
            // range.
            int[] range = alg.isInTextMode() ? getOrigFeatureRange(dei) : getFeatureRange(dei);
            maskPainter = new MaskPainter(targetNum, vizMgr, range[0], range[1]);
            maskPainter.setRootNode(alg, dei);
        } else {
            super.preProcess(alg, mask, dei);
        }
    }
    
    /**
     * Text targets write one letter a position in 12-point monospaced type: the
     * scale becomes a letter's width (a line's height when written downwards),
     * so that the letters are readable and stand at their features.
     */
    private void fitScaleToLetters(AbstractLinearGraphics alg, boolean vertical) {
        Rectangle2D letter = new Font("Monospaced", Font.PLAIN, 12).getStringBounds("A", new FontRenderContext(null, true, true));
        posPerPixelScale = (float) (1 / (vertical ? letter.getHeight() : letter.getWidth()));
        alg.setScale(posPerPixelScale);
    }

    /**
     * To implement as a concrete BasicTargetPainter's own target.
     * Set up the range and height the target would reserve:
     * range may vary depending on the model buried within this
     * DEIs XML representation.
     * @param alg is AbstractLinearGraphics from CoordinateSystem.
     * @param dei is the DEI with which this BasicTargetPainter
     * is associated with.
     * @return LinearTarget created
     */
    public abstract LinearTarget createTarget(AbstractLinearGraphics alg, DTDElementInstance dei);
    
    /**
     * Creates the target the backbone is drawn on, in the shape
     * given by the DEI's TargetAppearance: straight, circular or
     * as text.  This method should be called during the
     * createTarget of the calling BasicDEIPainter.
     * @return LinearTarget created
     */
    protected LinearTarget createTarget(AbstractLinearGraphics alg, DTDElementInstance dei, int start, int length, boolean overRide5End) throws Exception {
        posPerPixelScale = (float) alg.getScale();
        /**
         * Use the next preserved TargetAppearance if appearances are
         * preserved, otherwise get it from the DEI
         */
        TargetAppearance appearance = null;
        if(alg.isPreserveTargetAppearances() == true) {
            /* The target appearances can sometimes become out of sync */
            appearance = alg.getNextPreservedTargetAppearance();
            // A preserved appearance for a different element name is reported and discarded, so a
            // fresh one is built below instead of drawing with a mismatched shape.
            if((appearance != null) && (! appearance.getLocalName().equals(dei.getLocalName()))) {
                new Exception("ERROR: TargetAppearance name '" + appearance.getLocalName() + "' does not match DEI name '" + dei.getLocalName() + "'").printStackTrace();
                appearance = null;
            }
        } else {
            System.out.println("AD:: <<BasicTargetPainter>> createTarget() alg.isPreserveTargetAppearance() is false!");
            appearance = dei.getTargetAppearance();
        }
        boolean reverse = false;
        boolean shift = false;
        /** no appearance yet: create a new one */
        if(appearance == null) {
            logger.debug("Working with a brand new appearance");
            // A new appearance is CIRCULAR when overRide5End is set, otherwise STRAIGHT. It starts
            // unreversed and unshifted.
            shapeID = overRide5End ? TargetAppearance.CIRCULAR : TargetAppearance.STRAIGHT;
            appearance = new TargetAppearance(shapeID,
                    start, length, false, dei.getLocalName(),
                    dei.getXPointer(), true);
        } else {
            /** determine the shape of the drawing */
            shapeID = appearance.getShape();
            /** is the sequence drawn the top or bottom strand */
            reverse = appearance.isReverseComplement();
            /** is the sequence drawn shifted */
            shift = appearance.isShifted();
            logger.debug("for this appearance isReverse is " + reverse);
        }
        // The appearance is stored back on the DEI, so a freshly built one is reused when
        // appearances are not preserved.
        dei.setTargetAppearance(appearance);
        LOD = alg.getLOD();
        //      create target for the DEI
        target = null;
        /** set the targets range start and length member variables */
        setRange(start, length);
        // shapeID picks the target class: CIRCULAR, STRAIGHT, HORI_TEXT text, and VERTI_TEXT text
        // with circular translations.
        if(shapeID == TargetAppearance.CIRCULAR) {
            /** into a circular coordinate system */
            /** the initial angle is offset by the appearance's top position */
            int degrees = (int) (-360.0 * (appearance.getTopPosition() - start) / (length - start + 1));
            target = new CircularLinearTarget(alg, targetStart,
                    targetLength, laneMng.getAboveHeight(LOD),
                    laneMng.getBelowHeight(LOD), 1.0f/posPerPixelScale,
                    DEFAULT_INIT_ANGLE + degrees);
        } else if(shapeID == TargetAppearance.STRAIGHT) {
            /** or into a linear coordinate system */
            alg.setBreakablePageWidth(7500);
            target = new StraightLinearTarget(alg, targetStart,
                    targetLength, laneMng.getAboveHeight(LOD),
                    laneMng.getBelowHeight(LOD), 1.0/posPerPixelScale, false,
                    alg.isSVGExportGraphicsMode());
        } else if(shapeID == TargetAppearance.HORI_TEXT) {
            /** within the confines of the scaled TEXT subclass */
            /** getting sequences to make an independent copy */
            setSequences(dei);
            fitScaleToLetters(alg, false);
            // Text targets break pages at the drawing's own page width. The other shapes use the
            // fixed width 7500.
            alg.setBreakablePageWidth(alg.getPageWidth());
            target = new TextLinearTarget(alg, targetStart,
                    targetLength, laneMng.getAboveHeight(LOD),
                    laneMng.getBelowHeight(LOD), 1/posPerPixelScale, false,
                    alg.isBreakable(), sequences, numSeqs);
        } else if(shapeID == TargetAppearance.VERTI_TEXT) {
            /** getting sequences to make an independent copy */
            setSequences(dei);
            fitScaleToLetters(alg, true);
            alg.setBreakablePageWidth(7500);
            /** generate the circular translations */
            target = new TextLinearTarget(alg, targetStart,
                    targetLength, laneMng.getAboveHeight(LOD),
                    laneMng.getBelowHeight(LOD), 1/posPerPixelScale, true,
                    false, sequences, numSeqs);
        }
        
        /** turn the flag for drawing the sequence reverse strand or on/off */
        if(reverse) {
            // Mode 1 is set or cleared on every call, so a reused target never keeps the
            // reverse-strand flag from an earlier appearance.
            target.addMode(1);
        } else {
            target.removeMode(1);
        }
        
        if(shift) {
            /** shift the sequence by the appearance's shift */
            target.addMode(2);
            // Mode 2 and the shift amount change together. When not shifted, the offset is reset
            // to 0.
            target.setShift(appearance.getShift());
        } else {
            target.removeMode(2);
            target.setShift(0);
        }
        
        /** The first time the record is viewed ADD the target.
         *  Later, when the linear coordinates are recalculated,
         *  REPLACE the target.
         */
        int index = alg.getTargetAppearances().size();
        if(vizMgr.getVisibleTargets() != null && vizMgr.getVisibleTargets().length > index) {
            // The record's own slot (the index its target is added at) is replaced instead of
            // appended, so repeated recalculation keeps one visible target per record.
            vizMgr.replaceVisibleTarget(index, target);
        } else {
            vizMgr.addVisibleTarget(target);
        }
        // Set the maskPainter for this target
        target.setMaskPainter(maskPainter);
        return target;
    }
    
    /**
     * Collects the sequence of each compared genome, or only the
     * sequence of the given DEI when there is no comparison.
     */
    private void setSequences(DTDElementInstance dei) {
        setNumSeqs();
        sequences = new String[numSeqs];
        if(numSeqs > 1) {
            DTDElementInstance deiTemp = null;
            for(int i = 0; i < numSeqs; i++) {
                /** the genome's sequence sits below the first child of its root's first child */
                deiTemp = (DTDElementInstance)((Genome)cmpPool.getSeqsFromPool().elementAt(i)).getRootNode().getFirstChild().getFirstChild();
                sequences[i] = getSequence(deiTemp);
                // With a comparison on, the target length grows to the longest compared sequence,
                // so every genome fits on one target. Sequences of 5000 and 7200 give 7200.
                if(sequences[i].length() > targetLength) {
                    targetLength = sequences[i].length();
                }
            }
        } else {
            sequences[0] = getSequence(dei);
        }
    }
    
    
    /**
     * Sets the number of sequences needed to generate tracks and
     * backbones, at least one.
     */
    private void setNumSeqs() {
        int size = cmpPool.getPoolSize();
        // A pool of 0 or 1 both give 1, so numSeqs > 1 means at least one slave is being compared.
        // Arrays sized by numSeqs never have length 0.
        numSeqs = (size == 0) ? (size + 1) : (size);
    }
    
    /**
     * Returns the sequence text found beneath the given DEI.
     * @return String sequence
     */
    public String getSequence(DTDElementInstance dei) {
        /**
         * Before retrieving the sequence remove tags using normalizeText.
         */
        normalizeText(dei);
        /** Nodes still to be visited, breadth first */
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        Node current;
        Node nextSib = dei.getFirstChild();
        String seq = null;
        // Each top-level child is searched breadth first until a Text or CDATA node turns up. A
        // later match overwrites seq, so the returned text is the last one found. The method
        // returns null when no such node is reachable.
        while(nextSib != null) {
            queue.add(nextSib);
            logger.debug("Found a child node " + nextSib);
            /** Breaking out of the inner loop is critical */
            while(queue.isEmpty() == false) {
                /** get the first item in queue */
                current = (Node)queue.poll();
                if((current instanceof Text) || (current instanceof CDATASection)) {
                    /** If we found what we were looking for progress to next sibling */
                    seq = current.getNodeValue();
                    // This leaves only the inner loop. Nodes still queued stay in the queue and
                    // are searched ahead of the next sibling's subtree.
                    break;
                }
                /** No match make children to be visited later */
                logger.debug("No match in child node: " + current);
                NodeList children = current.getChildNodes();
                Node child;
                for(int index = 0; index < children.getLength(); index++) {
                    child = children.item(index);
                    logger.debug("Found a child's child node " + child);
                    queue.add(child);
                }
            }
            /** Move to the next sibling in the main list */
            nextSib = nextSib.getNextSibling();
        }
        return seq;
    }
    
    /**
     * Set the range of Target start and length
     */
    public void setRange(int targetStart, int targetLength) {
        this.targetStart = targetStart;
        this.targetLength = targetLength;
    }
    
    /**
     * Draws the backbone, the compass and the frames once the
     * target is painted.
     */
    public void paintPostTarget(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        LOD = alg.getLOD();
        // Without a backbone lane at this level of detail, nothing is drawn: not the backbone,
        // compass or frames.
        double[] backbone = laneMng.getLane(BasicTargetPainter.BackboneLocation, LOD);
        if(backbone == null) {
            return;
        }
        setBackboneLocation(backbone[0], backbone[1]);
        // The label lane must exist whenever the backbone lane does. Its bottom value must lie in
        // [-1,1], or setLabelLocation throws.
        setLabelLocation(laneMng.getLane(BasicTargetPainter.LabelLocation, LOD)[1]);
        
        /** tick spacing in positions: tickPixels pixels at the current scale */
        int tickStep = (int) (tickPixels * posPerPixelScale);
        /** know how many slaves are present before drawing */
        setNumSeqs();
        /** Draw the backbone */
        drawBackbone(alg, dei, tickStep);
        
        /** Draw the compass */
        drawCompass(alg, shapeID, tickStep);
        // Pool index 0 is the master, so slaves start at 1. Only genomes with a complete sequence
        // get a compass.
        if(numSeqs > 1) {
            Genome g;
            for(int i = 1; i < numSeqs; i++) {
                g = (Genome)cmpPool.getSeqsFromPool().elementAt(i);
                if(g.isCompleteSequence() == true) {
                    drawSlaveCompass(alg, shapeID, tickStep, g);
                }
            }
        }
        
        /** draw the frame(s) for this record if it has been selected to do so */
        if(alg.isSixFrameMode()) {
            // Frames are drawn only in six-frame mode. Single-frame lanes are requested but not
            // drawn here.
            drawFrames(alg, targetNum, targetLength, shapeID);
            /** draw the slave(s) frames too when comparing */
            if(ComparisonMenuManager.isComparison == true) {
                drawSlaveFrames(alg, targetNum, targetLength, shapeID);
            }
        }
        
    }
    
    /**
     * Requests the lanes that must be reserved by all subclasses
     * of BasicTargetPainter before delegating to the super's
     * updateLegendItem method.
     */
    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        // The LaneGetter must exist before requestLanes uses it.
        setupLaneGetter();
        int index = alg.getLOD();
        /** Request Backbone layout */
        String[] heightNames = {
                BasicTargetPainter.LabelLocation,
                BasicTargetPainter.BackboneLocation,
                /** Request a Compass tick lane */
                BasicTargetPainter.COMPASS_TICK_LANE,
                /** Request a Compass label lane */
                BasicTargetPainter.COMPASS_LABEL_LANE
        };
        requestLanes(laneMng, laneGetter, index, heightNames);
        
        /** Request layout for the ones being compared */
        int compSize = cmpPool.getPoolSize();
        /* only for the comparison */
        if(compSize > 1) {
            // Slave lane names end in the pool index, from 1 to compSize-1. drawBackbone and
            // drawSlaveCompass rebuild the same names, so the prefixes and suffixes must stay in
            // step.
            for(int i = 1; i < compSize; i++) {
                String[] compHgtNames = {
                        ("slave_waypoint_line" + i),
                        ("slave_backbone" + i),
                        ("slave_compass_tick" + i),
                        ("slave_compass_label" + i)
                };
                requestLanes(laneMng, laneGetter, index, compHgtNames);
                /** frame lanes for each slave */
                if(alg.isSingleFrameMode() == true) {
                    String[] compSlaveFrameNames = {
                            ("slave_single_frame" + i)
                    };
                    requestLanes(laneMng, laneGetter, index, compSlaveFrameNames);
                } else if(alg.isSixFrameMode() == true) {
                    String[] compSlaveFrameNames = {
                            ("slave_positive_oneframe" + i),
                            ("slave_positive_twoframe" + i),
                            ("slave_positive_threeframe" + i),
                            ("slave_negative_oneframe" + i),
                            ("slave_negative_twoframe" + i),
                            ("slave_negative_threeframe" + i)
                    };
                    requestLanes(laneMng, laneGetter, index, compSlaveFrameNames);
                } else {
                    String[] compSlaveFrameNames = {
                            ("slave_positive_noframe" + i),
                            ("slave_negative_noframe" + i)
                    };
                    requestLanes(laneMng, laneGetter, index, compSlaveFrameNames);
                }
            }
        }
        
        /** Request restriction enzyme cleavage site layout if called for */
        if(alg.isCleavageShown() == true) {
            /** Request a layout lane for cleavage site marks */
            if(BasicSequencePainter.isSeparateCleavageLanes() == true) {
                /** request one lane for each type of restriction enzyme */
                String[] names = BasicSequencePainter.getShownRestrictionEnzymes();
                for(int i = 0; i < names.length; i++) {
                    // There is one lane per shown enzyme, named RESTRICTION_ENZYME_LANE followed
                    // by a space and the enzyme name.
                    String[] sites = {
                            (RESTRICTION_ENZYME_LANE + " " + names[i])
                    };
                    requestLanes(laneMng, laneGetter, index, sites);
                }
            } else {
                /** request one lane for all restriction enzymes */
                String[] sites = {
                        RESTRICTION_ENZYME_LANE
                };
                requestLanes(laneMng, laneGetter, index, sites);
            }
            
            /** Request a layout lane for cleavage site labels */
            String[] labels = {
                    RESTRICTION_ENZYME_LABEL_LANE
            };
            requestLanes(laneMng, laneGetter, index, labels);
        }

        /**
         * Request the frame lanes
         */
        
        if(alg.isSingleFrameMode() == true) {
            String[] singFrames = {
                    BasicTargetPainter.singleFrameLocation
            };
            requestLanes(laneMng, laneGetter, index, singFrames);
        } else if(alg.isSixFrameMode() == true) {
            String[] frames = {
                    BasicTargetPainter.positiveOneFrameLocation,
                    BasicTargetPainter.positiveTwoFrameLocation,
                    BasicTargetPainter.positiveThreeFrameLocation,
                    BasicTargetPainter.negativeOneFrameLocation,
                    BasicTargetPainter.negativeTwoFrameLocation,
                    BasicTargetPainter.negativeThreeFrameLocation
            };
            requestLanes(laneMng, laneGetter, index, frames);
        } else {
            String[] frames = {
                    BasicTargetPainter.positiveNoFrameLocation,
                    BasicTargetPainter.negativeNoFrameLocation
            };
            requestLanes(laneMng, laneGetter, index, frames);
        }
        
        
        // All lanes are requested before the superclass runs.
        super.updateLegendItem(alg, dei);
    }// end of updateLegendItem method
    
    /**
     * Sets the label location for this BasicTargetPainter.
     * @param loc is a double value in the range [-1,1]
     */
    public void setLabelLocation(double loc) throws IllegalArgumentException {
        // Label locations outside [-1,1] are rejected before any field changes.
        if(loc < -1 || loc > 1) {
            throw new IllegalArgumentException("Location must be in the range [-1,1], found " + loc);
        }
        this.labelPos = loc;
    }
    
    /**
     * Sets the top and bottom locations for this
     * BasicTargetPainter's Backbone.
     * @param top is the top of the backbone
     * @param bottom is the bottom of the backbone
     * @throws IllegalArgumentException 
     */
    public void setBackboneLocation(double top, double bottom) throws IllegalArgumentException {
        // This accepts -1 <= bottom <= top <= 1. Because bottom <= top is required, the two bound
        // checks also keep top >= -1 and bottom <= 1. Equal top and bottom are allowed.
        if(bottom < -1 || top > 1 || bottom > top) {
            throw new IllegalArgumentException("Top and bottom of Backbone must be in the range [-1,1], found " + top + ", " + bottom);
        }
        this.backboneTop = top;
        this.backboneBottom = bottom;
    }
    
    /**
     * Sets the top and bottom locations for this
     * BasicTargetPainter's Ticks.
     */
    public void setTickLocation(double top, double bottom) throws IllegalArgumentException {
        // Same rule as for the backbone: -1 <= bottom <= top <= 1.
        if(bottom < -1 || top > 1 || bottom > top) {
            throw new IllegalArgumentException("Top and bottom of Backbone must be in the range [-1,1], found " + top + ", " + bottom);
        }
        this.tickTop = top;
        this.tickBottom = bottom;
    }
    
    /**
     * Sets the label alignment for this BasicTargetPainter.
     * @param position is an alignment value
     */
    public void setLabelAlignment(int position) throws IllegalArgumentException {
        /** Only 30, 40 and 0 are accepted */
        if(position != 30 && position != 40 && position != 0) {
            // Only 30, 40 and 0 are accepted, and the field is left unchanged otherwise.
            throw new IllegalArgumentException(
                    "Alignment value must be one of AbstractLinearGraphics's " + "LEFT, RIGHT or CENTER values, found " + position);
        }
        this.labelAlign = position;
    }
    
    /** Set the Label Font */
    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }
    
    /**
     * Sets the angle to draw the text labels at.
     * @param angle (in degrees)
     */
    public void setLabelAngle(double angle) {
        this.labelAngle = angle;
    }
    
    /**
     * Sets the location for this BasicTargetPainter's
     * Reading Frames.
     * @param doubles for Positive Frames 1-3, Negative Frames 1-3
     */
    public void setFramesLocation(double pos1, double pos2, double pos3, double neg1, double neg2, double neg3) {
        this.positiveOneFrame = pos1;
        this.positiveTwoFrame = pos2;
        this.positiveThreeFrame = pos3;
        this.negativeOneFrame = neg1;
        this.negativeTwoFrame = neg2;
        this.negativeThreeFrame = neg3;
    }
    
    /**
     * Draws the backbone and its ticks for each visible segment,
     * followed by the backbone of each compared genome.
     * @param alg is the AbstractLinearGraphics object associated
     * with the LinearTarget this BasicTargetPainter paints on.
     * @param dei is the DEI the backbone links to
     * @param ticksize is a tick interval length
     */
    protected void drawBackbone(AbstractLinearGraphics alg, DTDElementInstance dei, int ticksize) throws Exception {
        // The hyperlink is opened before and closed after the drawing, even when nothing is drawn,
        // so every start has a matching end.
        alg.startHyperlink(dei, true);
        Vector range = alg.getVisiblePositionRange(targetNum);
        /** nothing is drawn when there is no visible range */
        if(range == null || range.size() == 0) {
        } else {
            // A step that is not positive would never reach segment[1], so it is reported and the
            // backbone is skipped.
            if(ticksize <= 0) {
                /* new Exception prints to command prompt */
                new Exception("WARNING: Incorrect range calculation in drawBackBone: tickStep=" + ticksize).printStackTrace();
            } else {
                /* save old color */
                Color oldColor = alg.getColor();
                for(int index = 0; index < range.size(); index++) {
                    int[] segment = (int[])range.elementAt(index);
                    /* set to red if numSeqs more than 1 (i.e comparison is on else leave it to backbone color) */
                    alg.setColor((numSeqs > 1) ? (Color.red) : (backboneColor));
                    if(alg.isInTextMode()) {
                        TextLinearTarget tltTarget = ((TextLinearTarget)alg.getTarget(targetNum));
                        // Text targets are pointed at sequence 0 for the master and at sequence i
                        // for slave i.
                        tltTarget.setContigSeq(0);
                    }
                    /** this draws the rectangle for the first sequence */
                    alg.fillRect(targetNum, segment[0], segment[1], backboneTop, backboneBottom);
                    alg.updateHyperlink(alg.getPoint(targetNum, (int)segment[0], backboneTop));
                    /** reset color to old */
                    alg.setColor(oldColor);
                    /** get the length of the first sequence */
                    int len1 = 0;
                    if(alg.isInTextMode()) {
                        len1 = sequences[0].length();
                    }
                    /** paint the tick marks for the rectangle for the first sequence */
                    for(int position = segment[0]; position < segment[1] && (alg.isInTextMode() == false || position <= len1); position += ticksize) {
                        alg.drawLine(targetNum, position, position, backboneTop, backboneBottom);
                    }
                    /** comparison - fill up the rest */
                    if(numSeqs > 1) {
                        Vector vec = cmpPool.getSeqsFromPool();
                        for(int i = 1; i < numSeqs; i++) {
                            // The suffix i must match the name updateLegendItem requested, and
                            // slaveBackbone is reloaded for each slave.
                            slaveBackbone = laneMng.getLane(("slave_backbone" + i), LOD);
                            Genome g = (Genome)vec.elementAt(i);
                            alg.setColor(g.getGenomeColor());
                            if(alg.isInTextMode()) {
                                TextLinearTarget text = ((TextLinearTarget)alg.getTarget(targetNum));
                                text.setContigSeq(i);
                            }
                            
                            if(!g.isCompleteSequence()) {
                                // Slave genomes without a complete sequence are only outlined and
                                // get no ticks.
                                alg.drawRect(targetNum, segment[0], segment[1], slaveBackbone[0], slaveBackbone[1]);
                                alg.setColor(oldColor);
                            } else {
                                alg.fillRect(targetNum, segment[0], segment[1], slaveBackbone[0], slaveBackbone[1]);
                                alg.setColor(oldColor);
                                /** get the length of the current genome */
                                int len2 = g.getGenomeLen();
                                // The slave's own length is the text-mode limit for its ticks.
                                for(int position = segment[0]; position < segment[1] && (alg.isInTextMode() == false || position <= len2); position += ticksize) {
                                    alg.drawLine(targetNum, position, position, slaveBackbone[0], slaveBackbone[1]);
                                }
                            }
                        }
                    }//end of if
                }    //end of for (iterating through the segments
            }        //end of else
        }            //end of else
        alg.endHyperlink();
    }// end of 'drawBackbone' method
    
    
    /** Draws the six reading frame lines and their labels */
    private void drawFrames(AbstractLinearGraphics alg, int targetNum, int stoppos, int shapeID) throws Exception {
        double[] posOne = laneMng.getLane(positiveOneFrameLocation, LOD);
        double[] posTwo = laneMng.getLane(positiveTwoFrameLocation, LOD);
        double[] posThree = laneMng.getLane(positiveThreeFrameLocation, LOD);
        double[] negOne = laneMng.getLane(negativeOneFrameLocation, LOD);
        double[] negTwo = laneMng.getLane(negativeTwoFrameLocation, LOD);
        double[] negThree = laneMng.getLane(negativeThreeFrameLocation, LOD);
        // Positive frame lines sit at each lane's top value; negative ones sit at its bottom
        // value.
        setFramesLocation(posOne[0], posTwo[0], posThree[0], negOne[1], negTwo[1], negThree[1]);
        if(alg.isSixFrameMode()) {
            Color oldColor = alg.getColor();
            alg.setColor(Color.gray);
            drawLaneLine(alg, targetNum, positiveOneFrame);
            drawLaneLine(alg, targetNum, positiveTwoFrame);
            drawLaneLine(alg, targetNum, positiveThreeFrame);
            drawLaneLine(alg, targetNum, negativeOneFrame);
            drawLaneLine(alg, targetNum, negativeTwoFrame);
            drawLaneLine(alg, targetNum, negativeThreeFrame);
            /** get the reverseComplement'ness from the TargetAppearance */
            boolean reverse = ((TargetAppearance)alg.getTargetAppearances().elementAt(targetNum)).isReverseComplement();
            /** draw various frames based upon the current shape */
            alg.setColor(Color.black);
            if(shapeID == TargetAppearance.CIRCULAR) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                // Circular maps get labels at the four quarters. With stoppos 1000 they fall at 1,
                // 250, 500 and 750, using integer division.
                drawFrameLabels(alg, targetNum, null, stoppos / 4, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, stoppos / 2, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, 3 * stoppos / 4, shapeID, reverse);
            } else if(shapeID == TargetAppearance.STRAIGHT) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                // Straight targets are labelled at both ends.
                drawFrameLabels(alg, targetNum, null, stoppos, shapeID, reverse);
            } else if(shapeID == TargetAppearance.HORI_TEXT || shapeID == TargetAppearance.VERTI_TEXT) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                // Text targets are labelled at both ends, like straight ones.
                drawFrameLabels(alg, targetNum, null, stoppos, shapeID, reverse);
            }
            /** Reset color to old */
            alg.setColor(oldColor);
        }
    }
    
    /**
     * Draw slaves frames
     * @param alg
     * @param targetNum
     * @param stoppos
     * @param shapeID
     * @throws Exception
     */
    private void drawSlaveFrames(AbstractLinearGraphics alg, int targetNum, int stoppos, int shapeID) throws Exception {
        for(int i = 1; i < numSeqs; i++) {
        double[] posOne = laneMng.getLane(("slave_positive_oneframe" + i), LOD);
        double[] posTwo = laneMng.getLane(("slave_positive_twoframe" + i), LOD);
        double[] posThree = laneMng.getLane(("slave_positive_threeframe" + i), LOD);
        double[] negOne = laneMng.getLane(("slave_negative_oneframe" + i), LOD);
        double[] negTwo = laneMng.getLane(("slave_negative_twoframe" + i), LOD);
        double[] negThree = laneMng.getLane(("slave_negative_threeframe" + i), LOD);
        setFramesLocation(posOne[0], posTwo[0], posThree[0], negOne[1], negTwo[1], negThree[1]);
        if(alg.isSixFrameMode()) {
            Color oldColor = alg.getColor();
            alg.setColor(Color.gray);
            drawLaneLine(alg, targetNum, positiveOneFrame);
            drawLaneLine(alg, targetNum, positiveTwoFrame);
            drawLaneLine(alg, targetNum, positiveThreeFrame);
            drawLaneLine(alg, targetNum, negativeOneFrame);
            drawLaneLine(alg, targetNum, negativeTwoFrame);
            drawLaneLine(alg, targetNum, negativeThreeFrame);
            /** get the reverseComplement'ness from the TargetAppearance */
            boolean reverse = ((TargetAppearance)alg.getTargetAppearances().elementAt(targetNum)).isReverseComplement();
            /** draw various frames based upon the current shape */
            alg.setColor(Color.black);
            if(shapeID == TargetAppearance.CIRCULAR) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, stoppos / 4, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, stoppos / 2, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, 3 * stoppos / 4, shapeID, reverse);
            } else if(shapeID == TargetAppearance.STRAIGHT) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, stoppos, shapeID, reverse);
            } else if(shapeID == TargetAppearance.HORI_TEXT || shapeID == TargetAppearance.VERTI_TEXT) {
                drawFrameLabels(alg, targetNum, null, 1, shapeID, reverse);
                drawFrameLabels(alg, targetNum, null, stoppos, shapeID, reverse);
            }
            /** Reset color to old */
            alg.setColor(oldColor);
        }
        }
    }
    
    
    
    /**
     * Draws the frame labels at the given position.
     */
    private void drawFrameLabels(AbstractLinearGraphics alg, int targetNum, Font scaledFont, int startPos, int shapeID, boolean reverse) throws Exception {
        /** signs to be applied to labels */
        String first = "+";
        String second = "-";
        /** if the sequence is drawn reverse strand */
        if(reverse == true) {
            // On the reverse strand the signs swap, so the upper three lanes read -1 to -3 and the
            // lower ones +1 to +3.
            first = "-";
            second = "+";
        }
        
        /** Normal Frames */
        double addedIn = 0.5 * alg.getFont().getSize();
        // Positive-side labels use alignment 30, and the negative side below uses 40.
        alg.drawString(targetNum, first + "1", scaledFont, startPos, (positiveOneFrame + (addedIn * laneMng.getPixelToALGUnitScale(positiveOneFrame, LOD))), 30);
        alg.drawString(targetNum, first + "2", scaledFont, startPos, (positiveTwoFrame + (addedIn * laneMng.getPixelToALGUnitScale(positiveTwoFrame, LOD))), 30);
        alg.drawString(targetNum, first + "3", scaledFont, startPos, (positiveThreeFrame + (addedIn * laneMng.getPixelToALGUnitScale(positiveThreeFrame, LOD))), 30);
        alg.drawString(targetNum, second + "1", scaledFont, startPos, (negativeOneFrame + (addedIn * laneMng.getPixelToALGUnitScale(negativeOneFrame, LOD))), 40);
        alg.drawString(targetNum, second + "2", scaledFont, startPos, (negativeTwoFrame + (addedIn * laneMng.getPixelToALGUnitScale(negativeTwoFrame, LOD))), 40);
        alg.drawString(targetNum, second + "3", scaledFont, startPos, (negativeThreeFrame + (addedIn * laneMng.getPixelToALGUnitScale(negativeThreeFrame, LOD))), 40);
    }// end of drawFrameLabels method
    
    /**
     * @return int painting priority given to the Compass during draw
     */
    public int getPriority() {
        return(60);
    }// end of getPriority method
    
    /**
     * Draws the Compass
     * @param alg is the AbstractLinearGraphics object associated with the LinearTarget this BasicTargetPainter paints on.
     * @param shapeID is a particular shape
     * @param ticksize is the length of the tick.
     */
    private void drawCompass(AbstractLinearGraphics alg, int shapeID, int ticksize) throws Exception {
        /* set the init angle of the master again when comparing */
        if(numSeqs > 1) {
            Genome g = (Genome)cmpPool.getSeqsFromPool().elementAt(0);
            // drawSlaveCompass sets the start angle of this same target to each slave's angle.
            // That angle stays in place until this reset to genome 0's angle on the next
            // comparison paint.
            LinearTarget masterTarget = alg.getTarget(this.targetNum);
            if(masterTarget instanceof CircularLinearTarget) {
                ((CircularLinearTarget)masterTarget).setMainStartAngle(g.getStartAngle());
            }
        }
        /** Gets the level of detail */
        int index = alg.getLOD();
        //      Local variables labelAngle = The angle to print axis labels at
        double labelAngle = -45;
        //      Holds the top and bottom of the ruler row
        double[] ruler = laneMng.getLane(BasicTargetPainter.COMPASS_TICK_LANE, index);
        //      Holds the top and bottom of the compass row
        double[] compass = laneMng.getLane(BasicTargetPainter.COMPASS_LABEL_LANE, index);
        //      number value is for printing and string value is actually drawn
        String number = null;
        //      String to draw
        String toDraw = "";
        //      Label alignment
        int alignment = 40;
        
        double rulerTop;
        
        Vector range = alg.getVisiblePositionRange(targetNum);
        if(range == null || range.size() == 0) {
        } else {
            if(ticksize <= 0) {
                /* new Exception prints to command prompt */
                new Exception("WARNING: Incorrect range calculation in drawCompass(): tickStep=" + ticksize).printStackTrace();
            } else {
                /** in circular mode */
                if(shapeID == TargetAppearance.CIRCULAR) {
                    // On a circular map the tick runs from the middle of the ruler lane to its
                    // bottom, half the height used on other shapes.
                    rulerTop = (ruler[0] + ruler[1]) / 2;
                } else {
                    rulerTop = ruler[0];
                }
                for(int i = 0; i < range.size(); i++) {
                    /** each element of this vector is an int array with the start and end of a range */
                    int[] dim = (int[])range.elementAt(i);
                    /** Draws the compass */
                    for(int j = dim[0]; j < dim[1]; j = j + ticksize) {
                        if(alg.isInTextMode()) {
                            /** stop past the end of the sequence */
                            if(j > sequences[0].length()) {
                                // In text mode, positions past the master sequence length get no
                                // label or tick. The break ends only the current segment; later
                                // segments are still visited.
                                break;
                            }
                            number = "" + j;
                        } else {
                            // The compact form is used only when the target is longer than 10000
                            // positions and the value exceeds 999. For example, 12345 prints as
                            // "12.3K" and 1500 as "1.5K". Shorter targets always print the full
                            // number.
                            number = (j > 999 && this.targetLength > (5 * 2000)) ? ("" + (df.format(j/1000.0f)) + "K") : ("" + j);
                        }
                        toDraw = number;
                        alg.drawAngledString(targetNum, toDraw, (Font) null, j, compass[0], compass[1], alignment, labelAngle);
                        /** draw the tick for the compass */
                        alg.drawLine(targetNum, j, j, rulerTop, ruler[1]);
                    }
                }
            }
        }
        
    }// end of drawCompass method
    
    /**
     * Draws the Compass for the slaves based on the length ratio
     * @param alg is the AbstractLinearGraphics object associated with the LinearTarget this BasicTargetPainter paints on.
     * @param shapeID is a particular shape
     * @param ticksize is the length of the tick.
     * @param g is the comparative genome being dealt with
     */
    private void drawSlaveCompass(AbstractLinearGraphics alg, int shapeID, int ticksize, Genome g) throws Exception {
        LinearTarget cmpTarget = alg.getTarget(this.targetNum);
        // This is the master's target. Its start angle remains at this slave's angle after the
        // call returns.
        if(cmpTarget instanceof CircularLinearTarget) {
            ((CircularLinearTarget)cmpTarget).setMainStartAngle(g.getStartAngle());
        }
        //      The level of detail
        int index = alg.getLOD();
        //      Local variables labelAngle = The angle to print axis labels at
        double labelAngle = -45;
        int genomeNum = g.getGenomeNum();
        int genomeLen = g.getGenomeLen();
        double lenRatio = g.getLenRatio();
        //      Holds the top and bottom of the ruler row
        double[] ruler = laneMng.getLane(("slave_compass_tick" + genomeNum), index);
        //      Holds the top and bottom of the compass row
        double[] compass = laneMng.getLane(("slave_compass_label" + genomeNum), index);
        //      number value is for printing and string value is actually drawn
        String number = null;
        //      String to draw
        String toDraw = "";
        //      Label alignment
        int alignment = 40;
        //      Top of the compass row, can be modified by circular genome map
        double rulerTop;
        Vector range = alg.getVisiblePositionRange(targetNum);
        if(range == null || range.size() == 0) {
            System.out.println("&&&&&&&&&&& AD::<<BasicTargetPainter>> drawSlaveCompass() No ticks to paint for compass");
        } else {
            if(ticksize <= 0) {
                /* new Exception prints to command prompt */
                new Exception("WARNING: Incorrect range calculation in drawSlaveCompass(): tickStep=" + ticksize).printStackTrace();
            } else {
                /** in circular mode */
                if(shapeID == TargetAppearance.CIRCULAR) {
                    rulerTop = (ruler[0] + ruler[1]) / 2;
                } else {
                    rulerTop = ruler[0];
                }
                for(int i = 0; i < range.size(); i++) {
                    /** each element of this vector is an int array with the start and end of a range */
                    int[] dim = (int[])range.elementAt(i);
                    /** Draws the compass */
                    for(int j = dim[0]; j < dim[1]; j = j + ticksize) {
                        /** positions are scaled to the slave's length by the length ratio */
                        if(j == 1) {
                            // Position 1 is labelled "1" in every mode, without scaling and before
                            // the text-mode length check.
                            number = "1";
                        } else if(alg.isInTextMode()) {
                            /** stop past the end of the slave genome */
                            if(j > genomeLen) {
                                // In text mode, ticks stop past the slave's own genome length
                                // rather than the master's.
                                break;
                            }
                            number = "" + j;
                        } else {
                            // Slave labels show the master position scaled by the slave's length
                            // ratio. With j = 2000 and a ratio of 1.5 the label is 3000, printed
                            // as "3K" on a target longer than 10000. The tick itself stays at
                            // master position j.
                            number = (((int)(j * lenRatio)) > 999 && this.targetLength > (5 * 2000)) ? ("" + (df.format((((float)((int)(j * lenRatio))) / 1000f))) + "K") : ("" + ((int)(j * lenRatio)));
                        }
                        toDraw = number;
                        alg.drawAngledString(targetNum, toDraw, (Font) null, j, compass[0], compass[1], alignment, labelAngle);
                        /** draw the tick for the compass */
                        alg.drawLine(targetNum, j, j, rulerTop, ruler[1]);
                    }
                    
                }
                
            }
        }
    }//end of drawSlaveCompass method
    
    /**
     * Return the target number.
     * @return int target number
     */
    public int getTargetNumber() {
        return targetNum;
    }
    
    /**
     * Set the targetNumber of the target associated with this BasicTargetPainter.
     * @param newTargetNum The target number to set.
     */
    public void setTargetNumber(int newTargetNum) {
        targetNum = newTargetNum;
    }
    
    /**
     * Clears the layout.
     */
    public void clearLayout() {
        laneMng.clear();
    }
    
    /**
     * @return the mask painter
     */
    public MaskPainter getMaskPainter() {
        return maskPainter;
    }
    
    /**
     * @param painter the mask painter to use
     */
    public void setMaskPainter(MaskPainter painter) {
        maskPainter = painter;
    }
    
}// end of BasicTargetPainter class
