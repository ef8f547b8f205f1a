/*
 * Shows a Swing window that lists the expression files found under a root directory as a tree, and
 * loads the chosen file or directory into the array viewer reached through dlist. The constructor
 * queues the window build on the event thread, and getList walks the directory recursively,
 * turning each file into an ExperimentInfo leaf and ordering siblings by a time read from their
 * names where one is found. Tree selection enables the Load button; Load or a double click calls
 * fetchData, which for a bookmarked subdirectory first merges all of its files into one temporary
 * table with parseData. The setters for the session, comparison, view, URL loader and list must
 * all run before a load, since fetchData uses each of them. The root directory is static, so every
 * instance shares it.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.client.URLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.tigr.microarray.mev.ISlideData;
import org.tigr.microarray.mev.MultipleArrayViewer;
import org.tigr.microarray.mev.file.ExpressionFileLoader;
import org.tigr.microarray.mev.file.StanfordFileLoader;
import org.tigr.microarray.mev.file.SuperExpressionFileLoader;

/**
 * The GUI which allows the user to pick what file he or she wants to open
 */
public class MicroArrayOpenProjectGUI implements TreeSelectionListener,ActionListener,MouseListener {
    /**
     * Set through setSessionManager; fetchData asks it whether a connection exists to choose
     * between opening the experiment's URL and asking for a local genome file.
     */
    private SessionManager sessionManager;
    
    /**
     * Its bookmark table, keyed by directory name, decides in getList which subdirectories can be
     * loaded as a whole and which URL their experiments carry.
     */
    private BookmarksMenuManager bookmarksManager;
    private ComparisonMenuManager comparisonManager;
    private ViewMenuManager viewManager;
    
    /**
     * Reused for each file that parseData reads; each pass closes bReader in its finally block.
     */
    private FileWriter writer;
    private BufferedWriter bWriter;
    private FileReader reader;
    private BufferedReader bReader;
    
    /**
     * Cached from dlist by setDList; fetchData dereferences it at once, so setDList must run
     * before any load.
     */
    private MultipleArrayViewer arrayViewer;

    //This is the default directory
    private static File rootDir;
    
    private ClassLoader cl;
    private File temporaryFile;
    
    private JFrame mainFrame;
    private JPanel bottomPanel;
    private JTabbedPane tabbedPane;
    private JLabel dirLabel;
    private JButton changeData;
    private JButton loadData;
    private JButton addData;
    private JButton removeData;
    private JButton cancel;
    private JEditorPane infoPane;
    
    /**
     * Replaced together with infoPane whenever the Projects tab is rebuilt; the handlers read the
     * selection from this field, so they work on the tree currently shown.
     */
    private JTree existingDataTree;
    /**
     * Root node of the tree; getList assigns it when called with a null parent, and
     * createProjectTree resets it to null first so that a rebuild starts fresh.
     */
    private DefaultMutableTreeNode top;
    
    /**
     * Indexed by the format number stored in an ExperimentInfo; initializeFileLoaders fills only
     * slot 1, with a StanfordFileLoader.
     */
    private ExpressionFileLoader [] fileLoaders;
    private ExpressionFileLoader selectedFileLoader;
    private SuperExpressionFileLoader superLoader = new SuperExpressionFileLoader(true);
    
    private BluejayDObjectList dlist;
    
    private URLLoader urlLoader;
    
    /**
     * Built by parseData: maps each row ID to its merged values across all files of a directory,
     * while header holds the merged column titles.
     */
    private Hashtable dataHashTable;
    private String [] header;

    /**
     * The widgets are built later on the event thread, so just after construction fields such as
     * tabbedPane and loadData are still null. The static rootDir falls back to a relative
     * MicroarrayData folder, resolved against the working directory, only if no earlier instance
     * set it.
     */
    public MicroArrayOpenProjectGUI(BookmarksMenuManager bookmarksManager) {
        this.bookmarksManager = bookmarksManager;
        if(rootDir == null) {
            rootDir = new File("MicroarrayData");
        }
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                initializeGUI();
            }
        });
        
        cl = this.getClass().getClassLoader();
    }
    
    /** Resets the root directory used by the GUI.
     * @param rootDir The directory to use as the root for the GUI.
     * @throws IllegalArgumentException Thrown if the supplied path is not a directory.
     *
    */
    private void setRootDir(File rootDir) throws IllegalArgumentException {
        // Needs the widgets from initializeGUI. A directory replaces the shared static root, then
        // all tabs are discarded and the Projects tab is rebuilt so that the tree shows the new
        // folder; any other path throws and leaves the current state as it was.
        if(rootDir.isDirectory()) {
            MicroArrayOpenProjectGUI.rootDir = rootDir;
            dirLabel.setText(MicroArrayOpenProjectGUI.rootDir.getAbsolutePath());
            tabbedPane.removeAll();
            tabbedPane.addTab("Projects", createOpenProjectGUI());
        } else {
            throw new IllegalArgumentException(
                "Path provided to setRootDir(..) was not a directory: " + rootDir);
        }
    }
    /**
     * Runs on the event thread, queued by the constructor. The frame is sized before it is
     * centred, because the centring reads that size back.
     */
    private void initializeGUI(){
        mainFrame = new JFrame("Microarray Project Loader");
        mainFrame.setSize(1000,650);
        
        initializeFileLoaders();
        
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Projects", createOpenProjectGUI());
        
        mainFrame.getContentPane().add(tabbedPane);
        
        bottomPanel = new JPanel();
        
        dirLabel = new JLabel(rootDir.getAbsolutePath());
        bottomPanel.add(dirLabel);
                
        changeData = new JButton("Change Data Source");
        changeData.setEnabled(true);
        changeData.setActionCommand("Change");
        changeData.addActionListener(this);
        bottomPanel.add(changeData);
        
        JSeparator jsep = new JSeparator(SwingConstants.VERTICAL);
        bottomPanel.add(jsep);
        
        removeData = new JButton("Disable Data");
        removeData.setEnabled(true);
        removeData.setActionCommand("Disable");
        removeData.addActionListener(this);
        bottomPanel.add(removeData);
        
        loadData = new JButton("Load Data");
        // Stays off until valueChanged sees a selection that can be loaded.
        loadData.setEnabled(false);
        loadData.setActionCommand("Load");
        loadData.addActionListener(this);
        bottomPanel.add(loadData);
        
        cancel = new JButton("Cancel");
        cancel.setEnabled(true);
        cancel.setActionCommand("Cancel");
        cancel.addActionListener(this);
        bottomPanel.add(cancel);
        
        mainFrame.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen and the 1000x650 frame, this puts the top-left corner at (460,
        // 215).
        mainFrame.setLocation((d.width - mainFrame.getSize().width) / 2, (d.height - mainFrame.getSize().height) / 2);
        mainFrame.setVisible(true);
    }
    
    /**
     * Places the tree above the info pane in a vertical split. It runs at startup and on every
     * root change, and each run replaces infoPane and existingDataTree.
     */
    private JPanel createOpenProjectGUI(){
        JPanel openProjectPanel = new JPanel(new BorderLayout());
        
        infoPane = new JEditorPane();
        existingDataTree = createProjectTree();
        existingDataTree.addTreeSelectionListener(this);
        existingDataTree.addMouseListener(this);
        JScrollPane existingDataScrollPane = new JScrollPane(existingDataTree);
        
        infoPane.setEditable(false);
        JScrollPane infoScrollPane = new JScrollPane(infoPane);
        
        JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jsp.setTopComponent(existingDataScrollPane);
        jsp.setBottomComponent(infoScrollPane);
        Dimension minimumSize = new Dimension(100, 100);
        existingDataScrollPane.setMinimumSize(minimumSize);
        infoScrollPane.setMinimumSize(minimumSize);
        // The divider starts 300 pixels down, and both panes keep at least 100x100 when it is
        // dragged.
        jsp.setDividerLocation(300);
        
        jsp.setPreferredSize(new Dimension(700, 500));
        
        openProjectPanel.add(jsp);

        return openProjectPanel;
    }
    
    /**
     * If rootDir is not a directory, getList takes its file branch with a null parent, the add
     * throws and is caught there, and top stays null, so the tree shows nothing.
     */
    private JTree createProjectTree(){
        top = null;
        
        getList(top, rootDir, null);
        
        JTree tree = new JTree(top);
        // Single selection lets the handlers read exactly one node through
        // getLastSelectedPathComponent.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        
        return tree;
    }
    /**
     * Recursively mirrors the file system under file into the tree below myTop, with url carrying
     * the bookmark address found on the way down.
     */
    public void getList(DefaultMutableTreeNode myTop, File file, URL url) {
        // Each plain file becomes a leaf holding an ExperimentInfo with format 1, which selects
        // the StanfordFileLoader in fileLoaders, and with data starting at row 1 and column 1. A
        // failure here is printed and the file is left out of the tree.
        if(!file.isDirectory()) {
            try {
                ExperimentInfo experimentInfo = new ExperimentInfo(file.getName(), file.getAbsolutePath(), 1, url);
                experimentInfo.setStartColumn(1);
                experimentInfo.setStartRow(1);
                myTop.add(new DefaultMutableTreeNode(experimentInfo));
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // Directories whose names contain CVS anywhere are skipped together with everything
            // inside them.
            if(file.getName().lastIndexOf("CVS") == -1) {
                URL experimentURL = null;
                DefaultMutableTreeNode temp;
                // A null parent marks the root call, whose node becomes top.
                if(myTop == null) {
                    temp = new DefaultMutableTreeNode(file.getName());
                    top = temp;
                } else {
                    // The parent node's text is its directory name, which is looked up as a
                    // bookmark key.
                    String name = myTop.toString();
                    // Directories below a bookmarked directory can be loaded as a whole
                    if(bookmarksManager.getBookmarkHashTable().containsKey(name)) {
                        temp = new MicroarrayMutableTreeNode(file.getName());
                    } else {
                        temp = new DefaultMutableTreeNode(file.getName());
                    }
                    myTop.add(temp);
                }
                
                // Siblings are sorted through TimeSeriesFile, so names such as 120s and 5m come
                // out in time order, 120 seconds before 300 seconds, rather than alphabetically.
                File [] files = file.listFiles();
                TimeSeriesFile [] tsf = new TimeSeriesFile[files.length];
                for (int i=0;i<files.length;i++){tsf[i]=new TimeSeriesFile(files[i]);}
                Arrays.sort(tsf);

                for(int i = 0; i < tsf.length; i++) {
                    URL myURL = null;
                    // Until an ancestor matched a bookmark, the current directory's name is tried
                    // as a key. A missing key makes new URL throw; the exception is swallowed
                    // without output and the child gets a null URL. Once a URL is found, it passes
                    // unchanged to every descendant.
                    if(url == null) {
                        try {
                            myURL = new URL((String)(bookmarksManager.getBookmarkHashTable().get(file.getName())));
                        } catch(Exception e) {
                            if(myURL != null){
                                e.printStackTrace();  
                            }
                        }
                    } else {
                        myURL = url;
                    }
                    getList(temp, tsf[i], myURL);
                }
            }
        }
    }
    /**
     * Load is enabled for an experiment leaf, whose details then fill the info pane, and for a
     * bookmarked subdirectory with children, where the pane keeps its previous text. Any other
     * node clears the pane and disables Load.
     */
    public void valueChanged(TreeSelectionEvent e){
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) existingDataTree.getLastSelectedPathComponent();
        if (node == null) return;
        Object nodeObject = node.getUserObject();
        
        if (node.isLeaf() && nodeObject instanceof ExperimentInfo) {
            loadData.setEnabled(true);
            ExperimentInfo experiment = (ExperimentInfo)nodeObject;
            infoPane.setText(experiment.getOutput());
        } else if(node instanceof MicroarrayMutableTreeNode && !node.isLeaf()) {
            loadData.setEnabled(true);
        } else {
            infoPane.setText("");
            loadData.setEnabled(false);
        }
    }

    /**
     * fetchData uses it to open the experiment URL or a local genome file, so it must be set
     * before a load.
     */
    public void setURLLoader(URLLoader loader) {
        urlLoader = loader;
    }
    
    /**
     * Only directories can be chosen. A path that setRootDir rejects is reported in an error
     * dialog, and the old root stays.
     */
    private void getRootDirChoice(){
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Choose a root directory for microarray data");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(chooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
            try{
                setRootDir(chooser.getSelectedFile());
            } catch(Exception e) {
                JOptionPane.showMessageDialog(mainFrame, "Could not change the data directory:\n" + e,
                    "Error Changing Data Directory", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Dispatches on the action command, except for Change Data Source, which is matched by its
     * source. Disable removes the node from the tree model only, so the files stay on disk and
     * reappear when the tree is rebuilt. The root and an empty selection are refused.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource() instanceof JButton) {
            DefaultTreeModel model = (DefaultTreeModel)existingDataTree.getModel();
            if (e.getActionCommand().equals("Load")) {
                fetchData(model);
            } else if(e.getSource() == changeData){
                getRootDirChoice();
            } else if(e.getActionCommand().equals("Disable")){
                MutableTreeNode node = (MutableTreeNode) existingDataTree.getLastSelectedPathComponent();
                if (node == model.getRoot() || node == null) JOptionPane.showMessageDialog(null,"Cannot delete Experiments","Error",JOptionPane.ERROR_MESSAGE);
                else if (JOptionPane.showConfirmDialog(null,"Do you want to disable \""+node+"\" from being loaded?","Disable Data",JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION){
                    model.removeNodeFromParent(node);
                    loadData.setEnabled(false);
                    infoPane.setText("");
                }
            }else if(e.getActionCommand().equals("Cancel")) {
                // Closes the window without loading anything.
                mainFrame.dispose();
            }
        }
    }

    /**
     * Loads the selected node through the loader for its format, then refreshes the experiment
     * selector, the views and the genome. Needs setDList, setSessionManager, setViewManager,
     * setComparisonManager and setURLLoader to have run.
     */
    public void fetchData(DefaultTreeModel model) {
        boolean parseChoice = true;
        if(arrayViewer.isDataLoaded()) {
            String [] options = new String[3];
            options[0] = "Append";
            options[1] = "Replace";
            options[2] = "Cancel";
            // The buttons map by position to the returned index: Append is 0 (YES_OPTION), Replace
            // is 1 (NO_OPTION) and Cancel is 2. Closing the dialog gives CLOSED_OPTION, which also
            // stops the load.
            int choice = JOptionPane.showOptionDialog(null,
                "There is still data loaded.  Do you want to append to this data?  " +
                "NOTE: Selecting '" + options[1] + "' will unload the currently loaded data",
                "Data Replacement Status", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,null,options,options[2]);
            if(choice == JOptionPane.YES_OPTION) {
                parseChoice = true;
            } else if(choice == JOptionPane.NO_OPTION) {
                // Replace unloads the current slides before the new data is parsed.
                dlist.enableMicroArrayMenu();
                arrayViewer.unloadAllData();
                parseChoice = true;
            } else if(choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
                parseChoice = false;
            }
        }
        if(parseChoice) {
            File fileLoc = null;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) existingDataTree.getLastSelectedPathComponent();
            ExperimentInfo info = null;
            int format = 0;
            // A bookmarked subdirectory is merged into a temporary file that is deleted when the
            // JVM exits. Its format and URL come from the first child, so all of its files are
            // taken to share them.
            if(node instanceof MicroarrayMutableTreeNode) {
                // Merge all experiments of the directory into one temporary file
                try {
                    fileLoc = File.createTempFile("temp", null);
                    fileLoc.deleteOnExit();    
                } catch(Exception e) {
                    e.printStackTrace();
                }
                info = (ExperimentInfo)((DefaultMutableTreeNode)node.getFirstChild()).getUserObject();
                format = info.getFileFormat();
                arrayViewer.setExperimentName(node.toString());
                parseData(model, fileLoc);
            } else if(node instanceof DefaultMutableTreeNode){
                arrayViewer.setExperimentName(node.getParent().toString());
                ExperimentInfo temp = (ExperimentInfo)node.getUserObject();
                fileLoc = new File(temp.getFileLocation());
                info = (ExperimentInfo)node.getUserObject();
                format = info.getFileFormat();
            }
            dlist.getExperimentSelector().setExperimentName(" Experiment Name : " + arrayViewer.getExperimentName());
            selectedFileLoader = fileLoaders[format];
            int [] assignments = null;
            // Only a StanfordFileLoader is handled; the start column and row from the
            // ExperimentInfo tell it where the values begin.
            if (selectedFileLoader instanceof StanfordFileLoader) {
                try {
                    File selectedFile = fileLoc;
                    ((StanfordFileLoader)selectedFileLoader).setXColumns(info.getStartColumn());
                    ((StanfordFileLoader)selectedFileLoader).setXRows(info.getStartRow());
                    Vector vec =((StanfordFileLoader)selectedFileLoader).loadStanfordExpressionFile(selectedFile);

                    // The chooser window closes once the file has been read, before the viewer
                    // receives the slides.
                    mainFrame.dispose();
                    
                    // A null result skips the viewer update. An empty vector still reaches it, as
                    // the null array that toISlideDataArray returns for it.
                    if(vec != null) {
                        arrayViewer.fireDataLoaded(toISlideDataArray(vec), format);
                        int numSlides = arrayViewer.getNumSlides();
                        dlist.getExperimentSelector().enableSingleGUI(numSlides);
                        dlist.getExperimentSelector().enablePlayerGUI(numSlides);
                        dlist.getExperimentSelector().enableComparisonGUI(numSlides);
                    }
                    
                    // With a connection, old waypoints are cleared and a text-mode view returns to
                    // the default. The experiment's bookmark URL then becomes the master
                    // comparison URL and is opened. Without a connection, the user may pick a
                    // local genome file, which is opened only when it differs from
                    // urlLoader.getActualURLName().
                    if(sessionManager.isConnected()) {
                        if(dlist.getWaypointsWidget().getNumWaypoints() > 0) {
                            dlist.getWaypointsWidget().selectAllWaypoints(true);
                            dlist.getWaypointsWidget().removeSelectedWaypoints(false);
                            if(dlist.getWaypointsTab() != null){
                                viewManager.getTabbedPane().remove(dlist.getWaypointsTab());
                            }
                            dlist.setWaypointsTab(null);
                        }
                        if (dlist.getAbstractLinearGraphics().isInTextMode()){
                            viewManager.setDefaultView();
                        }
                        viewManager.enableInitiallyDisabledViewMenus();
                        if(ComparisonMenuManager.isComparison){
                        }
                        comparisonManager.setMasterURL(info.getURL());
                        comparisonManager.enableAddMenu();
                        urlLoader.gotoURL(info.getURL(), true);
                    } else {
                        if(JOptionPane.showConfirmDialog(null, "No connection to internet.  Please load manual genome file.", "Error", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                            JFileChooser fc = new JFileChooser();
                            if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                                try{
                                    File f = fc.getSelectedFile();
                                    URL genomeURL = f.toURL();
                                    if (!genomeURL.equals(urlLoader.getActualURLName()))
                                        urlLoader.gotoURL(genomeURL, true);
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Wraps a File so that Arrays.sort in getList uses this compareTo. It overrides the one in
     * File and orders names that carry a time by that time.
     */
    private class TimeSeriesFile extends File {
    	public TimeSeriesFile(File f) {
    		super(f.toURI());
    	}

    	/**
    	 * Both names must contain a number, optionally followed by a space, underscore or hyphen,
    	 * and then one of s, m, h, d, j or t. For 5m.txt and 120s.txt this compares 300.0 with
    	 * 120.0, so 120s sorts first. data1.txt has no unit letter after its digit, so that pair
    	 * falls back to File's path comparison.
    	 */
    	public int compareTo(File pathname) {
    		// Have two filenames that appear to be time series: return an order based on the time.
    		if ( this.getName().matches("\\A.*?([0-9]+(?:\\.[0-9]+)?)[ _-]?([smhdjt]).*\\Z")&&pathname.getName().matches("\\A.*?([0-9]+(?:\\.[0-9]+)?)[ _-]?([smhdjt]).*\\Z")) {
    			return ((this.nameToTime(this.getName())).compareTo(this.nameToTime(pathname.getName())));
    		} else {
    		// At least one filename does not appear to be a time series: compare alphanumerically.
    			return super.compareTo(pathname);
    		}
    	}



    	/**Finds a time that corresponds to a filename.  Attempts to find a number, optionally followed by a space, _ or -, and then s, m, h, d, j or t.
    	 * @param filename File name in which to find a time.
    	 * @return A double representing the time in seconds in the file name.
    	 */
    	public Double nameToTime(String filename) {
    		// The same pattern is applied twice: $2 yields the unit letter and $1 the number. The
    		// earliest number directly followed by a unit wins, so exp2_10m gives 10 minutes,
    		// 600.0 seconds. s keeps scale 1, and d, j and t all mean days, so 1.5d gives
    		// 129600.0. On a name that does not match, replaceAll returns it unchanged and
    		// parseDouble throws, so callers check the pattern first.
    		int scale=1;
    		String parseit = filename.replaceAll("\\A.*?([0-9]+(?:\\.[0-9]+)?)[ _-]?([smhdjt]).*\\Z","$2");
    		if ("m".equals(parseit)) { scale = 60; } 
    		if ("h".equals(parseit)) { scale = 60*60; } 
    		if ("d".equals(parseit)||"j".equals(parseit)||"t".equals(parseit)) { scale = 24*60*60; } 
    		parseit = filename.replaceAll("\\A.*?([0-9]+(?:\\.[0-9]+)?)[ _-]?([smhdjt]).*\\Z","$1");
    		return new Double ( Double.parseDouble( parseit ) * scale );
    	}

    }

    /**
     * Merges every child file of the selected directory into one table at fileLoc, joining rows by
     * the ID in their first column. A first pass reads only each header to size the merged row, a
     * second pass fills header and dataHashTable, and then the table is written out. Every child
     * must hold an ExperimentInfo, because that cast happens outside the try.
     */
    public void parseData(DefaultTreeModel model, File fileLoc) {
        int i = 0, temp = 0, sum = 0, elements = 0;
        StringSplitter splitter = new StringSplitter('\t');
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) existingDataTree.getLastSelectedPathComponent();
        
        Enumeration childNodes = node.children();
        DefaultMutableTreeNode tempNode = null;
        // accumulatedValues[i] is the offset of file i's block in the merged row. The counts
        // leave out each file's ID column, so headers "ID a1 a2" and "ID b1" give {0, 2, 3}, and
        // sum ends as 3.
        int [] accumulatedValues = new int[node.getChildCount()+1];
        while(childNodes.hasMoreElements()) {
            tempNode = (DefaultMutableTreeNode)childNodes.nextElement();
            ExperimentInfo temp2 = (ExperimentInfo)tempNode.getUserObject();
            try {
                File excelFile = new File(temp2.getFileLocation());
                reader = new FileReader(excelFile);
                bReader = new BufferedReader(reader);
                String line = bReader.readLine();

                splitter.init(line);
                //Get length of current row
                sum += splitter.countTokens() - 1;
            } catch(Exception e) {e.printStackTrace();
            } finally {
                try { if(bReader != null) bReader.close(); } catch(Exception ex) {}
            }
            //Keep track of the accumulated subtotals
            accumulatedValues[i+1] = sum;
            i++;
        }
        
        // One more slot for the ID column; in the example above, header gets 4 entries and each
        // values array gets 3.
        sum = sum + 1;
        
        childNodes = node.children();
        tempNode = null;
        i = 0;
        dataHashTable = new Hashtable();
        header = new String[sum];
        while(childNodes.hasMoreElements()) {
            tempNode = (DefaultMutableTreeNode)childNodes.nextElement();
            ExperimentInfo temp2 = (ExperimentInfo)tempNode.getUserObject();
            temp = 0;
            try {
                File excelFile = new File(temp2.getFileLocation());
                reader = new FileReader(excelFile);
                bReader = new BufferedReader(reader);
                String line = bReader.readLine();

                splitter.init(line);
                int tokens = splitter.countTokens();
                int accumulateTokens = 0;
                
                while(splitter.hasMoreTokens()) {
                    if(accumulateTokens == 0) {
                        header[0] = splitter.nextToken();
                        accumulateTokens += tokens;
                        temp++;
                    }
                    // header[0] takes the ID title of each file in turn, and file i's titles start
                    // at accumulatedValues[i] + 1. With headers "ID a1 a2" and "ID b1", a1 and a2
                    // land in header[1..2] and b1 in header[3].
                    header[accumulatedValues[i] + temp] = splitter.nextToken();
                    temp++;
                    accumulateTokens++;
                }
                
                line = bReader.readLine();
                
                while(line != null) {
                    splitter.init(line);
                    temp = 0;
                    String id = splitter.nextToken();
                    String [] values;
                    // An ID first seen in a later file gets a fresh array, leaving the slots of
                    // earlier files null. A repeated ID within one file overwrites the same slots.
                    if(!dataHashTable.containsKey(id)) {
                        values = new String[sum-1];
                        dataHashTable.put(id, values);
                    }
                    values = (String [])dataHashTable.get(id);
                    
                    while(splitter.hasMoreTokens()) {
                        // Values sit one slot lower than their headers, because the ID is printed
                        // before them. Row "g1 1 2" from the first file and "g1 9" from the second
                        // give values {1, 2, 9}, which is written as "g1\t1\t2\t9".
                        values[accumulatedValues[i] + temp] = splitter.nextToken();
                        temp++;
                    }
                    line = bReader.readLine();
                }
            } catch(Exception e) {e.printStackTrace();
            } finally {
                try { if(bReader != null) bReader.close(); } catch(Exception ex) {}
            }
            i++;
        }
        // Hashtable enumeration order is unspecified, so output rows do not follow input order;
        // only the header line is sure to come first.
        Enumeration e = dataHashTable.keys();
        String temp3 = "";
        
        PrintWriter outputStream;
        
        try {
            // A 64 KB buffer; any existing content at fileLoc is replaced.
            outputStream = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fileLoc), 65536));
            temp3 += header[0];
            for(i = 1; i < header.length; i++) {
                temp3 += "\t";
                temp3 += header[i];
            }
            temp3 = temp3.trim();
            outputStream.write(temp3+"\n");
            temp3 = "";
            
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String [] values = (String [])dataHashTable.get(key);
                temp3 += key;
                for(int q = 0; q < values.length; q++) {
                    if(values[q] != null){
                        temp3 += "\t";
                        temp3 += values[q];
                    } else {
                        // A missing value still emits a tab, so the later columns keep their
                        // positions.
                        temp3 += "\t";
                    }
                }
                // trim drops trailing tabs, so a row whose last files lack this ID ends early
                // instead of carrying empty fields.
                temp3 = temp3.trim();
                outputStream.write(temp3+"\n");
                temp3 = "";
            }
            outputStream.close();
        } catch(Exception r) {
            r.printStackTrace();
        }
    }



    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
    /**
     * Used by fetchData only after a load succeeds with a connection.
     */
    public void setComparisonManager(ComparisonMenuManager comparisonManager) {
        this.comparisonManager = comparisonManager;
    }
    public void setViewManager(ViewMenuManager viewManager) {
        this.viewManager = viewManager;
    }

    /**
     * Must run before fetchData, which reads the cached arrayViewer at once.
     */
    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
        arrayViewer = this.dlist.getAbstractLinearGraphics().getArrayViewer();
    }

    /**
     * Only index 1 is filled, matching the format 1 that getList gives every file. The other slots
     * stay null, and selectedFileLoader starts as the empty slot 0 until fetchData picks one.
     */
    protected void initializeFileLoaders() {
        int selectedLoaderIndex = 0;
        fileLoaders = new ExpressionFileLoader[5];
        fileLoaders[1] =
            new StanfordFileLoader(superLoader);
        selectedFileLoader = fileLoaders[selectedLoaderIndex];
    }
    
    /**
     * Casts each element to ISlideData; returns null rather than an empty array for a null or
     * empty vector.
     */
    private ISlideData [] toISlideDataArray(Vector v) {
        if (v == null || v.size() < 1) {
            return null;
        }
        ISlideData [] tmc = new ISlideData[v.size()];
        for (int i=0; i<tmc.length; i++) {
            tmc[i] = (ISlideData) v.elementAt(i);
        }
        return tmc;
    }
    public void mousePressed(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    /**
     * A double click loads an experiment leaf directly; bookmarked directories can be loaded only
     * with the Load button.
     */
    public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2) {
            DefaultTreeModel model = (DefaultTreeModel)existingDataTree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) existingDataTree.getLastSelectedPathComponent();
            if(node != null && node.isLeaf() && node.getUserObject() instanceof ExperimentInfo) {
                fetchData(model);
            }
        }
    }
}
