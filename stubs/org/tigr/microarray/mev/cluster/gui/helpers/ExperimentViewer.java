/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.helpers.ExperimentViewer: a
 * green-black-red heat map of the rows of one cluster (one column per sample), with gene IDs.
 */
package org.tigr.microarray.mev.cluster.gui.helpers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.microarray.mev.cluster.gui.IData;
import org.tigr.microarray.mev.cluster.gui.IViewer;

public class ExperimentViewer extends JPanel implements IViewer {

    private static final int CELL_WIDTH = 20;
    private static final int CELL_HEIGHT = 12;
    /** Ratios at or beyond this magnitude get the full colour. */
    private static final float LIMIT = 3f;

    private Experiment experiment;
    private int[][] clusters;
    private int clusterIndex;

    public ExperimentViewer(Experiment experiment, int[][] clusters) {
        this.experiment = experiment;
        this.clusters = clusters;
        setBackground(Color.white);
    }

    public int getClusterIndex() {
        return clusterIndex;
    }

    public void setClusterIndex(int clusterIndex) {
        this.clusterIndex = clusterIndex;
        revalidate();
        repaint();
    }

    public int[] getCluster() {
        return clusters[clusterIndex];
    }

    public int[][] getClusters() {
        return clusters;
    }

    public JComponent getContentComponent() {
        return this;
    }

    public void onDataChanged(IData data) {
        experiment = data.getExperiment();
        repaint();
    }

    public Dimension getPreferredSize() {
        int columns = experiment.getMatrix().getColumnDimension();
        return new Dimension(columns * CELL_WIDTH + 150, getCluster().length * CELL_HEIGHT + 10);
    }

    /** Green for negative ratios, red for positive, black at 0, grey when missing. */
    static Color ratioColor(float ratio) {
        if (Float.isNaN(ratio)) {
            return Color.gray;
        }
        float level = Math.min(Math.abs(ratio) / LIMIT, 1f);
        int c = (int) (level * 255);
        return ratio < 0 ? new Color(0, c, 0) : new Color(c, 0, 0);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int[] rows = getCluster();
        int columns = experiment.getMatrix().getColumnDimension();
        for (int i = 0; i < rows.length; i++) {
            int y = 5 + i * CELL_HEIGHT;
            for (int j = 0; j < columns; j++) {
                g.setColor(ratioColor(experiment.getMatrix().get(rows[i], j)));
                g.fillRect(5 + j * CELL_WIDTH, y, CELL_WIDTH, CELL_HEIGHT);
            }
            g.setColor(Color.black);
            g.drawString(experiment.getRowID(rows[i]), 10 + columns * CELL_WIDTH, y + CELL_HEIGHT - 2);
        }
    }
}
