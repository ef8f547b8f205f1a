/*
 * Builds the Program menu and turns its items' action commands into calls on the display options,
 * the error and diagnostics windows, the cache and proxy dialogs of the IO controller, the URL
 * loader's XLink filter, and exit. Every collaborator and flag sits in a static field filled by a
 * setter, so all instances share them. The setters must run before createMenu, which reads
 * notSigned and usingXLinkFilter when it builds the items. They must also run before an item is
 * chosen, since actionPerformed uses io, dos, dlist, main_frame and the loader without null
 * checks. Each command string links makeItem's callers to actionPerformed, so renaming one means
 * renaming the other.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.DisplayOptions;
import ca.cyrovio.bluejay.gui.util.DiagnosticsAppender;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * The Program menu: display options, the error and diagnostics windows,
 * cache and proxy settings, the XLink filter and Exit.
 */
public class ProgramMenuManager implements BluejayMenuManager, ActionListener {

	private static Logger logger = Logger.getLogger(ProgramMenuManager.class);

	private static BluejayIOController io;
	private static BluejayDObjectList dlist;
	private static DisplayOptions dos;
	private static JScrollPane errorPane;
	private static boolean isAnApplet;
	private static boolean notSigned;
	private static boolean scheduledToResetMainParser;
	private static BluejayEventCoordinator bec;
	private static boolean usingXLinkFilter;
	private static JFrame main_frame;
	private static BluejayURLLoader bjURLLoader;
	private static SessionManager sessionManager;

	/**
	 * Built on the first Errors choice and reused afterwards, so a pane passed to setErrorPane
	 * after that is not put into the shown window.
	 */
	private static JDialog errorDialog;

	public ProgramMenuManager() {
	}

	/**
	 * Item enabling and the check box's state are fixed when this runs, so later calls to
	 * setNotSigned or setUsingXLinkFilter do not change a menu already built.
	 */
	public JMenu createMenu() {
		JMenu menu = new JMenu("Program");
		menu.setMnemonic(KeyEvent.VK_P);
		menu.add(makeItem("Display Options...", "DisplayOptions", KeyEvent.VK_D));
		menu.add(makeItem("Errors...", "Errors", KeyEvent.VK_E));
		menu.add(makeItem("Diagnostics...", "Diagnostics", KeyEvent.VK_G));
		menu.addSeparator();
		JMenuItem cache = makeItem("Memory Cache...", "Cache", KeyEvent.VK_M);
		JMenuItem diskCache = makeItem("Disk Cache...", "DiskCache", KeyEvent.VK_K);
		JMenuItem proxy = makeItem("Proxy...", "Proxy", KeyEvent.VK_P);
		// an unsigned applet may not touch the disk or the network settings
		cache.setEnabled(!notSigned);
		diskCache.setEnabled(!notSigned);
		proxy.setEnabled(!notSigned);
		menu.add(cache);
		menu.add(diskCache);
		menu.add(proxy);
		// The check box opens with the current filter state; toggling it writes the new state back
		// through actionPerformed.
		JCheckBoxMenuItem xlink = new JCheckBoxMenuItem("Follow XLinks", usingXLinkFilter);
		xlink.setActionCommand("XLinkFilter");
		xlink.addActionListener(this);
		menu.add(xlink);
		menu.addSeparator();
		JMenuItem exit = makeItem("Exit", "Exit", KeyEvent.VK_X);
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		menu.add(exit);
		return menu;
	}

	/**
	 * The command string given here is the value actionPerformed compares, and this instance
	 * listens to every item it builds.
	 */
	private JMenuItem makeItem(String label, String command, int mnemonic) {
		JMenuItem item = new JMenuItem(label);
		item.setMnemonic(mnemonic);
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}

	/**
	 * An unknown command falls through every branch and does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("DisplayOptions".equals(command)) {
			dos.allowUserChange();
			dlist.repaint(false);
		} else if ("Errors".equals(command)) {
			showErrors();
		} else if ("Diagnostics".equals(command)) {
			DiagnosticsAppender.getInstance().showDialog(main_frame);
		} else if ("Cache".equals(command)) {
			io.showCacheGUI(main_frame);
		} else if ("DiskCache".equals(command)) {
			io.showDiskCacheGui(main_frame);
		} else if ("Proxy".equals(command)) {
			io.showProxyGUI(main_frame);
		} else if ("XLinkFilter".equals(command)) {
			// The cast holds because only the check box from createMenu carries this command; the
			// new state is stored and passed to the loader's task, so later loads use it.
			usingXLinkFilter = ((JCheckBoxMenuItem) e.getSource()).isSelected();
			bjURLLoader.getTask().setUsingXLinkFilter(usingXLinkFilter);
		} else if ("Exit".equals(command)) {
			exit();
		}
	}

	/**
	 * Shows the error pane in its own window.
	 */
	private void showErrors() {
		if (errorDialog == null) {
			errorDialog = new JDialog(main_frame, "Errors", false);
			errorDialog.getContentPane().add(errorPane);
			errorDialog.setSize(500, 300);
			errorDialog.setLocationRelativeTo(main_frame);
		}
		errorDialog.setVisible(true);
	}

	/**
	 * Saves the session, then leaves the program (the application) or closes
	 * its window (the applet).
	 */
	private void exit() {
		// Any exception from the message, leavingPage or the session save is only logged, so a
		// failed save never stops the program from leaving.
		try {
			if (bec != null) {
				bec.notify(EventCoordinator.GENERAL_MESSAGE, "Caching page appearance...");
			}
			bjURLLoader.leavingPage();
			if (sessionManager != null) {
				sessionManager.saveUserInfo();
			}
		} catch (Exception ex) {
			logger.warn("Session not saved on exit: " + ex);
		}
		// An applet disposes only its frame; the application ends the JVM with status 0.
		if (isAnApplet) {
			main_frame.dispose();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Each setter writes a static field, so a value set through one instance is seen by every
	 * instance.
	 */
	public void setIO(BluejayIOController controller) {
		io = controller;
	}

	public void setDList(BluejayDObjectList list) {
		dlist = list;
	}

	public void setDos(DisplayOptions options) {
		dos = options;
	}

	public void setErrorPane(JScrollPane pane) {
		errorPane = pane;
	}

	public void setIsAnApplet(boolean is) {
		isAnApplet = is;
	}

	public void setNotSigned(boolean not) {
		notSigned = not;
	}

	public void setScheduledToResetMainParser(boolean scheduled) {
		scheduledToResetMainParser = scheduled;
	}

	public void setEventCoordinator(BluejayEventCoordinator coordinator) {
		bec = coordinator;
	}

	public void setUsingXLinkFilter(boolean using) {
		usingXLinkFilter = using;
	}

	public void setMainFrame(JFrame frame) {
		main_frame = frame;
	}

	public void setBJURLLoader(BluejayURLLoader loader) {
		bjURLLoader = loader;
	}

	public void setSessionManager(SessionManager manager) {
		sessionManager = manager;
	}
}
