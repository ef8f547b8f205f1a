package ca.cyrovio.bluejay.gui.cpane;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The tabbed pane below the document: it starts with the Notes tab; the View
 * menu, the search and the microarray tools add their tabs at the front.
 */
public class TabbedPane {

	private JTabbedPane tabbedPane;
	private BluejayDObjectList dlist;

	public TabbedPane(JTabbedPane tabbedPane, BluejayDObjectList dlist) {
		this.tabbedPane = tabbedPane;
		this.dlist = dlist;
	}

	/**
	 * @param notes the Notes tab
	 * @param mainspane the document's scroll pane, whose width the tabs follow
	 * @return the tabbed pane
	 */
	public JTabbedPane makeTabbedPane(Component notes, JScrollPane mainspane) {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		}
		tabbedPane.addTab("Notes", notes);
		tabbedPane.setMinimumSize(new java.awt.Dimension(100, 60));
		tabbedPane.setPreferredSize(new java.awt.Dimension(mainspane.getPreferredSize().width, 180));
		return tabbedPane;
	}
}
