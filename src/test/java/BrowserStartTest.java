/*
 * Starts the application once for the whole class, with compare-alpha.xml as start page. It finds
 * the main window by its title, waits for the page to be parsed, and keeps the window in static
 * fields that every test shares. The tests then drive the location box, Back and Forward, menus,
 * Stop, Undo, Save, Diagnostics, search and panes through Swing components found by class and
 * label. No run order is fixed here, so tests that open another page finish by opening alpha
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.Searcher;
import ca.cyrovio.bluejay.gui.cpane.TextToolBar;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.DiagnosticsAppender;
import ca.cyrovio.bluejay.util.SplashWindow;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application start (NewBrowser.main) with a start page, then the
 * window's tool bar, menus and panes used as a user would (run under Xvfb).
 */
public class BrowserStartTest {

	private static JFrame frame;
	private static String alpha;
	private static String beta;
	/** The location box's entry right after the start */
	private static Object startItem;

	@BeforeClass
	public static void start() throws Exception {
		// Canonical file URLs as strings, so they compare equal to the location box entries and
		// History menu labels.
		alpha = new File("examples/compare-alpha.xml").getCanonicalFile().toURI().toURL().toString();
		beta = new File("examples/compare-beta.xml").getCanonicalFile().toURI().toURL().toString();
		NewBrowser.main(new String[] { alpha });
		// Polls up to 100 times, 100 ms apart. The inner loop has no break, so if more than one
		// frame matches, the last one found is kept.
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
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		// getRoot stays null until the start page is parsed; this waits up to ten seconds.
		for (int i = 0; i < 100 && dlist.getRoot() == null; i++) {
			Thread.sleep(100);
		}
		flush();
		// Taken before any test changes the location box, so startShowsWindowAndStartPage still
		// sees the entry made at start.
		startItem = ((JComboBox) find(frame, JComboBox.class, null)).getItemAt(0);
	}

	/** The window shows the start page and the splash is gone. */
	@Test
	public void startShowsWindowAndStartPage() throws Exception {
		// SplashWindow closes itself when the first JFrame opens, so it is gone once the main
		// window shows.
		assertFalse(SplashWindow.isShowing());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("Program", bar.getMenu(0).getText());
		assertEquals("Help", bar.getMenu(bar.getMenuCount() - 1).getText());
		assertEquals(alpha, startItem.toString());
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		assertNotNull("start page parsed", dlist.getRoot());
	}

	/** A bad URL is reported; a typed URL, Back and the History menu navigate. */
	@Test
	public void locationBoxBackForwardAndHistoryMenu() throws Exception {
		final JComboBox tf = (JComboBox) find(frame, JComboBox.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Text that is not a URL must leave a "Not a valid URL" message in the status line
				// and the window still up.
				tf.setSelectedItem("no such page");
			}
		});
		flush();
		BluejayStatusLine status = (BluejayStatusLine) find(frame, BluejayStatusLine.class, null);
		assertTrue(status.getText(), status.getText().startsWith("Not a valid URL"));
		assertTrue(frame.isShowing());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(beta);
			}
		});
		flush();
		JButton back = (JButton) find(frame, JButton.class, "Back");
		JButton forward = (JButton) find(frame, JButton.class, "Forward");
		assertTrue(back.isEnabled());
		assertEquals("Open", ((JButton) find(frame, JButton.class, "Open")).getActionCommand());
		// After alpha then beta, Back returns to alpha and enables Forward.
		click(back);
		assertEquals(alpha, tf.getSelectedItem().toString());
		assertTrue(forward.isEnabled());

		JMenu history = menu(frame, "History");
		Vector labels = new Vector();
		for (int i = 0; i < history.getItemCount(); i++) {
			// JMenu.getItem returns null for components that are not menu items, such as
			// separators.
			if (history.getItem(i) != null) {
				labels.add(history.getItem(i).getText());
			}
		}
		assertTrue(labels.toString(), labels.contains(alpha) && labels.contains(beta));
		assertTrue(history.getItem(1).isEnabled());
	}

	/** Stop ends a large load and gives the window back; it is disabled while nothing loads. */
	@Test
	public void stopEndsLargeLoad() throws Exception {
		File big = File.createTempFile("genes", ".xml");
		// 20000 genes, 500 positions apart and each 300 long: gene 0 spans 1 to 300, gene 19999
		// spans 9,999,501 to 9,999,800. This is enough to keep the load running long enough for
		// Stop to be pressed.
		StringBuffer doc = new StringBuffer("<sciobj version=\"2\"><contig length=\"10000000\"><sequence_map><annotations>");
		for (int i = 0; i < 20000; i++) {
			doc.append("<gene element_id=\"g" + i + "\"><seq_location least_start=\"" + (i * 500 + 1)
					+ "\" greatest_end=\"" + (i * 500 + 300) + "\"/></gene>");
		}
		Files.write(big.toPath(), doc.append("</annotations></sequence_map></contig></sciobj>").toString().getBytes("UTF-8"));
		final JComboBox tf = (JComboBox) find(frame, JComboBox.class, null);
		final String url = big.toURI().toURL().toString();
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		BluejayCheckTree tree = (BluejayCheckTree) find(frame, BluejayCheckTree.class, null);
		JButton stop = (JButton) find(frame, JButton.class, "Stop");
		Object before = dlist.getDocument();
		// as a user sees it: Stop is off while nothing loads, lights up with the load, then is pressed
		for (int i = 0; i < 100 && stop.isEnabled(); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(url);
			}
		});
		// Waits until a new document is set and Stop is on, which means the load is under way.
		for (int i = 0; i < 100 && (dlist.getDocument() == before || !stop.isEnabled()); i++) {
			Thread.sleep(50);
		}
		assertTrue("enabled while loading", stop.isEnabled());
		click(stop);
		// The check tree being enabled again marks the end of the load.
		for (int i = 0; i < 100 && !tree.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the load ended", tree.isEnabled());
		// The serialized SVG must not contain this attribute value, which shows the drawing
		// stopped before its end.
		assertTrue("not drawn to its end", serialize(dlist.getSVGDocument()).indexOf("=\"/1/1/1/1/20000\"") < 0);
		for (int i = 0; i < 20 && stop.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertFalse("disabled when nothing loads", stop.isEnabled());
		big.delete();
		// the window answers: the start page opens and is drawn again
		before = dlist.getRoot();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(alpha);
			}
		});
		for (int i = 0; i < 100 && (dlist.getRoot() == before || !tree.isEnabled()); i++) {
			Thread.sleep(100);
		}
		flush();
		// This attribute value in the SVG shows alpha was drawn again after the stopped load.
		assertTrue(serialize(dlist.getSVGDocument()).indexOf("=\"/1/1/2/1/1/2/1\"") >= 0);
	}

	/** Edit > Undo gives the target back the shape it had before a change in the Shape widget. */
	@Test
	public void undoRevertsLastViewChange() throws Exception {
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		Vector apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
		assertFalse(apps.isEmpty());
		int before = ((TargetAppearance) apps.elementAt(0)).getShape();
		Container shapes = (Container) dlist.getGeometryWidget();
		// Picks the shape the target does not have, so Apply makes a real change for Undo to
		// revert.
		click((JRadioButton) find(shapes, JRadioButton.class,
				before == TargetAppearance.CIRCULAR ? "Linear" : "Circular"));
		click((JButton) find(shapes, JButton.class, "Apply"));
		Thread.sleep(500);
		apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
		assertFalse(before == ((TargetAppearance) apps.elementAt(0)).getShape());
		JMenuItem undo = menu(frame, "Edit").getItem(0);
		assertTrue(undo.isEnabled());
		click(undo);
		Thread.sleep(500);
		apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
		assertEquals(before, ((TargetAppearance) apps.elementAt(0)).getShape());
		assertFalse("the revert is no new change", undo.isEnabled());
	}

	/** Document > Save writes the shown model back to its file. */
	@Test
	public void saveWritesModel() throws Exception {
		File copy = File.createTempFile("saved", ".xml");
		// Saving works on a temporary copy, so the example file is never changed.
		Files.copy(new File("examples/compare-alpha.xml").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final JComboBox tf = (JComboBox) find(frame, JComboBox.class, null);
		final String url = copy.toURI().toURL().toString();
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		Object before = dlist.getRoot();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(url);
			}
		});
		// Waits up to five seconds for the copy's parse, a new root by identity.
		for (int i = 0; i < 50 && dlist.getRoot() == before; i++) {
			Thread.sleep(100);
		}
		flush();
		// gone from disk, so Save writes without asking about overwriting
		assertTrue(copy.delete());
		click(item(menu(frame, "Document"), "Save"));
		// Read as ISO-8859-1 so that every byte decodes to one character, whatever the saved
		// encoding is.
		String saved = new String(Files.readAllBytes(copy.toPath()), "ISO-8859-1");
		assertTrue(saved.indexOf("element_id=\"alpha_recA\"") >= 0);
		// the links keep their namespace: opened again, the saved page has them
		assertTrue(saved.indexOf("xlink:href=\"compare-beta.xml#/1/1/2/1/1/2/3\"") >= 0);
		before = dlist.getRoot();
		// Refresh parses the saved file again. Five links in the link set show they survived the
		// save.
		click((JButton) find(frame, JButton.class, "Refresh"));
		for (int i = 0; i < 50 && dlist.getRoot() == before; i++) {
			Thread.sleep(100);
		}
		flush();
		assertEquals(5, dlist.getAbstractLinearGraphics().getLinkSet().size());
		copy.delete();
		// Back to alpha for the tests that follow.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(alpha);
			}
		});
		flush();
	}

	/** Diagnostics shows the log fed by the log4j configuration; Errors shows System.err. */
	@Test
	public void diagnosticsAndErrorsWindows() throws Exception {
		// The marker reaches the Diagnostics box only if the log4j configuration routes this
		// logger to DiagnosticsAppender.
		Logger.getLogger(BrowserStartTest.class).info("diagnostics marker");
		System.err.println("error marker");
		click(item(menu(frame, "Program"), "Diagnostics..."));
		JTextArea log = DiagnosticsAppender.getInstance().getDiagnosticsBox();
		assertTrue(log.getText().indexOf("diagnostics marker") >= 0);
		click(item(menu(frame, "Program"), "Errors..."));
		// Throws AssertionError if no showing dialog has exactly this title.
		JDialog errors = (JDialog) window("Errors");
		JTextArea ta = (JTextArea) find(errors.getContentPane(), JTextArea.class, null);
		assertTrue(ta.getText().indexOf("error marker") >= 0);
		errors.dispose();
		window("Diagnostics").dispose();
	}

	/** Quick Start reaches the browser's own handler; About is there. */
	@Test
	public void helpMenuReachesBrowser() {
		JMenuItem quick = item(menu(frame, "Help"), "Quick Start");
		ActionListener[] listeners = quick.getActionListeners();
		boolean browser = false;
		for (int i = 0; i < listeners.length; i++) {
			// True if any of the item's listeners is the NewBrowser instance.
			browser |= listeners[i] instanceof NewBrowser;
		}
		assertTrue(browser);
		assertNotNull(item(menu(frame, "Help"), "About"));
	}

	/** A search lists the hits, ranked, in a tab in front. */
	@Test
	public void searchListsHitsInTab() throws Exception {
		final Searcher searcher = (Searcher) find(frame, Searcher.class, null);
		final Vector[] hits = new Vector[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Runs the search on the event thread, where Swing components may be touched; the
				// hits come back through the one-element array.
				hits[0] = searcher.search("recA");
			}
		});
		assertFalse(hits[0].isEmpty());
		JTabbedPane tabs = (JTabbedPane) find(frame, JTabbedPane.class, null);
		// The hits tab is at index 0, in front of the other tabs such as Notes.
		assertEquals(Searcher.TAB_TITLE, tabs.getTitleAt(0));
		assertTrue(tabs.indexOfTab("Notes") >= 0);
	}

	/** Context tree, text tool bar and canvas are in their places. */
	@Test
	public void panesInPlace() {
		assertNotNull(find(frame, BluejayCheckTree.class, null));
		assertTrue(SwingUtilities.isDescendingFrom(TextToolBar.getInstance(), frame));
		BluejayDObjectList dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		// The canvas's parent is a JViewport, so it sits in a scrolling view.
		assertTrue(dlist.getParent() instanceof JViewport);
	}

	/**
	 * Returns the first showing JDialog whose title matches exactly; other windows are skipped.
	 */
	private static Window window(String title) throws Exception {
		flush();
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].isShowing() && windows[i] instanceof JDialog
					&& title.equals(((JDialog) windows[i]).getTitle())) {
				return windows[i];
			}
		}
		throw new AssertionError("no window " + title);
	}
}
