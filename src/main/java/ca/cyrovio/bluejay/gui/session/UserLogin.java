package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.menu.SessionMenuManager;
import ca.cyrovio.bluejay.gui.util.CodeBase;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.gui.util.NavigationButtons;
import ca.cyrovio.bluejay.session.SessionManager;

import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

/**
 * Base for NewUserLogin and ExistingUserLogin. All state is static, so values set through any
 * instance, including username and password, are shared by every login object.
 */
public class UserLogin {
	
	public static final boolean SUCCESSFUL = true;
	public static final boolean UNSUCCESSFUL = false;
	protected static History localHistory;
	protected static SessionManager sessionManager;
	protected static ca.cyrovio.bluejay.session.History sessionHistory;
	protected static SessionMenuManager sessionMenu;
	protected static LoadCurrentInvestigation loadInvestigation;	
	protected static URL actualURLName;
	protected static JFrame main_frame;
	protected static JComboBox tf;
	protected static BluejayURLLoader urlLoader;
	protected static JButton back;
	protected static JButton forward;
	protected static ParseTask task;
	protected static CodeBase codeBase;
	protected static NavigationButtons buttonSettings = new NavigationButtons(); 
	
	protected static boolean usingXLinkFilter;
	protected static boolean haveStartupPage;
	protected static boolean haveConnection;
	protected static String username;
	protected static String password;
	private static boolean isApplet;
	
	public UserLogin(String user, String pass){
		// Surrounding whitespace is removed from both values. A null argument throws
		// NullPointerException here.
		username = user.trim();
		password = pass.trim();
	}
	
	/**
	 * Always fails; subclasses override it with the real login.
	 */
	public boolean login(){ return false;}
	
	/**
	 * @param localHistory The localHistory to set.
	 */
	public void setLocalHistory(History localHistory) {
		this.localHistory = localHistory;
	}
	/**
	 * @param sessionHistory The sessionHistory to set.
	 */
	public void setSessionHistory(ca.cyrovio.bluejay.session.History sessionHistory) {
		this.sessionHistory = sessionHistory;
	}
	/**
	 * @param sessionManager The sessionManager to set.
	 */
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	/**
	 * @param loadInvestigation The loadInvestigation to set.
	 */
	public void setLoadCurrentInvestigation(LoadCurrentInvestigation loadInvestigation) {
		this.loadInvestigation = loadInvestigation;
	}
	/**
	 * @param actualURLName The actualURLName to set.
	 */
	public void setActualURLName(URL actualURLName) {
		this.actualURLName = actualURLName;
	}
	/**
	 * @param main_frame The main_frame to set.
	 */
	public void setMainFrame(JFrame main_frame) {
		this.main_frame = main_frame;
	}
	/**
	 * @param tf The tf to set.
	 */
	public void setTF(JComboBox tf) {
		this.tf = tf;
	}
	/**
	 * @param urlLoader The urlLoader to set.
	 */
	public void setURLLoader(BluejayURLLoader urlLoader) {
		this.urlLoader = urlLoader;
	}
	/**
	 * @param back The back to set.
	 */
	public void setBack(JButton back) {
		this.back = back;
	}
	/**
	 * @param forward The forward to set.
	 */
	public void setForward(JButton forward) {
		this.forward = forward;
	}
	/**
	 * @param task The task to set.
	 */
	public void setTask(ParseTask task) {
		this.task = task;
	}
	/**
	 * @param codeBase The codeBase to set.
	 */
	public void setCodeBase(CodeBase codeBase) {
		this.codeBase = codeBase;
	}
	/**
	 * @param usingXLinkFilter The usingXLinkFilter to set.
	 */
	public void setUsingXLinkFilter(boolean usingXLinkFilter) {
		this.usingXLinkFilter = usingXLinkFilter;
	}
	/**
	 * @param haveStartupPage The haveStartupPage to set.
	 */
	public void setHaveStartupPage(boolean haveStartupPage) {
		this.haveStartupPage = haveStartupPage;
	}
	/**
	 * @param haveConnection The haveConnection to set.
	 */
	public void setHaveConnection(boolean haveConnection) {
		this.haveConnection = haveConnection;
	}

	/**
	 * @param sessionMenu The SessionMenuManager to set.
	 */
	public void setSessionMenuManager(SessionMenuManager sessionMenu) {
		this.sessionMenu = sessionMenu;		
	}
	/**
	 * @param isApplet The isApplet to set.
	 */
	public void setIsApplet(boolean isApplet) {
		this.isApplet = isApplet;		
	}
	
	/**
	 * Rebuilds the combo box from the session history. Each entry is inserted at the top, so
	 * history [a, b, c] shows as c, b, a. An empty history leaves the box empty.
	 */
	protected void parseHistoryIntoComboBox() {
		Vector theHistory = sessionHistory.getInternetURLs();		
		tf.removeAllItems();
		
		for(int i=0; i<theHistory.size(); i++){
			addComboBoxItem(theHistory.elementAt(i));
		}		
	}
	
	private void addComboBoxItem(Object item){
		
		// Only index 0 is compared, so an older repeat is still added: [a, a, b] shows as b, a,
		// but [a, b, a] shows as a, b, a.
		int index = 0;
		// insert at the top unless it repeats the current first entry
		if ((tf.getItemAt(index) == null) ||
		(tf.getItemAt(index) != null &&	
				!(item.toString().equals(tf.getItemAt(index).toString()))) ){		
				
				String actionCommand = tf.getActionCommand();
				// The action command is blank while inserting and selecting, so listeners can tell
				// this programmatic change from a user choice. It is restored afterwards.
				tf.setActionCommand("");
				tf.insertItemAt(item, 0);
				tf.setSelectedIndex(0);
				tf.setActionCommand(actionCommand);
		}	
	}	
	
	/**
	 * Reads the current static sessionHistory, so call it only after that field has been updated.
	 */
	public void setLoadCurrentInvestigationVariables(){
		loadInvestigation.setBack(back);
		loadInvestigation.setHaveConnection(haveConnection);
		loadInvestigation.setHaveStartupPage(haveStartupPage);
		loadInvestigation.setLocalHistory(localHistory);
		loadInvestigation.setSessionHistory(sessionHistory);
		loadInvestigation.setSessionManager(sessionManager);
		loadInvestigation.setTF(tf);
		loadInvestigation.setTask(task);
		loadInvestigation.setURLLoader(urlLoader);
		loadInvestigation.setActualURLName(actualURLName);
		loadInvestigation.setUsingXLinkFilter(usingXLinkFilter);
	}
	
	/**
	 * isApplet stays false until setIsApplet is called, which gives the application title.
	 */
	public void setMainFrameTitle(String userName){
		if (isApplet)
			main_frame.setTitle("Bluejay Browser Applet: User " + userName);
		else
			main_frame.setTitle("Bluejay Browser Application: User " + userName);
	}
}
