package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.ParseTask;
import ca.cyrovio.bluejay.client.URLLoader;
import ca.cyrovio.bluejay.gui.menu.HistoryMenuManager;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.session.HistoryTable;
import ca.cyrovio.bluejay.session.SessionManager;
import ca.cyrovio.bluejay.session.StateCollection;

import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * Loads URLs and keeps the browsing history and navigation controls up to date.
 */
public class BluejayURLLoader implements URLLoader {
		/**
		 * GUI events are communicated to the outside world through this class
		 */
		private static BluejayEventCoordinator bec;

		/**
		 * True if the session manager can be used for visits
		 */
		private static boolean haveConnection;

		/**
		 * unused
		 */
		private static URL u;

		/**
		 * URL of the requested document
		 */
		private static URL actualURLName;

		/**
		 * class that keeps track of all urls visited and their pos
		 * only stores current session urls -- previous use urls are
		 * handled by the JComboBox (tf)
		 */
		private static History localHistory;

		/**
		 * Fully qualified because the imported History is the GUI history class, not the session
		 * one.
		 */
		private static ca.cyrovio.bluejay.session.History sessionHistory;

		/**
		 * handles appropriate processing of URL visits
		 */
		private static SessionManager sessionManager;
		
		/**
		 * The piece of the gui that takes care of the history menu
		 */
		private static HistoryMenuManager hmm;
		/**
		 * keeps a list of all the previous urls that have been
		 * visited in this session -- a little different from
		 * localHistory as it doesn't handle back functions.
		 */
		private static JComboBox tf;

		/**
		 * the task that parses and displays the loaded document
		 */
		private static ParseTask task;

		/**
		 * back navigation button
		 */
		private static JButton back;

		/**
		 * forward navigation button
		 */
		private static JButton forward;

		/**
		 * back navigation menu item
		 */
		private static JMenuItem mBack;

		/**
		 * forward navigation menu item
		 */
		private static JMenuItem mForward;

		/**
		 * Menu item for undo
		 */
		private static JMenuItem menuUndo;

		/**
		 * undo button on button bar
		 */
		private static JButton buttonUndo;

		/**
		 * logger 
		 */
		private static Logger logger = Logger.getLogger(BluejayURLLoader.class);

		/**
		 * visit id used when the session manager could not provide one
		 */
		private static Integer dummyID = new Integer(0);

		/**
		 * records the session page history and information 
		 */
		private static HistoryTable history;

		/**
		 * All state is static, so every instance shares it. The setters must be called before
		 * gotoURL, since most fields are used without null checks.
		 */
		public BluejayURLLoader() {
			
		}

		/**
		 * Loads the given URL. If force is true the URL is added to the
		 * history, otherwise it is treated as a revisit of a known URL.
		 * Afterwards the navigation and undo controls are updated.
		 */
		public void gotoURL(URL url, boolean force) {

			logger.debug("gotoURL:  URL " + url + "   " + "add to history? "
					+ force);

			final Integer currentLocation = new Integer(0);

			if (bec != null) {
				bec.notify(EventCoordinator.START_URL_LOADING,
						"Loading data from " + url);
			}

				actualURLName = url;

			// the waypoints the server keeps for this page, by its internet URL (a revisit
			// loads the cached copy of the history's current entry)
			if (haveConnection && sessionManager != null) {
				try {
					sessionManager.loadGenomeInformation(force ? url.toString() : localHistory.getRealURL());
				} catch (RuntimeException e) {
					logger.warn("Waypoints not loaded from the server: " + e);
				}
			}

			if (force) {
				addToHistory(actualURLName);
				// start with no comparison URLs for the new position
				Vector compVector = localHistory.getComparisonURLs(localHistory.cur_pos);
				if(compVector != null)
					compVector.clear();
			} else {
				ignoreAddToHistory(actualURLName);
			}

			if (localHistory != null) {
				logger.debug("The cur_pos in localHistory is: "
						+ localHistory.cur_pos);
			}
			// The table is looked up by the URL as passed in. addToHistory may store the page
			// under its ".xml" variant, in which case this lookup is null and the undo controls
			// below are left as they were.
			if (history.get(url) != null) {
				logger.debug("The cur_pos in StateCollection is: "
						+ history.get(url).getCur_Pos());
			}

			// mBack is set together with back in setBackFunction, so only back is checked.
			if (back != null) {
				back.setEnabled(localHistory.cur_pos > 0);
				mBack.setEnabled(localHistory.cur_pos > 0);
			} // end if back != null

			// Forward is enabled unless the current page is the last entry. With 3 entries,
			// cur_pos 1 enables it and cur_pos 2 disables it.
			if (forward != null) {
				forward.setEnabled(localHistory.cur_pos < localHistory
						.historySize() - 1);
				mForward.setEnabled(localHistory.cur_pos < localHistory
						.historySize() - 1);
			} // end if forward != null

			/** undo controls */
			if (menuUndo != null && history.get(url) != null) {
				menuUndo.setEnabled(history.get(url).getUndoSize() > 0);
			}

			if (buttonUndo != null && history.get(url) != null) {
				buttonUndo.setEnabled(history.get(url).getUndoSize() > 0);
			}

		}

		/**
		 * Tells the server, when connected, the time spent on the page shown and its view state.
		 */
		public void leavingPage() {
			if (haveConnection && sessionManager != null && history != null
					&& history.getCurrentURL() != null && localHistory.cur_pos >= 0) {
				sessionManager.leavingPage(localHistory.getCurrentVId());
			}
		}

		/**
		 * Wraps a string in an object whose toString returns it
		 */
		public Object makeObj(final String item) {
			// The combo box shows toString, and addComboBoxItem compares by string, so two
			// wrappers with the same text count as the same entry.
			return new Object() {
				public String toString() {
					return item;
				}
			};
		}

		/**
		 * Adds or insures that the last item used is at the top of the
		 * list in the combo box just under the java bar
		 */
		public void addComboBoxItem(Object inObj) {
			String ac;
			// A match is found by string value, skipping null items. A match is only selected, not
			// inserted again, and the history menu is not updated.
			for (int x = 0; x < tf.getItemCount(); x++) {
				if ((tf.getItemAt(x) != null)
						&& (inObj.toString().equals(tf.getItemAt(x).toString()))) {
					// setSelectedIndex fires an ActionEvent carrying the action command. Blanking
					// it marks the event as programmatic, and it is restored right after.
					ac = tf.getActionCommand();
					tf.setActionCommand("");
					tf.setSelectedIndex(x);
					tf.setActionCommand(ac);
					return;
				}
			}
			ac = tf.getActionCommand();
			tf.setActionCommand("");
			tf.insertItemAt(inObj, 0);
			tf.setSelectedIndex(0);
			tf.setActionCommand(ac);

			// Only entries new to the combo box reach the history menu.
			hmm.addURLtoHisMenu(inObj.toString());
		}

		/**
		 * Turn on or off the back and forward buttons
		 */
		private static void setNavigationButtons() {
			// Unlike gotoURL, this leaves the menu items alone and expects back and forward to be
			// set.
			back.setEnabled((localHistory.cur_pos > 0) ? true : false);
			forward.setEnabled((localHistory.cur_pos < (localHistory
					.historySize() - 1)) ? true : false);
		}




		/**
		 * This function adds the page to history
		 */
		private void addToHistory(URL u) {
			logger
			.debug("Never been here before, adding URL to history");

			logger.debug("Passed in URL: " + u.toString());

			try {
				// A null request URL from the session manager falls back to the page's own URL.
				URL xmlurl = sessionManager.sessionRequestURL(u);
				if (xmlurl == null) {
					xmlurl = u;
				}
				// Building a URL from the string makes a malformed result throw, which sends
				// control to the catch block.
				new URL(xmlurl.toString());

				// add this url into old data
				logger.debug("addToHistory: actualURLName "
						+ actualURLName.toString() + " u " + u.toString());
				// the session history first: if it fails (offline), the catch adds the page once
				sessionHistory.addHistoryElement(actualURLName.toString(), u.toString(),new Integer(sessionManager.sessionRequestVisitID()));
				localHistory.addLocation(actualURLName, u, new Integer(sessionManager.sessionRequestVisitID()));

				// plain http(s) URLs without a query and without an xml
				// suffix are mapped to their ".xml" variant

				if ((
						u.getProtocol()!= null) &&

						(
								( u.getProtocol().equals("http")) ||
								(u.getProtocol().equals("https")) 

						)
						&& 
						!
						(
								(u.toString().endsWith(".xml")) ||
								(u.toString().endsWith(".xml.gz")) 

						)
						&& 
						
						 
						(
								(u.getQuery() == null) ||
								(u.getQuery().length() <= 0) 
								

						)
						)
				{

					String tmpU = u.toString();
					tmpU += ".xml";

					u = new URL(tmpU); 
				} 

				// now insert combo box item.
				addComboBoxItem(makeObj(localHistory.getRealURL()
						.toString()));

				StateCollection tmpCollection;

				// A page already in the table sets ignore true, a new page sets false.
				if (history.get(u) != null) {
					tmpCollection = history.get(u);
					history.ignore(true);
				} else {
					tmpCollection = new StateCollection(u.toString(),
							actualURLName.toString());
					history.ignore(false);
				} 
				history.put(u, tmpCollection);
				history.setCurrentURL(u);

				task.setActualURLName(actualURLName);
				task.go(u);

				setNavigationButtons();

			} 
				catch (Exception eep) {
				// Any failure in the try lands here. The page is still recorded with visit id 0
				// and loaded. u already holds the ".xml" variant if the failure came after the
				// rewrite. ignore is always false on this path.
				logger.warn("EEP! "+eep.getClass().getName()+" in AddtoHistory");
				eep.printStackTrace();				

				localHistory.addLocation(actualURLName, u,dummyID);
				addComboBoxItem(makeObj(localHistory.getRealURL()
						.toString()));

				StateCollection tmpCollection;

				if (history.get(u) != null) {
					tmpCollection = history.get(u);
				} else {
					tmpCollection = new StateCollection(u.toString(),
							actualURLName.toString());
				}
				history.ignore(false);
				history.put(u, tmpCollection);
				history.setCurrentURL(u);

				task.setActualURLName(actualURLName);
				task.go(u);
				setNavigationButtons();
			}
		} // end of the AddToHistory Function


		/**
		 * This function deals with a URL that has previously been visited
		 * This function ignores the addToHistory functionality.
		 */
		private void ignoreAddToHistory(URL u) {
			logger.debug("Request for a previously visited URL");

			if (haveConnection) {
				logger
						.debug("ignoreAddToHistory: no add to History, request page: "
								+ u);

				try {

					URL tryCachedURL = u;
					
					String tryCachedString = (tryCachedURL== null) ? null : tryCachedURL.toString();

					logger
							.debug("ignoreAddToHistory: tryCachedString is "
									+ tryCachedString);
					logger
							.debug("ignoreAddToHistory: tryCachedURL is : "
									+ tryCachedURL);

					// tryCachedURL is null only when u was null. The current history entry then
					// supplies the URL and actualURLName.
					if (tryCachedURL == null) {
						tryCachedURL = new URL(
								localHistory.getRealURL());

						logger
								.debug("ignoreAddToHistory: Original URL was: "
										+ tryCachedURL);
						actualURLName = new URL(tryCachedURL
								.toString());
						u = tryCachedURL;

					} 

					// Revisiting yields a fresh visit id, which replaces the one stored at the
					// current history position.
					Integer vid = new Integer(
							sessionManager.sessionRevisitURL(localHistory
									.getCurrentVId().intValue()));

					// update vid associated with url
					localHistory.setCurrentVId(vid);

					task.setActualURLName(actualURLName);
					task.go(u);
					System.err.println("Setting Text field to "+localHistory.getRealURL());
					addComboBoxItem(makeObj(localHistory
							.getRealURL().toString()));


					StateCollection tmpCollection;
					if (history.get(u) != null) {
						tmpCollection = history.get(u);
						history.ignore(true);
					} else {
						tmpCollection = new StateCollection(u
								.toString(), actualURLName.toString());
					}

					// Both branches end with ignore true on a revisit, unlike addToHistory.
					history.ignore(true);
					history.put(u, tmpCollection);
					history.setCurrentURL(u);

				} catch (Exception ex) {
					// Failures are only logged. Every step after the failing call, including
					// task.go, is skipped.
					logger
					.error(
							"EEP! NewBrowser.gotoURL NO ADD"
									+ " Session Management: " + ex.getMessage());
				}
			} else {
				// Without a connection the page loads with no visit id update. The combo box and
				// table are updated only if localHistory is set.
				logger.warn("No login version visiting previous URL");
				task.setActualURLName(actualURLName);
				task.go(u);

				if (localHistory != null) {
					addComboBoxItem(makeObj(localHistory
							.getRealURL().toString()));
					StateCollection tmpCollection;
					if (history.get(u) != null) {
						tmpCollection = history.get(u);
						history.ignore(true);
					} else {
						tmpCollection = new StateCollection(u
								.toString(), actualURLName.toString());
					}

					history.ignore(true);
					history.put(u, tmpCollection);
					history.setCurrentURL(u);
				}
			}

		}

		public void setHistoryMenuManager(HistoryMenuManager inHmm) {
			hmm = inHmm;
		}

		public void setEventCoordinator(BluejayEventCoordinator inBec) {
			bec = inBec;

		}

		public void setHaveConnection(boolean flag) {
			haveConnection = flag;
		}
		public void setActualURLName(URL actualURLName) {
			BluejayURLLoader.actualURLName = actualURLName;
		}

		public URL getActualURLName() {
			return actualURLName;
		}

		/**
		 * Sets the URL combo box
		 * @param inTF the combo box holding the visited URLs
		 */
		public void setTf(JComboBox inTF) {
			tf = inTF;
		}

		public void setLocalHistory(History inHistory) {
			localHistory = inHistory;
		}

		public void setSessionHistory(ca.cyrovio.bluejay.session.History inHistory) {
			sessionHistory = inHistory;
		}
	
		public void setSessionManager(SessionManager inManager) {
			sessionManager = inManager;
			if (sessionManager != null)
				sessionManager.setURLLoader(this);
		}

		public void setBackFunction(JButton inBack, JMenuItem inMB) {
			back = inBack;
			mBack = inMB;

		}

		public void setForwardFunction(JButton inF, JMenuItem inMF) {
			forward = inF;
			mForward = inMF;
		}
		
		public void setTask(ParseTask inTask) {
			task = inTask;
		}
		
		public void setHistoryTable(HistoryTable inHistory) {
			
			
			history = inHistory;
			
		}
		
		/**
		 * Returns the task in this class
		 * @return The task being loaded by the various functions in this class
		 */
		public ParseTask getTask() {
			return task;
		}
		
		/**
		 * Set the menu items for undo
		 * @param inMU
		 */
		public void setMenuUndo(JMenuItem inMU) {
			menuUndo = inMU;
		}

		/**
		 * Set the buttons for undo
		 * @param inBU
		 */
		public void setButtonUndo(JButton inBU) {
			buttonUndo = inBU;
			
		}
	
		public void appendComparisonGenome(URL inURL) {
			localHistory.appendComparison(inURL);
			
		}

		public Vector getComparisons(int position) {
			
			return localHistory.getComparisonURLs(position);
		}
		
		public int getCurrentPositionInHistory() {
			return localHistory.cur_pos;
			
		}

		public URL getHistoryURL(int posInVector) {
			// Index is a history position. A value out of range throws from Vector.elementAt.
			return (URL)localHistory.getinternetURLVector().elementAt(posInVector);
			
		}
		public void removeComparisonGenome(int position) {
			// position indexes the comparison list of the current history entry, not the history
			// itself.
			localHistory.getComparisonURLs(localHistory.cur_pos)
				.removeElementAt(position);
			
		}

		public URL getCurrentURL() {
			URL url = null;
			try {
				 // null is returned when nothing is selected or the selected text is not a valid
				 // URL.
				 url = new URL(tf.getSelectedItem().toString());
				
			} catch (Exception e) {
				// ignored, null is returned
			}
			return url;
			
			
		}
		
		public HistoryTable getHistoryTable() {
			return history;
			
		}
		public StateCollection getCurrentCollection() {
			return history.getCurrentCollection();
		}

		public JComboBox getURLList() {
			return tf;
		}
		
}
