/*
 * Holds the lane table of AGAVE documents and the drawing shared by the AGAVE feature painters.
 * The static block fills the inherited lane map with the master's lanes. allocateSlaveLane adds a
 * numbered set of lanes for each compared genome. Before a paint pass, requestFeatureLanes copies
 * the lanes a painter needs into its LaneManager. paintFeature can then look them up at the same
 * level of detail; a lane that was never requested comes back null, and then nothing is drawn.
 * paintFeature chooses the strand lane, records strand, lane and angle on the element, draws the
 * box and its hyperlink, and may draw a label.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.client.lineartarget.CircularLinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayAbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Lanes of AGAVE documents, and the drawing shared by the AGAVE feature
 * painters: a box on the strand's lane (the slave genome's lane when
 * comparing) with a label at the detailed level.
 */
public class AGAVEPainter extends LaneGetter {

    /**
     * Each feature kind has one lane name for the plus side and one for the minus side. The
     * subclasses pass a pair of these to requestFeatureLanes and paintFeature.
     */
    public static final String GenePosLocation = "AGAVE + Strand Gene";
    public static final String GeneNegLocation = "AGAVE - Strand Gene";
    public static final String TranscriptPosLocation = "AGAVE + Strand Transcript";
    public static final String TranscriptNegLocation = "AGAVE - Strand Transcript";
    public static final String RNAPosLocation = "AGAVE + Strand RNA";
    public static final String RNANegLocation = "AGAVE - Strand RNA";
    public static final String RepeatPosLocation = "AGAVE + Strand Repeat";
    public static final String RepeatNegLocation = "AGAVE - Strand Repeat";
    public static final String FeaturePosLabelLocation = "AGAVE + Strand Feature Label";
    public static final String FeatureNegLabelLocation = "AGAVE - Strand Feature Label";

    /** Prefixes of the lanes of compared genomes, followed by the genome number. */
    public static final String SLAVE_POS_FEATURE = "slave_pos_feature";
    public static final String SLAVE_NEG_FEATURE = "slave_neg_feature";
    public static final String SLAVE_POS_FEATURE_LABEL = "slave_pos_feature_label";
    public static final String SLAVE_NEG_FEATURE_LABEL = "slave_neg_feature_label";

    /** Orders above this are left to compared genomes, each taking SLAVE_ORDER_STEP. */
    private static final int SLAVE_ORDER_BASE = 110;
    /**
     * Each genome uses 21 lanes, so a step of 30 leaves a gap: genome 1 uses orders 140 to 160,
     * and genome 2 uses 170 to 190.
     */
    private static final int SLAVE_ORDER_STEP = 30;

    private static Logger logger = Logger.getLogger(AGAVEPainter.class);

    static {
        // Each entry is {order, height}. The first value orders the lane, and the second is its
        // height in pixels, matching the pixels array in allocateSlaveLane.
        laneMap.put(BioseqSetPainter.WAYPOINT_LANE, new int[] {101, 40});
        laneMap.put("Backbone lane", new int[] {1, 5});
        laneMap.put("Waypoint line lane", new int[] {100, 30});
        laneMap.put("Positive no-frame lane", new int[] {9, 10});
        laneMap.put("Negative no-frame lane", new int[] {-9, 10});
        laneMap.put("Positive 1st frame lane", new int[] {10, 10});
        laneMap.put("Positive 2nd frame lane", new int[] {15, 10});
        laneMap.put("Positive 3rd frame lane", new int[] {20, 10});
        laneMap.put("Single Frame lane", new int[] {9, 10});
        laneMap.put("Negative 1st frame lane", new int[] {-10, 10});
        laneMap.put("Negative 2nd frame lane", new int[] {-15, 10});
        laneMap.put("Negative 3rd frame lane", new int[] {-20, 10});

        laneMap.put(GenePosLocation, new int[] {30, 10});
        laneMap.put(GeneNegLocation, new int[] {-30, 10});
        laneMap.put(TranscriptPosLocation, new int[] {35, 10});
        laneMap.put(TranscriptNegLocation, new int[] {-35, 10});
        laneMap.put(RNAPosLocation, new int[] {40, 10});
        laneMap.put(RNANegLocation, new int[] {-40, 10});
        laneMap.put(RepeatPosLocation, new int[] {45, 8});
        laneMap.put(RepeatNegLocation, new int[] {-45, 8});
        laneMap.put(FeaturePosLabelLocation, new int[] {57, 70});
        laneMap.put(FeatureNegLabelLocation, new int[] {-57, 70});

        laneMap.put("Positive oligo label lane", new int[] {-60, 40});
        laneMap.put("Positive oligo lane", new int[] {-61, 5});
        laneMap.put("Negative oligo lane", new int[] {-62, 5});
        laneMap.put("Negative oligo label lane", new int[] {-63, 40});
    }

    /**
     * All callers of getInstance share this one painter.
     */
    private static final AGAVEPainter instance = new AGAVEPainter();

    public static AGAVEPainter getInstance() {
        return instance;
    }

    /**
     * Puts the lanes of compared genome n into the shared lane map, outside
     * the master's lanes: its frames, oligos and features on both sides of
     * its own backbone, its compass and waypoint line.
     */
    public static void allocateSlaveLane(int n) {
        // For n = 2 the base is 110 + 30 * 2 = 170, so "slave_backbone2" (index 11) gets {181, 5}.
        int base = SLAVE_ORDER_BASE + SLAVE_ORDER_STEP * n;
        String[] names = {
            "slave_neg_oligo_label", "slave_neg_oligo_tick", SLAVE_NEG_FEATURE_LABEL, SLAVE_NEG_FEATURE,
            "slave_negative_threeframe", "slave_negative_twoframe", "slave_negative_oneframe",
            "slave_negative_noframe", "slave_compass_label", "slave_compass_tick", "slave_single_frame",
            "slave_backbone",
            "slave_positive_noframe", "slave_positive_oneframe", "slave_positive_twoframe",
            "slave_positive_threeframe", SLAVE_POS_FEATURE, SLAVE_POS_FEATURE_LABEL,
            "slave_pos_oligo_tick", "slave_pos_oligo_label", "slave_waypoint_line"
        };
        // pixels[i] is the height of names[i]; both arrays hold 21 entries.
        int[] pixels = {20, 5, 30, 8, 8, 8, 8, 8, 40, 5, 8, 5, 8, 8, 8, 8, 8, 30, 5, 20, 15};
        for (int i = 0; i < names.length; i++) {
            // The genome number is appended to the name. paintFeature and requestFeatureLanes
            // build the same names, such as "slave_pos_feature2".
            laneMap.put(names[i] + n, new int[] {base + i, pixels[i]});
        }
    }

    /**
     * Requests the strand lanes of a feature painter (the slave lanes of
     * every compared genome too) and adds its legend swatch.
     */
    protected void requestFeatureLanes(AbstractLinearGraphics alg, DTDElementInstance dei, LaneManager laneMgr,
                                       String posLane, String negLane, Color color, String xpath) throws Exception {
        int lod = alg.getLOD();
        requestLanes(laneMgr, this, lod, new String[] {posLane, negLane});
        // Label lanes are requested only at level 80, the only level at which paintFeature draws
        // labels.
        if (lod == 80) {
            requestLanes(laneMgr, this, lod, new String[] {FeaturePosLabelLocation, FeatureNegLabelLocation});
        }
        if (ComparisonMenuManager.isComparison) {
            int size = alg.getVisibilityManager().getDList().getComparisonPool().getPoolSize();
            // Numbering starts at 1 because genome 0 is the master, which uses posLane and
            // negLane. Pool size 3 requests the lanes of genomes 1 and 2.
            for (int i = 1; i < size; i++) {
                requestLanes(laneMgr, this, lod, new String[] {
                    SLAVE_POS_FEATURE + i, SLAVE_NEG_FEATURE + i,
                    SLAVE_POS_FEATURE_LABEL + i, SLAVE_NEG_FEATURE_LABEL + i});
            }
        }
        Legend legend = alg.getLegend();
        // A swatch is built only while the legend is collecting items. With no legend, only the
        // lanes are requested.
        if (legend != null && legend.isAddingItems()) {
            Image swatch = legend.createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
            Graphics g = swatch.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
            legend.addItem(swatch, getLegendLabel(dei), xpath, dei.getXPointer(), color);
        }
    }

    /**
     * Draws the feature as a box on the lane of its strand, relative to the
     * target's strand, and its label at the detailed level when it fits.
     * Records strand, lane and angle on the element for text targets and
     * linking lines.
     */
    protected void paintFeature(AbstractLinearGraphics alg, DTDElementInstance dei, LaneManager laneMgr,
                                String posLane, String negLane, Color color, boolean outlined) throws Exception {
        int target = dei.getTarget();
        // Elements that are not on a target, or painters with no lane layout, are skipped without
        // drawing.
        if (target == DTDElementInstance.NOT_A_TARGET || laneMgr == null) {
            return;
        }
        int lod = alg.getLOD();
        // In text mode the range is used as written in the document. Otherwise it is rescaled to
        // the master.
        int[] range = alg.isInTextMode() ? getOrigFeatureRange(dei) : getFeatureRange(dei);
        if (range == null) {
            return;
        }
        // A range that runs backwards marks the minus direction. For example, {500, 200} gives
        // reverse = true, start = 200 and end = 500.
        boolean reverse = range[1] < range[0];
        int start = reverse ? range[1] : range[0];
        int end = reverse ? range[0] : range[1];
        boolean isReverse = ((TargetAppearance) alg.getTargetAppearances().elementAt(target)).isReverseComplement();
        // The plus lane is used when the feature's direction agrees with the target's orientation.
        // A reversed feature on a reverse-complemented target is therefore drawn on the plus side.
        boolean positive = (reverse == isReverse);
        int slaveNum = dei.getSlaveNum();

        double[] lane;
        double[] labelLane;
        // Elements of a compared genome draw on that genome's numbered lanes rather than the lanes
        // the subclass passed in.
        if (slaveNum != 0) {
            lane = laneMgr.getLane((positive ? SLAVE_POS_FEATURE : SLAVE_NEG_FEATURE) + slaveNum, lod);
            labelLane = laneMgr.getLane((positive ? SLAVE_POS_FEATURE_LABEL : SLAVE_NEG_FEATURE_LABEL) + slaveNum, lod);
        } else {
            lane = laneMgr.getLane(positive ? posLane : negLane, lod);
            labelLane = laneMgr.getLane(positive ? FeaturePosLabelLocation : FeatureNegLabelLocation, lod);
        }
        // A lane not held at this level of detail is null, so nothing is drawn.
        if (lane == null) {
            return;
        }

        // a compared genome is drawn at its own start angle on a circular map
        if (ComparisonMenuManager.isComparison && alg.getTarget(target) instanceof CircularLinearTarget) {
            Vector genomes = alg.getVisibilityManager().getDList().getComparisonPool().getSeqsFromPool();
            // The index check avoids reading past the pool when slaveNum has no matching genome.
            if (slaveNum < genomes.size()) {
                ((CircularLinearTarget) alg.getTarget(target)).setMainStartAngle(((Genome) genomes.elementAt(slaveNum)).getStartAngle());
            }
        }
        BluejayDTDElementInstance bdei = (BluejayDTDElementInstance) dei;
        // This records the feature's own direction, not the positive flag, which also depends on
        // the target.
        bdei.setIsComplement(reverse);
        bdei.setLane(lane);
        int max = alg.getTarget(target).getMaxPosition();
        // The guard avoids dividing by zero. For example, start 200 and end 500 give the integer
        // midpoint 350; with max 3600 the angle is 360.0 * 350 / 3600 = 35.0.
        if (max > 0) {
            bdei.setAngle(360.0 * ((start + end) / 2) / max);
        }

        // The caller's colour is saved here and restored after the label.
        Color oldColor = alg.getColor();
        alg.startHyperlink(dei, true);
        alg.setColor(color);
        // in strand order, so that an arrow points along the strand
        if (outlined) {
            alg.drawRect(target, range[0], range[1], lane[0], lane[1]);
        } else {
            alg.fillRect(target, range[0], range[1], lane[0], lane[1]);
        }
        // The hyperlink is anchored at the feature's start on the lane's first offset.
        alg.updateHyperlink(alg.getPoint(target, start, lane[0]));
        alg.endHyperlink();

        String label = getFeatureLabel(dei);
        double scale = alg.getTarget(target).getScale();
        // A label is drawn only at level 80, at a scale of 1.0 or less, and only when both a label
        // lane and a label exist. The alignment value differs by strand.
        if (lod == 80 && scale <= 1.0 && labelLane != null && label != null) {
            int middle = (start + end) / 2;
            int align = positive ? 30 : 40;
            alg.setColor(Color.black);
            // A label is skipped when its space is taken, so labels never overlap.
            if (alg.isLabelSpaceAvailable(target, label, null, middle, labelLane[0], labelLane[1], align)) {
                alg.drawString(target, label, null, middle, labelLane[0], labelLane[1], align);
            }
        }
        alg.setColor(oldColor);

        // Links to the other genomes are drawn only while comparing, and only when the graphics
        // provides a link painter.
        if (ComparisonMenuManager.isComparison && alg instanceof BluejayAbstractLinearGraphics) {
            ((BluejayAbstractLinearGraphics) alg).getLLPainter().paintLinks(alg, dei);
        }
    }

    /** The label, element_id or name attribute, or null. */
    protected String getFeatureLabel(DTDElementInstance dei) {
        // The first non-empty attribute wins, in this order.
        String[] names = {"label", "element_id", "name"};
        for (int i = 0; i < names.length; i++) {
            String value = dei.getAttribute(names[i]);
            if (value != null && value.length() != 0) {
                return value;
            }
        }
        return null;
    }

    public String getToolTip(DTDElementInstance dei) {
        String label = getFeatureLabel(dei);
        String legend = getLegendLabel(dei);
        // For example, label "abc" with legend "Gene" gives "Gene: abc". If only one is present,
        // that one is returned; if neither is, the result is null.
        return (label == null || legend == null) ? ((label == null) ? legend : label) : (legend + ": " + label);
    }
}
