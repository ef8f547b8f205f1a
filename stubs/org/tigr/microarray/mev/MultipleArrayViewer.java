/*
 * Stand-in for the browser-modified TIGR MeV org.tigr.microarray.mev.MultipleArrayViewer (no
 * registry serves MeV). It holds the loaded slides as a genes x samples matrix joined on the gene
 * ID, the gene/row and gene/ratio maps of the current slide, the player and comparison flags,
 * the distance menu, and the analysis tree with the k-means (KMC) cluster results and maps.
 */
package org.tigr.microarray.mev;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.cluster.algorithm.impl.KMC;
import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.microarray.mev.cluster.gui.IData;
import org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer;
import org.tigr.microarray.mev.cluster.gui.helpers.ExperimentViewer;
import org.tigr.util.FloatMatrix;

public class MultipleArrayViewer implements TreeSelectionListener {

    private static Logger logger = Logger.getLogger(MultipleArrayViewer.class);

    private JFrame frame;
    private BluejayDObjectList dlist;

    private boolean dataLoaded = false;
    private String experimentName;
    private Vector sampleNames = new Vector();
    /** One Hashtable (Integer row -> Float ratio) per sample. */
    private Vector columns = new Vector();
    private Vector geneIDs = new Vector();
    private Hashtable gbToLoc = new Hashtable();
    private Hashtable locToGb = new Hashtable();
    private Hashtable gbToRatio = new Hashtable();
    private TreeMap ratioToGb = new TreeMap();
    private MultipleArrayData data;
    private int currentSlide = 0;
    private boolean playerSelected = false;
    private boolean comparisonSelected = false;

    private Map gbToClusterID = new Hashtable();
    private Map clusterIDToIViewer = new Hashtable();
    private Map clusterIDToIViewers = new Hashtable();
    private int selectedClusterID = -1;

    private MultipleArrayMenubar menuBar = new MultipleArrayMenubar();
    private DefaultMutableTreeNode analysisRoot = new DefaultMutableTreeNode("Analysis Results");
    private DefaultTreeModel treeModel = new DefaultTreeModel(analysisRoot);
    private JTree tree = new JTree(treeModel);
    private JScrollPane treeScrollPane = new JScrollPane(tree);
    private JFrame clusterFrame;

    public MultipleArrayViewer(JFrame frame) {
        this.frame = frame;
        tree.addTreeSelectionListener(this);
    }

    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    /**
     * Adds the slides as samples. Genes are joined on their IDs; a gene absent from a slide has
     * NaN there. Earlier cluster results stay in the tree but their maps are cleared.
     */
    public void fireDataLoaded(ISlideData[] slides, int format) {
        if (slides == null) {
            return;
        }
        for (int s = 0; s < slides.length; s++) {
            Hashtable column = new Hashtable();
            for (int i = 0; i < slides[s].getSize(); i++) {
                String id = slides[s].getGeneID(i);
                Integer row = (Integer) gbToLoc.get(id);
                if (row == null) {
                    row = new Integer(geneIDs.size());
                    geneIDs.addElement(id);
                    gbToLoc.put(id, row);
                    locToGb.put(row, id);
                }
                column.put(row, new Float(slides[s].getRatio(i)));
            }
            columns.addElement(column);
            sampleNames.addElement(slides[s].getSlideDataName());
        }
        FloatMatrix matrix = new FloatMatrix(geneIDs.size(), columns.size());
        for (int c = 0; c < columns.size(); c++) {
            Hashtable column = (Hashtable) columns.elementAt(c);
            for (int r = 0; r < geneIDs.size(); r++) {
                Float ratio = (Float) column.get(new Integer(r));
                matrix.set(r, c, ratio == null ? Float.NaN : ratio.floatValue());
            }
        }
        String[] ids = new String[geneIDs.size()];
        geneIDs.copyInto(ids);
        data = new MultipleArrayData(new Experiment(matrix, ids), sampleNames);
        clearClusterMaps();
        dataLoaded = true;
        setCurrentSlide(currentSlide);
        logger.info("Loaded " + slides.length + " samples; " + ids.length + " genes, "
                    + getNumSlides() + " slides in all");
    }

    /** Forgets all data, the cluster results and the analysis tree. */
    public void unloadAllData() {
        dataLoaded = false;
        experimentName = null;
        sampleNames = new Vector();
        columns = new Vector();
        geneIDs = new Vector();
        gbToLoc.clear();
        locToGb.clear();
        gbToRatio.clear();
        ratioToGb.clear();
        data = null;
        currentSlide = 0;
        clearClusterMaps();
        analysisRoot.removeAllChildren();
        treeModel.reload();
        if (clusterFrame != null) {
            clusterFrame.dispose();
        }
    }

    public int getNumSlides() {
        return sampleNames.size();
    }

    public int getCurrentSlide() {
        return currentSlide;
    }

    /** Makes a slide current (clamped to the loaded ones) and rebuilds the ratio maps for it. */
    public void setCurrentSlide(int slide) {
        if (slide >= getNumSlides()) slide = getNumSlides() - 1;
        if (slide < 0) slide = 0;
        currentSlide = slide;
        gbToRatio.clear();
        ratioToGb.clear();
        if (!dataLoaded) {
            return;
        }
        FloatMatrix matrix = data.getExperiment().getMatrix();
        for (int r = 0; r < geneIDs.size(); r++) {
            String id = (String) geneIDs.elementAt(r);
            Float ratio = new Float(matrix.get(r, slide));
            gbToRatio.put(id, ratio);
            Vector ids = (Vector) ratioToGb.get(ratio);
            if (ids == null) {
                ids = new Vector();
                ratioToGb.put(ratio, ids);
            }
            ids.addElement(id);
        }
    }

    public boolean isPlayerSelected() {
        return playerSelected;
    }

    public void setPlayerSelected(boolean playerSelected) {
        this.playerSelected = playerSelected;
    }

    public boolean isComparisonSelected() {
        return comparisonSelected;
    }

    public void setComparisonSelected(boolean comparisonSelected) {
        this.comparisonSelected = comparisonSelected;
    }

    public IData getData() {
        return data;
    }

    /** @return gene ID -> Integer row */
    public Map getGBToLocMap() {
        return gbToLoc;
    }

    /** @return Integer row -> gene ID */
    public Map getLocToGbMap() {
        return locToGb;
    }

    /** @return gene ID -> Float ratio at the current slide */
    public Map getGbToRatioMap() {
        return gbToRatio;
    }

    /** @return Float ratio at the current slide -> Vector of gene IDs, ascending */
    public SortedMap getRatioToGbMap() {
        return ratioToGb;
    }

    /** @return gene ID -> Integer cluster index of the current cluster result */
    public Map getGbToClusterIDMap() {
        return gbToClusterID;
    }

    /** @return Integer cluster index -> its ExperimentViewer */
    public Map getClusterIDToIViewerMap() {
        return clusterIDToIViewer;
    }

    /** @return Integer cluster index -> Vector of its ExperimentViewer and CentroidViewer */
    public Map getClusterIDToIViewersMap() {
        return clusterIDToIViewers;
    }

    /** @return the cluster chosen in the analysis tree, or -1 */
    public int getSelectedClusterID() {
        return selectedClusterID;
    }

    /** @return the rows of the cluster chosen in the analysis tree, or null */
    public int[] getSelectedCluster() {
        ExperimentViewer viewer = (ExperimentViewer) clusterIDToIViewer.get(new Integer(selectedClusterID));
        return viewer == null ? null : viewer.getClusters()[selectedClusterID];
    }

    public MultipleArrayMenubar getMenuBar() {
        return menuBar;
    }

    public JScrollPane getTreeScrollPane() {
        return treeScrollPane;
    }

    /**
     * K-means clustering of the genes with the distance function of the distance menu. The
     * result becomes the current cluster result and a node of the analysis tree.
     * @return the clusters (rows), or null when no data is loaded
     */
    public int[][] runKMC(int k, int maxIterations) {
        if (!dataLoaded || k < 1) {
            return null;
        }
        int function = menuBar.getDistanceMenu().getDistanceFunction();
        Experiment experiment = data.getExperiment();
        KMC kmc = new KMC();
        kmc.execute(experiment.getMatrix(), k, maxIterations, function, false);
        int[][] clusters = kmc.getClusters();

        ClusterResult result = new ClusterResult("KMC - " + menuBar.getDistanceMenu().getFunctionName(function)
                                                 + " (" + clusters.length + " clusters)");
        DefaultMutableTreeNode resultNode = new DefaultMutableTreeNode(result);
        for (int c = 0; c < clusters.length; c++) {
            Integer index = new Integer(c);
            ExperimentViewer expViewer = new ExperimentViewer(experiment, clusters);
            expViewer.setClusterIndex(c);
            CentroidViewer centroidViewer = new CentroidViewer(experiment, clusters);
            centroidViewer.setData(data);
            centroidViewer.setClusterIndex(c);
            centroidViewer.setMode(CentroidViewer.GENES_AND_MEANS);
            centroidViewer.setMeans(kmc.getMeans());
            result.clusterIDToIViewer.put(index, expViewer);
            Vector viewers = new Vector();
            viewers.addElement(expViewer);
            viewers.addElement(centroidViewer);
            result.clusterIDToIViewers.put(index, viewers);
            for (int i = 0; i < clusters[c].length; i++) {
                result.gbToClusterID.put(locToGb.get(new Integer(clusters[c][i])), index);
            }
            resultNode.add(new DefaultMutableTreeNode(new ClusterNode(result, c, clusters[c].length)));
        }
        treeModel.insertNodeInto(resultNode, analysisRoot, analysisRoot.getChildCount());
        tree.expandPath(new TreePath(resultNode.getPath()));
        install(result, -1);
        return clusters;
    }

    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        Object object = node.getUserObject();
        if (object instanceof ClusterNode) {
            ClusterNode clusterNode = (ClusterNode) object;
            install(clusterNode.result, clusterNode.index);
            showCluster(clusterNode);
        } else if (object instanceof ClusterResult) {
            install((ClusterResult) object, -1);
        }
    }

    /** Makes a result's maps current and tells the object list. */
    private void install(ClusterResult result, int clusterID) {
        gbToClusterID = result.gbToClusterID;
        clusterIDToIViewer = result.clusterIDToIViewer;
        clusterIDToIViewers = result.clusterIDToIViewers;
        selectedClusterID = clusterID;
        if (dlist != null) {
            dlist.checkMicroarrayCluster();
            dlist.refreshDisplay();
        }
    }

    private void clearClusterMaps() {
        gbToClusterID = new Hashtable();
        clusterIDToIViewer = new Hashtable();
        clusterIDToIViewers = new Hashtable();
        selectedClusterID = -1;
    }

    /** Shows the heat map and the centroid graph of a cluster in one window. */
    private void showCluster(ClusterNode clusterNode) {
        Vector viewers = (Vector) clusterIDToIViewers.get(new Integer(clusterNode.index));
        ExperimentViewer expViewer = (ExperimentViewer) viewers.elementAt(0);
        CentroidViewer centroidViewer = (CentroidViewer) viewers.elementAt(1);
        if (clusterFrame == null) {
            clusterFrame = new JFrame();
            clusterFrame.setSize(new Dimension(750, 400));
        }
        clusterFrame.setTitle(clusterNode.toString());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          new JScrollPane(expViewer.getContentComponent()),
                                          centroidViewer.getContentComponent());
        split.setDividerLocation(300);
        clusterFrame.setContentPane(split);
        clusterFrame.validate();
        clusterFrame.setVisible(true);
    }

    /** The maps of one clustering run. */
    private static class ClusterResult {
        String name;
        Map gbToClusterID = new Hashtable();
        Map clusterIDToIViewer = new Hashtable();
        Map clusterIDToIViewers = new Hashtable();

        ClusterResult(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** A cluster of a run, as shown in the analysis tree. */
    private static class ClusterNode {
        ClusterResult result;
        int index;
        int size;

        ClusterNode(ClusterResult result, int index, int size) {
            this.result = result;
            this.index = index;
            this.size = size;
        }

        public String toString() {
            return "Cluster " + (index + 1) + " (" + size + " genes)";
        }
    }
}
