package ca.cyrovio.bluejay.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.BookmarksMenuManager;
import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Bookmarks and waypoints in the window started by NewBrowser.main, used
 * through its menus, dialogs and the waypoints tab.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookmarksTest {

	private static JFrame frame;
	private static BluejayDObjectList dlist;
	private static JComboBox tf;
	private static String alpha;
	private static String beta;

	@BeforeClass
	public static void start() throws Exception {
		alpha = new File("examples/compare-alpha.xml").getCanonicalFile().toURI().toURL().toString();
		beta = new File("examples/compare-beta.xml").getCanonicalFile().toURI().toURL().toString();
		Class.forName("NewBrowser").getMethod("main", new Class[] { String[].class }).invoke(null,
				new Object[] { new String[] { alpha } });
		for (int i = 0; i < 100 && frame == null; i++) {
			Frame[] frames = Frame.getFrames();
			for (int f = 0; f < frames.length; f++) {
				if (frames[f].isShowing() && frames[f].getTitle().startsWith("Bluejay Browser Application")) {
					frame = (JFrame) frames[f];
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("main window shown", frame);
		dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		tf = (JComboBox) find(frame, JComboBox.class, null);
		for (int i = 0; i < 100 && dlist.getDTDElementInstance(GYRB) == null; i++) {
			Thread.sleep(100);
		}
		flush();
	}

	/** XPointer of a gene of compare-alpha.xml */
	private static final String GYRB = "/1/1/2/1/1/2/2";

	/** The built-in list by title (not the desc); choosing one opens it. */
	@Test
	public void a_bookmarksMenuOpensBookmark() throws Exception {
		JMenu folder = (JMenu) menu(frame, "Bookmarks").getMenuComponent(0);
		assertEquals("Comparison examples", folder.getText());
		assertEquals("Public genomes", ((JMenu) menu(frame, "Bookmarks").getMenuComponent(1)).getText());
		assertEquals("Comparison genome Alpha", folder.getItem(0).getText());

		click(item(folder, "Comparison genome Beta"));
		waitForPage("compare-beta.xml");
		assertEquals("file:examples/compare-beta.xml", tf.getSelectedItem().toString());
	}

	/** An untitled folder is still listed with its bookmarks. */
	@Test
	public void b_untitledFolderKept() throws Exception {
		XbelBookmarksGUI xbel = new XbelBookmarksGUI();
		JMenu menu = xbel.readFile("<xbel version=\"1.0\"><folder><bookmark href=\"file:/a.xml\"><title>A</title></bookmark></folder></xbel>",
				new JMenu("Bookmarks"));
		assertEquals(1, menu.getMenuComponentCount());
		assertEquals("A", ((JMenuItem) ((JMenu) menu.getMenuComponent(0)).getMenuComponent(0)).getText());
	}

	/**
	 * Logged in, the menu holds the user's own bookmarks; Add Bookmark takes the page shown
	 * (after Back, not the newest entry of the location box); Manage Bookmarks renames (a
	 * non-ASCII title), deletes, makes a folder, moves and copies by drag and drop; OK keeps the
	 * result in the menu and in the XBEL sent to the server.
	 */
	@Test
	public void c_addAndManageBookmarks() throws Exception {
		final SessionManager sessionManager = (SessionManager) field(Class.forName("NewBrowser"), null, "sessionManager");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sessionManager.loadNewBookmarks();
			}
		});
		JMenu bookmarks = menu(frame, "Bookmarks");
		assertEquals("MAGPIE Bookmarks", bookmarks.getItem(3).getText());
		assertEquals("Bookmark Examples", bookmarks.getItem(5).getText());

		// the newest entry of the location box is Beta, the page shown after Back is Alpha
		click((AbstractButton) find(frame, AbstractButton.class, "Back"));
		waitForPage("compare-alpha.xml");
		click(item(bookmarks, "Add Bookmark"));
		JMenuItem added = bookmarks.getItem(bookmarks.getItemCount() - 1);
		assertEquals(alpha, added.getClientProperty("href"));

		final DnDJTree tree = openManager();
		final BookmarkNode root = (BookmarkNode) tree.getModel().getRoot();
		final BookmarkNode examples = (BookmarkNode) root.getChildAt(0);
		final BookmarkNode own = (BookmarkNode) root.getChildAt(1);
		assertEquals(alpha, own.getURL());
		rename(tree, (BookmarkNode) examples.getChildAt(0), "Sulfolobus caf\u00e9");
		select(tree, examples.getChildAt(1));
		click((AbstractButton) find(tree.getTopLevelAncestor(), AbstractButton.class, "Remove"));
		select(tree, root);
		click((AbstractButton) find(tree.getTopLevelAncestor(), AbstractButton.class, "Add Folder"));
		final BookmarkNode folder = (BookmarkNode) root.getChildAt(2);
		assertEquals("New Folder", folder.getDescription());
		drop(tree, (BookmarkNode) examples.getChildAt(1), folder, DnDConstants.ACTION_MOVE);
		drop(tree, own, examples, DnDConstants.ACTION_COPY);
		press(waitForDialog("Manage Bookmarks"), "OK");

		JMenu examplesMenu = (JMenu) item(bookmarks, "Bookmark Examples");
		assertEquals("Sulfolobus caf\u00e9", examplesMenu.getItem(0).getText());
		assertEquals(alpha, examplesMenu.getItem(1).getClientProperty("href"));
		assertEquals(2, examplesMenu.getItemCount());
		assertEquals("Pyrococcus furiosus", ((JMenu) item(bookmarks, "New Folder")).getItem(0).getText());
		assertEquals(1, ((JMenu) item(bookmarks, "New Folder")).getItemCount());
		String xbel = ((BookmarksMenuManager) field(Class.forName("NewBrowser"), null, "bookmarksMenu")).getStringBookmarksXMLFormat();
		JMenu kept = new XbelBookmarksGUI().readFile(xbel, new JMenu());
		assertEquals("Sulfolobus caf\u00e9", ((JMenu) kept.getItem(0)).getItem(0).getText());
		assertEquals(3, kept.getItemCount());
		assertTrue(xbel, xbel.indexOf("Mycoplasma") < 0);
	}

	/** Cancel gives back the tree as it was, names included. */
	@Test
	public void d_cancelRestoresTree() throws Exception {
		DnDJTree tree = openManager();
		BookmarkNode root = (BookmarkNode) tree.getModel().getRoot();
		rename(tree, (BookmarkNode) ((BookmarkNode) root.getChildAt(0)).getChildAt(0), "Renamed");
		select(tree, root.getChildAt(2));
		click((AbstractButton) find(tree.getTopLevelAncestor(), AbstractButton.class, "Remove"));
		press(waitForDialog("Manage Bookmarks"), "Cancel");

		tree = openManager();
		root = (BookmarkNode) tree.getModel().getRoot();
		assertEquals(3, root.getChildCount());
		BookmarkNode first = (BookmarkNode) ((BookmarkNode) root.getChildAt(0)).getChildAt(0);
		assertEquals("Sulfolobus caf\u00e9", tree.convertValueToText(first, false, false, true, 0, false));
		assertEquals("Sulfolobus caf\u00e9", first.getBookmarkInfo().getName());
		press(waitForDialog("Manage Bookmarks"), "Cancel");
	}

	/** Only a left drag starts dragging a bookmark (DnDJTree's right-button rule). */
	@Test
	public void e_rightButtonDoesNotDrag() throws Exception {
		final DnDJTree tree = openManager();
		final Vector started = new Vector();
		Field source = DnDJTree.class.getDeclaredField("dragSource");
		source.setAccessible(true);
		source.set(tree, new DragSource() {
			public void startDrag(DragGestureEvent trigger, Cursor cursor, Transferable t, DragSourceListener l) {
				started.add(t);
			}
		});
		BookmarkNode leaf = (BookmarkNode) ((BookmarkNode) ((BookmarkNode) tree.getModel().getRoot()).getChildAt(0)).getChildAt(0);
		select(tree, leaf);
		gesture(tree, leaf, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		assertEquals(0, started.size());
		gesture(tree, leaf, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertSame(leaf.getBookmarkInfo(), started.elementAt(0));
		press(waitForDialog("Manage Bookmarks"), "Cancel");
	}

	/** A bookmark from elsewhere dropped as a move leaves the selected bookmark in its folder. */
	@Test
	public void ea_moveFromElsewhereKeepsSelection() throws Exception {
		DnDJTree tree = openManager();
		BookmarkNode root = (BookmarkNode) tree.getModel().getRoot();
		BookmarkNode examples = (BookmarkNode) root.getChildAt(0);
		BookmarkNode selected = (BookmarkNode) examples.getChildAt(0);
		BookmarkNode folder = (BookmarkNode) root.getChildAt(2);
		int kept = examples.getChildCount();
		select(tree, selected);
		drop(tree, new BookmarkInfo("Beta", beta), folder, DnDConstants.ACTION_MOVE);
		assertSame(examples, selected.getParent());
		assertEquals(kept, examples.getChildCount());
		assertEquals("Beta", ((BookmarkNode) folder.getLastChild()).getDescription());
		press(waitForDialog("Manage Bookmarks"), "Cancel");
	}

	/**
	 * A selected feature becomes a waypoint: the user confirms, names it, and the
	 * Waypoints tab is shown with the row (View > Show Waypoints Tab hides and shows it).
	 */
	@Test
	public void f_createWaypointOnSelectedFeature() throws Exception {
		go(alpha);
		final WaypointsTab tab = dlist.getWaypointsWidget();
		// right click on the drawn gene: its popup offers Create Waypoint
		createWaypointAt(GYRB, 0, "origin");

		assertEquals(1, tab.getNumWaypoints());
		assertEquals("origin", tab.getWaypointNameFromWaypoint("alpha_gyrB"));
		assertEquals(2000, tab.getPosition("alpha_gyrB"));
		assertSame(tab, dlist.getWaypointsTab());
		assertTrue(tab.isShowing());
		JMenuItem show = item(menu(frame, "View"), "Show Waypoints Tab");
		click(show);
		assertFalse(tab.isShowing());
		click(show);
		assertTrue(tab.isShowing());
	}

	/**
	 * In the tab, select all and deselect all, edit (name, position, icon), go to, cut at,
	 * align two genomes on same-named waypoints, remove; a click on a name goes to that row even
	 * when another genome has a waypoint of the same name.
	 */
	@Test
	public void g_waypointOperations() throws Exception {
		final WaypointsTab tab = dlist.getWaypointsWidget();
		final Genome master = new Genome(new URL(alpha), 0);
		master.setGenomeLen(12000);
		final Genome slave = new Genome(new URL(beta), 1);
		slave.setGenomeLen(6000);
		slave.setLenRatio(0.5);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlist.getComparisonPool().addSeqToPool(master);
				dlist.getComparisonPool().addSeqToPool(slave);
				tab.addWaypoint("origin", "beta gyrB", "/2", 0, 1000, 1500, 1500, 1, 0.5, "beta_gyrB");
			}
		});
		flush();
		assertEquals(2, tab.getNumWaypoints());

		FocusRecorder focus = new FocusRecorder();
		tab.setVisibilityManager(focus);

		op(tab, "Select All");
		assertTrue(tab.isSelectedWaypoint("alpha_gyrB") && tab.isSelectedWaypoint("beta_gyrB"));
		op(tab, "Deselect All");
		assertFalse(tab.isSelectedWaypoint("alpha_gyrB") || tab.isSelectedWaypoint("beta_gyrB"));

		// a click on the slave's name goes to its position on the master's scale
		clickName(tab, 1);
		assertEquals(3000, focus.position);
		clickName(tab, 0);
		assertEquals(2000, focus.position);

		select(tab, "alpha_gyrB");
		op(tab, "Align at Waypoint");
		// gyrB at 60 degrees of the master, 90 degrees of the slave: the slave turns by 330
		assertEquals((270.0 + 330.0) % 360.0, slave.getStartAngle(), 1e-9);
		assertEquals(270.0, master.getStartAngle(), 1e-9);

		opLater(tab, "Edit Waypoint");
		JDialog edit = waitForDialog("Edit Waypoint");
		Vector fields = new Vector();
		collect(edit, JTextField.class, fields);
		((JTextField) fields.elementAt(0)).setText("gyrase");
		((JTextField) fields.elementAt(3)).setText("2500");
		final JToggleButton icon = (JToggleButton) nth(edit, JToggleButton.class, 7);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				icon.doClick();
			}
		});
		press(edit, "Okay");
		assertEquals("gyrase", tab.getWaypointNameFromWaypoint("alpha_gyrB"));
		assertEquals(2500, tab.getPosition("alpha_gyrB"));
		assertEquals("images/waypointIcons/gene.png", tab.getDescription("alpha_gyrB"));
		assertNotNull(tab.getImage("alpha_gyrB"));
		assertEquals(2500, focus.position);

		focus.position = -1;
		op(tab, "Go to Waypoint");
		assertEquals(2500, focus.position);
		op(tab, "Cut at Waypoint");
		assertStartsAt(2500);

		opLater(tab, "Remove Waypoint");
		press(waitForDialog("Remove Waypoint"), "Yes");
		assertEquals(1, tab.getNumWaypoints());
		assertFalse(tab.existsWaypoint("alpha_gyrB"));
		tab.setVisibilityManager(dlist.getVisibilityManager());
	}

	/**
	 * Zoomed in, Go to Waypoint scrolls the view to a waypoint off screen; Cut at Waypoint
	 * starts the straight map at it, still in view.
	 */
	@Test
	public void h_goToAndCutAtWaypointMoveTheView() throws Exception {
		final WaypointsTab tab = dlist.getWaypointsWidget();
		clearPage();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tab.addWaypoint("ftsZ", "Gene", "/1/1/2/1/1/2/5", 0, 10600, 11800, 10600, 0, 1.0, "alpha_ftsZ");
			}
		});
		try {
			dlist.setScale(dlist.getScale() / 8);
			dlist.repaintSynchronous();
			flush();
			assertTrue("off screen when zoomed in", shownRange()[1] < 10600);
			select(tab, "alpha_ftsZ");
			op(tab, "Go to Waypoint");
			assertShown(10600);
			op(tab, "Cut at Waypoint");
			assertStartsAt(10600);
			assertShown(10600);
		} finally {
			dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
		}
	}

	/**
	 * A waypoint made on a compared genome's gene is that genome's, beside a same-named one on
	 * the master's gene of the same XPointer.
	 */
	@Test
	public void i_waypointOnComparedGenome() throws Exception {
		final WaypointsTab tab = dlist.getWaypointsWidget();
		clearPage();
		click(item((JMenu) item((JMenu) item((JMenu) item(menu(frame, "Comparison"), "Add Sequence"), "From BookMarks"),
				"Comparison examples"), "Comparison genome Beta"));
		dlist.repaintSynchronous();
		flush();
		createWaypointAt(GYRB, 1, "gyrase");
		createWaypointAt(GYRB, 0, "gyrase");
		assertEquals(2, tab.getNumWaypoints());
		assertEquals(1500, tab.getStartPosition("beta_gyrB"));
		assertEquals(0.75, tab.getLenRatio("beta_gyrB"), 1e-9);
		assertEquals(2000, tab.getStartPosition("alpha_gyrB"));
	}

	/** Stands for the view: records where the tab asks it to focus */
	private static class FocusRecorder extends VisibilityManager {
		int position = -1;

		public void setFocusPosition(int target, int newPosition) {
			position = newPosition;
		}
	}

	/** A drag gesture recognizer whose trigger is the given event */
	private static class Recognizer extends DragGestureRecognizer {
		Recognizer(DnDJTree tree, InputEvent trigger) {
			super(DragSource.getDefaultDragSource(), tree, DnDConstants.ACTION_MOVE, tree);
			appendEvent(trigger);
		}

		protected void registerListeners() {
		}

		protected void unregisterListeners() {
		}
	}

	/* ------------------------------------------------------------------ helpers */

	/** Alpha shown anew, without waypoints or compared genomes */
	private static void clearPage() throws Exception {
		final WaypointsTab tab = dlist.getWaypointsWidget();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tab.selectAllWaypoints(true);
				tab.removeSelectedWaypoints(false);
				dlist.getComparisonPool().emptyPool();
			}
		});
		go(beta);
		go(alpha);
	}

	/** The positions at the left and right edges of the view, along the map */
	private static int[] shownRange() throws Exception {
		Rectangle view = ((JViewport) dlist.getParent()).getViewRect();
		AffineTransform toMap = dlist.getRenderingTransform().createInverse();
		AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
		TargetAppearance app = (TargetAppearance) alg.getTargetAppearances().elementAt(0);
		int y = alg.getPoint(0, app.getMinPosition(), 0.0).y;
		Point2D left = toMap.transform(new Point(view.x, view.y), null);
		Point2D right = toMap.transform(new Point(view.x + view.width, view.y), null);
		return new int[] { alg.getPosition(app, new Point((int) left.getX(), y)),
				alg.getPosition(app, new Point((int) right.getX(), y)) };
	}

	/** Waits up to five seconds for the view to show the position (a cut map's range may wrap) */
	private static void assertShown(int position) throws Exception {
		int[] shown = shownRange();
		for (int i = 0; i < 50 && !isIn(position, shown); i++) {
			Thread.sleep(100);
			shown = shownRange();
		}
		assertTrue(shown[0] + ".." + shown[1], isIn(position, shown));
	}

	private static boolean isIn(int position, int[] range) {
		return (range[0] <= range[1]) ? range[0] <= position && position <= range[1] : position >= range[0] || position <= range[1];
	}

	/**
	 * Waits up to five seconds for the straight map to start at the position: drawn left of
	 * position 1, which is drawn left of the position before it.
	 */
	private static void assertStartsAt(int position) throws Exception {
		AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
		boolean starts = false;
		for (int i = 0; i < 50 && !starts; i++) {
			Thread.sleep(100);
			Point at = alg.getPoint(0, position, 0.0), one = alg.getPoint(0, 1, 0.0), before = alg.getPoint(0, position - 1, 0.0);
			starts = at != null && one != null && before != null && at.x < one.x && one.x < before.x;
		}
		assertTrue("the straight map starts at " + position, starts);
	}

	/** Right click on the drawn feature of that genome, Create Waypoint, Yes, the name, OK */
	private static void createWaypointAt(String xptr, int genome, String name) throws Exception {
		Point at = null;
		for (int x = 0; at == null && x < dlist.getWidth(); x += 2) {
			for (int y = 0; at == null && y < dlist.getHeight(); y += 2) {
				Point2D t = dlist.getDataNavigator().getCanvasToTrueCoords(x, y);
				if (xptr.equals(dlist.getDataNavigator().getHitGraphicsNodeXPointer(t.getX(), t.getY()))
						&& dlist.getDataNavigator().getHitGraphicsNodeGenomeNum(t.getX(), t.getY()) == genome) {
					at = new Point(x, y);
				}
			}
		}
		assertNotNull(xptr + " of genome " + genome + " drawn", at);
		final MouseEvent right = new MouseEvent(dlist, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				at.x, at.y, 1, true, MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlist.dispatchEvent(right);
			}
		});
		final JMenuItem create = (JMenuItem) find(frame.getLayeredPane(), JMenuItem.class, "Create Waypoint");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				create.doClick();
			}
		});
		press(waitForDialog("Create Waypoint"), "Yes");
		JDialog ask = waitForDialog("Create Waypoint");
		((JTextField) find(ask, JTextField.class, null)).setText(name);
		press(ask, "OK");
		flush();
	}

	private static DnDJTree openManager() throws Exception {
		final JMenuItem manage = item(menu(frame, "Bookmarks"), "Manage Bookmarks...");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				manage.doClick();
			}
		});
		return (DnDJTree) find(waitForDialog("Manage Bookmarks"), DnDJTree.class, null);
	}

	/** Edits the node's cell as a user would: start editing, type, commit. */
	private static void rename(final DnDJTree tree, final BookmarkNode node, final String name) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.startEditingAtPath(new TreePath(node.getPath()));
				((JTextField) find(tree, JTextField.class, null)).setText(name);
				tree.stopEditing();
			}
		});
	}

	private static void select(final DnDJTree tree, final javax.swing.tree.TreeNode node) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionPath(new TreePath(((BookmarkNode) node).getPath()));
			}
		});
	}

	/** Drops the node (selected, as a drag starts from the selection) on the target's row. */
	private static void drop(final DnDJTree tree, final BookmarkNode node, final BookmarkNode target, final int action) throws Exception {
		select(tree, node);
		drop(tree, node.getBookmarkInfo(), target, action);
	}

	/** Drops the bookmark on the target's row, whatever is selected. */
	private static void drop(final DnDJTree tree, final BookmarkInfo info, final BookmarkNode target, final int action) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle r = tree.getPathBounds(new TreePath(target.getPath()));
				tree.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
						new Point(r.x + 5, r.y + r.height / 2), action, DnDConstants.ACTION_COPY_OR_MOVE) {
					public Transferable getTransferable() {
						return info;
					}
				});
			}
		});
	}

	private static void gesture(final DnDJTree tree, BookmarkNode node, int mask, int button) throws Exception {
		Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
		MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, mask, r.x + 5, r.y + 5, 1, false, button);
		Vector events = new Vector();
		events.add(press);
		final DragGestureEvent dge = new DragGestureEvent(new Recognizer(tree, press), DnDConstants.ACTION_MOVE,
				new Point(r.x + 5, r.y + 5), events);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.dragGestureRecognized(dge);
			}
		});
	}

	/** Ticks the row's check box */
	private static void select(final WaypointsTab tab, final String elementID) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tab.selectWaypoint(elementID);
			}
		});
		flush();
	}

	private static void op(final WaypointsTab tab, final String operation) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) find(tab, JComboBox.class, null)).setSelectedItem(operation);
			}
		});
		flush();
	}

	private static void opLater(final WaypointsTab tab, final String operation) throws Exception {
		final JComboBox ops = (JComboBox) find(tab, JComboBox.class, null);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ops.setSelectedItem(operation);
			}
		});
	}

	/** Clicks the name label of the n-th row */
	private static void clickName(WaypointsTab tab, int n) throws Exception {
		Vector boxes = new Vector();
		collect(tab, JCheckBox.class, boxes);
		Container row = ((Component) boxes.elementAt(n)).getParent();
		final JLabel name = (JLabel) row.getComponent(2);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			}
		});
		flush();
	}

	private static void go(final String url) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(url);
			}
		});
		waitForPage(url.substring(url.lastIndexOf('/') + 1));
	}

	private static void waitForPage(String file) throws Exception {
		for (int i = 0; i < 100 && !(dlist.getRoot() != null && String.valueOf(dlist.getURLLoader().getCurrentURL()).endsWith(file)); i++) {
			Thread.sleep(100);
		}
		flush();
		assertTrue(String.valueOf(dlist.getURLLoader().getCurrentURL()), String.valueOf(dlist.getURLLoader().getCurrentURL()).endsWith(file));
	}

	private static Object field(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void press(JDialog d, String button) throws Exception {
		final AbstractButton b = (AbstractButton) find(d, AbstractButton.class, button);
		assertNotNull(button, b);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		for (int i = 0; i < 50 && d.isShowing(); i++) {
			Thread.sleep(100);
		}
		flush();
	}

	private static void collect(Container c, Class type, Vector found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				collect((Container) children[i], type, found);
			}
		}
	}

	private static Component nth(Container c, Class type, int n) {
		Vector found = new Vector();
		collect(c, type, found);
		return (Component) found.elementAt(n);
	}
}
