/*
 * Builds the History menu and keeps its URL items in step with visits. Back and Forward click the
 * tool bar buttons, so both routes run the same navigation code. Every other item carries its URL
 * as action command and loads it through the URL loader. createMenu copies the location box
 * entries present at that moment, and later visits arrive through addURLtoHisMenu, so
 * setHistoryList must come before createMenu for earlier entries to appear.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.ToolbarWidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * The History menu: Back and Forward, which do what the tool bar buttons
 * do, then one item per URL visited that loads it again.
 */
public class HistoryMenuManager implements BluejayMenuManager, ActionListener {

	private static Logger logger = Logger.getLogger(HistoryMenuManager.class);

	private static ToolbarWidgets bjWidgets;
	private static JComboBox historyList;
	private static BluejayURLLoader urlLoader;

	private static JMenuItem back;
	private static JMenuItem forward;
	private static JMenu menu;

	/**
	 * Both items start disabled, and this class never enables them, so whoever tracks navigation
	 * must reach them through getBack and getForward.
	 */
	public HistoryMenuManager() {
		back = new JMenuItem("Back");
		back.setMnemonic(KeyEvent.VK_B);
		back.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
		back.setActionCommand("Back");
		back.addActionListener(this);
		back.setEnabled(false);
		forward = new JMenuItem("Forward");
		forward.setMnemonic(KeyEvent.VK_F);
		forward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
		forward.setActionCommand("Forward");
		forward.addActionListener(this);
		forward.setEnabled(false);
	}

	public JMenu createMenu() {
		menu = new JMenu("History");
		menu.setMnemonic(KeyEvent.VK_H);
		menu.add(back);
		menu.add(forward);
		menu.addSeparator();
		// URLs already in the location box, oldest last
		if (historyList != null) {
			for (int i = 0; i < historyList.getItemCount(); i++) {
				// Null entries of the combo box are skipped, since they have no URL text to show
				// or load.
				if (historyList.getItemAt(i) != null) {
					menu.add(makeItem(historyList.getItemAt(i).toString()));
				}
			}
		}
		return menu;
	}

	private JMenuItem makeItem(String url) {
		JMenuItem item = new JMenuItem(url);
		item.setActionCommand(url);
		item.addActionListener(this);
		return item;
	}

	/**
	 * Adds a newly visited URL at the top of the URL items.
	 */
	public void addURLtoHisMenu(String url) {
		// Before createMenu has run there is no menu, and the URL is dropped rather than kept for
		// later.
		if (menu == null) {
			return;
		}
		// items 0-2 are Back, Forward and the separator
		menu.insert(makeItem(url), 3);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Items are matched by source rather than by command, so a URL item whose text reads Back
		// or Forward cannot be taken for those items.
		if (e.getSource() == back) {
			bjWidgets.getBack().doClick();
		} else if (e.getSource() == forward) {
			bjWidgets.getForward().doClick();
		} else {
			try {
				urlLoader.gotoURL(new URL(command), true);
			} catch (MalformedURLException ex) {
				logger.warn("Bad URL in the history menu: " + command);
			}
		}
	}

	public JMenuItem getBack() {
		return back;
	}

	public JMenuItem getForward() {
		return forward;
	}

	public void setToolbarWidgets(ToolbarWidgets widgets) {
		bjWidgets = widgets;
	}

	public void setHistoryList(JComboBox list) {
		historyList = list;
	}

	public void setURLLoader(BluejayURLLoader loader) {
		urlLoader = loader;
	}
}
