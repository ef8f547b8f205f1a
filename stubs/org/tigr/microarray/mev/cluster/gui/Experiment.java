/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.Experiment: the genes x samples
 * ratio matrix, with the gene ID of each row.
 */
package org.tigr.microarray.mev.cluster.gui;

import org.tigr.util.FloatMatrix;

public class Experiment {

    private FloatMatrix matrix;
    private String[] rowIDs;

    public Experiment(FloatMatrix matrix, String[] rowIDs) {
        this.matrix = matrix;
        this.rowIDs = rowIDs;
    }

    public FloatMatrix getMatrix() {
        return matrix;
    }

    public String getRowID(int row) {
        return rowIDs[row];
    }
}
