package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.BorderLayout;
import java.util.TreeMap;

import javax.swing.JSplitPane;

/**
 * The list of a cluster's genes ordered by their distance from a chosen gene, under the cluster's
 * centroid graph.
 */
public class MicroArrayClusterRatioGUI extends MicroArrayRatioGUI {

    /**
     * @param distanceMap row index as a String -> Float distance from the chosen gene
     */
    public MicroArrayClusterRatioGUI(HTMLWriter hw, CentroidViewer viewer, TreeMap distanceMap, BluejayDObjectList dlist) {
        super(hw, dlist);
        setTitle("Microarray Cluster List");
        if (hw instanceof MicroArrayClusterHTMLWriter) {
            ((MicroArrayClusterHTMLWriter) hw).setDistanceMap(distanceMap);
        }
        getContentPane().remove(listPane);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewer.getContentComponent(), listPane);
        split.setDividerLocation(280);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(850, 750);
    }
}
