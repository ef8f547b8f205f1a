/*
 * Builds the browser window and wires a shared set of components together, either as a standalone
 * application through main or as an applet through init. makeContentPane creates the event
 * coordinator, object list, toolbar, panes, I/O controller and parse task. addMenus then hands
 * those objects to each menu manager, so the content pane must be built before the menu bar.
 * initialServerLogin creates the SessionManager, registers this object for its connection and
 * login properties, and pushes the session state into the URL loader, session menu and
 * investigation loader. Nearly all state lives in static fields, so every instance works on the
 * same frame, menus and loader, and propertyChange and actionPerformed react to later events.
 */
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.AGAVEMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BIOMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BluejayContentHandler;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.client.impl.GBSeqXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.GBSetXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.MOBYMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.ReadSeqMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.TIGRXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.XbelMarkupSpecifier;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.DisplayOptions;
import ca.cyrovio.bluejay.gui.NewDisplayOptions;
import ca.cyrovio.bluejay.gui.Searcher;
import ca.cyrovio.bluejay.gui.Selector;
import ca.cyrovio.bluejay.gui.ToolbarWidgets;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.XbelBookmarksGUI;
import ca.cyrovio.bluejay.gui.cpane.ContextTreePane;
import ca.cyrovio.bluejay.gui.cpane.ErrorMessagePane;
import ca.cyrovio.bluejay.gui.cpane.MainSPane;
import ca.cyrovio.bluejay.gui.cpane.NotesArea;
import ca.cyrovio.bluejay.gui.cpane.SplitFullPane;
import ca.cyrovio.bluejay.gui.cpane.StatusPanel;
import ca.cyrovio.bluejay.gui.cpane.TabbedPane;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.menu.DocumentMenuManager;
import ca.cyrovio.bluejay.gui.menu.EditMenuManager;
import ca.cyrovio.bluejay.gui.menu.HelpMenuManager;
import ca.cyrovio.bluejay.gui.menu.HistoryMenuManager;
import ca.cyrovio.bluejay.gui.menu.MicroArrayMenuManager;
import ca.cyrovio.bluejay.gui.menu.ProgramMenuManager;
import ca.cyrovio.bluejay.gui.menu.QueryMenuManager;
import ca.cyrovio.bluejay.gui.menu.SelectionMenuManager;
import ca.cyrovio.bluejay.gui.menu.SessionMenuManager;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.gui.session.LoadCurrentInvestigation;
import ca.cyrovio.bluejay.gui.util.AnimatorApplicationTimer;
import ca.cyrovio.bluejay.gui.util.AppletLinkListener;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.CodeBase;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.GlassPaneCreator;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.gui.util.SVGFilter;
import ca.cyrovio.bluejay.gui.util.XMLFilter;
import ca.cyrovio.bluejay.session.HistoryTable;
import ca.cyrovio.bluejay.session.PersonalizationController;
import ca.cyrovio.bluejay.session.SessionManager;
import ca.cyrovio.bluejay.util.SafeURLLoader;
import ca.cyrovio.bluejay.util.SplashWindow;
import ca.cyrovio.bluejay.util.XMLSerializer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.biomoby.shared.MobyDataType;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * This is a new browser class, which has been divided up into
 * smaller classes.
 */

public class NewBrowser extends JApplet implements ActionListener, PropertyChangeListener {

    /**
     * The applet whose code base, parameters and applet context are used. init() falls back to
     * this object when the static init(JApplet) has not supplied a host applet; main never sets
     * it, so it stays null in application mode.
     */
    JApplet metaApplet = null; // describes the applet tag if is an applet
    private static JPanel surface;
    /**
     * Main object list that displays documents; the parse task, the Batik listeners and nearly
     * every menu manager reach the document through it, so it must exist before setBatik and
     * addMenus run.
     */
    private static BluejayDObjectList dlist;
    private static   BluejayCheckTree tree;
    /**
     * main sets this false and init sets it true, and makeContentPane then overwrites it from its
     * flag. It picks the frame titles, the quick-start source, I/O caching and whether the help
     * menu gets an applet context.
     */
    public static  boolean isAnApplet  = true;// need to know if this is a java application or not
    /**
     * Starts false and is only read here: it gates file chooser creation and is copied into the
     * program, document and help menus.
     */
    private boolean notSigned = false;
    private XbelBookmarksGUI xbelBM = new XbelBookmarksGUI();
    /**
     * The menu managers are created once at class load and shared by all instances; their
     * set...Variables methods must run before createMenu is called on each.
     */
    private static ProgramMenuManager programMenu = new ProgramMenuManager();
    private static EditMenuManager editMenu = new EditMenuManager();
    private static SessionMenuManager sessionMenu = new SessionMenuManager();
    private static HistoryMenuManager historyMenu = new HistoryMenuManager();
    private static BookmarksMenuManager bookmarksMenu = new BookmarksMenuManager();
    private static DocumentMenuManager documentMenu = new DocumentMenuManager();
    private static ViewMenuManager viewMenu = new ViewMenuManager();
    private static SelectionMenuManager selectionMenu = new SelectionMenuManager();
    private static QueryMenuManager queryMenu = new QueryMenuManager();
    private static MicroArrayMenuManager arrayMenu = new MicroArrayMenuManager();
    private static HelpMenuManager helpMenu = new HelpMenuManager();
    private static ComparisonMenuManager comparisonMenu = new ComparisonMenuManager();
    /**
     * The single browser window. In applet mode, closing it disposes the frame and sets this field
     * to null, which the Launch handler and propertyChange both test for.
     */
    private static JFrame main_frame;
    private static JProgressBar progress;
    private static JComboBox tf;
    private static JTextArea ta = new JTextArea();
    private static JButton back;
    private static JButton forward;
    private static JButton refresh;
    private static JButton stop;
    private static JFileChooser xmlFC;
    private static JFileChooser svgFC;
    private static DisplayOptions dos;
    private static JMenuBar menuBar;
    private static JMenu Investigation;
    private static JMenu history;
    private static JCheckBoxMenuItem cbAG_checkBox, cbGC_checkBox;
    private static JScrollPane errorPane;
    private static JPopupMenu bookmarks;
    private static JTabbedPane tabbedPane;
    private static JPanel mainToolBars;
    /**
     * True when main parsed a URL from its first argument or the applet got non-empty form_name
     * and field_name; copied into the session menu and investigation loader.
     */
    private boolean haveStartupPage = false;
    private static JScrollPane mainspane; // scrollpane containing the main logic
    private static JLabel connectedIcon;
    /**
     * Parse task created in makeContentPane and handed to the URL loader, session menu and
     * investigation loader.
     */
    private static ParseTask task;
    /**
     * Null until addToolbar reads it back from the toolbar widgets; setEventCoordinatorVariables
     * then passes that value to the event coordinator.
     */
    private static AnimatorApplicationTimer animator;
    /**
     * Back and forward history shared with the URL loader, toolbar, view and document menus and
     * SafeURLLoader; getCurrentURL reads its current location.
     */
    private static History localHistory = new History();
    private static HistoryTable ht = new HistoryTable();
    private static BluejayEventCoordinator bec;
    private static BluejayIOController io;
    private static  LoadCurrentInvestigation loadInvestigation = new LoadCurrentInvestigation();
    private static SessionManager  sessionManager = null; // manages login, save bookmarks, etc.
    /**
     * Returned by initialSessionManagerLogin and replaced when a guest logs in. Each holder keeps
     * its own reference, so propertyChange pushes the new object to the URL loader, session menu
     * and investigation loader.
     */
    private static ca.cyrovio.bluejay.session.History sessionHistory = null;
    private static BluejayContentHandler mainContentHandler;
    public static boolean usingXLinkFilter = true;
    /**
     * Copied once into the program menu; because a boolean is passed by value, later changes to
     * this field do not reach it.
     */
    private static boolean scheduledToResetMainParser = false;
    /**
     * Handed to the parse task, URL loader, session menu and investigation loader through setters;
     * reassigning this field later, as main does with the start page, does not change the value
     * those objects were given.
     */
    private static URL actualURLName;
    private static URL url_to_load;
    private SafeURLLoader url_monitor = null;
    /**
     * Filled with three MIME types in makeContentPane; the same array object is given to the parse
     * task and the document menu.
     */
    private static String[] mimetypes;
    private static final String NONE = "NONE";
    private static final String PASSWORDEXCEPTION = "bad PassWord";
    public static final boolean ADD_TO_HISTORY = true;
    public static final boolean DO_NOT_ADD_TO_HISTORY = false;
    private boolean validating;
    private static boolean useLogin = true;
    private static boolean haveConnection = false;
    private URL bookmarksfile;
    private GlassPaneCreator gpc;
    /**
     * Holds the applet code base set in init; passed to the session, help and status components
     * and the toolbar.
     */
    private static CodeBase BJCodeBase = new CodeBase();
    /**
     * Central URL loader through which navigation runs; it receives widgets and session state
     * through setters, twice during startup.
     */
    private static BluejayURLLoader bjURLLoader = new BluejayURLLoader();
    private static ToolbarWidgets bjWidgets;
    private VisibilityManager vizMgr;

    // for main startup page
    private static URL startpage = null;
    /**
     * Built during class initialization, when main_frame has not been assigned yet, so the viewer
     * receives a null parent frame.
     */
    private static MultipleArrayViewer arrayViewer = new MultipleArrayViewer(main_frame);

    /**
     * Created in makeContentPane for the Searcher and given to the session manager in
     * initialServerLogin, so both share one instance.
     */
    private static PersonalizationController personalController;

    // for log4j logging
    static Logger logger = Logger.getLogger(NewBrowser.class);

    /**
     * Application entry point. isAnApplet is cleared before construction, the frame exists before
     * GlassPaneCreator and initializeMainWindow, and the start page is only loaded after login has
     * set up the session state the URL loader uses.
     */
    public static void main(String[] args) {
        SplashWindow.setStatus("Setting look and feel");
        isAnApplet = false;
        Locale.setDefault(Locale.ENGLISH);
        // set look-and-feel
        try {
            // If the cross-platform look and feel cannot be set, the trace is printed and startup
            // continues with the default look and feel.
            UIManager.setLookAndFeel(
                                     UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

	// Initialize GUI. No session manager here.
	SplashWindow.setStatus("Creating interface");
	// Only field initializers run here; the window itself is built by initializeMainWindow below.
	NewBrowser browser = new NewBrowser();
	// Give the GUI the start page
	if (args.length > 0 && args[0] != null && args[0].length() > 0) {
	    try {
		// Only the first argument is used. A full URL becomes the start page; text without a
		// protocol throws MalformedURLException, which is reported and leaves haveStartupPage
		// false.
		startpage = new URL(args[0]);
		browser.haveStartupPage = true;
	    } catch (Exception ex) {
		System.err.println
		    ("Could not parse URL from the command line (" + args[0] + "): " + ex);
	    }
	}

	// Start the gui
	main_frame = new JFrame("Bluejay Browser Application");
	// The window listener takes over closing so logout can run before the JVM ends.
	main_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	main_frame.addWindowListener
	    (new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			try {
			    // Any exception from logout is only printed; the finally block still hides the
			    // window and calls System.exit, so closing always ends the application.
			    logout();
			} catch (Exception ioe) {
			    System.err.println(ioe.getMessage());
			} finally {
			    main_frame.setVisible(false);
			    System.exit(0);
			}
		    }});

	// Create a GlassPaneCreator
	browser.gpc = new GlassPaneCreator(main_frame);

	// Initialize GUI, and login.
	browser.initializeMainWindow(main_frame, false, browser);
	// Must follow initializeMainWindow: login reads dlist, tf, back and the Investigation menu,
	// all created while the content pane and menus were built.
	browser.initialServerLogin(browser); // establish server connection, login

	// Go to the startpage?
	if (browser.haveStartupPage) {
	    // With a start page, comparison mode is turned off and the add and initially disabled view
	    // menus are enabled before the page loads.
	    comparisonMenu.setComparison(false);
	    comparisonMenu.enableAddMenu();
	    viewMenu.enableInitiallyDisabledViewMenus();
	    actualURLName = startpage;
	    // ADD_TO_HISTORY is true, asking the loader to record the start page.
	    bjURLLoader.gotoURL(startpage, ADD_TO_HISTORY);
	    // shown: a later login goes to the last page of the user's investigation
	    sessionMenu.setHaveStartupPage(false);
	}

	MobyDataType mdt = MobyDataType.getDataType("Object");
    }


    /**
     * Lets another applet host the browser: metaApplet is pointed at the host, so the code base,
     * parameters and applet context come from it while this new instance runs the setup.
     */
    public static  void init(JApplet applet) {
           NewBrowser browser = new NewBrowser();
            browser.metaApplet = applet;
            browser.init();
    }

    public void init() {
	// Marks applet mode before any component reads the flag; makeContentPane later receives
	// ADD_TO_HISTORY, which is also true, as its applet flag.
	isAnApplet = true;
	SplashWindow.setStatus("Configuring applet...");

	Locale.setDefault(Locale.ENGLISH);
	// When no host applet was given, this applet serves as its own metaApplet.
	if (metaApplet == null) {
	    metaApplet = this;
	}
	// set code base for later requests
	URL codebase = metaApplet.getCodeBase();
	// The code base is stored before any component needs it; the help menu, status panel and
	// session menu resolve resources against it.
	BJCodeBase.setCodeBase(codebase);
	try {
	    new URL(codebase,
		    "bluejay-logo-sm.png");
        } catch (MalformedURLException ex) {
            logger.error("init(): Couldn't create file/image: badly specified URL");
        }
        main_frame = new JFrame("Bluejay Browser Applet");
	// In an applet, closing must not end the JVM, since the host page keeps running; the frame is
	// disposed instead.
	main_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	main_frame.addWindowListener
	    (new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			try {
			    // Exceptions from logout are logged as warnings; the finally block runs either
			    // way.
			    logout();
			} catch (Exception ioe) {
			    logger.warn(ioe.getMessage());
			} finally {
			    main_frame.dispose();
			    // A null frame is the signal for the Launch button to build a new window.
			    main_frame = null;
			}
		    }});
	main_frame.addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
		    // Prints the new frame width to standard output on every resize.
		    System.out.println("AD::<<NewBrowser>> width of main_frame=" + main_frame.getSize().width);
		}
	    }
	);
	gpc = new GlassPaneCreator(main_frame);

	// Both parameters must be present and non-empty to count as a start page; they are then passed
	// on to SafeURLLoader.
	String formName  = metaApplet.getParameter("form_name");
	String fieldName = metaApplet.getParameter("field_name");
	if (formName != null && fieldName != null &&
	    !"".equals(formName) && !"".equals(fieldName)) {
	    haveStartupPage = true;
	}

	// ADD_TO_HISTORY is passed as makeContentPane's applet flag; its value true keeps applet mode
	// set.
	initializeMainWindow(main_frame, ADD_TO_HISTORY, this);
	initialServerLogin(this); // establish server connection, login
	// The host page's button reopens the browser window after it was closed.
	JButton launch = new JButton("Launch");
	// A JButton's action command defaults to its text, so this button sends "Launch", which
	// actionPerformed matches.
	launch.addActionListener(this);
	metaApplet.getContentPane().add(launch);

	if (haveStartupPage) {
	    comparisonMenu.setComparison(false);
	    comparisonMenu.enableAddMenu();
	    viewMenu.enableInitiallyDisabledViewMenus();
	    // SafeURLLoader gets the host applet, the shared history and the form and field names; its
	    // URL loader is set before monitoring starts.
	    url_monitor = new SafeURLLoader(metaApplet, localHistory,
					    formName, fieldName);
	    url_monitor.setURLLoader(bjURLLoader);
	    url_monitor.startMonitoring();
	}

	MobyDataType mdt = MobyDataType.getDataType("Object");
    }

    /**
     * Returns an empty string when the history has no current location, otherwise that location's
     * string form.
     */
    public String getCurrentURL() {
        if (localHistory.currentLocation() == null)
            return "";
        else
            return localHistory.currentLocation().toString();
    }


    /**
     * Perform some initialization steps: configure log4j and add the contents
     * of the browser to the JFrame
     *****
     * NOTE THAT we should be changing the location of these operations into
     * a main method.  There is no need to create a potentially very large
     * object just to initialize some properties.
     *****
     */
    private void initializeMainWindow(JFrame frame, boolean flag, NewBrowser nb) {

	//
	// Configure log4j
	PropertyConfigurator.configure(getClass().getClassLoader().getResource("docs/log4jconfig.properties"));

	// Check for debug declarations
	checkForDebugDEBUG();


	//
	// Set system properties for xml/xslt parsers
        if(System.getProperty("javax.xml.parsers.DocumentBuilderFactory") == null) {
	    // Each XML factory property is set only when absent, so a value given at JVM startup takes
	    // precedence over the Xerces and Xalan defaults.
	    System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
			       "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
	}
	if(System.getProperty("javax.xml.transform.TransformerFactory") == null) {
	    // Same rule for the XSLT transformer factory: an existing setting is kept.
	    System.setProperty("javax.xml.transform.TransformerFactory",
			       "org.apache.xalan.processor.TransformerFactoryImpl");
	}
	if (System.getProperty("org.apache.xerces.xni.parser.XMLParserConfiguration") == null) {
	    // Same rule for the Xerces parser configuration.
	    System.setProperty("org.apache.xerces.xni.parser.XMLParserConfiguration",
			       "org.apache.xerces.parsers.StandardParserConfiguration");
	}

	//
	// Configure XSLT processor logging
	System.setProperty ("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
	// Unlike the parser properties, commons-logging is always forced to the simple logger at error
	// level, replacing any existing value.
	System.setProperty ("org.apache.commons.logging.simplelog.defaultlog", "error");


	//
	// Add the contents of the main browser to the JFrame
	frame.setContentPane(nb.makeContentPane(frame, flag));
	// makeContentPane must run before createMenu, because addMenus hands the managers dlist,
	// bjWidgets, vizMgr, tabbedPane and io created there; the bar is also kept in menuBar so the
	// Launch handler can reuse it.
	frame.setJMenuBar(menuBar = nb.createMenu());
	frame.pack();
	// The frame is shown before the URL loader is wired and before login.
	frame.setVisible(true);

	//
	// Set some stuff that the BluejayURLLoader needs
	bjURLLoader.setEventCoordinator(bec);
	// At this point sessionManager and sessionHistory are still null and haveConnection is false;
	// initialServerLogin calls setBluejayURLLoaderVariables again once they are known.
	bjURLLoader.setTf(tf);
	bjURLLoader.setTask(task);
	bjURLLoader.setBackFunction(back, historyMenu.getBack());
	bjURLLoader.setForwardFunction(forward, historyMenu.getForward());
	bjURLLoader.setLocalHistory(localHistory);
	// The history table reaches the URL loader only through this call.
	bjURLLoader.setHistoryTable(ht);
	// Needs bjWidgets and the edit menu's undo item, both created by the content pane and menu bar
	// above.
	setBluejayURLLoaderVariables();
    }


    /**
     * Begin loading the contents of the session manager and history, and
     * log in anonymously.
     */
    private void initialServerLogin(NewBrowser nb) {

	// Builds a SessionManager on each call, so running it again from the Launch handler starts a
	// fresh session object.
	SplashWindow.setStatus("Logging into server (anonymously)...");
	logger.info("intialServerLogin: logging into server anonymously.");

	//
	// Create session manager, set up notifiers
	sessionManager = new SessionManager();
	// Listeners are registered before initialSessionManagerLogin, so any connection or login
	// change reported during that call already reaches propertyChange.
	sessionManager.addPropertyChangeListener("server_connection", this);
	sessionManager.addPropertyChangeListener("logged_in", this);

	//
	// Contact session manager, load up the session history
	sessionHistory = sessionManager.initialSessionManagerLogin();

	//
	// Pass along the session manager to the
	// various places it's needed
	arrayMenu.setSessionManager(sessionManager);
	// Captured once; later connection changes are reflected by propertyChange through the session
	// menu and toolbar, not by updating this field.
	haveConnection = sessionManager.isConnected();
	// Second call, now carrying the connection state, session history and session manager.
	setBluejayURLLoaderVariables();
	setSessionMenuVariables();
	// setSessionMenuVariables must run first because creating the session menu uses those values;
	// Investigation is the menu added in addMenus.
	sessionMenu.createSessionMenu(Investigation); // will initialize sessionMenu
	sessionManager.setBookmarksMenuManager(bookmarksMenu);
	sessionManager.setWaypointsWidget(dlist.getWaypointsWidget());
	// The investigation loader must hold the current session history, history and loader before
	// loadCurrentInvestigation runs.
	setLoadCurrentInvestigationVariables();
	loadInvestigation.loadCurrentInvestigation();
	programMenu.setSessionManager(sessionManager);
	
	// personalization
	sessionManager.setPersonalizationController(NewBrowser.personalController);

	// Update the frame title
	if (isAnApplet)
	    main_frame.setTitle("Bluejay Browser Applet: User Anonymous");
	else
	    main_frame.setTitle("Bluejay Browser Application: User Anonymous");
    }


    /**
     * Placeholder for disabling navigation controls while a page is
     * loading; currently it only prints a message.
     */
    public void disableNavigation() {
	// Only prints a message; navigation controls are left unchanged.
	System.out.println("disable navigation here");
    }


    /**
     * Pass along variables to the SessionMenuManager that it will need
     * for initialization.
     */
    public void setSessionMenuVariables() {
	// Values are copied at call time: the booleans are passed by value, and main_frame and
	// actualURLName references are fixed at whatever they hold now.
	sessionMenu.setBack(back);
	sessionMenu.setCodeBase(BJCodeBase);
	sessionMenu.setForward(forward);
	sessionMenu.setHaveConnection(haveConnection);
	sessionMenu.setIsAnApplet(isAnApplet);
	sessionMenu.setHaveStartupPage(haveStartupPage);
	sessionMenu.setLoadCurrentInvestigation(loadInvestigation);
	sessionMenu.setLocalHistory(localHistory);
	sessionMenu.setMainFrame(main_frame);
	sessionMenu.setSessionHistory(sessionHistory);
	sessionMenu.setSessionManager(sessionManager);
	sessionMenu.setTF(tf);
	sessionMenu.setTask(task);
	sessionMenu.setURLLoader(bjURLLoader);
	sessionMenu.setUsingXLinkFilter(usingXLinkFilter);
	sessionMenu.setActualURLName(actualURLName);
    }


    /**
     * Makes sure that the LoadCurrentInvestigation has all of its variables
     * set correctly.
     */
    public void setLoadCurrentInvestigationVariables() {
	// Called from initialServerLogin right before loadCurrentInvestigation, which depends on these
	// values.
	loadInvestigation.setBack(back);
	loadInvestigation.setHaveConnection(haveConnection);
	loadInvestigation.setHaveStartupPage(haveStartupPage);
	loadInvestigation.setLocalHistory(localHistory);
	loadInvestigation.setSessionHistory(sessionHistory);
	loadInvestigation.setSessionManager(sessionManager);
	loadInvestigation.setTF(tf);
	loadInvestigation.setTask(task);
	loadInvestigation.setURLLoader(bjURLLoader);
	loadInvestigation.setActualURLName(actualURLName);
	loadInvestigation.setUsingXLinkFilter(usingXLinkFilter);
	loadInvestigation.setEventCoordinator(bec);
    }


    /**
     * Sets or clears the proxy's host and port for http
     */
    public void setHTTPProxy(InetAddress host, int port) {
	// io is created in makeContentPane, so this must not run before the content pane exists.
	io.setHTTPProxy(host, port);
    }


    /**
     * Builds every main component in dependency order and returns the panel that becomes the
     * frame's content pane. The event coordinator and dlist come first, the toolbar before the
     * parse task reads its buttons, and setBatik and setEventCoordinatorVariables last.
     */
    public Container makeContentPane(Frame parent, boolean isAppletFlag) {


	SplashWindow.setStatus("Initializing Canvas...");


	// Initialize global variables
	mimetypes = new String[3];
        // These three types go to the parse task and the document menu as one shared array.
        mimetypes[0] = "text/x-bioml";
        mimetypes[1] = "text/plain";
        mimetypes[2] = "text/xml";
	// The flag argument overrides whatever main or init set.
	isAnApplet = isAppletFlag;


	// Initialize file choosers
	if (!notSigned) {
	    // Choosers are only made while notSigned is false; if creation throws, the warning is
	    // logged and xmlFC and svgFC stay null when handed to the document and comparison menus.
	    try {
		xmlFC = new JFileChooser();
		xmlFC.addChoosableFileFilter(new XMLFilter());
		svgFC = new JFileChooser();
		svgFC.addChoosableFileFilter(new SVGFilter());
	    } catch (Exception ex) {logger.warn("makeContentPane(): Cannot initialize file chooser: " + ex.getMessage());}
	}


	// Initialize the gutter
	SplashWindow.setStatus("Initializing Canvas...status");
        // One event coordinator is shared by the status line, dlist, io, parse task, toolbar and
        // Batik listeners, so it is created before all of them.
        bec = new BluejayEventCoordinator();
	BluejayStatusLine bsl =  new BluejayStatusLine();
        progress = new JProgressBar();
	dos = new NewDisplayOptions();
	SplashWindow.setStatus("Initializing Canvas...connectivity");
        // The icon starts in the connected state; propertyChange swaps it when the server
        // connection changes.
        connectedIcon = new JLabel(new ImageIcon(getClass().getClassLoader().getResource("images/connected.gif")));
        connectedIcon.setToolTipText("Connected");
	bec.setStatusLine(bsl);

	//
	// Create the main object list
	SplashWindow.setStatus("Initializing Canvas...core");
        // dlist needs the display options and URL loader; the welcome SVG from the class path is
        // its first document.
        dlist = new BluejayDObjectList(dos, bjURLLoader);
	dlist.loadSVGDocument(getClass().getClassLoader().getResource("docs/welcome2.svg").toString());

	//
	// Set microarray stuff for the main object list
	SplashWindow.setStatus("Initializing Canvas...microarray functions");
	// dlist and the array viewer are linked both ways, and dlist gets the view and microarray
	// menus for microarray actions.
	dlist.setArrayViewer(arrayViewer);
	dlist.setViewMenu(viewMenu);
	dlist.setArrayMenu(arrayMenu);
	arrayViewer.setDList(dlist);

	//
	// Allow the event coordinator to talk with the Main Object List
	dlist.setEventCoordinator(bec);
	dlist.setProgressBar(progress);
	dlist.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	// The parent frame is the one passed in, which is main_frame on both startup paths.
	dlist.setFrame(parent);

	// Register document types
	createDTDMarkupSpecifiers();

	//
	// Create surface, add the main logic
	Dimension pref = new Dimension(100, 50);
	// The surface uses BorderLayout; addToolbar puts the toolbar in its NORTH region, and it needs
	// dlist, created above.
	surface = new JPanel(new BorderLayout(0, 0));
	// Besides building the toolbar, this fills tf, back, forward, refresh, stop and animator,
	// which the parse task, URL loader and menus read later.
	addToolbar();

	// mainspane contains the main logic
	mainspane = (new MainSPane()).makeMainSPane(pref, mainspane, dlist);

	//
	// Add the context tree and error panes
	SplashWindow.setStatus("Initializing Canvas...context");
	JPanel cont = new JPanel();
	ContextTreePane ctp = new ContextTreePane(tree);
	// The placeholder panel is replaced by the built pane, and the tree is read back so the parse
	// task gets the pane's tree.
	cont = ctp.makeContextTreePane(pref, dlist);
	tree = ctp.getTree();

	ErrorMessagePane err = new ErrorMessagePane(ta);
	errorPane = err.makeErrorMessagePane();
	// The text area is read back from the pane so the static field refers to the one actually
	// displayed.
	ta = err.getTA();

	//
	// Add the notes and main tabbed pane
	SplashWindow.setStatus("Initializing Canvas...tabs");
	NotesArea notesArea = new NotesArea();
	// The tabbed pane holds the notes area and the main scroll pane.
	tabbedPane = new TabbedPane(tabbedPane, dlist).makeTabbedPane(notesArea.makeNotesArea(), mainspane);
	SplitFullPane panes = new SplitFullPane();
	// The split pane is given the context pane, main list, surface, tabs and main scroll pane to
	// lay out.
	panes.createSplitFullPane(cont, dlist, surface, tabbedPane, mainspane);

	//
	// Create the selector/searcher factory and create them
	Selector selector = new Selector(dlist);
	// The Selector is created first because the Searcher takes it.
	dlist.setSelector(selector);
	// Created here so the Searcher can use it; initialServerLogin later passes the same object to
	// the session manager.
	NewBrowser.personalController = new PersonalizationController();
	Searcher searcher = new Searcher(dlist, selector, tabbedPane, personalController);
	dlist.setSearcher(searcher);

	//
	// Create the status panel
        StatusPanel sb = new StatusPanel(bsl, searcher, progress, surface, BJCodeBase,
					 isAnApplet, connectedIcon);
        // The status panel gets the surface it is placed on and the connection icon that
        // propertyChange updates.
        sb.makeStatusPanel();


	SplashWindow.setStatus("Initializing Canvas...I/O");
	io = new BluejayIOController();
	// Caching is switched on only in application mode.
	if (!isAnApplet) { io.setCaching(true); }
	io.setEventCoordinator(bec);

	task = new ParseTask();
	SplashWindow.setStatus("Initializing Canvas...parsers");
	// actualURLName is handed over with whatever value it holds now.
	task.setActualURLName(actualURLName);
	task.setUsingXLinkFilter(usingXLinkFilter);
	task.setBec(bec);
        task.setDList(dlist);
	task.setMimeTypes(mimetypes);
	task.setRefresh(refresh);
	task.setTree(tree);
	task.setIO(io);
	// Needs dlist and bec, both created above.
	setBatik();
	// Must follow addToolbar, otherwise the coordinator would receive a null animator.
	setEventCoordinatorVariables();
	logger.info("Ready to load the GUI");
	bec.notify(EventCoordinator.GENERAL_MESSAGE, "Welcome to Bluejay!");
	logger.info("Browser loading completed");

	// The same panel is reused by the Launch handler when it rebuilds the applet window.
	return surface;
    }


    /**
     * User intends to stop using Bluejay: save user info and logout
     * (should have login/register window if not already logged so)
     **/
    private static void logout () {
        // Notifies the user, lets the URL loader handle leaving the current page, then saves user
        // information. Both window listeners call this and catch its exceptions.
        bec.notify(EventCoordinator.GENERAL_MESSAGE, "Caching page appearance...");
	bjURLLoader.leavingPage();
        sessionManager.saveUserInfo();

    }


    /**
     * Sets some variables for event coordination
     */
    private static void setEventCoordinatorVariables() {
        // Passes the animator that addToolbar read from the toolbar widgets.
        bec.setAnimator(animator);
    }


    /**
     * This method sets variables used by the BluejayURLLoader.
     */
    private static void setBluejayURLLoaderVariables() {
	// Runs twice: from initializeMainWindow before login, and from initialServerLogin with the
	// connection state, session history and session manager set. It needs bjWidgets and the edit
	// menu's undo item.
	bjURLLoader.setEventCoordinator(bec);
	bjURLLoader.setTf(tf);
	bjURLLoader.setTask(task);
	bjURLLoader.setBackFunction(back, historyMenu.getBack());
	bjURLLoader.setForwardFunction(forward, historyMenu.getForward());
	bjURLLoader.setLocalHistory(localHistory);
	bjURLLoader.setHaveConnection(haveConnection);
	bjURLLoader.setActualURLName(actualURLName);
	bjURLLoader.setSessionHistory(sessionHistory);
	bjURLLoader.setSessionManager(sessionManager);
	bjURLLoader.setButtonUndo(bjWidgets.getUndoButton());
	bjURLLoader.setMenuUndo(editMenu.getUndoMenu());
	bjURLLoader.setHistoryMenuManager(historyMenu);
    }


    private void createDTDMarkupSpecifiers() {
	SplashWindow.setStatus("Registering document types...");

	// vizMgr is also handed to the edit and view menus, so this must run before addMenus.
	vizMgr = new VisibilityManager();   // createDTDMarkupSpecifiers done in makeContentPane so can get dlist
        // A drawn ratio of 2.0 is applied to every specifier that takes vizMgr.
        vizMgr.setDrawnRatio(2.0); // should be done with option and
	// not hardcoded
	vizMgr.setDList(dlist);
	// Eight specifiers are registered; five of them share the visibility manager, while the BIOML,
	// MOBY and Xbel ones are created without it.
	DTDMarkupSpecifier[] dtdMarkupSpecifierArray =
	{ new BIOMLMarkupSpecifier(),
	  new AGAVEMarkupSpecifier(vizMgr),
          new ReadSeqMarkupSpecifier(vizMgr),
          new GBSeqXMLMarkupSpecifier(vizMgr),
          new MOBYMarkupSpecifier(),
          new GBSetXMLMarkupSpecifier(vizMgr),
	  new TIGRXMLMarkupSpecifier(vizMgr),
	  new XbelMarkupSpecifier() };
	// The same array object goes to the object list and to XMLSerializer, so both see the same
	// specifiers in the same order.
	dlist.setDTDMarkupSpecifiers(dtdMarkupSpecifierArray);
	// The edit menu is given to dlist together with the visibility manager.
	dlist.setVisibilityManager(vizMgr, editMenu);
	XMLSerializer.setDTDMarkupSpecifiers(dtdMarkupSpecifierArray);
    }



    private void addToolbar() {
        mainToolBars =  new JPanel();
	// Widgets are configured before addToolbarWidgets builds them into the panel; the controls are
	// read back only afterwards.
	bjWidgets = new ToolbarWidgets();
	bjWidgets.setDList(dlist);
	bjWidgets.setCodeBase(BJCodeBase);
	bjWidgets.setIsAnApplet(isAnApplet);
	bjWidgets.setAnimator(animator);
	bjWidgets.setLocalHistory(localHistory);
	bjWidgets.setURLLoader(bjURLLoader);
	bjWidgets.setBEC(bec);
	bjWidgets.setBookmarksMenu(bookmarksMenu);
	bjWidgets.addToolbarWidgets(mainToolBars);
	tf = bjWidgets.getTF();
	back = bjWidgets.getBack();
	forward = bjWidgets.getForward();
	refresh = bjWidgets.getRefresh();
	stop = bjWidgets.getStop();
	// The animator is taken from the widgets, replacing the null passed in above.
	animator = bjWidgets.getAnimator();
	// Places the toolbar in the surface's NORTH region.
	surface.add(mainToolBars, BorderLayout.NORTH);
    }




    /**
     * Subscribes to Batik's loading, build and rendering events, turning them into status messages
     * and follow-up work, then switches the linear graphics to Batik mode.
     */
    private void setBatik (){
	SplashWindow.setStatus("Initializing SVG graphics...");
        try {
	    // subscribe dlist to Batik's events
	    dlist.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
		    public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
			bec.notify(EventCoordinator.GENERAL_MESSAGE,
                                   "Document Loading...");
		    }
		    public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
                        bec.notify(EventCoordinator.GENERAL_MESSAGE,
                                   "Document Loaded.");
		    }
		});
	    dlist.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
		    public void gvtBuildStarted(GVTTreeBuilderEvent e) {
			bec.notify(EventCoordinator.GENERAL_MESSAGE,
                                   "Build Started...");
		    }
		    public void gvtBuildCompleted(GVTTreeBuilderEvent e){
                        bec.notify(EventCoordinator.GENERAL_MESSAGE,
                                   "Build Done.");
			// After each build the GVT map is rebuilt. When a microarray viewer exists, with no
			// player selected dlist checks the microarray cluster, otherwise it refreshes the
			// display; if array data is loaded the microarray tab is shown as well.
			dlist.getDataManager().buildGVTMap();
			if (dlist.getAbstractLinearGraphics() != null &&
			    dlist.getAbstractLinearGraphics().getArrayViewer() != null){
			    if (!dlist.getAbstractLinearGraphics().getArrayViewer().isPlayerSelected())
                                dlist.checkMicroarrayCluster();
			    else
                                dlist.refreshDisplay();
			    if (dlist.getAbstractLinearGraphics().getArrayViewer().isDataLoaded())
                                dlist.showMicroarrayTab();
			}
			// In memory saving mode the DOM trees are dropped once the GVT tree has been built
			// from them.
			if (dlist.isMemorySavingMode())
                            dlist.getDataManager().clearDOMTrees();
		    }
		});
	    dlist.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
		    public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
			// In memory saving mode SVG trees are cleared both before and after rendering, when
			// possible.
			if (dlist.isMemorySavingMode())
                            dlist.getDataManager().clearSVGTreesIfPossible();
		    }
		    public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                        // END_LOADING marks the end of a page load for the event coordinator.
                        bec.notify(EventCoordinator.END_LOADING,
                                   "Rendering Done.");
                        if (dlist.isMemorySavingMode())
                            dlist.getDataManager().clearSVGTreesIfPossible();
		    }
		});
	    // Graphics mode is set after the listeners are attached.
	    dlist.getAbstractLinearGraphics().setBatikGraphicsMode(dlist);
        } catch (Exception ex) {
	    // Any exception stops setup at the failing step and is only logged and printed; the
	    // browser keeps running.
	    logger.warn("Error requesting BATIK: " + ex.getMessage());
	    logger.warn("The class of general exception is "+ex.getClass().getName());
	    ex.printStackTrace();
	}
    }


    public void actionPerformed(ActionEvent e) {
	// Handles the applet's Launch button and the help menu's quickstart command; any other command
	// is only logged.
	if (e.getActionCommand().equals("Launch")) {
	    logger.info("Applet launched successfully.");
            // A null frame means the user closed the applet window; a new frame is built around the
            // existing content pane and menus, and login runs again.
            if (main_frame == null) {
		logger.warn("Main frame is null. Loading new frame...");
		main_frame = new JFrame("Applet version: Bluejay Browser Test");
		// DISPOSE_ON_CLOSE plus the windowClosed listener clears main_frame, so a later Launch can
		// build yet another window.
		main_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		main_frame.addWindowListener
		    (new WindowAdapter() {
			    public void windowClosed(WindowEvent we) {
				main_frame = null;
			    }});
		// The static surface and menu bar are moved into the new frame, so the existing components
		// and document are reused.
		main_frame.setContentPane(surface);
		main_frame.setJMenuBar(menuBar);
		main_frame.pack();
		main_frame.setVisible(true);
		// Login runs again, creating a new session manager with this object as its listener.
		initialServerLogin(this);
	    }
	} else if (e.getActionCommand().equals("quickstart")) {
	    // Application mode reads quickstart.txt from the working directory; with user.dir
	    // "/opt/app" and separator "/" the URL is "file:/opt/app/quickstart.txt".
	    if (!isAnApplet) {
		String pwd = null;
		try{
		    pwd = ("file:" + System.getProperty("user.dir") + System.getProperty("file.separator") + "quickstart.txt");
		    URL quick = new URL(pwd);
		    JEditorPane jep = new JEditorPane(quick);
		    jep.setEditable(false);
		    JOptionPane.showMessageDialog(this,jep, "Quick Start",
						  JOptionPane.PLAIN_MESSAGE);
		} catch (Exception ex) {logger.warn("Couldn't create help URL: "+pwd);}
	    } else {
		try {
		    // Applet mode loads quickstart.html relative to the code base, shown at 300 by 400,
		    // with links opened through the applet context.
		    JEditorPane jep = new JEditorPane(getURL("quickstart.html"));
		    jep.setPreferredSize(new Dimension(300, 400));
		    jep.setEditable(false);
		    jep.addHyperlinkListener(new AppletLinkListener(jep, metaApplet.getAppletContext()));
		    JOptionPane.showMessageDialog(this, jep,"Quick Start",
						  JOptionPane.PLAIN_MESSAGE);
		} catch (IOException ioe) {
		    logger.warn("actionPerformed: quickstart: BAD EDITORPANE , YOU'RE MISBEHAVING! BAD! BAD!"+ioe.getMessage());
		} catch (Exception ex) {
		    logger.warn("actionPerformed: quickstart: General exception:"+ex.getMessage());
		}
	    }
	}
	else{
	    // Other commands are only logged as warnings.
	    logger.warn("Detected an unknown action command " + e.getActionCommand());
	}
    }


    public void setSize(int width, int height) {
	// validate() follows the resize so the layout is recomputed right away.
	super.setSize(width, height);
	validate();
    }


    public JMenuBar createMenu() {
	// A new bar is built on each call; initializeMainWindow keeps the first one in menuBar.
	JMenuBar menuBar = new JMenuBar();
	addMenus(menuBar);
	return menuBar;
    }


    private void checkForDebugDEBUG() {
	// Debug.DEBUG only produces this warning; it does not change what gets logged.
	if (Debug.DEBUG) {
	    logger.warn("The use of gui.util.Debug.DEBUG for debugging statements is deprecated in Bluejay.\n"
			+ "It should only be used to run debugging processes.\n"
			+ "Debug.DEBUG has been replaced by log4j statements.\n"
			+ "Please see DebuggingStatements in the Bluejay TWiki for more information.\n"
			+ "http://wiki.example/twiki/bluejay/bin/view/Codev/DebuggingStatements");
	}
    }


    /**
     * Every manager gets its dependencies before its menu is created. setViewMenuVariables runs
     * first and already reads documentMenu's thumbnail dialog, before the document menu is
     * created.
     */
    protected void addMenus(JMenuBar menuBar) {
	
	SplashWindow.setStatus("Creating menus...");

	//
	// Set up the menu managers
	setViewMenuVariables();
	setEditMenuVariables();
	setBookmarksMenuVariables();
	setHistoryMenuVariables();
	setXbelBookmarksGUIVariables();
	setProgramMenuVariables();
	setDocumentMenuVariables();
	setComparisonMenuVariables();


	// program menu
	JMenu menu = programMenu.createMenu();
	menuBar.add(menu); // PROGRAM

	// Edit menu
	JMenu editMenuC = editMenu.createMenu();
	menuBar.add(editMenuC);

	// investigation menu menu
	Investigation = sessionMenu.createMenu();
	menuBar.add(Investigation);

	// History menu
	history = historyMenu.createMenu();
	menuBar.add(history);

	// Bookmark menu
	JMenu bookmarkMenu = bookmarksMenu.getMenu();
	menuBar.add(bookmarkMenu);

	// "Document" menu: Open, save, refresh, etc.
	JMenu documentMenuC = documentMenu.createMenu();
	menuBar.add(documentMenuC);

	// "Views" menu
	JMenu viewMenuC = viewMenu.createMenu();
	menuBar.add(viewMenuC);

	//----------------------------------------------------------------------
	// "Compare" menu
	JMenu menuCompare;
	menuCompare = comparisonMenu.createMenu();
	menuBar.add(menuCompare);

	//----------------------------------------------------------------------
	// "Microarrays" menu
	JMenu menuMicroarrays;

	// The microarray menu is configured inline with the viewer, tabs, list, loader and the other
	// managers it calls.
	arrayMenu.setMultipleArrayViewer(arrayViewer);
	arrayMenu.setTabbedPane(tabbedPane);
	arrayMenu.setDList(dlist);
	arrayMenu.setURLLoader(bjURLLoader);
	arrayMenu.setBookmarkMenuManager(bookmarksMenu);
	arrayMenu.setComparisonManager(comparisonMenu);
	arrayMenu.setViewManager(viewMenu);
	menuMicroarrays = arrayMenu.createMenu();
	menuBar.add(menuMicroarrays);

	// Horizontal glue pushes the Help menu to the right edge of the bar.
	menuBar.add(Box.createHorizontalGlue());
	//----------------------------------------------------------------------
	// "Help" menu

	setHelpMenuVariables();
	// This object receives the help menu's actions, including the quickstart command handled in
	// actionPerformed.
	helpMenu.addActionListener(this);
	JMenu menuHelp = helpMenu.createMenu();
	menuBar.add(menuHelp);
    }


    /**
     * Set the variables needed by the ProgramMenuManager for initialization.
     */
    private void setProgramMenuVariables() {
	// Values are captured at call time; io, dlist and main_frame must already be set, so this runs
	// only after makeContentPane.
	programMenu.setIO(io);
	programMenu.setDList(dlist);
	programMenu.setDos(dos);
	programMenu.setErrorPane(errorPane);
	programMenu.setIsAnApplet(isAnApplet);
	programMenu.setNotSigned(notSigned);
	// A copy of the flag; later changes to the static field are not seen by the program menu.
	programMenu.setScheduledToResetMainParser(scheduledToResetMainParser);
	programMenu.setEventCoordinator(bec);
	programMenu.setUsingXLinkFilter(usingXLinkFilter);
	programMenu.setMainFrame(main_frame);
	programMenu.setBJURLLoader(bjURLLoader);
    }


    /**
     * Set the variables needed by the EditMenuManager for initialization.
     */
    private void setEditMenuVariables() {
	// The edit menu gets the same visibility manager and history table the other components use.
	editMenu.setDList(dlist);
	editMenu.setViewMenuManager(viewMenu);
	editMenu.setToolbarWidgets(bjWidgets);
	editMenu.setVisibilityManager(vizMgr);
	editMenu.setHistoryTable(ht);
	editMenu.setURLLoader(bjURLLoader);
    }


    /**
     * Set the variables needed by the HistoryMenuManager for initialization.
     */
    private void setHistoryMenuVariables() {
	// The history menu is given the toolbar's URL combo box as its history list.
	historyMenu.setToolbarWidgets(bjWidgets);
	historyMenu.setHistoryList(tf);
	historyMenu.setURLLoader(bjURLLoader);
    }


    /**
     * Set the variables needed by the BookmarksMenuManager for initialization.
     */
    private void setBookmarksMenuVariables() {
	bookmarksMenu.setURLLoader(bjURLLoader);
	// The bookmarks menu gets the XBEL bookmark GUI it shares with the comparison menu.
	bookmarksMenu.setMainFrame(main_frame);
	bookmarksMenu.setTF(tf);
	bookmarksMenu.setXbelBMGUI(xbelBM);
    }


    /**
     * Set the variables needed by the XbelBookmarkGUI for initialization.
     */
    private void setXbelBookmarksGUIVariables() {
	// Gives the bookmark GUI the comparison and view menu managers plus dlist.
	xbelBM.setComparisonMenuMgr(comparisonMenu);
	xbelBM.setViewMenuMgr(viewMenu);
	xbelBM.setDList(dlist);
    }


    /**
     * Set the variables needed by the DocumentMenuManager for initialization.
     */
    private void setDocumentMenuVariables() {
	// Needs the file choosers, which may be null if creation failed, and the toolbar's open
	// button.
	documentMenu.setDList(dlist);
        documentMenu.setIO(io);
        documentMenu.setLocalHistory(localHistory);
        documentMenu.setMimeTypes(mimetypes);
        documentMenu.setNotSigned(notSigned);
        documentMenu.setSVGFC(svgFC);
	documentMenu.setEventCoordinator(bec);
        documentMenu.setURLLoader(bjURLLoader);
        documentMenu.setXmlFC(xmlFC);
        documentMenu.setMainFrame(main_frame);
        documentMenu.setOpenButton(bjWidgets.getOpenButton());
	documentMenu.setComparisonMenuMgr(comparisonMenu);
	documentMenu.setViewMenuMgr(viewMenu);
    }


    /**
     * Set the variables needed by the ViewMenuManager for initialization.
     */
    private void setViewMenuVariables() {
	// The view menu gets the tabbed pane and main scroll pane built in makeContentPane.
	viewMenu.setDList(dlist);
	viewMenu.setLocalHistory(localHistory);
	viewMenu.setTabbedPane(tabbedPane);
	viewMenu.setToolbarWidgets(bjWidgets);
	viewMenu.setMainsPane(mainspane);
	viewMenu.setThumbnailDialog(documentMenu.getThumbnailDialog());
	viewMenu.setMultipleArrayViewer(arrayViewer);
	viewMenu.setVisibilityManager(vizMgr);
	viewMenu.setMainFrame(main_frame);
    }


    /**
     * Set the variables needed by the HelpMenuManager for initialization.
     */
    private void setHelpMenuVariables() {
	// Only an applet has an applet context.
	helpMenu.setAppletContext(isAnApplet ? metaApplet.getAppletContext() : null);
	helpMenu.setCodeBase(BJCodeBase);
	helpMenu.setIsAnApplet(isAnApplet);
	helpMenu.setMainFrame(main_frame);
	helpMenu.setNotSigned(notSigned);
    }


    /**
     * Set the variables needed by the ComparisonMenuManager for initialization.
     */
    public void setComparisonMenuVariables() {
	// Parser, graphics and comparison pool come from dlist, so dlist must exist.
	comparisonMenu.setURLLoader(bjURLLoader);
	comparisonMenu.setXbelBMGUI(xbelBM);
	comparisonMenu.setDList(dlist);
	comparisonMenu.setParser(dlist.getBluejayParser());
	comparisonMenu.setGraphics(dlist.getAbstractLinearGraphics());
	comparisonMenu.setComparisonPool(dlist.getComparisonPool());
	comparisonMenu.setXmlFileChooser(xmlFC);
	// main sets startpage before this runs, while init never assigns it, so in applet mode the
	// master URL is null.
	comparisonMenu.setMasterURL(startpage);
    }


    /**
     * Resolves a file name against the applet code base and returns null if the URL is malformed;
     * it reads metaApplet, which is null in application mode, and is called only from the applet
     * branch.
     */
    protected URL getURL(String filename) {
        URL codeBase = metaApplet.getCodeBase();
        URL url = null;
        try {
            url = new URL(codeBase, filename);
        } catch (java.net.MalformedURLException e) {
	    logger.warn("Couldn't create file/image: badly specified URL.");
	    return null;
	}
        return url;
    }


    /**
     * Handles changes of the connection and login properties reported
     * by the SessionManager.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Handles the two properties registered in initialServerLogin; other property names are
        // ignored.
        if (evt.getPropertyName().equals("server_connection")) {
	    // The cast and unboxing require a non-null Boolean as the new value.
	    boolean value = ((Boolean) evt.getNewValue()).booleanValue();
	    if (value) {
		// Online: connected icon, session menu and toolbar enabled, title set to anonymous.
		connectedIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("images/connected.gif")));
		connectedIcon.setToolTipText("Connected");
		bec.notify(EventCoordinator.CONNECTION_FOUND, "Connection established!");
		sessionMenu.setSessionMenuEnabled(true);
		bjWidgets.setOnline(true);
		if (main_frame == null) {
		    // the applet window is closed; there is no title to update
		} else if (isAnApplet) {
		    main_frame.setTitle("Bluejay Browser Applet: User Anonymous");
		} else {
		    main_frame.setTitle("Bluejay Browser Application: User Anonymous");
		}
	    } else {
                // Offline: disconnected icon, session menu disabled, toolbar offline, title shows
                // no connection.
                connectedIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("images/notconnected.gif")));
                connectedIcon.setToolTipText("No server connection");
		bec.notify(EventCoordinator.CONNECTION_LOST, "Connection lost!");
		sessionMenu.setSessionMenuEnabled(false);
		bjWidgets.setOnline(false);
		if (main_frame == null) {
		    // the applet window is closed; there is no title to update
		} else if (isAnApplet) {
		    main_frame.setTitle("Bluejay Browser Applet: No connection");
		} else {
		    main_frame.setTitle("Bluejay Browser Application: No connection");
		}
	    }
	} else if (evt.getPropertyName().equals("logged_in")) {
	    logger.info("propertyChange in LOGGED_IN_PROPERTY");
	    // The new value must be a non-null String; values other than the three below change
	    // nothing.
	    String value = (String) evt.getNewValue();
	    // A returning user's saved bookmarks are loaded, while a new user gets loadNewBookmarks;
	    // both get the logoff entry in the Investigation menu.
	    if (value.equals("oldie_just_logged_in")) {
		bookmarksMenu.setLoggedIn(true);
		sessionManager.loadBookmarks();
		sessionMenu.setLogoffMenu(Investigation);
	    } else if (value.equals("newbie_just_logged_in")) {
		bookmarksMenu.setLoggedIn(true);
		sessionManager.loadNewBookmarks();
		sessionMenu.setLogoffMenu(Investigation);
	    } else if (value.equals("guest_just_logged_in")) {
		bookmarksMenu.setLoggedIn(false);
		// A guest gets a new session history, which must be pushed to the URL loader, session menu
		// and investigation loader, since each holds its own reference.
		sessionHistory = sessionManager.initialSessionManagerLogin();
		bjURLLoader.setSessionHistory(sessionHistory);
		sessionMenu.setSessionHistory(sessionHistory);
		loadInvestigation.setSessionHistory(sessionHistory);
		loadInvestigation.loadCurrentInvestigation();
		if (main_frame == null) {
		    // the applet window is closed; there is no title to update
		} else if (isAnApplet) {
		    main_frame.setTitle("Bluejay Browser Applet: User Anonymous");
		} else {
		    main_frame.setTitle("Bluejay Browser Application: User Anonymous");
		}
	    }
        }
    }
}
