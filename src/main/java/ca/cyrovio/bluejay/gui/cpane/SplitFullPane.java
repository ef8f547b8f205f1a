package ca.cyrovio.bluejay.gui.cpane;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Lays out the middle of the window: the context tree on the left, on the
 * right the text tool bar over the document and, below them, the tabs.
 */
public class SplitFullPane {

	private JSplitPane split;

	public SplitFullPane() {
	}

	public void createSplitFullPane(JPanel tree, BluejayDObjectList dlist, JPanel surface,
			JTabbedPane tabbedPane, JScrollPane mainspane) {
		TextToolBar textBar = TextToolBar.getInstance();
		textBar.setVisible(false);
		JPanel document = new JPanel(new BorderLayout());
		document.add(textBar, BorderLayout.NORTH);
		document.add(mainspane, BorderLayout.CENTER);
		if (dlist.getLegendManager().getLegendBar() != null) {
			document.add(dlist.getLegendManager().getLegendBar(), BorderLayout.EAST);
		}

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, document, tabbedPane);
		right.setResizeWeight(0.8);
		right.setOneTouchExpandable(true);
		// the tool bar resizes this split pane when it is shown or hidden
		textBar.setContentPane(right);

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, tree, right);
		split.setResizeWeight(0.0);
		split.setOneTouchExpandable(true);
		surface.add(split, BorderLayout.CENTER);
	}
}
