/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.IDistanceMenu: the menu choosing
 * the distance function of the analyses.
 */
package org.tigr.microarray.mev.cluster.gui;

public interface IDistanceMenu {

    /** @return the chosen function, one of the ExperimentUtil constants */
    public int getDistanceFunction();

    public String getFunctionName(int function);
}
