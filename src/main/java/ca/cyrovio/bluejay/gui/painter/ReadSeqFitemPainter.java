package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws a feature item of a Bioseq-set (readseq) document as a box on the
 * feature lane of its strand, with its key as label at the detailed level.
 * Features overlapping the one drawn before them on the same strand move to
 * the microarray lanes 1 to 5.
 */
public class ReadSeqFitemPainter extends BioseqSetPainter {

    private static final Color color = new Color(0, 0, 204);

    /** "12..345", "complement(12..345)" or "join(...)" locations. */
    private static final Pattern LOCATION = Pattern.compile("(complement\\()?\\D*(\\d+)\\D+?(\\d+)");

    private static final String[] POSITIVE_STACK = {
        POSITIVE_MICROARRAY_LANE1, POSITIVE_MICROARRAY_LANE2, POSITIVE_MICROARRAY_LANE3,
        POSITIVE_MICROARRAY_LANE4, POSITIVE_MICROARRAY_LANE5};

    private static final String[] NEGATIVE_STACK = {
        NEGATIVE_MICROARRAY_LANE1, NEGATIVE_MICROARRAY_LANE2, NEGATIVE_MICROARRAY_LANE3,
        NEGATIVE_MICROARRAY_LANE4, NEGATIVE_MICROARRAY_LANE5};

    private LaneManager laneMgr;

    /** End of the last feature drawn in each stack slot, per strand (slot 0 is the feature lane). */
    private int[] positiveEnds = new int[6];
    private int[] negativeEnds = new int[6];

    /** The same per strand of the feature for the legend pass, which requests the lanes. */
    private int[][] stackEnds = new int[2][6];

    /** Set by paint: the next legend update starts a new pass. */
    private boolean newPass = true;

    public ReadSeqFitemPainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    /** start/end attributes, else the location attribute or text. */
    public int[] getOrigFeatureRange(DTDElementInstance dei) {
        int[] range = super.getOrigFeatureRange(dei);
        if (range != null) {
            return range;
        }
        String loc = dei.getAttribute("location");
        if (loc == null || loc.length() == 0) {
            loc = getChildNodeText(dei, "location");
        }
        if (loc == null) {
            return null;
        }
        Matcher m = LOCATION.matcher(loc);
        if (!m.find()) {
            return null;
        }
        int a = Integer.parseInt(m.group(2));
        int b = Integer.parseInt(m.group(3));
        return (m.group(1) != null) ? new int[] {b, a} : new int[] {a, b};
    }

    public int[] getFeatureRange(DTDElementInstance dei) {
        int[] range = getOrigFeatureRange(dei);
        if (range == null) {
            return null;
        }
        double ratio = dei.getLenRatio();
        if (ratio != 1 && ratio > 0) {
            range[0] = Math.max(1, (int) (range[0] / ratio));
            range[1] = Math.max(1, (int) (range[1] / ratio));
        }
        return range;
    }

    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        int lod = alg.getLOD();
        requestLanes(laneMgr, this, lod, new String[] {POSITIVE_FEATURE_LANE, NEGATIVE_FEATURE_LANE});
        // a new pass starts with empty lanes
        if (newPass) {
            positiveEnds = new int[6];
            negativeEnds = new int[6];
            stackEnds = new int[2][6];
            newPass = false;
        }
        if (lod == 80) {
            requestLanes(laneMgr, this, lod, new String[] {POSITIVE_FEATURE_LABEL_LANE, NEGATIVE_FEATURE_LABEL_LANE});
            // only the stack lanes that overlapping features will take, so no empty lanes push
            // the feature lanes and the compass out of view
            int[] range = alg.isInTextMode() ? getOrigFeatureRange(dei) : getFeatureRange(dei);
            if (range != null) {
                int[] ends = stackEnds[(range[1] < range[0]) ? 1 : 0];
                int slot = 0;
                while (slot < 5 && ends[slot] >= Math.min(range[0], range[1])) {
                    slot++;
                }
                ends[slot] = Math.max(ends[slot], Math.max(range[0], range[1]));
                if (slot > 0) {
                    requestLanes(laneMgr, this, lod, new String[] {POSITIVE_STACK[slot - 1], NEGATIVE_STACK[slot - 1]});
                }
            }
        }
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        newPass = true;
        int target = dei.getTarget();
        if (target == DTDElementInstance.NOT_A_TARGET || laneMgr == null) {
            return;
        }
        int lod = alg.getLOD();
        int[] range = alg.isInTextMode() ? getOrigFeatureRange(dei) : getFeatureRange(dei);
        if (range == null) {
            return;
        }
        boolean reverse = range[1] < range[0];
        int start = reverse ? range[1] : range[0];
        int end = reverse ? range[0] : range[1];
        boolean isReverse = ((TargetAppearance) alg.getTargetAppearances().elementAt(target)).isReverseComplement();
        boolean positive = (reverse == isReverse);

        int[] ends = positive ? positiveEnds : negativeEnds;
        String laneName = positive ? POSITIVE_FEATURE_LANE : NEGATIVE_FEATURE_LANE;
        int slot = 0;
        if (lod == 80) {
            while (slot < 5 && ends[slot] >= start) {
                slot++;
            }
            if (slot > 0) {
                laneName = positive ? POSITIVE_STACK[slot - 1] : NEGATIVE_STACK[slot - 1];
            }
        }
        double[] lane = laneMgr.getLane(laneName, lod);
        if (lane == null) {
            return;
        }
        ends[slot] = Math.max(ends[slot], end);

        Color oldColor = alg.getColor();
        alg.startHyperlink(dei, true);
        alg.setColor(color);
        alg.fillRect(target, start, end, lane[0], lane[1]);
        alg.endHyperlink();
        String label = getLegendLabel(dei);
        double[] labelLane = laneMgr.getLane(positive ? POSITIVE_FEATURE_LABEL_LANE : NEGATIVE_FEATURE_LABEL_LANE, lod);
        if (lod == 80 && slot == 0 && label != null && labelLane != null
            && alg.getTarget(target).getScale() <= 1.0) {
            int middle = (start + end) / 2;
            int align = positive ? 30 : 40;
            alg.setColor(Color.black);
            if (alg.isLabelSpaceAvailable(target, label, null, middle, labelLane[0], labelLane[1], align)) {
                alg.drawString(target, label, null, middle, labelLane[0], labelLane[1], align);
            }
        }
        alg.setColor(oldColor);
    }

    /** The feature key (or name), else "Feature". */
    public String getLegendLabel(DTDElementInstance dei) {
        String key = dei.getAttribute("key");
        if (key == null || key.length() == 0) {
            key = dei.getAttribute("name");
        }
        return (key == null || key.length() == 0) ? "Feature" : key;
    }
}
