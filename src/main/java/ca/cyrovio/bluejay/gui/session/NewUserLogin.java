/*
 * Creates a new user account through the shared session manager and, if that succeeds, opens a
 * fresh investigation and loads it into the browser window. It uses the static fields inherited
 * from UserLogin, which SessionLogin.setLoginVariables fills before it calls login. The caught
 * session exceptions are logged, and login then returns UNSUCCESSFUL instead of throwing.
 */
package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.session.NameExistsException;
import ca.cyrovio.bluejay.session.PasswordMismatchException;
import ca.cyrovio.bluejay.session.UserAlreadyExistsException;
import ca.cyrovio.bluejay.session.UserDoesNotExistException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class NewUserLogin extends UserLogin {
	private static Logger logger = Logger.getLogger(NewUserLogin.class);
	
	public NewUserLogin(String userName, String pass) {
		super(userName, pass);
	}
	


	public boolean login(){
		try{
			sessionManager.createNewUserAccount(username,password);
			
			
		    setMainFrameTitle(username);
		    // This assignment must come before setLoadCurrentInvestigationVariables, which copies
		    // the static sessionHistory into loadInvestigation.
		    sessionHistory = sessionManager.createNewInvestigation("New", 3);
		    urlLoader.setSessionHistory(sessionHistory);
		    sessionMenu.setSessionHistory(sessionHistory);
	        setLoadCurrentInvestigationVariables();
			loadInvestigation.loadCurrentInvestigation();										
			localHistory.setRemoteHistory(sessionHistory);			
			// Rebuilds the combo box from the new history's URLs, inserting each at the top and
			// skipping one that repeats the current first entry.
			parseHistoryIntoComboBox();						
			logger.debug("JS: localHistory size is : " + localHistory.historySize());
			return SUCCESSFUL;
			
		}catch(UserAlreadyExistsException e){
			logger.warn(e.getMessage());
			// Only this case shows a dialog; the other failures are only logged and printed to
			// standard error.
			JOptionPane.showOptionDialog(
				   main_frame,	//parent
				   "Either you already have an account in which case you do not need " +
				   "to create an account, or someone is already using this email user name. " +
				   "In that case please choose another email user name", //message
				   "User already exists",                //title
				   JOptionPane.YES_NO_OPTION,  //option type
				   JOptionPane.ERROR_MESSAGE, //message type
				   null,                       //icon (null = default icon)
				   new String[] {"Dismiss"}, //options
				   "Dismiss");           //initial value
		}catch(UserDoesNotExistException e){
			logger.warn(e.getMessage());
			System.err.println(e.getMessage());
		}catch(PasswordMismatchException e){
			logger.warn(e.getMessage());
			System.err.println(e.getMessage());
		}catch(NameExistsException e){
			logger.warn(e.getMessage());
			System.err.println(e.getMessage());
		}
		// Reached only after one of the caught exceptions.
		return UNSUCCESSFUL;
	}
	
}
