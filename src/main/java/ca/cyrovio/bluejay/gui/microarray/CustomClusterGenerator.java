/*
 * Collects gene IDs picked on the genome in a list model, in the order they were added, skipping
 * nulls and repeats. On Cluster Together it maps the IDs to matrix rows through the viewer's
 * ID-to-row map. It then measures each row's distance from the first mapped row with the distance
 * function currently chosen in the viewer's menu. One distance map feeds both the CentroidViewer's
 * shading and the MicroArrayClusterHTMLWriter's row order. The reference gene is the first ID that
 * maps to data, which need not be the first ID added.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.tigr.microarray.mev.cluster.algorithm.impl.ExperimentUtil;
import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.util.FloatMatrix;

/**
 * The custom cluster: gene IDs picked one by one on the genome ("Start/Add to Custom Cluster").
 * "Cluster Together" shows their profiles with the mean line and lists them, ordered by their
 * distance from the first gene picked.
 */
public class CustomClusterGenerator extends JFrame implements ActionListener {

    private static Logger logger = Logger.getLogger(CustomClusterGenerator.class);

    private BluejayDObjectList dlist;
    private MultipleArrayViewer viewer;
    /**
     * The JList shows this model directly, so adding, removing or clearing IDs updates the list at
     * once.
     */
    private DefaultListModel ids = new DefaultListModel();
    private JList idList = new JList(ids);

    public CustomClusterGenerator(BluejayDObjectList dlist, MultipleArrayViewer viewer) {
        super("Custom Cluster");
        this.dlist = dlist;
        this.viewer = viewer;
        JPanel buttons = new JPanel();
        // Each label doubles as the button's action command, which is the string actionPerformed
        // matches.
        String[] labels = new String[] {"Cluster Together", "Remove Selected", "Clear", "Close"};
        for (int i = 0; i < labels.length; i++) {
            JButton button = new JButton(labels[i]);
            button.setActionCommand(labels[i]);
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(new JScrollPane(idList), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(450, 300);
    }

    /** @return the picked IDs in the order they were added */
    public String[] getIDs() {
        String[] result = new String[ids.size()];
        ids.copyInto(result);
        return result;
    }

    public void addID(String id) {
        // contains compares with equals, so an ID already in the list is not added a second time.
        if (id != null && !ids.contains(id)) {
            ids.addElement(id);
        }
    }

    public void removeID(String id) {
        ids.removeElement(id);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("Cluster Together".equals(command)) {
            clusterTogether();
        } else if ("Remove Selected".equals(command)) {
            // The selection is taken as an array before any removal, so removing items does not
            // disturb the loop.
            Object[] selected = idList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
                ids.removeElement(selected[i]);
            }
        } else if ("Clear".equals(command)) {
            ids.clear();
        } else if ("Close".equals(command)) {
            // The frame is hidden rather than disposed, so the picked IDs remain when it is shown
            // again.
            setVisible(false);
        }
    }

    /** Shows the centroid graph and the distance-ordered list of the picked genes. */
    public void clusterTogether() {
        int[] rows = getRows();
        // Without a mapped row there is no reference gene for rows[0], so the user is told and
        // nothing is built.
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "None of these IDs maps to loaded microarray data.",
                                          "Custom Cluster", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Experiment experiment = viewer.getData().getExperiment();
        FloatMatrix matrix = experiment.getMatrix();
        int function = viewer.getMenuBar().getDistanceMenu().getDistanceFunction();
        TreeMap distanceMap = new TreeMap();
        float maxDistance = 0;
        // The reference row is measured against itself too, so every mapped row gets an entry.
        // maxDistance starts at 0 and a NaN never passes the comparison. Example: distances 0, 0.4
        // and 1.2 give a maximum of 1.2, and the CentroidViewer shades the 0.4 gene at grey 40 +
        // 0.4/1.2*180 = 100.
        for (int i = 0; i < rows.length; i++) {
            float distance = ExperimentUtil.geneDistance(matrix, null, rows[i], rows[0], function, 1f, true);
            distanceMap.put(Integer.toString(rows[i]), new Float(distance));
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }
        // All the picked rows form a single cluster, which is why the cluster index is 0 and one
        // mean array is given.
        CentroidViewer clusterViewer = new CentroidViewer(experiment, new int[][] {rows});
        clusterViewer.setData(viewer.getData());
        clusterViewer.setAntiAliasing(true);
        clusterViewer.setClusterIndex(0);
        clusterViewer.setMode(1);
        clusterViewer.setMeans(new float[][] {means(matrix, rows)});
        clusterViewer.setGeneSelectedFromBluejay(rows[0]);
        clusterViewer.setGeneDistanceMap(distanceMap);
        clusterViewer.setMaximumDistance(maxDistance);

        // The reference row's ID becomes the gene the writer marks in the list.
        String first = (String) viewer.getLocToGbMap().get(new Integer(rows[0]));
        MicroArrayClusterHTMLWriter hw = new MicroArrayClusterHTMLWriter(first);
        // The GUI's constructor gives the writer its dlist and the distance map, and
        // createHTMLFile reads both, so the GUI must be built before the file is written.
        MicroArrayClusterRatioGUI gui = new MicroArrayClusterRatioGUI(hw, clusterViewer, distanceMap, dlist);
        URI uri = hw.createHTMLFile(rows);
        if (uri != null) {
            gui.displayPage(uri);
            gui.setVisible(true);
        } else {
            logger.error("The custom cluster list could not be written");
        }
    }

    /** Rows of the picked IDs that map to loaded data. */
    private int[] getRows() {
        // Sized for every ID and then trimmed to the n that mapped, keeping the order. Example:
        // IDs A, B, C with B unmapped give two rows, A's then C's.
        int[] found = new int[ids.size()];
        int n = 0;
        for (int i = 0; i < ids.size(); i++) {
            Integer row = (Integer) viewer.getGBToLocMap().get(ids.elementAt(i));
            if (row != null) {
                found[n++] = row.intValue();
            }
        }
        int[] rows = new int[n];
        System.arraycopy(found, 0, rows, 0, n);
        return rows;
    }

    /**
     * Each column's mean skips NaN cells, and a column with no number is NaN. Example: 1, NaN and
     * 3 give 2.
     */
    private float[] means(FloatMatrix matrix, int[] rows) {
        float[] means = new float[matrix.getColumnDimension()];
        for (int j = 0; j < means.length; j++) {
            float sum = 0;
            int count = 0;
            for (int i = 0; i < rows.length; i++) {
                float v = matrix.get(rows[i], j);
                if (!Float.isNaN(v)) {
                    sum += v;
                    count++;
                }
            }
            means[j] = count == 0 ? Float.NaN : sum / count;
        }
        return means;
    }
}
