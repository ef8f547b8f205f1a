package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.LoginPanel;
import ca.cyrovio.bluejay.gui.menu.SessionMenuManager;
import ca.cyrovio.bluejay.gui.util.CodeBase;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.gui.util.NavigationButtons;
import ca.cyrovio.bluejay.session.SessionManager;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * All fields are static, so each setter writes state shared by every instance. Login objects get
 * their values through setLoginVariables.
 */
public class SessionLogin{

	private static History localHistory;
	private static SessionManager sessionManager;
	private static ca.cyrovio.bluejay.session.History sessionHistory;
	private static SessionMenuManager sessionMenu;
	private static LoadCurrentInvestigation loadInvestigation;	
	private static URL actualURLName;
	private static JFrame main_frame;
	private static JComboBox tf;
	private static BluejayURLLoader urlLoader;
	private static JButton back;
	private static JButton forward;
	private static ParseTask task;
	private static CodeBase codeBase;
	private static NavigationButtons buttonSettings = new NavigationButtons(); 
	
	private static boolean usingXLinkFilter;
	private static boolean haveStartupPage;
	private static boolean haveConnection;
	private static boolean isApplet;
	
	private static Logger logger = Logger.getLogger(SessionLogin.class);
	
	/**
	 * Shows the login dialog until a login succeeds or the user cancels. Without a connection no
	 * dialog appears, but the navigation buttons are still configured.
	 */
	public void runLogin(JFrame frame, boolean isApplet){
		// Stored statically so that setLoginVariables passes it on to the login object.
		this.isApplet = isApplet;
		LoginPanel panel = new LoginPanel();
		boolean tryAgain = true;
		String[] options = {"Login","Cancel"};
		UserLogin login;
		ImageIcon icon = new ImageIcon (this.getClass().getClassLoader().getResource("images/j_branch1.gif"));
		
		logger.debug("JS: runLogin checkpoint 0");
		if (haveConnection){
			// Requested once before the loop, so retries after a failed login use the same
			// session.
			sessionManager.requestNewSession();	
			
			while(tryAgain){
				int result = JOptionPane.showOptionDialog(
						frame,                         
						panel,                               
						"Bluejay Login",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						icon,
						options,
						null
				);				
				// The dialog returns the index of the chosen option. "Login" is 0, which equals
				// OK_OPTION. "Cancel" gives 1 and closing the window gives CLOSED_OPTION (-1);
				// both are handled as cancel.
				if (result==JOptionPane.OK_OPTION){
					if (panel.isFilledOut()){
						if(panel.isNewAccount()){
							if (panel.isPasswordConfirmed()){
								login = new NewUserLogin(panel.getUserName(),panel.getPassword());
								// A failed login leaves tryAgain true, so the same panel is shown
								// again.
								tryAgain = !login(login);
							}else{
								// tryAgain stays true, so the login dialog reopens after this
								// message.
								JOptionPane.showOptionDialog(
										frame,	//parent
										"Password and Confirm password are not equal. Please check and retype your desired password", //message
										"Password not Confirmed",                //title
										JOptionPane.YES_NO_OPTION,  //option type
										JOptionPane.ERROR_MESSAGE, //message type
										null,                       //icon (null = default icon)
										new String[] {"Dismiss"}, //options
										"Dismiss");           //initial value				
							}
						}else{
							login = new ExistingUserLogin(panel.getUserName(),panel.getPassword());
							tryAgain = !login(login);
						}
					}else{						
						// tryAgain stays true here as well, so the user is asked again.
						JOptionPane.showOptionDialog(
								frame,	//parent
								"Please enter an email user name and password", //message
								"Login not Completed",                //title
								JOptionPane.YES_NO_OPTION,  //option type
								JOptionPane.ERROR_MESSAGE, //message type
								null,                       //icon (null = default icon)
								new String[] {"Dismiss"}, //options
								"Dismiss");           //initial value					
					}
				}else{
					System.out.println("cancel option"); 
					tryAgain = false;
				}
			}
		}
		
		// Runs on every path, including no connection and cancel, so the buttons always reflect
		// localHistory.
		buttonSettings.setBack(back);
		buttonSettings.setForward(forward);
		buttonSettings.setLocalHistory(localHistory);
		buttonSettings.setNavigationButtons();
}

	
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
	public void setLoadCurrentInvestigation(
			LoadCurrentInvestigation loadInvestigation) {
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
	 * @param login the login to execute, a NewUserLogin or an ExistingUserLogin
	 */
	public boolean login(UserLogin login) {
		// The shared state is copied in first, because UserLogin reads only its own static fields.
		// The session menu is enabled after a success and disabled after a failure.
		setLoginVariables(login);
		boolean result = login.login();
		sessionMenu.setSessionMenuEnabled(result);
		return result;		
	}	
	
	/**
	 * Each call sets an independent static field on the UserLogin side, so the order of these
	 * calls does not matter.
	 */
	public void setLoginVariables(UserLogin login){
		login.setBack(back);
		login.setCodeBase(codeBase);
		login.setForward(forward);
		login.setHaveConnection(haveConnection);
		login.setHaveStartupPage(haveStartupPage);
		login.setLoadCurrentInvestigation(loadInvestigation);
		login.setLocalHistory(localHistory);
		login.setMainFrame(main_frame);
		login.setSessionHistory(sessionHistory);
		login.setSessionManager(sessionManager);
		login.setTF(tf);
		login.setTask(task);
		login.setURLLoader(urlLoader);
		login.setUsingXLinkFilter(usingXLinkFilter);
		login.setActualURLName(actualURLName);
		login.setIsApplet (isApplet);
		login.setSessionMenuManager(sessionMenu);
	}
}
