package ca.cyrovio.bluejay.gui.cpane;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The context tree at the side of the window: one check box per element path
 * of the document, filled by the parser.
 */
public class ContextTreePane {

	private BluejayCheckTree tree;

	/**
	 * @param tree the tree to show; a new one is made when null
	 */
	public ContextTreePane(BluejayCheckTree tree) {
		this.tree = tree;
	}

	public JPanel makeContextTreePane(Dimension pref, BluejayDObjectList dlist) {
		if (tree == null) {
			tree = new BluejayCheckTree();
		}
		tree.setDList(dlist);
		tree.setEnabled(false);
		// the parser fills this tree with the paths of each document it reads
		dlist.getBluejayParser().setCheckTree(tree);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Context"));
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setMinimumSize(pref);
		panel.add(scroll, BorderLayout.CENTER);
		panel.setMinimumSize(pref);
		panel.setPreferredSize(new Dimension(200, 500));
		return panel;
	}

	public BluejayCheckTree getTree() {
		return tree;
	}
}
