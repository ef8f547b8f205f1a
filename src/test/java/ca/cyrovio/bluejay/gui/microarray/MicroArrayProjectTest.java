package ca.cyrovio.bluejay.gui.microarray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.client.impl.AGAVEMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.NewDisplayOptions;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;
import org.tigr.microarray.mev.ISlideData;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.tigr.microarray.mev.file.StanfordFileLoader;
import org.tigr.microarray.mev.file.SuperExpressionFileLoader;

/** The project loader on the sample data: MicroarrayData/<bookmark title>/<experiment>/files. */
public class MicroArrayProjectTest {

    private static final String TITLE = "Comparison genome Alpha";

    private MicroArrayOpenProjectGUI loader() {
        BookmarksMenuManager bookmarks = new BookmarksMenuManager() {
            public Hashtable getBookmarkHashTable() {
                Hashtable table = new Hashtable();
                table.put(TITLE, "file:examples/compare-alpha.xml");
                return table;
            }
        };
        MicroArrayOpenProjectGUI gui = new MicroArrayOpenProjectGUI(bookmarks);
        try {
            // let the window's own set-up run first
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return gui;
    }

    private DefaultMutableTreeNode experiment(DefaultMutableTreeNode root, String name) {
        DefaultMutableTreeNode data = (DefaultMutableTreeNode) root.getFirstChild();
        DefaultMutableTreeNode genome = (DefaultMutableTreeNode) data.getFirstChild();
        assertEquals(TITLE, genome.toString());
        for (int i = 0; i < genome.getChildCount(); i++) {
            if (genome.getChildAt(i).toString().equals(name)) {
                return (DefaultMutableTreeNode) genome.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not found");
    }

    /** Job 1: experiments under a bookmark load as a whole; files sort by the time in their names. */
    @Test
    public void projectTreeSortsTimeSeries() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("projects");
        loader().getList(root, new File("examples/MicroarrayData"), null);

        DefaultMutableTreeNode heat = experiment(root, "heat_shock");
        assertTrue(heat instanceof MicroarrayMutableTreeNode);
        assertEquals("heat_5m.txt", heat.getChildAt(0).toString());
        assertEquals("heat_30m.txt", heat.getChildAt(1).toString());
        assertEquals("heat_2h.txt", heat.getChildAt(2).toString());
        ExperimentInfo info = (ExperimentInfo) ((DefaultMutableTreeNode) heat.getChildAt(0)).getUserObject();
        assertEquals("file:examples/compare-alpha.xml", info.getURL().toString());
        // names with a dot but no number ("control.txt") are not time series
        assertEquals(2, experiment(root, "cold_shock").getChildCount());
    }

    /** Job 1: a whole experiment is merged on the gene ID, one column per sample, then loaded. */
    @Test
    public void experimentMergesIntoOneSlidePerSample() throws Exception {
        MicroArrayOpenProjectGUI gui = loader();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("projects");
        gui.getList(root, new File("examples/MicroarrayData"), null);
        DefaultMutableTreeNode cold = experiment(root, "cold_shock");
        JTree tree = new JTree(root);
        tree.setSelectionPath(new TreePath(cold.getPath()));
        Field field = MicroArrayOpenProjectGUI.class.getDeclaredField("existingDataTree");
        field.setAccessible(true);
        field.set(gui, tree);

        File merged = File.createTempFile("merged", ".txt");
        merged.deleteOnExit();
        gui.parseData((DefaultTreeModel) tree.getModel(), merged);

        StanfordFileLoader fileLoader = new StanfordFileLoader(new SuperExpressionFileLoader(true));
        fileLoader.setXColumns(1);
        fileLoader.setXRows(1);
        Vector slides = fileLoader.loadStanfordExpressionFile(merged);
        assertEquals(3, slides.size());
        assertEquals("control A", ((ISlideData) slides.elementAt(0)).getSlideDataName());
        assertEquals("treated A", ((ISlideData) slides.elementAt(2)).getSlideDataName());

        MultipleArrayViewer viewer = new MultipleArrayViewer(null);
        ISlideData[] array = new ISlideData[slides.size()];
        slides.copyInto(array);
        viewer.fireDataLoaded(array, 1);
        viewer.setCurrentSlide(2);
        assertEquals(new Float(-1.2f), viewer.getGbToRatioMap().get("alpha_dnaA"));
        assertTrue(((Float) viewer.getGbToRatioMap().get("alpha_ftsZ")).isNaN());
        assertEquals(0.1f, viewer.getData().getExperiment().getMatrix()
                     .get(((Integer) viewer.getGBToLocMap().get("alpha_dnaA")).intValue(), 0), 0f);
    }

    /** The alpha genome parsed into a canvas list with the heat-shock series loaded. */
    static BluejayDObjectList genomeWithHeatShock() throws Exception {
        BluejayDObjectList dlist = new BluejayDObjectList(new NewDisplayOptions(), null);
        BluejayEventCoordinator bec = new BluejayEventCoordinator();
        bec.setStatusLine(new BluejayStatusLine());
        dlist.setEventCoordinator(bec);
        VisibilityManager vizMgr = new VisibilityManager();
        vizMgr.setDList(dlist);
        dlist.setDTDMarkupSpecifiers(new DTDMarkupSpecifier[] { new AGAVEMarkupSpecifier(vizMgr) });
        dlist.getBluejayParser().setCheckTree(new BluejayCheckTree());
        dlist.getBluejayParser().setParsingTools(new BluejayIOController(), new String[] { "text/xml" }, null, true);
        dlist.getBluejayParser().parse(new File("examples/compare-alpha.xml").toURI().toURL(), true, true);
        dlist.getAbstractLinearGraphics().setLinkSet(dlist.getBluejayParser().getLinkSet());

        MultipleArrayViewer viewer = new MultipleArrayViewer(null);
        dlist.setArrayViewer(viewer);
        viewer.setDList(dlist);
        StanfordFileLoader fileLoader = new StanfordFileLoader(new SuperExpressionFileLoader(true));
        fileLoader.setXColumns(1);
        fileLoader.setXRows(1);
        Vector slides = new Vector();
        String[] files = { "heat_5m.txt", "heat_30m.txt", "heat_2h.txt" };
        for (int i = 0; i < files.length; i++) {
            slides.addAll(fileLoader.loadStanfordExpressionFile(
                new File("examples/MicroarrayData/" + TITLE + "/heat_shock/" + files[i])));
        }
        ISlideData[] array = new ISlideData[slides.size()];
        slides.copyInto(array);
        viewer.fireDataLoaded(array, 1);
        dlist.showMicroarrayTab();
        return dlist;
    }

    /**
     * Job 5: a gene of the genome (its ID in element_id) maps to its data, so its right-click
     * "Microarray Options" offer the custom cluster, the distance analysis and its own info card.
     */
    @Test
    public void geneFeatureOffersMicroarrayOptions() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        DTDElementInstance recA = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
            "/1/1/2/1/1/2/3");
        assertEquals("alpha_recA", recA.getAttribute("element_id"));
        JMenu menu = dlist.createMicroArrayPopup(recA);
        assertEquals("Microarray Options", menu.getText());
        Vector items = new Vector();
        for (int i = 0; i < menu.getItemCount(); i++) {
            items.add(menu.getItem(i).getText());
        }
        assertTrue(items.toString(), items.contains("Start Custom Cluster"));
        assertTrue(items.toString(), items.contains("Run Distance Analysis"));
        assertTrue(items.toString(), items.contains("See InfoCard"));
        assertEquals("compare-beta.xml", new File(MicroArrayGUI.getGeneInfoURL(dlist,
            (String) dlist.getAbstractLinearGraphics().getGBToXPtrMap().get("alpha_recA")).getPath()).getName());
    }

    /** Job 3: the Expression Range sliders leave only genes whose ratio lies between them. */
    @Test
    public void expressionRangeKeepsGenesBetweenSliders() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        dlist.getArrayViewer().setCurrentSlide(1);
        dlist.getExpressionWidget().firePropertyChange("bottomSlide", -3000, -1000);
        dlist.getExpressionWidget().firePropertyChange("topSlide", 3000, 1500);
        // heat 30m: dnaA 1.6, gyrB 1.4, recA -1.7, rpoB -1.5, ftsZ -0.1; drawn genes and ID nodes alike
        assertTrue(dlist.getAnalysisMonitor().isMicroArrayElementPaintable("/1/1/2/1/1/2/2"));
        assertTrue(dlist.getAnalysisMonitor().isMicroArrayElementPaintable("/1/1/2/1/1/2/5/1"));
        assertTrue(!dlist.getAnalysisMonitor().isMicroArrayElementPaintable("/1/1/2/1/1/2/1"));
        assertTrue(!dlist.getAnalysisMonitor().isMicroArrayElementPaintable("/1/1/2/1/1/2/4"));
    }

    /** Job 2: comparison lists every sample; a selection switches the viewer to comparison. */
    @Test
    public void comparisonListsSamplesAndKeepsSelection() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        dlist.getExperimentSelector().enableComparisonGUI(3);
        javax.swing.JList list = dlist.getExperimentSelector().getComparisonGUI().getList();
        assertEquals(3, list.getModel().getSize());
        assertEquals("heat 2h", list.getModel().getElementAt(2));
        list.setSelectedIndices(new int[] { 0, 2 });
        assertTrue(dlist.getArrayViewer().isComparisonSelected());
        assertEquals(2, dlist.getExperimentSelector().getComparisonGUI().getIndecesSelected()[1]);
    }

    /** Job 5: k-means puts every gene in a cluster, so the popup offers its cluster's gene list. */
    @Test
    public void kMeansFillsClustersForThePopup() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        int[][] clusters = dlist.getArrayViewer().runKMC(2, 20);
        assertEquals(2, clusters.length);
        assertEquals(5, clusters[0].length + clusters[1].length);
        assertEquals(5, dlist.getArrayViewer().getGbToClusterIDMap().size());
        dlist.getAnalysisMonitor().setClusterDataShown(true);
        DTDElementInstance recA = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
            "/1/1/2/1/1/2/3");
        JMenu menu = dlist.createMicroArrayPopup(recA);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && menu.getItem(i).getText().startsWith("Generate list")) {
                assertTrue(menu.getItem(i).isEnabled());
                return;
            }
        }
        throw new AssertionError("no cluster list item");
    }

    /** Job 6: the expression list ranks the current slide's ratios, highest first. */
    @Test
    public void expressionListRanksRatios() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        dlist.getArrayViewer().setCurrentSlide(1);
        MicroArrayHTMLWriter hw = new MicroArrayHTMLWriter();
        new MicroArrayRatioGUI(hw, dlist);
        java.net.URI uri = hw.createHTMLFile();
        String page = new String(java.nio.file.Files.readAllBytes(new File(uri).toPath()));
        // heat 30m: dnaA 1.6 > gyrB 1.4 > ftsZ -0.1 > rpoB -1.5 > recA -1.7
        assertTrue(page.indexOf("alpha_dnaA") < page.indexOf("alpha_gyrB"));
        assertTrue(page.indexOf("alpha_rpoB") < page.indexOf("alpha_recA"));
        assertTrue(page.indexOf("alpha_recA") > 0);
    }

    /** Job 4: "Run Distance Analysis" on a gene sets the Distance tab to its distances from the others. */
    @Test
    public void distanceAnalysisRangesOverTheGenesDistances() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        String xptr = (String) dlist.getAbstractLinearGraphics().getGBToXPtrMap().get("alpha_recA");
        dlist.getDistanceWidget().prepareDistanceSliderWidget(xptr);
        assertEquals("alpha_recA", dlist.getDistanceWidget().getElementIDLabel().getText());
        assertTrue(dlist.getDistanceWidget().getSlider().isEnabled());
        // Euclidean: recA to itself 0, to dnaA the farthest
        assertEquals(0, dlist.getDistanceWidget().getSlider().getMinimum());
        assertTrue(dlist.getDistanceWidget().getSlider().getMaximum() > 4000);
    }
}
