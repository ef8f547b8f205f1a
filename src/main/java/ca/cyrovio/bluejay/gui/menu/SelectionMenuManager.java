package ca.cyrovio.bluejay.gui.menu;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * The Selection menu. It has no items yet and is not put in the menu bar.
 */
public class SelectionMenuManager implements BluejayMenuManager {

	public SelectionMenuManager() {
	}

	public JMenu createMenu() {
		JMenu menu = new JMenu("Selection");
		menu.setMnemonic(KeyEvent.VK_E);
		menu.setEnabled(false);
		return menu;
	}
}
