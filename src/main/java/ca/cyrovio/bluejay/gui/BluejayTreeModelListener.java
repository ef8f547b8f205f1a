package ca.cyrovio.bluejay.gui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.apache.log4j.Logger;

/**
 * Listens to the bookmarks tree: a node renamed by editing its cell passes the new name on to
 * its BookmarkInfo, which is what drag and drop and saving use.
 */
public class BluejayTreeModelListener implements TreeModelListener {
	private static Logger logger = Logger.getLogger(BluejayTreeModelListener.class);

	public BluejayTreeModelListener() {
	}

	/**
	 * The edited cell's user object is the new name (a String).
	 */
	public void treeNodesChanged(TreeModelEvent e) {
		Object[] children = e.getChildren();
		if (children == null) {
			// the root itself was changed
			rename(e.getTreePath().getLastPathComponent());
		}
		else {
			for (int i = 0; i < children.length; i++) {
				rename(children[i]);
			}
		}
	}

	private void rename(Object node) {
		if (node instanceof BookmarkNode) {
			BookmarkNode bookmark = (BookmarkNode) node;
			if (bookmark.getUserObject() instanceof String) {
				logger.debug("Bookmark renamed to " + bookmark.getUserObject());
				bookmark.setName((String) bookmark.getUserObject());
			}
		}
	}

	public void treeNodesInserted(TreeModelEvent e) {
	}

	public void treeNodesRemoved(TreeModelEvent e) {
	}

	public void treeStructureChanged(TreeModelEvent e) {
	}
}
