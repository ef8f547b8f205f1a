package ca.cyrovio.bluejay.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class BookmarksTest {

	/** A renamed tree cell reaches the BookmarkInfo that drag and drop and saving use. */
	@Test
	public void renameReachesBookmarkInfo() {
		BookmarkNode root = new BookmarkNode(new BookmarkInfo("Bookmarks"));
		BookmarkNode leaf = new BookmarkNode(new BookmarkInfo("Old", "file:examples/compare-alpha.xml"));
		root.add(leaf);
		DefaultTreeModel model = new DefaultTreeModel(root);
		model.addTreeModelListener(new BluejayTreeModelListener());

		model.valueForPathChanged(new TreePath(leaf.getPath()), "New name");

		assertEquals("New name", leaf.getBookmarkInfo().getName());
	}

	/** The built-in list: folders by their title (not the desc), each item with its own href. */
	@Test
	public void builtInBookmarksMenu() throws Exception {
		XbelBookmarksGUI xbel = new XbelBookmarksGUI();
		JMenu menu = xbel.readFile(getClass().getClassLoader().getResource("docs/bookmarks.xml"), new JMenu("Bookmarks"));

		JMenu folder = (JMenu) menu.getMenuComponent(0);
		assertEquals("Comparison examples", folder.getText());
		JMenuItem first = (JMenuItem) folder.getMenuComponent(0);
		assertEquals("Comparison genome Alpha", first.getText());
		assertEquals("file:examples/compare-alpha.xml", first.getClientProperty("href"));
	}

	/** An untitled folder is still listed with its bookmarks. */
	@Test
	public void untitledFolderKept() throws Exception {
		XbelBookmarksGUI xbel = new XbelBookmarksGUI();
		JMenu menu = xbel.readFile("<xbel version=\"1.0\"><folder><bookmark href=\"file:/a.xml\"><title>A</title></bookmark></folder></xbel>",
				new JMenu("Bookmarks"));
		assertEquals(1, menu.getMenuComponentCount());
		assertEquals("A", ((JMenuItem) ((JMenu) menu.getMenuComponent(0)).getMenuComponent(0)).getText());
	}
}
