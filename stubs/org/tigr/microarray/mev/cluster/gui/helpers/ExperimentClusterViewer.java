/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.helpers.ExperimentClusterViewer:
 * the heat map of a cluster; the host program uses the same members as for ExperimentViewer.
 */
package org.tigr.microarray.mev.cluster.gui.helpers;

import org.tigr.microarray.mev.cluster.gui.Experiment;

public class ExperimentClusterViewer extends ExperimentViewer {

    public ExperimentClusterViewer(Experiment experiment, int[][] clusters) {
        super(experiment, clusters);
    }
}
