package ca.cyrovio.bluejay.gui.microarray;

import java.awt.Color;
import java.util.TreeMap;

import org.tigr.microarray.mev.cluster.gui.Experiment;

/**
 * The centroid graph of one cluster, as MicroArrayGUI shows it for a gene chosen on the genome:
 * the chosen gene is highlighted and every other gene is shaded by its distance from it, darker
 * for nearer genes.
 */
public class CentroidViewer extends org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer {

    private int selectedGene = -1;
    /** Row index as a String -> Float distance from the selected gene. */
    private TreeMap geneDistanceMap;
    private float maximumDistance = 0;

    public CentroidViewer(Experiment experiment, int[][] clusters) {
        super(experiment, clusters);
    }

    public void setGeneSelectedFromBluejay(int row) {
        selectedGene = row;
    }

    public void setGeneDistanceMap(TreeMap geneDistanceMap) {
        this.geneDistanceMap = geneDistanceMap;
    }

    public void setMaximumDistance(float maximumDistance) {
        this.maximumDistance = maximumDistance;
    }

    protected boolean isGeneHighlighted(int row) {
        return row == selectedGene;
    }

    /** Grey level from near black (distance 0) to light grey (the maximum distance). */
    protected Color getGeneColor(int row) {
        if (geneDistanceMap == null || maximumDistance <= 0) {
            return super.getGeneColor(row);
        }
        Float distance = (Float) geneDistanceMap.get(Integer.toString(row));
        if (distance == null || distance.isNaN()) {
            return super.getGeneColor(row);
        }
        float share = Math.min(distance.floatValue() / maximumDistance, 1f);
        int level = 40 + (int) (share * 180);
        return new Color(level, level, level);
    }
}
