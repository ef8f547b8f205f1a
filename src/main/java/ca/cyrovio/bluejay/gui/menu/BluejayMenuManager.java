package ca.cyrovio.bluejay.gui.menu;

import javax.swing.JMenu;

/**
 * The interface that classes that desire to have JMenus will implement
 */
public interface BluejayMenuManager {
	
	/**
	 * Creates and returns the JMenu associated with this object
	 * 
	 * @return The JMenu associated with this object
	 */
	public abstract JMenu createMenu();
}
