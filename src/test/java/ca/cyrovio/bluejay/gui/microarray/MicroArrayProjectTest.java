package ca.cyrovio.bluejay.gui.microarray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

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
import ca.cyrovio.bluejay.gui.menu.MicroArrayMenuManager;
import ca.cyrovio.bluejay.gui.microarray.player.ExperimentSelectorWidget;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.apache.batik.gvt.StrokeShapePainter;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.tigr.microarray.mev.ISlideData;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.tigr.microarray.mev.file.StanfordFileLoader;
import org.tigr.microarray.mev.file.SuperExpressionFileLoader;

/**
 * The project loader on the sample data: MicroarrayData/<bookmark title>/<experiment>/files. The
 * window tests run last, as the widgets and node data the browser draws with live in statics
 * that every new canvas list takes over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MicroArrayProjectTest {

    private static final String TITLE = "Comparison genome Alpha";

    /** XPointer of the drawn recA gene of compare-alpha.xml */
    private static final String RECA = "/1/1/2/1/1/2/3";

    /** XPointer of the drawn dnaA gene of compare-alpha.xml */
    private static final String DNAA = "/1/1/2/1/1/2/1";

    /** The browser window of the window tests */
    private static JFrame frame;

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

    private static DefaultMutableTreeNode experiment(DefaultMutableTreeNode root, String name) {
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

    /** Experiments under a bookmark load as a whole; files sort by the time in their names. */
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

    /** A whole experiment is merged on the gene ID, one column per sample, then loaded. */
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

        Vector slides = mergedSlides(gui, tree);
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

    /**
     * On a project with an empty experiment folder and an empty sample file: the empty
     * folder offers nothing to load, and the samples after the empty file keep their columns.
     */
    @Test
    public void emptyFolderAndEmptySampleFile() throws Exception {
        File data = Files.createTempDirectory("MicroarrayData").toFile();
        File heat = new File(data, TITLE + "/heat_shock");
        heat.mkdirs();
        new File(data, TITLE + "/pending").mkdir();
        File samples = new File("examples/MicroarrayData/" + TITLE + "/heat_shock");
        Files.copy(new File(samples, "heat_5m.txt").toPath(), new File(heat, "heat_5m.txt").toPath());
        new File(heat, "heat_30m.txt").createNewFile();
        Files.copy(new File(samples, "heat_2h.txt").toPath(), new File(heat, "heat_2h.txt").toPath());
        MicroArrayOpenProjectGUI gui = loader();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("projects");
        gui.getList(root, data, null);
        JTree tree = new JTree(root);
        Field field = MicroArrayOpenProjectGUI.class.getDeclaredField("existingDataTree");
        field.setAccessible(true);
        field.set(gui, tree);
        tree.addTreeSelectionListener(gui);
        Field load = MicroArrayOpenProjectGUI.class.getDeclaredField("loadData");
        load.setAccessible(true);

        tree.setSelectionPath(new TreePath(experiment(root, "heat_shock").getPath()));
        assertTrue(((AbstractButton) load.get(gui)).isEnabled());
        tree.setSelectionPath(new TreePath(experiment(root, "pending").getPath()));
        assertTrue(!((AbstractButton) load.get(gui)).isEnabled());

        tree.setSelectionPath(new TreePath(experiment(root, "heat_shock").getPath()));
        Vector slides = mergedSlides(gui, tree);
        assertEquals(2, slides.size());
        assertEquals("heat 2h", ((ISlideData) slides.elementAt(1)).getSlideDataName());
    }

    /** The experiment selected in the tree, merged by the loader and read back as slides. */
    static Vector mergedSlides(MicroArrayOpenProjectGUI gui, JTree tree) throws Exception {
        File merged = File.createTempFile("merged", ".txt");
        merged.deleteOnExit();
        gui.parseData((DefaultTreeModel) tree.getModel(), merged);
        StanfordFileLoader fileLoader = new StanfordFileLoader(new SuperExpressionFileLoader(true));
        fileLoader.setXColumns(1);
        fileLoader.setXRows(1);
        return fileLoader.loadStanfordExpressionFile(merged);
    }

    /** The alpha genome parsed into a canvas list with the heat-shock series loaded. */
    static BluejayDObjectList genomeWithHeatShock() throws Exception {
        return genomeWithHeatShock(new File("examples/compare-alpha.xml").toURI().toURL());
    }

    static BluejayDObjectList genomeWithHeatShock(URL genome) throws Exception {
        BluejayDObjectList dlist = new BluejayDObjectList(new NewDisplayOptions(), null);
        BluejayEventCoordinator bec = new BluejayEventCoordinator();
        bec.setStatusLine(new BluejayStatusLine());
        dlist.setEventCoordinator(bec);
        VisibilityManager vizMgr = new VisibilityManager();
        vizMgr.setDList(dlist);
        dlist.setDTDMarkupSpecifiers(new DTDMarkupSpecifier[] { new AGAVEMarkupSpecifier(vizMgr) });
        dlist.getBluejayParser().setCheckTree(new BluejayCheckTree());
        dlist.getBluejayParser().setParsingTools(new BluejayIOController(), new String[] { "text/xml" }, null, true);
        dlist.getBluejayParser().parse(genome, true, true);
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
     * On a genome without links: "Cluster Together" lists the custom cluster's genes, less
     * one taken out, and after k-means the gene's popup lists its cluster with the distances. It
     * runs first of the popup tests: the custom cluster window keeps the first popup's canvas list.
     */
    @Test
    public void clusterListsOnGenomeWithoutLinks() throws Exception {
        File plain = File.createTempFile("alpha", ".xml");
        plain.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("examples/compare-alpha.xml").toPath()));
        Files.write(plain.toPath(), text.replaceAll(" xlink:\\w+=\"[^\"]*\"", "").getBytes());
        BluejayDObjectList dlist = genomeWithHeatShock(plain.toURI().toURL());
        click(item(popup(dlist, RECA), "Start Custom Cluster"));
        click(item(popup(dlist, DNAA), "Add to Custom Cluster"));
        JFrame custom = window("Custom Cluster");
        AbstractButton together = (AbstractButton) find(custom.getContentPane(), AbstractButton.class, "Cluster Together");
        click(together);
        String list = listShown();
        assertTrue(list, list.contains("alpha_recA") && list.contains("alpha_dnaA"));
        click(item(popup(dlist, DNAA), "Remove from Custom Cluster"));
        click(together);
        list = listShown();
        assertTrue(list, list.contains("alpha_recA") && !list.contains("alpha_dnaA"));
        click((AbstractButton) find(custom.getContentPane(), AbstractButton.class, "Clear"));

        dlist.getArrayViewer().runKMC(2, 20);
        dlist.getAnalysisMonitor().setClusterDataShown(true);
        click(item(popup(dlist, RECA), "Generate list of IDs from the same cluster"));
        list = listShown();
        // the gene marked, at distance 0 from itself
        assertTrue(list, list.contains("<b>alpha_recA</b>") && list.contains("<td>0.0</td>"));
    }

    private static JMenu popup(BluejayDObjectList dlist, String xptr) {
        return dlist.createMicroArrayPopup((DTDElementInstance) XPointerResolver.getNodeFromXPointer(
            dlist.getDocument(), xptr));
    }

    /** The page of the cluster list window, which is closed. */
    private static String listShown() throws Exception {
        JFrame shown = window("Microarray Cluster List");
        URL page = ((JEditorPane) find(shown.getContentPane(), JEditorPane.class, null)).getPage();
        shown.dispose();
        return new String(Files.readAllBytes(new File(page.toURI()).toPath()));
    }

    /**
     * A gene of the genome (its ID in element_id) maps to its data, so its right-click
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

    /** The Expression Range sliders leave only genes whose ratio lies between them. */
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

    /** Comparison lists every sample; a selection switches the viewer to comparison. */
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

    /** K-means puts every gene in a cluster, so the popup offers its cluster's gene list. */
    @Test
    public void kMeansFillsClustersForThePopup() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        int[][] clusters = dlist.getArrayViewer().runKMC(2, 20);
        assertEquals(2, clusters.length);
        assertEquals(5, clusters[0].length + clusters[1].length);
        assertEquals(5, dlist.getArrayViewer().getGbToClusterIDMap().size());
        dlist.getAnalysisMonitor().setClusterDataShown(true);
        JMenu menu = popup(dlist, RECA);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && menu.getItem(i).getText().startsWith("Generate list")) {
                assertTrue(menu.getItem(i).isEnabled());
                return;
            }
        }
        throw new AssertionError("no cluster list item");
    }

    /** The expression list ranks the current slide's ratios, highest first. */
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

    /** A gene card link of the expression list goes to the linked gene. */
    @Test
    public void expressionListLinksToTheGeneCard() throws Exception {
        BluejayDObjectList dlist = genomeWithHeatShock();
        MicroArrayHTMLWriter hw = new MicroArrayHTMLWriter();
        new MicroArrayRatioGUI(hw, dlist);
        String page = new String(Files.readAllBytes(new File(hw.createHTMLFile()).toPath()));
        int at = page.indexOf("<a href= \"") + 10;
        String href = page.substring(at, page.indexOf('"', at));
        assertTrue(href, href.startsWith("file:") && href.indexOf("compare-beta.xml#") > 0);
    }

    /** "Run Distance Analysis" on a gene sets the Distance tab to its distances from the others. */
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

    /**
     * Through the window: a right-click on the coloured recA gene opens its Microarray
     * Options; it starts the custom cluster, and a second right-click takes it out again.
     */
    @Test
    public void windowRightClickOnColouredGeneOpensMicroarrayOptions() throws Exception {
        BluejayDObjectList dlist = browserWithHeatShock();
        assertDrawnIn(dlist, RECA, -0.5f);
        JMenu options = rightClick(dlist, RECA);
        assertTrue(item(options, "Run Distance Analysis").isEnabled());
        click(item(options, "Start Custom Cluster"));
        JList ids = (JList) find(window("Custom Cluster").getContentPane(), JList.class, null);
        assertEquals("alpha_recA", ids.getModel().getElementAt(0));
        click(item(rightClick(dlist, RECA), "Remove from Custom Cluster"));
        assertEquals(0, ids.getModel().getSize());
    }

    /**
     * Through the window: the slide widgets run over the three loaded slides; Player mode
     * colours the genes with its slide at once, and Play stops at the last slide.
     */
    @Test
    public void windowSlideWidgetsFollowTheLoadedSlides() throws Exception {
        BluejayDObjectList dlist = browserWithHeatShock();
        ExperimentSelectorWidget selector = dlist.getExperimentSelector();
        assertEquals(3, selector.getSingleSlideGUI().getSlider().getMaximum());
        assertEquals(3, selector.getPlayerGUI().getSlider().getMaximum());
        assertEquals(3, selector.getComparisonGUI().getList().getModel().getSize());
        try {
            selector.getSingleSlideGUI().getSlider().setValue(2);
            click(selector.getPlayerModeRB());
            // heat 30m
            assertDrawnIn(dlist, RECA, -1.7f);
            click(playerButton(selector, "Play_Button"));
            // heat 2h, and no step past it
            assertDrawnIn(dlist, RECA, -2.6f);
            Thread.sleep(2500);
            assertEquals(3, selector.getPlayerGUI().getSlider().getValue());
            assertEquals(2, dlist.getArrayViewer().getCurrentSlide());
            // playing from the first slide, then Single mode: the player steps no further
            click(playerButton(selector, "Fast_Back_Button"));
            click(playerButton(selector, "Play_Button"));
            click(selector.getSingleModeRB());
            Thread.sleep(2500);
            assertEquals(1, selector.getPlayerGUI().getSlider().getValue());
            assertEquals(0, dlist.getArrayViewer().getCurrentSlide());
        } finally {
            click(selector.getSingleModeRB());
        }
    }

    private static AbstractButton playerButton(ExperimentSelectorWidget selector, String command) {
        Component[] parts = selector.getPlayerGUI().getComponents();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof AbstractButton && command.equals(((AbstractButton) parts[i]).getActionCommand())) {
                return (AbstractButton) parts[i];
            }
        }
        throw new AssertionError("no " + command);
    }

    private static JMenu rightClick(final BluejayDObjectList dlist, String xptr) throws Exception {
        MenuSelectionManager.defaultManager().clearSelectedPath();
        Point p = drawnAt(dlist, xptr);
        final MouseEvent right = new MouseEvent(dlist, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
            p.x, p.y, 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dlist.dispatchEvent(right);
            }
        });
        JMenu options = (JMenu) find(frame.getLayeredPane(), JMenu.class, "Microarray Options");
        assertNotNull("Microarray Options", options);
        return options;
    }

    /**
     * The browser window (started if none is up) with heat_shock loaded as a user does it: Open
     * Microarray Project on the sample data, select the experiment, Load Data. The session counts
     * as connected, so the loader opens the bookmark's genome.
     */
    private static BluejayDObjectList browserWithHeatShock() throws Exception {
        if (frame == null) {
            if (findFrame() == null) {
                Class.forName("NewBrowser").getMethod("main", new Class[] { String[].class })
                    .invoke(null, new Object[] { new String[] { "file:examples/compare-alpha.xml" } });
            }
            for (int i = 0; i < 100 && frame == null; i++) {
                Thread.sleep(100);
                frame = findFrame();
            }
            Field rootDir = MicroArrayOpenProjectGUI.class.getDeclaredField("rootDir");
            rootDir.setAccessible(true);
            rootDir.set(null, new File("examples/MicroarrayData"));
            Field menuField = Class.forName("NewBrowser").getDeclaredField("arrayMenu");
            menuField.setAccessible(true);
            Field session = MicroArrayMenuManager.class.getDeclaredField("sessionManager");
            session.setAccessible(true);
            Object menuManager = menuField.get(null);
            Object own = session.get(menuManager);
            session.set(menuManager, new SessionManager() {
                public boolean isConnected() {
                    return true;
                }
            });
            click(item(menu(frame, "Microarrays"), "Open Microarray Project..."));
            session.set(menuManager, own);
            JFrame loader = window("Microarray Project Loader");
            JTree tree = (JTree) find(loader.getContentPane(), JTree.class, null);
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            root.add((DefaultMutableTreeNode) tree.getModel().getRoot());
            tree.setSelectionPath(new TreePath(experiment(root, "heat_shock").getPath()));
            click((AbstractButton) find(loader.getContentPane(), AbstractButton.class, "Load Data"));
        }
        BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
        for (int i = 0; i < 100 && !dlist.getArrayViewer().isDataLoaded(); i++) {
            Thread.sleep(100);
        }
        return dlist;
    }

    /** The newest showing window of that title */
    private static JFrame window(String title) {
        Frame[] frames = Frame.getFrames();
        for (int f = frames.length - 1; f >= 0; f--) {
            if (frames[f].isShowing() && title.equals(frames[f].getTitle())) {
                return (JFrame) frames[f];
            }
        }
        throw new AssertionError("no window " + title);
    }

    @AfterClass
    public static void unloadFromBrowser() throws Exception {
        if (frame != null) {
            click(item(menu(frame, "Microarrays"), "Unload Microarray Data"));
        }
    }

    /** A canvas point on the drawn element, found on the event thread as the mouse handlers do */
    private static Point drawnAt(final BluejayDObjectList dlist, final String xptr) throws Exception {
        final Point[] at = new Point[1];
        for (int i = 0; i < 100 && at[0] == null; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (int x = 0; x < dlist.getWidth() && at[0] == null; x += 4) {
                        for (int y = 0; y < dlist.getHeight() && at[0] == null; y++) {
                            Point2D t = dlist.getDataNavigator().getCanvasToTrueCoords(x, y);
                            if (xptr.equals(dlist.getDataNavigator().getHitGraphicsNodeXPointer(t.getX(), t.getY()))) {
                                at[0] = new Point(x, y);
                            }
                        }
                    }
                }
            });
            if (at[0] == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(xptr + " drawn", at[0]);
        return at[0];
    }

    /** Waits up to ten seconds for the element to be drawn in the colour of its ratio. */
    private static void assertDrawnIn(BluejayDObjectList dlist, String xptr, float ratio) throws Exception {
        Color expected = MicroArrayRatioPainter.getRatioColour(ratio);
        Object seen = null;
        for (int i = 0; i < 100 && !expected.equals(seen); i++) {
            Point p = drawnAt(dlist, xptr);
            Point2D t = dlist.getDataNavigator().getCanvasToTrueCoords(p.x, p.y);
            ShapePainter painter = ((ShapeNode) dlist.getGraphicsNode().nodeHitAt(t)).getShapePainter();
            if (painter instanceof CompositeShapePainter) {
                // the outline, drawn over the fill
                painter = ((CompositeShapePainter) painter).getShapePainter(1);
            }
            seen = ((StrokeShapePainter) painter).getPaint();
            Thread.sleep(100);
        }
        assertEquals(expected, seen);
    }
}
