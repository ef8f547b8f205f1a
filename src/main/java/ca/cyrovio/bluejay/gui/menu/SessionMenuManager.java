/*
 * Builds the Swing "Session" menu with login, logout, settings and a work offline/online toggle,
 * and handles their action commands. Every field except the two labels is static, so all instances
 * share the menu items and the collaborators passed in through the setters. Those setters must run
 * before an item fires, because actionPerformed and the set*Variables methods pass these values on
 * to SessionLogin, SessionSettings and the investigation creator. createMenu makes the top-level
 * menu and createSessionMenu fills it. The logout handlers and setLogoffMenu then swap login and
 * logout at index 0.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.session.InvestigationCreator;
import ca.cyrovio.bluejay.gui.session.LoadCurrentInvestigation;
import ca.cyrovio.bluejay.gui.session.SessionLogin;
import ca.cyrovio.bluejay.gui.session.SessionSettings;
import ca.cyrovio.bluejay.gui.util.CodeBase;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Registers itself as the listener on its own items and dispatches on the action command string,
 * so each command set on an item must match a branch in actionPerformed.
 */
public class SessionMenuManager implements BluejayMenuManager, ActionListener {
	/**
	 * Compared against the toggle item's current text to pick the direction; the item starts as
	 * "Work Offline", matching WORK_OFFLINE.
	 */
	private final String WORK_ONLINE = "Work Online";
	private final String WORK_OFFLINE = "Work Offline";
	
	/**
	 * Read when createSessionMenu runs and passed to the login dialog; setting it later does not
	 * change the login item's enabled state by itself.
	 */
	private static boolean haveConnection = false;
	private static boolean isAnApplet = false;
	
	private static SessionLogin sessionLogin = new SessionLogin();
	private static SessionSettings sessionSettings = new SessionSettings();
	private static JFrame main_frame;
	private static History localHistory;
	private static SessionManager sessionManager;
	private static ca.cyrovio.bluejay.session.History sessionHistory;
	private static InvestigationCreator makeInvestigation;
	private static LoadCurrentInvestigation loadInvestigation;
	private static URL actualURLName;
	private static JComboBox tf;
	private static BluejayURLLoader urlLoader;
	private static JButton back;
	private static JButton forward;
	private static ParseTask task;
	private static CodeBase codeBase;
	private static boolean usingXLinkFilter;
	private static boolean haveStartupPage;

	private static JMenuItem logIn;
	private static JMenuItem logOut;
	private static JMenuItem settings;
	private static JMenuItem workOffline;
	private static JMenu menu;
	
	/**
	 * Each construction replaces the shared static items, so createSessionMenu must run after the
	 * last instance is made. Login and logout share VK_L because the swap code keeps only one of
	 * them in the menu.
	 */
	public SessionMenuManager() {
		logIn = new JMenuItem("Login");
		logIn.setMnemonic(KeyEvent.VK_L);
		logOut = new JMenuItem("Logout");
		logOut.setMnemonic(KeyEvent.VK_L);
		settings = new JMenuItem("Settings");
		settings.setMnemonic(KeyEvent.VK_S);
		workOffline = new JMenuItem("Work Offline");
		workOffline.setMnemonic(KeyEvent.VK_W);
	}
	
	/**
	 * Returns an empty menu and records it, so later swaps act on it until createSessionMenu or
	 * setLogoffMenu records another.
	 */
	public JMenu createMenu() {
		JMenu menu = new JMenu("Session");
    	menu.setMnemonic(KeyEvent.VK_S);
    	menu.setEnabled(true);
    	SessionMenuManager.menu = menu;
    	return (menu);
	}
	
	public void createSessionMenu(JMenu menu) {
		// Session menu
		// Log in
		// Enabled by the connection state; the listener is there for a later connection too.
		logIn.setEnabled(haveConnection);
        logIn.addActionListener(this);
        logIn.setActionCommand("User Login");
		menu.add(logIn);
        // Log out
        logOut.addActionListener(this);
        logOut.setActionCommand("Logout");
        logOut.setEnabled(true);
        // Create Investigation
        JMenuItem createInvestigationMenuItem = new JMenuItem("New");
        createInvestigationMenuItem.setEnabled(false);
        createInvestigationMenuItem.addActionListener(this);
        createInvestigationMenuItem.setActionCommand("Create Investigation");
        // Resume investigation
        JMenuItem resumeInvestigationMenuItem = new JMenuItem("Resume...");
        resumeInvestigationMenuItem.setEnabled(false);
        // Destroy session
        JMenuItem destroySessionMenuItem = new JMenuItem("Destroy...");
        destroySessionMenuItem.setEnabled(false);
        // Settings
        settings.setEnabled(false);
        settings.addActionListener(this);
        settings.setActionCommand("Session Settings");
        menu.add(settings);
        workOffline.setEnabled(true);
        workOffline.addActionListener(this);
        workOffline.setActionCommand("Work Offline");
        menu.add(workOffline);
        SessionMenuManager.menu = menu;
	}
	
	/**
	 * Appends the item and makes the given menu the one later swaps act on.
	 */
	public void updateSessionMenu(JMenuItem item, JMenu menu) {
		menu.add(item);
        SessionMenuManager.menu = menu;
    }

	/**
	 * Login and settings are always toggled together; logout and the offline toggle are left as
	 * they are.
	 */
	public void setSessionMenuEnabled(boolean enabled) {
		logIn.setEnabled(enabled);
		settings.setEnabled(enabled);
	}
	
	public void setHaveConnection(boolean have) {
		haveConnection = have;
	}
	
	public void setIsAnApplet(boolean is) {
		isAnApplet = is;
	}
	
	public void setMainFrame(JFrame frame) {
		main_frame = frame;
	}
	
	public void setLocalHistory(History hist) {
		localHistory = hist;
	}
	
	public void setSessionHistory(ca.cyrovio.bluejay.session.History shist) {
		sessionHistory = shist;
	}
	
	public void setSessionManager(SessionManager sm) {
		sessionManager = sm;
	}
	
	public void setLoadCurrentInvestigation(LoadCurrentInvestigation lci) {
		loadInvestigation = lci;
	}
	
	public void setActualURLName(URL aURLN) {
		actualURLName = aURLN;
	}

	public void setTF(JComboBox tf) {
		this.tf = tf;
	}
	
	public void setURLLoader(BluejayURLLoader loader) {
		urlLoader = loader;
	}

	public void setBack(JButton back) {
		this.back = back;
	}
	
	public void setForward(JButton forward) {
		this.forward = forward;
	}
	
	public void setTask(ParseTask t) {
		task = t;
	}
	
	public void setCodeBase(CodeBase cb) {
		codeBase = cb;
	}
	
	public void setUsingXLinkFilter(boolean use) {
		usingXLinkFilter = use;
	}

	public void setHaveStartupPage(boolean haveStartupPage) {
		this.haveStartupPage = haveStartupPage;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(Debug.DEBUG) System.out.println("action performed "+e.getSource().toString());
        if(e.getActionCommand().equals("User Login")) {
        	// Pushes the current shared state, including this manager, into the login dialog just
        	// before it opens, so values set after startup are seen.
        	setSessionLoginVariables();
        	sessionLogin.runLogin(main_frame, isAnApplet);
        } else if(e.getActionCommand().equals("Create Investigation")) {
        	makeInvestigation.createInvestigation(new JFrame());
        } else if(e.getActionCommand().equals("Session Settings")) {
        	System.err.println("MT: Request for User Settings");
        	setSessionSettingsVariables();
            sessionSettings.runSettings(main_frame, isAnApplet);
        } else if(e.getActionCommand().equals("Logout")) {
			System.err.println("Logging out");
			// User info is saved and the page is left before the session manager logs out.
			// Settings is then disabled again, as at startup.
			sessionManager.saveUserInfo();
			urlLoader.leavingPage();
			sessionManager.logout();
			settings.setEnabled(false);
			// Inserting before removing puts login back at the top, restoring the logged-out
			// layout.
			menu.insert(logIn, 0);
			menu.remove(logOut);
        } else if(e.getActionCommand().equals("Work Offline")) {
        	// The label decides the direction: with "Work Offline" shown, workOffline(true) runs
        	// and the label becomes "Work Online". The next click calls workOffline(false) and
        	// restores the label.
        	if(workOffline.getText().equals(WORK_OFFLINE)) {
        		sessionManager.workOffline(true);
        		workOffline.setText(WORK_ONLINE);
        		// logged out on the server, as by Logout
        		menu.insert(logIn, 0);
        		menu.remove(logOut);
        	} else if(workOffline.getText().equals(WORK_ONLINE)) {
        		sessionManager.workOffline(false);
        		workOffline.setText(WORK_OFFLINE);
        	}
        }
	}

	/**
	 * Copies every shared collaborator into the static SessionLogin, so each login uses whatever
	 * the setters last stored.
	 */
	public void setSessionLoginVariables() {
		sessionLogin.setBack(back);
		sessionLogin.setCodeBase(codeBase);
		sessionLogin.setForward(forward);
		sessionLogin.setHaveConnection(haveConnection);
		sessionLogin.setHaveStartupPage(haveStartupPage);
		sessionLogin.setLoadCurrentInvestigation(loadInvestigation);
		sessionLogin.setLocalHistory(localHistory);
		sessionLogin.setMainFrame(main_frame);
		sessionLogin.setSessionHistory(sessionHistory);
		sessionLogin.setSessionManager(sessionManager);
		sessionLogin.setTF(tf);
		sessionLogin.setTask(task);
		sessionLogin.setURLLoader(urlLoader);
		sessionLogin.setUsingXLinkFilter(usingXLinkFilter);
		sessionLogin.setActualURLName(actualURLName);
		sessionLogin.setSessionMenuManager(this);
	}

	/**
	 * Settings needs only the session manager.
	 */
	public void setSessionSettingsVariables() {
		sessionSettings.setSessionManager(sessionManager);
	}

	/**
	 * Same hand-off as for login, minus the main frame, code base and menu manager.
	 */
	public void setMakeInvestigationVariables() {
		makeInvestigation.setBack(back);
		makeInvestigation.setHaveConnection(haveConnection);
		makeInvestigation.setHaveStartupPage(haveStartupPage);
		makeInvestigation.setLocalHistory(localHistory);
		makeInvestigation.setSessionHistory(sessionHistory);
		makeInvestigation.setSessionManager(sessionManager);
		makeInvestigation.setTF(tf);
		makeInvestigation.setTask(task);
		makeInvestigation.setURLLoader(urlLoader);
		makeInvestigation.setActualURLName(actualURLName);
		makeInvestigation.setUsingXLinkFilter(usingXLinkFilter);
		makeInvestigation.setLoadCurrentInvestigation(loadInvestigation);
	}

	/**
	 * The inverse of the logout swap: logout goes to the top and login is removed. The given menu
	 * becomes the one later swaps act on.
	 */
	public void setLogoffMenu(JMenu s) {
		s.insert(logOut, 0);
		s.remove(logIn);
		SessionMenuManager.menu = s;
	}
}
