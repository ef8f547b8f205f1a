package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.session.SessionManager;

import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;

/**
 * Loads the current investigation of the session: the session's history becomes the local
 * history, and unless a start page was given, the investigation's last page is shown again.
 */
public class LoadCurrentInvestigation {
	private static Logger logger = Logger.getLogger(LoadCurrentInvestigation.class);

	/** A revisit: the page is already in the history. */
	private static final boolean NO_ADD_TO_HISTORY = false;

	private History localHistory;
	private ca.cyrovio.bluejay.session.History sessionHistory;
	private SessionManager sessionManager;
	private URL actualURLName;
	private JComboBox tf;
	private BluejayURLLoader urlLoader;
	private JButton back;
	private ParseTask task;
	private BluejayEventCoordinator bec;

	private boolean usingXLinkFilter;
	private boolean haveStartupPage;
	private boolean haveConnection;

	public LoadCurrentInvestigation() {
	}

	/**
	 * Without a server connection nothing happens. Otherwise the local history is rebuilt from
	 * the session history and, if there is no start page, the last page of the investigation is
	 * loaded. An empty history (a new or anonymous investigation) loads nothing.
	 */
	public void loadCurrentInvestigation() {
		if (!haveConnection) {
			logger.debug("No connection: no investigation to load");
			return;
		}
		localHistory.setRemoteHistory(sessionHistory);

		if (!haveStartupPage && localHistory.historySize() > 0) {
			URL page = localHistory.currentLocation();
			if (page != null) {
				logger.debug("Loading the investigation's last page " + page);
				if (bec != null) {
					bec.notify(EventCoordinator.GENERAL_MESSAGE, "Loading the current investigation...");
				}
				urlLoader.gotoURL(page, NO_ADD_TO_HISTORY);
			}
			else {
				logger.warn("The last page of the investigation is no longer available");
			}
		}
		if (back != null) {
			back.setEnabled(localHistory.cur_pos > 0);
		}
	}

	public void setBack(JButton back) {
		this.back = back;
	}

	public void setTF(JComboBox tf) {
		this.tf = tf;
	}

	public void setHaveConnection(boolean haveConnection) {
		this.haveConnection = haveConnection;
	}

	public void setHaveStartupPage(boolean haveStartupPage) {
		this.haveStartupPage = haveStartupPage;
	}

	public void setUsingXLinkFilter(boolean usingXLinkFilter) {
		this.usingXLinkFilter = usingXLinkFilter;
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

	public void setTask(ParseTask task) {
		this.task = task;
	}

	public void setURLLoader(BluejayURLLoader urlLoader) {
		this.urlLoader = urlLoader;
	}

	public void setActualURLName(URL actualURLName) {
		this.actualURLName = actualURLName;
	}

	public void setEventCoordinator(BluejayEventCoordinator bec) {
		this.bec = bec;
	}
}
