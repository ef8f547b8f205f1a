/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer: a line
 * graph across the samples of every gene of one cluster, with the cluster's mean line.
 */
package org.tigr.microarray.mev.cluster.gui.helpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.microarray.mev.cluster.gui.IData;
import org.tigr.microarray.mev.cluster.gui.IViewer;

public class CentroidViewer extends JPanel implements IViewer {

    /** Mode that draws only the mean line. */
    public static final int MEANS_ONLY = 0;
    /** Mode that draws every gene of the cluster and the mean line. */
    public static final int GENES_AND_MEANS = 1;

    protected Experiment experiment;
    protected IData data;
    private int[][] clusters;
    private int clusterIndex;
    private float[][] means;
    private int mode = GENES_AND_MEANS;
    private boolean antiAliasing;

    public CentroidViewer(Experiment experiment, int[][] clusters) {
        this.experiment = experiment;
        this.clusters = clusters;
        setBackground(Color.white);
        setPreferredSize(new Dimension(400, 250));
    }

    public void setData(IData data) {
        this.data = data;
        this.experiment = data.getExperiment();
    }

    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public int getClusterIndex() {
        return clusterIndex;
    }

    public void setClusterIndex(int clusterIndex) {
        this.clusterIndex = clusterIndex;
        repaint();
    }

    public int[] getCluster() {
        return clusters[clusterIndex];
    }

    public int[][] getClusters() {
        return clusters;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float[][] getMeans() {
        return means;
    }

    public void setMeans(float[][] means) {
        this.means = means;
    }

    public JComponent getContentComponent() {
        return this;
    }

    public void onDataChanged(IData data) {
        setData(data);
        repaint();
    }

    /** The colour of a gene's line; subclasses may shade genes. */
    protected Color getGeneColor(int row) {
        return Color.lightGray;
    }

    /** A highlighted gene is drawn last and thicker; none by default. */
    protected boolean isGeneHighlighted(int row) {
        return false;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        if (antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        int columns = experiment.getMatrix().getColumnDimension();
        int[] rows = getCluster();
        float extent = 1f;
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < columns; j++) {
                float v = experiment.getMatrix().get(rows[i], j);
                if (!Float.isNaN(v) && Math.abs(v) > extent) extent = Math.abs(v);
            }
        }
        int left = 30, top = 20, width = getWidth() - left - 20, height = getHeight() - top - 20;
        g2.setColor(Color.black);
        g2.drawLine(left, top + height / 2, left + width, top + height / 2);
        g2.drawLine(left, top, left, top + height);
        g2.drawString("+" + extent, 2, top + 5);
        g2.drawString("-" + extent, 2, top + height);
        g2.drawString("Cluster " + (clusterIndex + 1) + " (" + rows.length + " genes)", left + 5, 15);
        if (mode == GENES_AND_MEANS) {
            for (int i = 0; i < rows.length; i++) {
                if (!isGeneHighlighted(rows[i])) {
                    g2.setColor(getGeneColor(rows[i]));
                    drawLine(g2, experiment.getMatrix().A[rows[i]], extent, left, top, width, height);
                }
            }
            for (int i = 0; i < rows.length; i++) {
                if (isGeneHighlighted(rows[i])) {
                    g2.setColor(Color.blue);
                    g2.setStroke(new BasicStroke(3f));
                    drawLine(g2, experiment.getMatrix().A[rows[i]], extent, left, top, width, height);
                    g2.setStroke(new BasicStroke(1f));
                }
            }
        }
        if (means != null && clusterIndex < means.length) {
            g2.setColor(Color.magenta);
            g2.setStroke(new BasicStroke(2f));
            drawLine(g2, means[clusterIndex], extent, left, top, width, height);
            g2.setStroke(new BasicStroke(1f));
        }
    }

    /** Joins the values of consecutive samples, skipping missing ones. */
    private void drawLine(Graphics2D g2, float[] values, float extent, int left, int top, int width, int height) {
        int columns = values.length;
        int lastX = -1, lastY = -1;
        for (int j = 0; j < columns; j++) {
            if (Float.isNaN(values[j])) continue;
            int x = left + (columns == 1 ? width / 2 : j * width / (columns - 1));
            int y = top + (int) ((extent - values[j]) / (2 * extent) * height);
            if (lastX >= 0) {
                g2.drawLine(lastX, lastY, x, y);
            } else {
                g2.fillOval(x - 2, y - 2, 4, 4);
            }
            lastX = x;
            lastY = y;
        }
    }
}
