/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.MultipleArrayData: the IData of the loaded
 * slides.
 */
package org.tigr.microarray.mev;

import java.util.Vector;

import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.microarray.mev.cluster.gui.IData;

public class MultipleArrayData implements IData {

    private Experiment experiment;
    private Vector sampleNames;

    public MultipleArrayData(Experiment experiment, Vector sampleNames) {
        this.experiment = experiment;
        this.sampleNames = sampleNames;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public String getFullSampleName(int column) {
        return (String) sampleNames.elementAt(column);
    }

    public int getFeaturesCount() {
        return sampleNames.size();
    }
}
