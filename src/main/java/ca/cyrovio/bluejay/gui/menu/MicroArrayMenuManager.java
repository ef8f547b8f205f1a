/*
 * Builds the Microarrays menu and carries out its actions against the multiple array viewer and
 * the document list. createMenu needs the viewer set first, because it takes the distance submenu
 * from the viewer's menu bar and asks it whether data is loaded. enableMenu refreshes item state
 * each time the menu opens, after unloading and when the ratio-list flag changes, so the Analysis
 * submenu, expression list and unload item follow the viewer's loaded state. actionPerformed
 * routes each action command to a public method that callers can also invoke directly.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayHTMLWriter;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayOpenProjectGUI;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayRatioGUI;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * Builds and runs the Microarrays menu: the project loader, the clustering analyses, the distance
 * function, the expression list of the current slide and unloading the data. The items that need
 * data are enabled only while data is loaded.
 */
public class MicroArrayMenuManager implements BluejayMenuManager, ActionListener {

    private static Logger logger = Logger.getLogger(MicroArrayMenuManager.class);

    private JMenu microarrays;
    private JMenuItem openProject;
    private JMenu analysis;
    private JMenuItem kmc;
    private JMenuItem expressionList;
    private JMenuItem unload;

    private SessionManager sessionManager;
    private MultipleArrayViewer arrayViewer;
    private JTabbedPane tabbedPane;
    private BluejayDObjectList dlist;
    private BluejayURLLoader urlLoader;
    private BookmarksMenuManager bookmarksManager;
    private ComparisonMenuManager comparisonManager;
    private ViewMenuManager viewManager;
    /** Off in player mode, where the current slide keeps changing. */
    private boolean saveRatioValuesEnabled = true;

    public MicroArrayMenuManager() {
    }

    public JMenu createMenu() {
        microarrays = new JMenu("Microarrays");
        microarrays.setMnemonic(KeyEvent.VK_M);

        openProject = new JMenuItem("Open Microarray Project...");
        openProject.setActionCommand("Open_Project");
        openProject.addActionListener(this);
        microarrays.add(openProject);
        microarrays.addSeparator();

        analysis = new JMenu("Analysis");
        kmc = new JMenuItem("K-Means Clustering (KMC)...");
        kmc.setActionCommand("KMC");
        kmc.setToolTipText("Groups the genes into k clusters of similar expression");
        kmc.addActionListener(this);
        analysis.add(kmc);
        microarrays.add(analysis);
        microarrays.add(arrayViewer.getMenuBar().getDistanceMenu());
        microarrays.addSeparator();

        expressionList = new JMenuItem("Show Expression List...");
        expressionList.setActionCommand("Expression_List");
        expressionList.setToolTipText("Lists the ratios of the current slide, highest first, to view or save");
        expressionList.addActionListener(this);
        microarrays.add(expressionList);

        unload = new JMenuItem("Unload Microarray Data");
        unload.setActionCommand("Unload");
        unload.addActionListener(this);
        microarrays.add(unload);

        // Refreshing on every opening keeps the items current even when data is loaded or unloaded
        // outside this menu.
        microarrays.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                enableMenu();
            }
            public void menuDeselected(MenuEvent e) {
            }
            public void menuCanceled(MenuEvent e) {
            }
        });
        enableMenu();
        return microarrays;
    }

    /** Enables the items that need data when data is loaded. */
    public void enableMenu() {
        // Before createMenu the items do not exist, so a call from setSaveRatioValuesEnabled
        // changes nothing yet; the flag is still stored and applied at the next refresh.
        if (microarrays == null) {
            return;
        }
        boolean loaded = arrayViewer.isDataLoaded();
        analysis.setEnabled(loaded);
        // The expression list needs both loaded data and the flag, while openProject is never
        // disabled.
        expressionList.setEnabled(loaded && saveRatioValuesEnabled);
        unload.setEnabled(loaded);
    }

    public void setSaveRatioValuesEnabled(boolean enabled) {
        saveRatioValuesEnabled = enabled;
        enableMenu();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("Open_Project".equals(command)) {
            openProject();
        } else if ("KMC".equals(command)) {
            runKMC();
        } else if ("Expression_List".equals(command)) {
            showExpressionList();
        } else if ("Unload".equals(command)) {
            unloadData();
        }
    }

    public void openProject() {
        // The loader is only created and handed its collaborators; this method reads nothing back
        // from it.
        MicroArrayOpenProjectGUI loader = new MicroArrayOpenProjectGUI(bookmarksManager);
        loader.setSessionManager(sessionManager);
        loader.setComparisonManager(comparisonManager);
        loader.setViewManager(viewManager);
        loader.setDList(dlist);
        loader.setURLLoader(urlLoader);
    }

    /** Asks for k and the iteration limit, clusters, and shows the result in the Analysis tab. */
    public void runKMC() {
        JTextField clusters = new JTextField("5");
        JTextField iterations = new JTextField("50");
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.add(new JLabel("Number of clusters:"));
        panel.add(clusters);
        panel.add(new JLabel("Maximum iterations:"));
        panel.add(iterations);
        // Anything but OK, including closing the dialog, returns without clustering.
        if (JOptionPane.showConfirmDialog(null, panel, "K-Means Clustering", JOptionPane.OK_CANCEL_OPTION)
            != JOptionPane.OK_OPTION) {
            return;
        }
        int k, limit;
        try {
            // Text is trimmed before parsing, so " 7 " is accepted, while "7.5" or an empty field
            // leads to the error message.
            k = Integer.parseInt(clusters.getText().trim());
            limit = Integer.parseInt(iterations.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(null, "Please enter whole numbers.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Zero or negative values are refused before they reach the viewer.
        if (k < 1 || limit < 1) {
            JOptionPane.showMessageDialog(null, "Both numbers must be at least 1.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        runKMC(k, limit);
    }

    /** Clusters the genes and shows the cluster data on the genome and in the Analysis tab. */
    public void runKMC(int k, int limit) {
        // A null result leaves the display untouched; otherwise result.length is logged as the
        // cluster count.
        int[][] result = arrayViewer.runKMC(k, limit);
        if (result == null) {
            return;
        }
        logger.info("KMC made " + result.length + " clusters");
        // The analysis monitor is told that cluster data is shown before the document list checks
        // its microarray cluster; unloadData clears the same flag.
        dlist.getAnalysisMonitor().setClusterDataShown(true);
        dlist.checkMicroarrayCluster();
        // If the Analysis check box is enabled and not yet ticked, only the box is ticked.
        // Otherwise the tree pane is brought to the front only when the tabbed pane already holds
        // it, since indexOfComponent gives -1 for a component it does not contain.
        if (viewManager.getcbAnalysis().isEnabled() && !viewManager.getcbAnalysis().isSelected()) {
            viewManager.getcbAnalysis().setSelected(true);
        } else if (tabbedPane.indexOfComponent(arrayViewer.getTreeScrollPane()) >= 0) {
            tabbedPane.setSelectedComponent(arrayViewer.getTreeScrollPane());
        }
    }

    /** The ranked ratio list of the current slide, which can be saved from its window. */
    public void showExpressionList() {
        MicroArrayHTMLWriter hw = new MicroArrayHTMLWriter();
        MicroArrayRatioGUI listGUI = new MicroArrayRatioGUI(hw, dlist);
        // A null URI from createHTMLFile shows an error dialog instead of opening the list window.
        URI uri = hw.createHTMLFile();
        if (uri != null) {
            listGUI.displayPage(uri);
            listGUI.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(null, "The expression list could not be written.", "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    public void unloadData() {
        // The viewer drops its data, the cluster flag is cleared, the microarray tabs are
        // disabled, the tree maps are reset and the display is repainted. enableMenu runs last, so
        // it sees that no data is loaded and greys out the items.
        arrayViewer.unloadAllData();
        dlist.getAnalysisMonitor().setClusterDataShown(false);
        viewManager.disableMicroArrayTabs();
        dlist.resetMicroArrayTreeMaps();
        dlist.repaint(true);
        enableMenu();
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setMultipleArrayViewer(MultipleArrayViewer arrayViewer) {
        this.arrayViewer = arrayViewer;
    }

    public void setTabbedPane(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
    }

    /**
     * Also makes the Distance tab's slider filter the genes by their distance from the chosen
     * gene when it is released.
     */
    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
        // The listener reads the dlist field when the event fires, not this argument, so a later
        // setDList call changes which list it filters. The slider value is divided by 1000, so 250
        // ticks become a distance of 0.25 before the display is refreshed.
        dlist.getDistanceWidget().addPropertyChangeListener("distanceSlider", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                float ticks = ((Number) evt.getNewValue()).floatValue();
                MicroArrayMenuManager.this.dlist.getDistanceWidget().performDistanceAnalysis(ticks / 1000f);
                MicroArrayMenuManager.this.dlist.refreshDisplay();
            }
        });
    }

    public void setURLLoader(BluejayURLLoader urlLoader) {
        this.urlLoader = urlLoader;
    }

    public void setBookmarkMenuManager(BookmarksMenuManager bookmarksManager) {
        this.bookmarksManager = bookmarksManager;
    }

    public void setComparisonManager(ComparisonMenuManager comparisonManager) {
        this.comparisonManager = comparisonManager;
    }

    public void setViewManager(ViewMenuManager viewManager) {
        this.viewManager = viewManager;
    }
}
