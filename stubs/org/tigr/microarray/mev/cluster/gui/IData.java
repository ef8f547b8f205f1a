/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.IData: the loaded data set as the
 * analysis viewers see it.
 */
package org.tigr.microarray.mev.cluster.gui;

public interface IData {

    public Experiment getExperiment();

    /** @return the name of sample (slide) column */
    public String getFullSampleName(int column);

    /** @return the number of samples */
    public int getFeaturesCount();
}
