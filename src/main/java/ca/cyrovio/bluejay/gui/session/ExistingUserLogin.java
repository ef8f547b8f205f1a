package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.session.PasswordMismatchException;
import ca.cyrovio.bluejay.session.UserDoesNotExistException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Logs in with an existing account and resumes its current investigation.
 */
public class ExistingUserLogin extends UserLogin {
	private static Logger logger = Logger.getLogger(ExistingUserLogin.class);

	public ExistingUserLogin(String userName, String pass) {
		super(userName, pass);
	}

	/**
	 * Logs the user in, retitles the frame, loads the current investigation and fills the URL
	 * combo box from its history. An unknown user or a wrong password is reported in a dialog
	 * and gives UNSUCCESSFUL.
	 */
	public boolean login() {
		try {
			sessionManager.loginExistingUser(username, password);

			setMainFrameTitle(username);
			sessionHistory = sessionManager.getCurrentSessionHistory();
			// The loader and the session menu record into the session history, so they get the
			// user's one.
			urlLoader.setSessionHistory(sessionHistory);
			sessionMenu.setSessionHistory(sessionHistory);
			setLoadCurrentInvestigationVariables();
			loadInvestigation.loadCurrentInvestigation();
			localHistory.setRemoteHistory(sessionHistory);
			parseHistoryIntoComboBox();
			logger.debug("localHistory size is : " + localHistory.historySize());
			return SUCCESSFUL;

		} catch (UserDoesNotExistException e) {
			logger.warn(e.getMessage());
			showError("There is no account for this email user name. To create one, tick the " +
					"new account box.", "User does not exist");
		} catch (PasswordMismatchException e) {
			logger.warn(e.getMessage());
			showError("The password is not correct for this email user name. Please retype it.",
					"Wrong password");
		}
		return UNSUCCESSFUL;
	}

	private void showError(String message, String title) {
		JOptionPane.showOptionDialog(
				main_frame,	//parent
				message, //message
				title,                //title
				JOptionPane.YES_NO_OPTION,  //option type
				JOptionPane.ERROR_MESSAGE, //message type
				null,                       //icon (null = default icon)
				new String[] {"Dismiss"}, //options
				"Dismiss");           //initial value
	}
}
