package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.client.lineartarget.CircularLinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.comparison.LinkingLineInfo;

import com.simonstl.sax.xlink.Link;
import com.simonstl.sax.xlink.LinkSet;

import java.awt.Color;
import java.net.URL;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Draws the lines linking a feature of a compared genome to the feature its
 * XLink points to in the neighbouring genome (genome n+1 "out or up",
 * genome n-1 "in or down"), filtered to all links, links between the same
 * positions or links closer than a share of the master length.  The links
 * seen in the last pass also give the start angles that bring linked
 * features of neighbouring circular genomes closest together.
 */
public class LinkingLinePainter {

    private AbstractLinearGraphics alg;

    private boolean linkingOut = true;
    private boolean linkingIn = false;

    private boolean linkingAll = true;
    private boolean linkingSame = false;
    private boolean linkingClose = false;

    private double maxLinkDistPercent = 10;

    private int angleResolution = 10;

    /** Drawing is armed for the current pass. */
    private boolean armed = false;

    /** Links met in this pass: {genome, angle, linked genome, linked angle} as double[]. */
    private Vector pairs = new Vector();

    /** Features painted in this pass, and the features whose lines wait for a feature. */
    private Hashtable painted = new Hashtable();
    private Hashtable pending = new Hashtable();

    private static final Color linkColor = new Color(128, 128, 128);

    private static Logger logger = Logger.getLogger(LinkingLinePainter.class);

    public LinkingLinePainter(AbstractLinearGraphics alg) {
        this.alg = alg;
    }

    /** Arms drawing for a pass with compared genomes and forgets the last pass's links. */
    public void setLinkingLine() {
        armed = true;
        pairs.removeAllElements();
        painted.clear();
        pending.clear();
    }

    /**
     * Draws the links of a painted feature toward the neighbouring genome(s)
     * chosen by the direction, if they pass the filter.  A link to a feature
     * not painted yet in this pass waits for it; the lines waiting for this
     * feature are drawn now.  The drawn line is recorded on the feature
     * (linking line info toward genome n+1, reverse info toward n-1).
     */
    public void paintLinks(AbstractLinearGraphics graphics, DTDElementInstance dei) throws Exception {
        if (!armed || !(dei instanceof BluejayDTDElementInstance)) {
            return;
        }
        ComparisonPool pool = graphics.getVisibilityManager().getDList().getComparisonPool();
        int genomeNum = dei.getSlaveNum();
        BluejayDTDElementInstance from = (BluejayDTDElementInstance) dei;
        if (genomeNum >= pool.getPoolSize() || from.getLane() == null) {
            return;
        }
        from.setLinkingLineInfo(null);
        from.setLinkingLineReverseInfo(null);
        painted.put(from, from);
        Vector waiting = (Vector) pending.remove(from);
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
            drawLink(graphics, pool, (BluejayDTDElementInstance) waiting.elementAt(i), from);
        }
        Genome genome = (Genome) pool.getSeqsFromPool().elementAt(genomeNum);
        LinkSet links = genome.getOutXLinks();
        if (links == null || links.isEmpty() || dei.getXPointer() == null) {
            return;
        }
        LinkSet selected = links.getByFromFragment(dei.getXPointer());
        if (selected == null) {
            return;
        }
        for (Iterator it = selected.toList().iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            URL to = link.getToNode().getURL();
            int linkedNum = findGenome(pool, to);
            boolean out = linkedNum == genomeNum + 1;
            boolean in = linkedNum == genomeNum - 1;
            if (linkedNum < 0 || (out && !linkingOut) || (in && !linkingIn) || (!out && !in)) {
                continue;
            }
            Genome linkedGenome = (Genome) pool.getSeqsFromPool().elementAt(linkedNum);
            Node node = XPointerResolver.getNodeFromXPointer(linkedGenome, to.getRef());
            if (!(node instanceof BluejayDTDElementInstance)) {
                continue;
            }
            if (painted.containsKey(node)) {
                drawLink(graphics, pool, from, (BluejayDTDElementInstance) node);
            } else {
                Vector list = (Vector) pending.get(node);
                if (list == null) {
                    list = new Vector();
                    pending.put(node, list);
                }
                list.addElement(from);
            }
        }
    }

    /** Draws one line between two painted features if it passes the filter, and records it. */
    private void drawLink(AbstractLinearGraphics graphics, ComparisonPool pool,
                          BluejayDTDElementInstance from, BluejayDTDElementInstance other) throws Exception {
        int genomeNum = from.getSlaveNum();
        int linkedNum = other.getSlaveNum();
        boolean out = linkedNum == genomeNum + 1;
        int pos1 = (from.getStart() + from.getEnd()) / 2;
        int pos2 = (other.getStart() + other.getEnd()) / 2;
        if (!isShown(pos1, pos2, pool.getMasterLen())) {
            return;
        }
        int target = from.getTarget();
        double y1 = out ? from.getLane()[0] : from.getLane()[1];
        double y2 = out ? other.getLane()[1] : other.getLane()[0];
        // on a circular map each genome has its start angle: the linked end is turned into this genome's
        int drawn2 = pos2;
        if (graphics.getTarget(target) instanceof CircularLinearTarget) {
            double angle1 = ((Genome) pool.getSeqsFromPool().elementAt(genomeNum)).getStartAngle();
            double angle2 = ((Genome) pool.getSeqsFromPool().elementAt(linkedNum)).getStartAngle();
            ((CircularLinearTarget) graphics.getTarget(target)).setMainStartAngle(angle1);
            drawn2 = pos2 + (int) Math.round((angle2 - angle1) / 360.0 * pool.getMasterLen());
        }
        Color oldColor = graphics.getColor();
        graphics.setColor(linkColor);
        graphics.drawLine(target, pos1, drawn2, y1, y2);
        graphics.setColor(oldColor);
        LinkingLineInfo info = new LinkingLineInfo(other, genomeNum, linkedNum,
                new int[] {from.getStart(), from.getEnd()}, new int[] {other.getStart(), other.getEnd()}, y1, y2);
        if (out) {
            from.setLinkingLineInfo(info);
            from.setLinked(true);
            other.setLinkedReverse(true);
        } else {
            from.setLinkingLineReverseInfo(info);
            from.setLinkedReverse(true);
            other.setLinked(true);
        }
        int masterLen = pool.getMasterLen();
        if (masterLen > 0) {
            pairs.addElement(new double[] {genomeNum, 360.0 * pos1 / masterLen,
                                           linkedNum, 360.0 * pos2 / masterLen});
        }
    }

    /** The filter: all, same position, or within the maximum distance. */
    private boolean isShown(int pos1, int pos2, int masterLen) {
        if (linkingAll) {
            return true;
        }
        if (linkingSame) {
            return pos1 == pos2;
        }
        if (linkingClose) {
            return Math.abs(pos1 - pos2) <= masterLen * maxLinkDistPercent / 100.0;
        }
        return true;
    }

    /** The pool index of the genome whose document the URL is in, or -1. */
    private int findGenome(ComparisonPool pool, URL url) {
        String file = documentOf(url);
        Vector genomes = pool.getSeqsFromPool();
        for (int i = 0; i < genomes.size(); i++) {
            URL location = ((Genome) genomes.elementAt(i)).getUrlLocation();
            if (location != null && documentOf(location).equals(file)) {
                return i;
            }
        }
        return -1;
    }

    /** The document of a URL: a local file by its absolute path without ./ and ../ (relative or not), else the URL without fragment. */
    private static String documentOf(URL url) {
        if ("file".equals(url.getProtocol())) {
            return new File(url.getPath()).toURI().normalize().getPath();
        }
        String file = url.toString();
        int hash = file.indexOf('#');
        return (hash >= 0) ? file.substring(0, hash) : file;
    }

    /**
     * One start angle offset per genome of the pool: genome 0 keeps 0, each
     * later genome gets the multiple of the angle resolution that brings its
     * linked features closest to those of the genome before it (already
     * turned by its own offset).
     */
    public int[] findMinDistAngles() {
        ComparisonPool pool = alg.getVisibilityManager().getDList().getComparisonPool();
        int size = pool.getPoolSize();
        int[] angles = new int[size];
        for (int i = 1; i < size; i++) {
            double best = Double.MAX_VALUE;
            for (int r = 0; r < 360; r += angleResolution) {
                double sum = 0;
                for (int p = 0; p < pairs.size(); p++) {
                    double[] pair = (double[]) pairs.elementAt(p);
                    double mine;
                    double theirs;
                    if ((int) pair[0] == i && (int) pair[2] == i - 1) {
                        mine = pair[1];
                        theirs = pair[3];
                    } else if ((int) pair[0] == i - 1 && (int) pair[2] == i) {
                        mine = pair[3];
                        theirs = pair[1];
                    } else {
                        continue;
                    }
                    double d = Math.abs((mine + r) - (theirs + angles[i - 1])) % 360;
                    sum += Math.min(d, 360 - d);
                }
                if (sum < best) {
                    best = sum;
                    angles[i] = r;
                }
            }
        }
        return angles;
    }

    public void setLinkingOut(boolean linkingOut) {
        this.linkingOut = linkingOut;
    }

    public void setLinkingIn(boolean linkingIn) {
        this.linkingIn = linkingIn;
    }

    public void setLinkingAll(boolean linkingAll) {
        this.linkingAll = linkingAll;
    }

    public void setLinkingSame(boolean linkingSame) {
        this.linkingSame = linkingSame;
    }

    public void setLinkingClose(boolean linkingClose) {
        this.linkingClose = linkingClose;
    }

    public double getMaxLinkDistPercent() {
        return maxLinkDistPercent;
    }

    public void setMaxLinkDistPercent(double percent) {
        this.maxLinkDistPercent = percent;
    }

    public int getAngleResolution() {
        return angleResolution;
    }

    public void setAngleResolution(int degrees) {
        this.angleResolution = degrees;
    }
}
