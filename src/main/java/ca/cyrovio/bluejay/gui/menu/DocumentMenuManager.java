package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.BluejayUObjectWindow;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.gui.util.JSVGExportUtility;
import ca.cyrovio.bluejay.gui.util.JSVGPrintUtility;
import ca.cyrovio.bluejay.util.XMLSerializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.apache.batik.apps.svgbrowser.ThumbnailDialog;

/**
 * The configurator for the Document Menu
 */
public class DocumentMenuManager implements BluejayMenuManager, ActionListener {

    /**
     * The controller for get contents, save documents,...
     */
    private static BluejayIOController io;

    /**
     * The loader of the URLs displayed by Bluejay
     */
    private static BluejayURLLoader urlLoader;

    /**
     * The document basic graphics displayed on the screen
     */
    private static BluejayDObjectList dlist;

    /**
     * A handle to the ComparisonMenuManager store
     * so that we can process comparison menu
     * actions.
     */
    private ComparisonMenuManager comparisonMenuMgr;

    /**
     * A handle to the ViewMenuManager store so that
     * we can process view menu actions.
     */
    private ViewMenuManager viewMenuMgr;

    /**
     * A Java file chooser
     * for selecting xml files to load and to save to disk
     */
    private static JFileChooser xmlFC;

    /**
     * A Java file chooser
     * for selecting svg files to save to disk
     */
    private static JFileChooser svgFC;

    /**
     * A button which opens a document, like the Open menu item
     */
    private static JButton openButton;

    /**
     * Thumbnail
     */
    private static ThumbnailDialog thumbnailDialog;

    /**
     * The history store which keeps track of pages visited by this client
     */
    private static History localHistory;

    /**
     * The mime types which BlueJay understands
     */
    private static String[] mimetypes;

    /**
     * The main frame for this application
     */
    private static JFrame main_frame;

    /**
     * Simple flag which is true if the app
     * is not running signed.
     */
    private boolean notSigned;

    /**
     * To keep track of URLs which we have already saved
     * during this session.
     */
    private Hashtable alreadySavedURL;

    /**
     * To keep track of URLs that have failed to save
     * (saving such a URL again prompts for a new file)
     */
    private Hashtable failedSaveURL;

    /**
     * Boolean to determine whether the visit should be
     * added to the history.
     */
    public final static boolean ADD_TO_HISTORY = true;

    /**
     * Setup the document menu
     */
    public JMenu createMenu(){

        // New tables on every call, so the record of saved and failed URLs starts empty each time
        // the menu is built. openButton must be set before this runs, because a listener is added
        // to it here.
        alreadySavedURL = new Hashtable();
        failedSaveURL = new Hashtable();

        JMenu documentMenu = new JMenu("Document");

        documentMenu.setMnemonic(KeyEvent.VK_D);

        // not implemented yet, so it is never added to the menu
        JMenuItem newItem = new JMenuItem("New");
        newItem.setEnabled(false);

        JMenuItem openItem = new JMenuItem("Open");

        openItem.setMnemonic(KeyEvent.VK_O);
        openItem.setAccelerator(KeyStroke.getKeyStroke("control O"));
        openItem.addActionListener(this);
        openItem.setActionCommand("Open");

        /* for the openButton,
             setup the ActionListener to
             invoke the same code as the open menu item:
        */
        openButton.addActionListener(this);
        documentMenu.add(openItem);

        // Without signing, local files cannot be opened from this menu.
        if(notSigned) {
            openItem.setEnabled(false);
        }

        JMenuItem saveItem = new JMenuItem("Save");
        saveItem.setMnemonic(KeyEvent.VK_S);
        saveItem.setAccelerator(KeyStroke.getKeyStroke("control S"));

        saveItem.addActionListener(this);

        documentMenu.add(saveItem);

        documentMenu.add(new JSeparator());

        for (int i = 3; i < documentMenu.getItemCount(); i++) {
            Component c = documentMenu.getMenuComponent(i);
            if (! (c instanceof JSeparator)) {
                c.setEnabled(false);
            }
        }

        JMenuItem printAction = new JMenuItem("Print Screen");
        printAction.setMnemonic(KeyEvent.VK_P);
        printAction.setAccelerator(KeyStroke.getKeyStroke("control P"));
        printAction.setActionCommand("Print");
        printAction.addActionListener(this);
        printAction.setEnabled(true);
        documentMenu.add(printAction);

        JMenuItem exportImageAction = new JMenuItem("Export Image");
        exportImageAction.setMnemonic(KeyEvent.VK_E);
        exportImageAction.setActionCommand("ExportImage");
        exportImageAction.addActionListener(this);
        exportImageAction.setEnabled(true);
        documentMenu.add(exportImageAction);

        // now lets setup the conversion submenu products
        JMenu svgSubMenu = new JMenu("Convert Image to SVG");
        svgSubMenu.setMnemonic(KeyEvent.VK_C);
        ButtonGroup group = new ButtonGroup();
        // Only the action command of the clicked item matters; the initial selection triggers
        // nothing.
        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem("Full Document");
        menuItem.setMnemonic(KeyEvent.VK_D);
        menuItem.setActionCommand("convertToSVG_fullDocument");
        menuItem.addActionListener(this);
        menuItem.setSelected(true);
        group.add(menuItem);
        svgSubMenu.add(menuItem);

        menuItem = new JRadioButtonMenuItem("Current Screen");
        menuItem.setMnemonic(KeyEvent.VK_S);
        menuItem.setActionCommand("convertToSVG_currentScreenOnly");
        menuItem.addActionListener(this);
        menuItem.setSelected(false);
        group.add(menuItem);
        svgSubMenu.add(menuItem);

        documentMenu.add(svgSubMenu);

        JMenuItem rawDataItem = new JMenuItem("View Raw Data");
        rawDataItem.setMnemonic(KeyEvent.VK_R);
        rawDataItem.addActionListener(this);
        rawDataItem.setActionCommand("raw");

        documentMenu.add(rawDataItem);

        return documentMenu;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // Branches on the action command string; "Open" is compared with the literal first, so a
        // null command does not reach that test.
        if (Debug.DEBUG) System.out.println("action performed " + e.getSource().toString());

        try {

            URL url = null;
            if("Open".equals(e.getActionCommand())) {

                if (Debug.DEBUG) System.out.println("Opening");
                int returnVal = xmlFC.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    if (Debug.DEBUG) System.out.println("a file was selected");
                    url = xmlFC.getSelectedFile().toURL();

                    // Before loading the new document, removes all waypoints and their tab, leaves
                    // text mode, and clears any comparison pool, so nothing from the old document
                    // carries over.
                    if(dlist.getWaypointsWidget().getNumWaypoints() > 0) {
                        dlist.getWaypointsWidget().selectAllWaypoints(true);
                        dlist.getWaypointsWidget().removeSelectedWaypoints(false);
                        if(dlist.getWaypointsTab() != null) {
                            viewMenuMgr.getTabbedPane().remove(dlist.getWaypointsTab());
                        }
                        dlist.setWaypointsTab(null);
                    }
                    if(dlist.getAbstractLinearGraphics().isInTextMode()) {
                        viewMenuMgr.setDefaultView();
                    }
                    viewMenuMgr.enableInitiallyDisabledViewMenus();

                    if(ComparisonMenuManager.isComparison) {
                        comparisonMenuMgr.clearGenomePool(ADD_TO_HISTORY);
                    }
                    comparisonMenuMgr.setMasterURL(url);
                    comparisonMenuMgr.enableAddMenu();
                    if(!(comparisonMenuMgr.getComparisonPool().isPoolEmpty())) {
                        comparisonMenuMgr.getComparisonPool().emptyPool();
                        comparisonMenuMgr.disableUnloadAndSpecifyMenus();
                    }  

                    // leavingPage is called before gotoURL so the old page is closed out before
                    // the new URL is recorded in history.
                    urlLoader.leavingPage();
                    urlLoader.gotoURL(url, ADD_TO_HISTORY);
                }
            }else if(e.getActionCommand().startsWith("convertToSVG")){
                url = localHistory.currentLocation();
                if (url != null) {
                    if (Debug.DEBUG) System.out.println("URL IS: " + url.toString());
                    if (Debug.DEBUG) System.out.println("Convert SVG to a window");
                    Rectangle areaToPrint = null;

                    // determine if we are generating an image for the complete document
                    // or just the current visible screen?
                    if(e.getActionCommand().equals("convertToSVG_currentScreenOnly")) {
                        // Converts the canvas corners to document coordinates. With topLeft
                        // (100,50) and bottomRight (600,450) the area is
                        // Rectangle(100,50,500,400). A null area means the full document.
                        Point2D topLeft = dlist.getDataNavigator().getCanvasToTrueCoords(0,0);
                        Point2D bottomRight = dlist.getDataNavigator().getCanvasToTrueCoords(dlist.getWidth(),
                                                                                             dlist.getHeight());
                        areaToPrint = new Rectangle((int)topLeft.getX(),
                                                    (int)topLeft.getY(),
                                                    (int)(bottomRight.getX() - topLeft.getX()),
                                                    (int)(bottomRight.getY() - topLeft.getY())
                        );
                    }


                    if(notSigned) {
                        try {

                            // if running unsigned show the SVG in a window instead of a file
                            BluejayUObjectWindow u
                                = new BluejayUObjectWindow("Current Image in SVG Format");

                            u.flush();
                            dlist.getAbstractLinearGraphics().setSVGExportGraphicsMode(u, areaToPrint);
                            dlist.repaint(true);
                        } catch(Exception e2) {
                            System.err.println("Error requesting SVG: " + e2.getMessage());
                            System.err.println("The class of general exception is " + e2.getClass().getName());
                            e2.printStackTrace();
                        }
                    } else {
                        int returnVal = svgFC.showSaveDialog(null);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            String filename = svgFC.getSelectedFile().toString();
                            filename = filename.trim();
                            // The extension test ignores case: "map" becomes "map.svg", while
                            // "map.SVG" is kept as it is.
                            if (!filename.toLowerCase().endsWith(".svg")) {
                                filename = filename + ".svg";
                            }
                            if (Debug.DEBUG) {
                                System.out.println("SVG file was selected: " + filename);
                            }
                            dlist.getAbstractLinearGraphics().setSVGExportGraphicsMode(filename, areaToPrint);
                            dlist.repaint(true);
                        }
                    }
                } else {
                    bec.notify(EventCoordinator.GENERAL_MESSAGE, " You must load a document before you can see the SVG version");
                }
            } else if(e.getActionCommand().equals("Print")){
                if(dlist.getSVGDocument() != null){
                    // Requires dlist to sit directly in a JViewport; the visible extent sets the
                    // print size.
                    JSVGPrintUtility.printDocument(dlist.getSVGDocument(),
                                                   dlist.getRenderingTransform(),
                                                   ((JViewport) dlist.getParent()).getExtentSize());
                } else {
                    bec.notify(EventCoordinator.GENERAL_MESSAGE, " You must load a document before you can print its image");
                }
            }else if(e.getActionCommand().equals("ExportImage")){
                if(dlist.getSVGDocument() != null){
                    JSVGExportUtility.exportDocument(dlist.getSVGDocument(),
                                                     dlist.getRenderingTransform(),
                                                     ((JViewport) dlist.getParent()).getExtentSize());
                } else {
                    bec.notify(EventCoordinator.GENERAL_MESSAGE, "You must load a document before you can export its image");
                }
            } else if(e.getActionCommand().equals("showThumbnail")) {
                url = localHistory.currentLocation();
                if (url != null) {
                    // The dialog is built once and reused. Its x is the frame's right edge less a
                    // third of the dialog's width, so with a frame at x=0 and width 1000 and a
                    // dialog 300 wide it sits at x=900. It is centred vertically on the frame.
                    if(thumbnailDialog == null){
                        thumbnailDialog = new ThumbnailDialog(null, dlist);
                        thumbnailDialog.pack();
                        Rectangle r = main_frame.getBounds();
                        Dimension d = thumbnailDialog.getSize();
                        thumbnailDialog.setLocation(r.x + r.width - d.width / 3,
                                                    r.y + (r.height - d.height) / 2);
                    } // end of if (thumbnailDialog == null)
                    thumbnailDialog.setVisible(true);
                } else {
                    bec.notify(EventCoordinator.GENERAL_MESSAGE, " You must load a document before you can see the Thumbnail");
                }
            } else if (e.getActionCommand().equals("raw")) {
                url = localHistory.currentLocation();
                if (url != null) {
                    if (Debug.DEBUG) {
                        System.out.println("URL IS: " + url.toString());
                    }
                    try {
                        Reader r = io.getCharContents(url, mimetypes);

                        Font myFont = new Font("Courier", Font.PLAIN, 14);

                        JTextArea ta = new JTextArea();
                        ta.setFont(myFont);
                        ta.setEditable(false);
                        try {
                            ta.read(r, null);
                        } finally {
                            r.close();
                        }
                        ta.setFont(myFont);

                        try {
                            JScrollPane jsp = new JScrollPane(ta);
                            jsp.setMinimumSize(new Dimension(200, 50));
                            jsp.setPreferredSize(new Dimension(600, 550));

                            Border bd = BorderFactory.createEtchedBorder();
                            jsp.setBorder(BorderFactory.
                                          createCompoundBorder(BorderFactory.
                                                               createEmptyBorder(5, 5, 5, 5), bd));

                            Frame optionPaneFrame = JOptionPane.getFrameForComponent(null);

                            // if we couldn't find a parent for this dialog
                            // we will build one...
                            // this is a hack.
                            if(optionPaneFrame == null) {
                                optionPaneFrame = new Frame();
                            }

                            Object[] options = { "Dismiss" };
                            final JOptionPane optionPane = new JOptionPane(jsp, JOptionPane.PLAIN_MESSAGE,
                                                                           JOptionPane.YES_NO_OPTION, null, options);
                            JDialog dialog = optionPane.createDialog(optionPaneFrame, "Document source for " + url);
                            dialog.setResizable(true);
                            // Non-modal, so the source view can stay open while the main window is
                            // used.
                            dialog.setModal(false);
                            dialog.setVisible(true);
                        } catch (Exception e2) {
                            System.err.println("we have a dialog issue " + e2.getMessage());
                        }
                    } catch (IOException ex) {
                        bec.notify(EventCoordinator.ERROR_URL_LOADING, "I/O Exception: " + ex);
                        ex.printStackTrace();
                    } catch(Exception e2) {
                        System.err.println("Error requesting raw data: " + e2.getMessage());
                        System.err.println("The class of general exception is " + e2.getClass().getName());
                        e2.printStackTrace();
                    }
                } else {
                    bec.notify(EventCoordinator.GENERAL_MESSAGE, " You must load a document before you can see the raw version");
                }
            } else if(e.getActionCommand().equals("Save")){
                // retrieve the current file location for the data
                // model
                saveDocument(urlLoader.getActualURLName());
            }

        } catch (MalformedURLException ex) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING, "Malformed URL: " + ex);
        }
    }

    /**
     * Save the data model at the given URL.
     * If there are any failures or problems, prompt the
     * user for the XML file to save to,
     * and if it is a new file, it will restart this
     * method with the new information.
     *
     * @param location  The current location of the data model
     */
    public void saveDocument(URL location) {
        File location_file = null;
        // 0 = save to the file, 1 = prompt for a file
        int ask_for_temp = 1;

        try {
            // The labelled block lets the failed-URL case skip the overwrite checks.
            real_try:
            {
                if (failedSaveURL.containsKey(location)) {
                    ask_for_temp = 1;
                    break real_try;
                } else if (location.getProtocol().equals("file")) {
                    // only ask about overwriting an existing file
                    // which has not been saved during this session yet

                    if (alreadySavedURL.containsKey(location) ||
                        ! (toLocalFile(location).exists())
                        ) {
                        ask_for_temp = 0;
                        location_file = toLocalFile(location);
                    } else if (JOptionPane.showConfirmDialog(main_frame,
                                                             "Would you like overwrite the current file on disk?",
                                                             "File Overwrite Confirmation",
                                                             JOptionPane.YES_NO_OPTION) ==
                               JOptionPane.YES_OPTION) {
                        ask_for_temp = 0;
                        location_file = toLocalFile(location);
                    }
                }
            }
        }
        catch (Exception x) {
            JOptionPane.showMessageDialog(main_frame,
                                          "The file could not be saved due to an exception parsing the file location:\n" +
                                          x,
                                          "Error Saving File",
                                          JOptionPane.ERROR_MESSAGE);
        }

        try {
            if (ask_for_temp != 0) {
                int returnVal = xmlFC.showSaveDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filename = xmlFC.getSelectedFile().toString();
                    filename = filename.trim();
                    // Appends ".xml" unless present in any case: "genome" becomes "genome.xml",
                    // while "Genome.XML" is kept.
                    if (!filename.toLowerCase().endsWith(".xml")) {
                        location_file = new File(filename + ".xml");
                    }
                    else {
                        location_file = xmlFC.getSelectedFile();
                    }
                    // The chosen file is passed back through saveDocument so the overwrite and
                    // failure checks apply to it.
                    saveDocument(location_file.toURL());
                    return;
                }
                else {
                    // Cancelling the chooser ends the save without writing anything.
                    return;
                }
            }

            if (location_file == null) {
                throw new Exception(
                    "Could not determine a local file to save to (developer error): " +
                    location_file);
            }

            // Rebinds location to the file actually written, so both tables are keyed by that
            // file's URL.
            location = location_file.toURL();

            XMLSerializer.save(dlist.getDocument(), location_file, null);
            // Marking the URL as saved lets later saves to it skip the overwrite prompt.
            alreadySavedURL.put(location, "saved");
            failedSaveURL.remove(location);
        }
        catch (Exception x) {
            JOptionPane.showMessageDialog(main_frame,
                                          "The file could not be saved due to an exception:\n" + x,
                                          "Error Saving File", JOptionPane.ERROR_MESSAGE);
            // Marking the location as failed makes the recursive call below show the chooser. Each
            // failure prompts again until a save succeeds or the user cancels.
            failedSaveURL.put(location, "failed");
            // if the saving of this file failed also
            // remove the location from the alreadySaved bucket:
            alreadySavedURL.remove(location);
            saveDocument(location);
        }
    }

    /**
     * Maps a file URL to a File, accepting both escaped URLs and
     * unescaped ones such as those built by File.toURL.
     */
    private static File toLocalFile(URL location) {
        try {
            return new File(new URI(location.toString()));
        } catch (URISyntaxException x) {
            return new File(location.getPath());
        }
    }

    public void setNotSigned(boolean notSigned) {
        this.notSigned = notSigned;
    }

    /**
     * These setters write static fields, so every DocumentMenuManager shares the same choosers,
     * loader, list, history and frame.
     */
    public void setXmlFC(JFileChooser fileChooser) {
        this.xmlFC = fileChooser;
    }

    public void setSVGFC(JFileChooser fileChooser) {
        this.svgFC = fileChooser;
    }

    public void setURLLoader(BluejayURLLoader urlLoader) {
        this.urlLoader = urlLoader;
    }

    /**
     * Static like the other collaborators; the last value set is used by every instance for
     * notifications.
     */
    private static BluejayEventCoordinator bec;
    public void setEventCoordinator(BluejayEventCoordinator bec) {
        this.bec = bec;
    }

    public void setIO(BluejayIOController io) {
        this.io = io;
    }

    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
    }

    public void setLocalHistory(History localHistory) {
        this.localHistory = localHistory;
    }

    public void setMimeTypes(String[] mimetypes){
        this.mimetypes = mimetypes;
    }

    public void setMainFrame(JFrame myFrame) {
        this.main_frame = myFrame;
    }

    public ThumbnailDialog getThumbnailDialog() {
        return thumbnailDialog;
    }

    public void setOpenButton(JButton openButton) {
        this.openButton = openButton;
    }

    /**
     * setComparisonMenuMgr saves a handle to the ComparisonMenuManager store
     * so that we can process Comparison menu actions.
     *
     * @param comparisonMenuMgr The Comparison Menu Manager store
     */
    public void setComparisonMenuMgr(ComparisonMenuManager comparisonMenuMgr) {
        this.comparisonMenuMgr = comparisonMenuMgr;
    }

    /**
     * getComparisonMenuMgr gets the handle to the ComparisonMenuManager store
     *
     * @return ComparisonMenuManager comparisonMenuMgr.
     */
    public ComparisonMenuManager getComparisonMenuMgr() {
        return comparisonMenuMgr;
    }

    /**
     * setViewMenuMgr saves a handle to the ViewMenuManager store
     * so that we can process View menu actions.
     *
     * @param viewMenuMgr The View Menu Manager store
     */
    public void setViewMenuMgr(ViewMenuManager viewMenuMgr) {
        this.viewMenuMgr = viewMenuMgr;
    }
    /**
     * getViewMenuMgr gets the handle to the ViewMenuManager store
     *
     * @return ViewMenuManager viewMenuMgr.
     */
    public ViewMenuManager getViewMenuMgr() {
        return viewMenuMgr;
    }
}
