/*
 * Builds and drives the browser's navigation tool bar. The constructor makes the buttons, the
 * location box and the online label. The setters hand in the history, URL loader, event
 * coordinator and bookmarks menu, and addToolbarWidgets lays everything into a panel and registers
 * this object for Back, Forward, Refresh, Bookmarks and the location box. Back, Forward and
 * Refresh ask the history for a URL and pass it to the loader, while typed text is turned into a
 * URL or a local file URL first. The buttons are exposed through getters.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;
import ca.cyrovio.bluejay.gui.util.AnimatorApplicationTimer;
import ca.cyrovio.bluejay.gui.util.CodeBase;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.util.StopButtonActivateThread;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

/**
 * The navigation tool bar of the browser window: Back, Forward, Refresh,
 * Stop, Open, Undo and Bookmarks buttons, the location box with the URLs
 * visited, the busy animation and the online icon.
 *
 * The Open button is handled by the DocumentMenuManager (action command
 * "Open") and the Undo button by the EditMenuManager; the other buttons
 * are handled here.
 */
public class ToolbarWidgets implements ActionListener {

	private static Logger logger = Logger.getLogger(ToolbarWidgets.class);

	private BluejayDObjectList dlist;
	private CodeBase codeBase;
	private boolean isAnApplet;
	private AnimatorApplicationTimer animator;
	private History localHistory;
	private BluejayURLLoader urlLoader;
	private BluejayEventCoordinator bec;
	private BookmarksMenuManager bookmarksMenu;

	private JComboBox tf;
	private JButton back;
	private JButton forward;
	private JButton refresh;
	private JButton stop;
	private JButton open;
	private JButton undo;
	private JButton bookmarks;
	private JLabel online;

	public ToolbarWidgets() {
		back = makeButton("Back", "back.gif", "Go back one page", "Back");
		forward = makeButton("Forward", "forward.gif", "Go forward one page", "Forward");
		refresh = makeButton("Refresh", "refresh.gif", "Load the current page again", "Refresh");
		// Stop's command is lowercase stop, and Stop never gets this listener; its state comes
		// from the thread started in addToolbarWidgets.
		stop = makeButton("Stop", "stop.gif", "Stop loading", "stop");
		open = makeButton("Open", "open.gif", "Open a document", "Open");
		undo = makeButton("Undo", "undo.gif", "Undo the last view change", "Undo");
		bookmarks = makeButton("Bookmarks", "bookmarks.gif", "Show the bookmarks", "Bookmarks");
		// Back, Forward, Refresh, Stop and Undo start disabled; Open and Bookmarks are usable at
		// once.
		back.setEnabled(false);
		forward.setEnabled(false);
		refresh.setEnabled(false);
		stop.setEnabled(false);
		undo.setEnabled(false);
		tf = new JComboBox();
		tf.setEditable(true);
		tf.setToolTipText("Type a URL and press Enter");
		// Shows not connected until setOnline is called.
		online = new JLabel(icon("images/notconnected.gif"));
		online.setToolTipText("No server connection");
	}

	private JButton makeButton(String text, String image, String tip, String command) {
		JButton button = new JButton(text, icon("images/ToolbarIcons/" + image));
		button.setToolTipText(tip);
		button.setActionCommand(command);
		// Not focusable, so clicking a button leaves keyboard focus where it was, such as in the
		// location box.
		button.setFocusable(false);
		return button;
	}

	private ImageIcon icon(String path) {
		URL url = getClass().getClassLoader().getResource(path);
		// A missing image is logged and gives null, so the button or label shows only its text or
		// nothing.
		if (url == null) {
			logger.warn("Missing image " + path);
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * Builds the tool bar into the given panel and wires the buttons.
	 */
	public void addToolbarWidgets(JPanel panel) {
		// An animator handed in by setAnimator before this call is used as is; otherwise one is
		// made here, so calling setAnimator afterwards does not change what the tool bar shows.
		if (animator == null) {
			animator = new AnimatorApplicationTimer();
		}
		// Open, Undo and Stop get no listener here.
		back.addActionListener(this);
		forward.addActionListener(this);
		refresh.addActionListener(this);
		bookmarks.addActionListener(this);
		tf.addActionListener(this);

		// Stop interrupts the loading threads and is enabled while there are any
		StopButtonActivateThread stopper = new StopButtonActivateThread();
		// A daemon thread does not keep the JVM running once the other threads have ended.
		stopper.setDaemon(true);
		stopper.setStopButton(stop);
		stopper.start();

		JToolBar buttons = new JToolBar();
		buttons.setFloatable(false);
		buttons.add(back);
		buttons.add(forward);
		buttons.add(refresh);
		buttons.add(stop);
		buttons.addSeparator();
		buttons.add(open);
		buttons.add(undo);
		buttons.add(bookmarks);

		JPanel location = new JPanel(new BorderLayout(4, 0));
		location.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		location.add(new JLabel("Location:"), BorderLayout.WEST);
		location.add(tf, BorderLayout.CENTER);

		Box east = Box.createHorizontalBox();
		east.add(online);
		east.add(Box.createHorizontalStrut(4));
		east.add(animator);

		// Buttons on top, the location box filling the middle, and the online icon and animator at
		// the right.
		panel.setLayout(new BorderLayout());
		panel.add(buttons, BorderLayout.NORTH);
		panel.add(location, BorderLayout.CENTER);
		panel.add(east, BorderLayout.EAST);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (e.getSource() == tf) {
			// the URL loader blanks the command while it selects an entry itself
			if (!"".equals(command)) {
				loadTyped();
			}
		} else if ("Back".equals(command)) {
			// localHistory and urlLoader must be set before Back, Forward or Refresh is clicked; a
			// null URL from the history loads nothing.
			URL u = localHistory.previousLocation();
			if (u != null) {
				// History moves pass false to gotoURL, while typed locations in loadTyped pass
				// true.
				urlLoader.gotoURL(u, false);
			}
		} else if ("Forward".equals(command)) {
			URL u = localHistory.nextLocation();
			if (u != null) {
				urlLoader.gotoURL(u, false);
			}
		} else if ("Refresh".equals(command)) {
			URL u = localHistory.currentLocation();
			if (u != null) {
				urlLoader.gotoURL(u, false);
			}
		} else if ("Bookmarks".equals(command)) {
			// bookmarksMenu must be set first; its popup opens just under the button, at y equal
			// to the button's height.
			JMenu menu = bookmarksMenu.getMenu2();
			menu.getPopupMenu().show(bookmarks, 0, bookmarks.getHeight());
		}
	}

	/**
	 * Loads the URL in the location box, unless it is the page shown.
	 */
	private void loadTyped() {
		Object item = tf.getSelectedItem();
		if (item == null) {
			return;
		}
		String text = item.toString().trim();
		if (text.length() == 0) {
			return;
		}
		// Skips reloading when the text equals the page shown, checked only once the history has a
		// current position (cur_pos 0 or more).
		if (localHistory != null && localHistory.cur_pos >= 0
				&& text.equals(localHistory.getRealURL())) {
			return;
		}
		URL url;
		try {
			url = new URL(text);
		} catch (MalformedURLException ex) {
			// Text that is not a URL is tried as a file path: /data/map.xml has no protocol, so
			// new URL fails, and if the file exists it loads as its file: URL.
			File file = new File(text);
			if (!file.exists()) {
				logger.warn("Bad URL typed: " + text);
				// bec is optional; without it the bad entry is only logged.
				if (bec != null) {
					bec.notify(EventCoordinator.GENERAL_MESSAGE, "Not a valid URL: " + text);
				}
				return;
			}
			try {
				url = file.toURI().toURL();
			} catch (MalformedURLException ex2) {
				return;
			}
		}
		urlLoader.gotoURL(url, true);
	}

	/**
	 * Shows whether the session server can be reached.
	 */
	public void setOnline(boolean isOnline) {
		// The icon is looked up again on each call.
		if (isOnline) {
			online.setIcon(icon("images/connected.gif"));
			online.setToolTipText("Connected");
		} else {
			online.setIcon(icon("images/notconnected.gif"));
			online.setToolTipText("No server connection");
		}
	}

	public void setDList(BluejayDObjectList dlist) {
		this.dlist = dlist;
	}

	public void setCodeBase(CodeBase codeBase) {
		this.codeBase = codeBase;
	}

	public void setIsAnApplet(boolean isAnApplet) {
		this.isAnApplet = isAnApplet;
	}

	public void setAnimator(AnimatorApplicationTimer animator) {
		this.animator = animator;
	}

	public AnimatorApplicationTimer getAnimator() {
		return animator;
	}

	public void setLocalHistory(History localHistory) {
		this.localHistory = localHistory;
	}

	public void setURLLoader(BluejayURLLoader urlLoader) {
		this.urlLoader = urlLoader;
	}

	public void setBEC(BluejayEventCoordinator bec) {
		this.bec = bec;
	}

	public void setBookmarksMenu(BookmarksMenuManager bookmarksMenu) {
		this.bookmarksMenu = bookmarksMenu;
	}

	public JComboBox getTF() {
		return tf;
	}

	public JButton getBack() {
		return back;
	}

	public JButton getForward() {
		return forward;
	}

	public JButton getRefresh() {
		return refresh;
	}

	public JButton getStop() {
		return stop;
	}

	public JButton getOpenButton() {
		return open;
	}

	public JButton getUndoButton() {
		return undo;
	}
}
