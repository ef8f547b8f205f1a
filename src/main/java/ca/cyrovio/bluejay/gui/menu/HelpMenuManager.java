/*
 * Builds the Help menu and shows the About box. The About item is handled here, while the Quick
 * Start item has no listener of its own and only acts once a caller passes one to
 * addActionListener. The About text depends on settings that the setters store in static fields,
 * so every instance shares them and they should be set before About is chosen.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.gui.util.CodeBase;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The Help menu: Quick Start, handled by the listener the browser registers
 * (action command "quickstart"), and About.
 */
public class HelpMenuManager implements BluejayMenuManager, ActionListener {

	private static AppletContext appletContext;
	private static CodeBase codeBase;
	private static boolean isAnApplet;
	private static JFrame main_frame;
	private static boolean notSigned;

	private static JMenuItem quickStart;
	private static JMenuItem about;

	/**
	 * Each construction replaces the static items, so createMenu and addActionListener work on the
	 * items made by the latest instance.
	 */
	public HelpMenuManager() {
		quickStart = new JMenuItem("Quick Start");
		quickStart.setMnemonic(KeyEvent.VK_Q);
		quickStart.setActionCommand("quickstart");
		about = new JMenuItem("About");
		about.setMnemonic(KeyEvent.VK_A);
		about.setActionCommand("About");
		about.addActionListener(this);
	}

	public JMenu createMenu() {
		JMenu menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		menu.add(quickStart);
		menu.addSeparator();
		menu.add(about);
		return menu;
	}

	/**
	 * Registers the handler of the Quick Start item.
	 */
	public void addActionListener(ActionListener listener) {
		quickStart.addActionListener(listener);
	}

	public void actionPerformed(ActionEvent e) {
		if ("About".equals(e.getActionCommand())) {
			// The origin reads "Applet from" plus the code base only when running as an applet
			// with a known code base, otherwise just "Applet" or "Application"; ", unsigned" is
			// added when notSigned is set.
			String where = isAnApplet ? "Applet" : "Application";
			if (isAnApplet && codeBase != null && codeBase.getCodeBase() != null) {
				where += " from " + codeBase.getCodeBase();
			}
			JOptionPane.showMessageDialog(main_frame,
					"Genome browser for XML sequence documents\n"
					+ "(AGAVE, BIOML, Bioseq-set, GBSeq, MOBY, TIGR XML, XBEL)\n\n"
					+ where + (notSigned ? ", unsigned" : ""),
					"About", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void setAppletContext(AppletContext context) {
		appletContext = context;
	}

	public void setCodeBase(CodeBase cb) {
		codeBase = cb;
	}

	public void setIsAnApplet(boolean is) {
		isAnApplet = is;
	}

	public void setMainFrame(JFrame frame) {
		main_frame = frame;
	}

	public void setNotSigned(boolean not) {
		notSigned = not;
	}
}
