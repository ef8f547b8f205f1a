/*
 * Asks for the name and category of a new investigation in a dialog, has the session manager
 * create it, and then loads it. Every collaborator arrives through a setter, and all of them must
 * be set before createInvestigation runs. setLoadCurrentInvestigationVariables copies this
 * object's state into the LoadCurrentInvestigation helper just before loading, so the helper works
 * with the history of the investigation just created.
 */
package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.session.NameExistsException;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.GridLayout;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Asks for the name and category of a new investigation, creates it on the server and loads
 * it.
 */
public class InvestigationCreator {
	private static Logger logger = Logger.getLogger(InvestigationCreator.class);

	private History localHistory;
	private SessionManager sessionManager;
	private ca.cyrovio.bluejay.session.History sessionHistory;
	private LoadCurrentInvestigation loadInvestigation;
	private URL actualURLName;
	private JComboBox tf;
	private BluejayURLLoader urlLoader;
	private JButton back;
	private ParseTask task;
	private boolean usingXLinkFilter;
	private boolean haveStartupPage;
	private boolean haveConnection;

	public InvestigationCreator() {
	}

	/**
	 * Shows the dialog until a new investigation is made or the user cancels. The categories
	 * are the server's.
	 */
	public void createInvestigation(JFrame frame) {
		// The names fill the combo box. The ID at the same index is the category sent to the
		// server, so the two vectors must have the same order and length.
		Vector names = sessionManager.getICategoryNames();
		Vector ids = sessionManager.getICategoryIDs();
		// If either vector is missing, the user gets an error and no dialog is shown.
		if (names == null || ids == null) {
			JOptionPane.showMessageDialog(frame, "No investigation categories are available.",
					"New Investigation", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JTextField name = new JTextField(20);
		JComboBox category = new JComboBox(names);
		JPanel panel = new JPanel(new GridLayout(2, 2));
		panel.add(new JLabel("Name:"));
		panel.add(name);
		panel.add(new JLabel("Category:"));
		panel.add(category);

		// The same panel is shown again after each error, so the typed name and the chosen
		// category are kept. Cancel or closing the dialog leaves without creating anything.
		while (JOptionPane.showConfirmDialog(frame, panel, "New Investigation",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// A blank or whitespace-only name is refused.
			if (name.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(frame, "Please enter a name for the investigation",
						"New Investigation", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// The selected index picks the matching ID, e.g. the third category (index 2) sends
			// ids.elementAt(2).
			int categoryID = ((Integer) ids.elementAt(category.getSelectedIndex())).intValue();
			try {
				// The name is sent trimmed, so "  Kinases " becomes "Kinases". A duplicate name
				// shows a message and asks again.
				sessionHistory = sessionManager.createNewInvestigation(name.getText().trim(), categoryID);
			} catch (NameExistsException e) {
				logger.warn(e.getMessage());
				JOptionPane.showMessageDialog(frame, "You already have an investigation with this name",
						"New Investigation", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// The loader gets the new history before anything is loaded.
			urlLoader.setSessionHistory(sessionHistory);
			// This copy has to come before loadCurrentInvestigation, otherwise the helper would
			// still hold the history it was given earlier.
			setLoadCurrentInvestigationVariables();
			loadInvestigation.loadCurrentInvestigation();
			// A successful creation ends the dialog loop.
			return;
		}
	}

	/**
	 * Hands every collaborator and flag to the helper, overwriting whatever it held before.
	 */
	private void setLoadCurrentInvestigationVariables() {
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

	public void setBack(JButton back) {
		this.back = back;
	}

	public void setHaveConnection(boolean haveConnection) {
		this.haveConnection = haveConnection;
	}

	public void setHaveStartupPage(boolean haveStartupPage) {
		this.haveStartupPage = haveStartupPage;
	}

	public void setLocalHistory(History localHistory) {
		this.localHistory = localHistory;
	}

	public void setSessionHistory(ca.cyrovio.bluejay.session.History sessionHistory) {
		this.sessionHistory = sessionHistory;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setTF(JComboBox tf) {
		this.tf = tf;
	}

	public void setTask(ParseTask task) {
		this.task = task;
	}

	public void setURLLoader(BluejayURLLoader urlLoader) {
		this.urlLoader = urlLoader;
	}

	public void setActualURLName(URL actualURLName) {
		this.actualURLName = actualURLName;
	}

	public void setUsingXLinkFilter(boolean usingXLinkFilter) {
		this.usingXLinkFilter = usingXLinkFilter;
	}

	/**
	 * Required: createInvestigation calls this object without a null check.
	 */
	public void setLoadCurrentInvestigation(LoadCurrentInvestigation loadInvestigation) {
		this.loadInvestigation = loadInvestigation;
	}
}
