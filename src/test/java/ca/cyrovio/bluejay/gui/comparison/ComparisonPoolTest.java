package ca.cyrovio.bluejay.gui.comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.gui.BluejayAbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.RotateWidget;
import ca.cyrovio.bluejay.gui.WindowTestSupport;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.painter.LinkingLinePainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;


public class ComparisonPoolTest {

	private static final String ALPHA = "file:examples/compare-alpha.xml";
	private static final String BETA = "file:examples/compare-beta.xml";
	private static final String GAMMA = "file:examples/compare-gamma.xml";

	private static JFrame frame;
	private static BluejayDObjectList dlist;
	private static String started;

	/** Unload as ComparisonMenuManager does it: through the live Vector, master kept. */
	@Test
	public void unloadAllThroughLiveVectorKeepsMasterAndColours() throws Exception {
		ComparisonPool pool = new ComparisonPool();
		for (int i = 0; i < 4; i++) {
			pool.addSeqToPool(new Genome(new URL("file:/g/genome" + i + ".xml"), i));
		}
		Vector seqs = pool.getSeqsFromPool();
		int size = pool.getPoolSize();
		for (int i = 1; i < size; i++) {
			pool.removeSeqFromPool(((Genome) seqs.lastElement()).getGenomeNum());
		}
		assertEquals(1, seqs.size());
		pool.addSeqToPool(new Genome(new URL("file:/g/genome9.xml"), 1));
		pool.updateGenomeColor();
		assertEquals(Color.red, ((Genome) seqs.elementAt(0)).getGenomeColor());
		assertSame(pool.getColorPool()[0], ((Genome) seqs.elementAt(1)).getGenomeColor());
	}

	/** A rotation is stored relative to the unrotated 270 degrees, modulo 360. */
	@Test
	public void startAngleIsOffsetFrom270() throws Exception {
		Genome g = new Genome(new URL("file:/g/a.xml"), 1);
		g.setStartAngle(120);
		assertEquals(30.0, g.getStartAngle(), 0.0);
		g.resetStartAngle();
		assertEquals(270.0, g.getStartAngle(), 0.0);
	}

	/** A file name without '.' is used whole as the genome name (it used to throw). */
	@Test
	public void genomeNameWithoutDot() throws Exception {
		// the constructor clears the static comparison flag the window's manager relies on
		boolean comparison = ComparisonMenuManager.isComparison;
		ComparisonMenuManager cmm = new ComparisonMenuManager();
		ComparisonMenuManager.isComparison = comparison;
		assertEquals("genomeA", cmm.createGenomeName(new Genome(new URL("file:/data/genomeA"), 1)));
		assertEquals("ecoli", cmm.createGenomeName(new Genome(new URL("file:/data/ecoli.k12.xml"), 1)));
	}

	/**
	 * From the window, add a genome from the bookmarks and one from a file,
	 * choose a new master, unload one; a master typed in the location box ends the comparison.
	 */
	@Test
	public void addChooseMasterUnloadFromMenu() throws Exception {
		ComparisonPool pool = loadMaster(ALPHA);
		addFromBookmark("Comparison genome Beta");
		addFromFile("examples/compare-gamma.xml");
		assertEquals(3, pool.getPoolSize());
		Genome beta = genome(pool, 1);
		Genome gamma = genome(pool, 2);
		assertEquals("compare-beta", beta.getGenomeName());
		assertEquals(0.75, beta.getLenRatio(), 1e-9);
		assertSame(pool.getColorPool()[1], gamma.getGenomeColor());
		assertEquals(0.5, gamma.getLenRatio(), 1e-9);
		assertFalse(gamma.isCompleteSequence());
		assertNotNull(ca.cyrovio.bluejay.gui.painter.LaneGetter.laneMap.get("slave_backbone2"));

		click(item(submenu(menu(frame, "Comparison"), "Specify New Master Sequence"), "compare-beta"));
		assertEquals("compare-beta", genome(pool, 0).getGenomeName());
		assertEquals(Color.red, genome(pool, 0).getGenomeColor());
		assertFalse("incomplete kept on reshuffle", genome(pool, 2).isCompleteSequence());

		click(item(submenu(menu(frame, "Comparison"), "Unload Sequence(s)"), "compare-gamma"));
		assertEquals(2, pool.getPoolSize());

		loadMaster(BETA);
		assertTrue(pool.isPoolEmpty());
		assertEquals(BETA, cmm().getMasterURL().toString());
		assertFalse(ComparisonMenuManager.isComparison);
	}

	/** Unload All after a new master: the master becomes the page, drawn alone with its genes. */
	@Test
	public void unloadAllAfterNewMasterShowsMasterWithGenes() throws Exception {
		loadMaster(BETA);
		addFromBookmark("Comparison genome Alpha");
		click(item(submenu(menu(frame, "Comparison"), "Specify New Master Sequence"), "compare-alpha"));
		Object oldRoot = dlist.getRoot();
		WindowTestSupport.click(item(submenu(menu(frame, "Comparison"), "Unload Sequence(s)"), "All"));
		for (int i = 0; i < 100 && dlist.getRoot() == oldRoot; i++) {
			Thread.sleep(100);
		}
		flush();
		dlist.repaintSynchronous();
		assertEquals("alpha", ((Element) XPointerResolver.getNodeFromXPointer(dlist.getDocument(), "/1/1/1")).getAttribute("id_code"));
		assertTrue("alpha's ftsZ drawn", serialize(dlist.getSVGDocument()).indexOf("=\"/1/1/2/1/1/2/5\"") >= 0);
	}

	/**
	 * Linking lines follow the XLinks to the neighbouring genome, in the
	 * chosen direction and through the chosen filter.
	 */
	@Test
	public void linkingLinesByDirectionAndFilter() throws Exception {
		ComparisonPool pool = loadMaster(ALPHA);
		addFromBookmark("Comparison genome Beta");
		BluejayDTDElementInstance alphaDnaA = feature(pool, 0, "/1/1/2/1/1/2/1");
		BluejayDTDElementInstance betaGyrB = feature(pool, 1, "/1/1/2/1/1/2/2");
		LinkingLineInfo out = alphaDnaA.getLinkingLineInfo();
		assertNotNull("alpha dnaA linked out to beta", out);
		assertSame(feature(pool, 1, "/1/1/2/1/1/2/1"), out.getLinkedElement());
		assertNull(betaGyrB.getLinkingLineReverseInfo());

		click(item(menu(frame, "Comparison"), "Link In or Down"));
		assertNull(alphaDnaA.getLinkingLineInfo());
		assertSame(feature(pool, 0, "/1/1/2/1/1/2/2"), betaGyrB.getLinkingLineReverseInfo().getLinkedElement());

		click(item(menu(frame, "Comparison"), "Link Out or Up"));
		click(item(menu(frame, "Comparison"), "Show Links to Same Positions Only"));
		assertNull("dnaA is not at the same position in beta", alphaDnaA.getLinkingLineInfo());
		click(item(menu(frame, "Comparison"), "Show All Links"));
		assertNotNull(alphaDnaA.getLinkingLineInfo());
	}

	/**
	 * A genome of my own in another folder whose XLinks are relative with ../ gets its linking
	 * lines to the example genome, as with absolute links.
	 */
	@Test
	public void linkingLinesForRelativeLinks() throws Exception {
		File dir = new File("target/relative-links");
		dir.mkdirs();
		String beta = new String(java.nio.file.Files.readAllBytes(new File("examples/compare-beta.xml").toPath()), "UTF-8");
		java.nio.file.Files.write(new File(dir, "delta.xml").toPath(),
				beta.replaceAll("compare-(alpha|gamma).xml", "../../examples/compare-alpha.xml").getBytes("UTF-8"));
		ComparisonPool pool = loadMaster("file:target/relative-links/delta.xml");
		addFromBookmark("Comparison genome Alpha");
		LinkingLineInfo out = feature(pool, 0, "/1/1/2/1/1/2/1").getLinkingLineInfo();
		assertNotNull("delta dnaA linked out to alpha", out);
		assertSame(feature(pool, 1, "/1/1/2/1/1/2/1"), out.getLinkedElement());
	}

	/** Change Angle Resolution follows the shape switch, with the two alignment items. */
	@Test
	public void angleResolutionFollowsShapeSwitch() throws Exception {
		loadMaster(ALPHA);
		addFromBookmark("Comparison genome Beta");
		Container shape = (Container) dlist.getGeometryWidget();
		click(button(shape, "Linear"));
		click(button(shape, "Apply"));
		assertFalse(item(menu(frame, "Comparison"), "Change Angle Resolution").isEnabled());
		click(button(shape, "Circular"));
		click(button(shape, "Apply"));
		assertTrue(item(menu(frame, "Comparison"), "Change Angle Resolution").isEnabled());
	}

	/**
	 * On a circular map, minimum distance alignment turns each genome toward its
	 * links for one paint, one genome turns by the Orientation tab, base position alignment
	 * turns it back.
	 */
	@Test
	public void alignAndRotateOnCircularMap() throws Exception {
		final ComparisonPool pool = loadMaster(ALPHA);
		addFromBookmark("Comparison genome Beta");
		addFromFile("examples/compare-gamma.xml");
		// the map turns circular after the genomes were added
		Container shape = (Container) dlist.getGeometryWidget();
		click(button(shape, "Circular"));
		click(button(shape, "Apply"));
		click(item(menu(frame, "Comparison"), "Minimum Distance Alignment"));
		LinkingLinePainter llp = ((BluejayAbstractLinearGraphics) dlist.getAbstractLinearGraphics()).getLLPainter();
		int[] angles = llp.findMinDistAngles();
		// beta's genes lie at alpha's angles; gamma's lie 3 to 52 degrees behind beta's
		assertEquals(0, angles[1]);
		assertEquals(20, angles[2]);
		assertEquals(270.0, genome(pool, 2).getStartAngle(), 0.0);

		flush();
		final RotateWidget rotate = (RotateWidget) find((Container) dlist.getOrientationWidget(), RotateWidget.class, null);
		assertEquals(3, rotate.getRotateBox().getItemCount());
		final JSpinner spin = (JSpinner) find(rotate, JSpinner.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				rotate.getRotateBox().setSelectedIndex(2);
				spin.setValue(new Double(90));
			}
		});
		click(rotate.getApplyButton());
		assertEquals(0.0, genome(pool, 2).getStartAngle(), 0.0);
		assertEquals(270.0, genome(pool, 0).getStartAngle(), 0.0);
		click(item(menu(frame, "Comparison"), "Base Position Alignment"));
		assertEquals(270.0, genome(pool, 2).getStartAngle(), 0.0);
	}

	/* ------------------------------------------------------------ window driving */

	private static AbstractButton button(Container c, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
				return (AbstractButton) children[i];
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** A feature of genome i by its XPointer in that genome's document */
	private static BluejayDTDElementInstance feature(ComparisonPool pool, int i, String xptr) {
		return (BluejayDTDElementInstance) XPointerResolver.getNodeFromXPointer(genome(pool, i), xptr);
	}


	/** Starts the browser if no window is up, then types the alpha genome into the location box. */
	private static ComparisonPool loadMaster(final String url) throws Exception {
		if (frame == null) {
			frame = findFrame();
			if (frame == null) {
				Class.forName("NewBrowser").getMethod("main", new Class[] { String[].class })
						.invoke(null, new Object[] { new String[] { url } });
				started = url;
				for (int i = 0; i < 100 && frame == null; i++) {
					Thread.sleep(100);
					frame = findFrame();
				}
			}
			dlist = (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
		}
		for (int i = 0; i < 100 && dlist.getRoot() == null; i++) {
			Thread.sleep(100);
		}
		if (url.equals(started)) {
			started = null;
			dlist.repaintSynchronous();
			return dlist.getComparisonPool();
		}
		// another page first, since typing the page shown does not load it again
		if (!url.equals(GAMMA)) {
			loadMaster(GAMMA);
		}
		final Object oldRoot = dlist.getRoot();
		final JComboBox tf = (JComboBox) find(frame, JComboBox.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tf.setSelectedItem(url);
			}
		});
		for (int i = 0; i < 100 && dlist.getRoot() == oldRoot; i++) {
			Thread.sleep(100);
		}
		flush();
		dlist.repaintSynchronous();
		return dlist.getComparisonPool();
	}

	private static void addFromBookmark(String title) throws Exception {
		JMenu bm = submenu(submenu(menu(frame, "Comparison"), "Add Sequence"), "From BookMarks");
		click(item(submenu(bm, "Comparison examples"), title));
	}

	/** Add Sequence > From File, choosing the file in the dialog. */
	private static void addFromFile(String path) throws Exception {
		final JMenuItem fromFile = item(submenu(menu(frame, "Comparison"), "Add Sequence"), "From File");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fromFile.doClick();
			}
		});
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w].isShowing() && windows[w] != frame) {
					chooser = (JFileChooser) find(windows[w], JFileChooser.class, null);
				}
			}
		}
		final JFileChooser fc = chooser;
		final File file = new File(path).getCanonicalFile();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
		});
		flush();
		dlist.repaintSynchronous();
	}

	/** The menu's manager, as the window holds it */
	private static ComparisonMenuManager cmm() {
		return (ComparisonMenuManager) item(submenu(menu(frame, "Comparison"), "Add Sequence"), "From File").getActionListeners()[0];
	}

	private static Genome genome(ComparisonPool pool, int i) {
		return (Genome) pool.getSeqsFromPool().elementAt(i);
	}

	private static JMenu submenu(JMenu parent, String name) {
		return (JMenu) item(parent, name);
	}

	private static void click(final AbstractButton button) throws Exception {
		assertTrue(button.getText() + " enabled", button.isEnabled());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flush();
		dlist.repaintSynchronous();
	}
}
