package ca.cyrovio.bluejay.gui.menu;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * The Query menu. It has no items yet and is not put in the menu bar.
 */
public class QueryMenuManager implements BluejayMenuManager {

	public QueryMenuManager() {
	}

	public JMenu createMenu() {
		JMenu menu = new JMenu("Query");
		menu.setMnemonic(KeyEvent.VK_Q);
		menu.setEnabled(false);
		return menu;
	}
}
