package ca.cyrovio.bluejay.gui.cpane;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Builds the scroll pane of the document canvas. The canvas is the view of
 * the scroll pane's viewport itself, as printing and export expect.
 */
public class MainSPane {

	public MainSPane() {
	}

	/**
	 * @param pref the preferred size of the pane
	 * @param mainspane the old pane, replaced
	 * @param dlist the document canvas
	 * @return the new scroll pane around dlist
	 */
	public JScrollPane makeMainSPane(Dimension pref, JScrollPane mainspane, BluejayDObjectList dlist) {
		mainspane = new JScrollPane(dlist);
		mainspane.setMinimumSize(pref);
		mainspane.setPreferredSize(new Dimension(700, 500));
		return mainspane;
	}
}
