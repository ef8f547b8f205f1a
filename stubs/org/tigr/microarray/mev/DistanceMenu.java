/*
 * Stand-in for TIGR MeV's distance menu: radio items choosing the distance function of the
 * analyses (Euclidean by default).
 */
package org.tigr.microarray.mev;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import org.tigr.microarray.mev.cluster.algorithm.impl.ExperimentUtil;
import org.tigr.microarray.mev.cluster.gui.IDistanceMenu;

public class DistanceMenu extends JMenu implements IDistanceMenu {

    /**
     * Only four functions are offered here, while TIGR MeV's distance menu also lists others, such
     * as covariance and Spearman rank correlation.
     */
    private static final int[] FUNCTIONS = new int[] {ExperimentUtil.EUCLIDEAN, ExperimentUtil.MANHATTAN,
                                                      ExperimentUtil.PEARSON, ExperimentUtil.COSINE};
    private static final String[] NAMES = new String[] {"Euclidean Distance", "Manhattan Distance",
                                                        "Pearson Correlation", "Cosine Correlation"};

    private JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[FUNCTIONS.length];

    public DistanceMenu() {
        super("Distance");
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            items[i] = new JRadioButtonMenuItem(NAMES[i], i == 0);
            group.add(items[i]);
            add(items[i]);
        }
    }

    public int getDistanceFunction() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isSelected()) {
                return FUNCTIONS[i];
            }
        }
        return FUNCTIONS[0];
    }

    public String getFunctionName(int function) {
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i] == function) {
                return NAMES[i];
            }
        }
        return "Unknown";
    }

    /** Selects the item of a function. */
    public void setDistanceFunction(int function) {
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i] == function) {
                items[i].setSelected(true);
            }
        }
    }
}
