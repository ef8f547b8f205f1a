/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.MultipleArrayMenubar: only the distance menu
 * is used by the host program.
 */
package org.tigr.microarray.mev;

public class MultipleArrayMenubar {

    private DistanceMenu distanceMenu = new DistanceMenu();

    public DistanceMenu getDistanceMenu() {
        return distanceMenu;
    }
}
