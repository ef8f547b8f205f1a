package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.util.REBASEParser;

import java.awt.Color;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Painter of an element holding a nucleotide sequence.  The sequence spans
 * the whole target; at the detailed level it draws the restriction sites of
 * the enzymes chosen in the restriction map dialog and the G+C, A+G and
 * GC-skew plots asked for in the View menu.
 */
public class BasicSequencePainter extends BasicPainter implements AbstractSequencePainter {

    /** Lanes of the nucleotide level plots (see LaneGetter). */
    public static final String GC_LANE = "GCLocation";
    public static final String AG_LANE = "AGLocation";
    public static final String GC_SKEW_LANE = "GCSkewLocation";

    /** Enzymes whose sites are drawn, shared by all sequences. */
    private static Vector shownEnzymes = new Vector();

    /** One lane per enzyme is never switched on: all sites share one lane. */
    private static final boolean separateCleavageLanes = false;

    /** Number of windows a plot is cut into at most. */
    private static final int PLOT_WINDOWS = 500;

    private LaneManager laneMgr;

    /** The mask this sequence was last preprocessed into. */
    private MaskPainter maskPainter;

    private static Logger logger = Logger.getLogger(BasicSequencePainter.class);

    public BasicSequencePainter(LaneManager laneMgr) {
        this.laneMgr = laneMgr;
    }

    /**
     * The names of a REBASE enzyme set, sorted: REBASEParser.ALL_ENZYMES,
     * COMMON_ENZYMES (sold by at least COMMON_THRESHOLD suppliers) or
     * COMMERCIAL_ENZYMES (sold by any).  Never fails: an unreadable enzyme
     * list gives no enzymes.
     */
    public static String[] getRestrictionEnzymes(int enzymeSet) {
        try {
            Hashtable enzymes;
            if (enzymeSet == REBASEParser.COMMON_ENZYMES) {
                enzymes = REBASEParser.getCommonEnzymes(REBASEParser.COMMON_THRESHOLD);
            } else if (enzymeSet == REBASEParser.COMMERCIAL_ENZYMES) {
                enzymes = REBASEParser.getCommonEnzymes(1);
            } else {
                enzymes = REBASEParser.getEnzymes();
            }
            String[] names = new String[enzymes.size()];
            int i = 0;
            for (Enumeration e = enzymes.keys(); e.hasMoreElements();) {
                names[i++] = (String) e.nextElement();
            }
            Arrays.sort(names);
            return names;
        } catch (Throwable t) {
            logger.warn("Could not read the restriction enzymes: " + t);
            return new String[0];
        }
    }

    public static String[] getShownRestrictionEnzymes() {
        String[] names = new String[shownEnzymes.size()];
        shownEnzymes.copyInto(names);
        return names;
    }

    public static void setShownRestrictionEnzymes(Vector enzymes) {
        shownEnzymes = new Vector(enzymes);
    }

    public static boolean isSeparateCleavageLanes() {
        return separateCleavageLanes;
    }

    /** The text of the element, without white space. */
    public String getSequence(DTDElementInstance dei) {
        StringBuffer seq = new StringBuffer();
        for (Node child = dei.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text) {
                seq.append(((Text) child).getData());
            }
        }
        // a sequence written over several lines is one run of letters
        return seq.toString().replaceAll("\\s", "");
    }

    /** The sequence runs from 1 to its length. */
    public int[] getFeatureRange(DTDElementInstance dei) {
        String seq = getSequence(dei);
        if (seq == null || seq.length() == 0) {
            return null;
        }
        return new int[] {1, seq.length()};
    }

    public void preProcess(AbstractLinearGraphics alg, MaskPainter mask, DTDElementInstance dei) {
        maskPainter = mask;
        super.preProcess(alg, mask, dei);
    }

    /** The mask this sequence was last preprocessed into. */
    public MaskPainter getMaskPainter() {
        return maskPainter;
    }

    public String getLegendLabel(DTDElementInstance dei) {
        return null;
    }

    public String getToolTip(DTDElementInstance dei) {
        return "Sequence";
    }

    /** Requests the restriction lanes and, at the detailed level, the plot lanes. */
    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        int lod = alg.getLOD();
        LaneGetter lanes = BioseqSetPainter.getInstance();
        if (lod == 80) {
            Vector names = new Vector();
            if (alg.isGCLevelShown()) {
                names.addElement(GC_LANE);
            }
            if (alg.isAGLevelShown()) {
                names.addElement(AG_LANE);
            }
            if (alg.isGCSkewShown()) {
                names.addElement(GC_SKEW_LANE);
            }
            String[] plotLanes = new String[names.size()];
            names.copyInto(plotLanes);
            requestLanes(laneMgr, lanes, lod, plotLanes);
        }
    }

    /** Draws the cut sites and the plots over the sequence. */
    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        int target = dei.getTarget();
        if (target == DTDElementInstance.NOT_A_TARGET || laneMgr == null) {
            return;
        }
        String seq = getSequence(dei);
        if (seq == null || seq.length() == 0) {
            return;
        }
        int[] range = getFeatureRange(dei);
        int offset = (range == null) ? 1 : Math.min(range[0], range[1]);
        Color oldColor = alg.getColor();
        if (alg.isCleavageShown()) {
            paintCutSites(alg, target, seq.toUpperCase(), offset);
        }
        if (alg.getLOD() == 80) {
            if (alg.isGCLevelShown()) {
                paintPlot(alg, dei, GC_LANE, seq, offset, 0, new Color(0, 128, 0));
            }
            if (alg.isAGLevelShown()) {
                paintPlot(alg, dei, AG_LANE, seq, offset, 1, Color.blue);
            }
            if (alg.isGCSkewShown()) {
                paintPlot(alg, dei, GC_SKEW_LANE, seq, offset, 2, Color.magenta);
            }
        }
        alg.setColor(oldColor);
    }

    /** A tick at each cut position of each shown enzyme, labelled at the detailed level. */
    private void paintCutSites(AbstractLinearGraphics alg, int target, String seq, int offset) throws Exception {
        int lod = alg.getLOD();
        double[] labelLane = laneMgr.getLane(BasicTargetPainter.RESTRICTION_ENZYME_LABEL_LANE, lod);
        Hashtable enzymes = REBASEParser.getEnzymes();
        String[] names = getShownRestrictionEnzymes();
        alg.setColor(Color.red);
        for (int i = 0; i < names.length; i++) {
            String site = (String) enzymes.get(names[i]);
            if (site == null) {
                continue;
            }
            String laneName = isSeparateCleavageLanes()
                ? BasicTargetPainter.RESTRICTION_ENZYME_LANE + " " + names[i]
                : BasicTargetPainter.RESTRICTION_ENZYME_LANE;
            double[] lane = laneMgr.getLane(laneName, lod);
            if (lane == null) {
                continue;
            }
            int[] cuts = findCutSites(seq, site);
            for (int c = 0; c < cuts.length; c++) {
                int pos = cuts[c] + offset - 1;
                alg.drawLine(target, pos, pos, lane[0], lane[1]);
                if (labelLane != null && lod == 80) {
                    alg.drawString(target, names[i], null, pos, labelLane[0], labelLane[1], 40);
                }
            }
        }
    }

    /**
     * The 1-based positions after which the enzyme cuts the top strand.  The
     * site is a REBASE recognition sequence: IUPAC letters with '^' at the
     * cut ("G^AATTC"), or a cut given as "(n/m)" after the site.  Sites that
     * are not their own reverse complement are also looked for on the other
     * strand.
     */
    static int[] findCutSites(String seq, String site) {
        String pattern = site.trim().toUpperCase();
        int cut;
        int paren = pattern.indexOf('(');
        if (paren >= 0) {
            String distance = pattern.substring(paren + 1, pattern.indexOf('/', paren));
            pattern = pattern.substring(0, paren).replaceAll("\\^", "");
            cut = pattern.length() + Integer.parseInt(distance.trim());
        } else {
            cut = pattern.indexOf('^');
            pattern = pattern.replaceAll("\\^", "");
            if (cut < 0) {
                cut = 0;
            }
        }
        Vector found = new Vector();
        int len = pattern.length();
        String reverse = reverseComplement(pattern);
        boolean palindrome = reverse.equals(pattern);
        for (int i = 0; i + len <= seq.length(); i++) {
            if (matches(seq, i, pattern)) {
                found.addElement(new Integer(i + cut));
            }
            if (!palindrome && matches(seq, i, reverse)) {
                found.addElement(new Integer(i + len - cut));
            }
        }
        int[] cuts = new int[found.size()];
        for (int i = 0; i < cuts.length; i++) {
            cuts[i] = ((Integer) found.elementAt(i)).intValue();
        }
        return cuts;
    }

    private static boolean matches(String seq, int at, String pattern) {
        for (int j = 0; j < pattern.length(); j++) {
            if (!baseMatches(seq.charAt(at + j), pattern.charAt(j))) {
                return false;
            }
        }
        return true;
    }

    /** IUPAC nucleotide codes. */
    private static boolean baseMatches(char base, char code) {
        switch (code) {
        case 'N': return true;
        case 'R': return base == 'A' || base == 'G';
        case 'Y': return base == 'C' || base == 'T';
        case 'W': return base == 'A' || base == 'T';
        case 'S': return base == 'C' || base == 'G';
        case 'K': return base == 'G' || base == 'T';
        case 'M': return base == 'A' || base == 'C';
        case 'B': return base != 'A';
        case 'D': return base != 'C';
        case 'H': return base != 'G';
        case 'V': return base != 'T';
        default: return base == code;
        }
    }

    private static String reverseComplement(String s) {
        String from = "ACGTRYKMBDHVNSW";
        String to = "TGCAYRMKVHDBNSW";
        StringBuffer out = new StringBuffer();
        for (int i = s.length() - 1; i >= 0; i--) {
            int k = from.indexOf(s.charAt(i));
            out.append(k < 0 ? s.charAt(i) : to.charAt(k));
        }
        return out.toString();
    }

    /**
     * Plots per window of the sequence: kind 0 G+C %, 1 A+G %, 2 GC skew
     * (G-C)/(G+C).
     */
    private void paintPlot(AbstractLinearGraphics alg, DTDElementInstance dei, String laneName,
                           String seq, int offset, int kind, Color color) throws Exception {
        double[] lane = laneMgr.getLane(laneName, alg.getLOD());
        if (lane == null) {
            return;
        }
        int window = Math.max(10, seq.length() / PLOT_WINDOWS);
        double[] data = nucleotidePlot(seq, window, kind);
        if (data.length == 0) {
            return;
        }
        LinePlotPainter plot = new LinePlotPainter(laneMgr);
        if (kind == 2) {
            plot.setData(data, window, offset, -1, 1);
            plot.setBaseLineValue(0);
            plot.setBaseLineEnabled(true);
            plot.setBaseLineColor(Color.gray);
        } else {
            plot.setData(data, window, offset, 0, 100);
        }
        plot.setGraphLineColor(color);
        plot.setLane(lane[1], lane[0]);
        alg.setColor(color);
        plot.paint(alg, dei);
    }

    /** One value per whole window of the sequence. */
    static double[] nucleotidePlot(String seq, int window, int kind) {
        String s = seq.toUpperCase();
        int count = s.length() / window;
        double[] data = new double[count];
        for (int w = 0; w < count; w++) {
            int g = 0, c = 0, a = 0;
            for (int i = w * window; i < (w + 1) * window; i++) {
                char b = s.charAt(i);
                if (b == 'G') {
                    g++;
                } else if (b == 'C') {
                    c++;
                } else if (b == 'A') {
                    a++;
                }
            }
            if (kind == 0) {
                data[w] = 100.0 * (g + c) / window;
            } else if (kind == 1) {
                data[w] = 100.0 * (a + g) / window;
            } else {
                data[w] = (g + c == 0) ? 0 : (double) (g - c) / (g + c);
            }
        }
        return data;
    }
}
