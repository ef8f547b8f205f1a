/*
 * Tests the applet start against ExampleAppletHost, whose page object answers the
 * document.forms[...].elements[...] lookups. One test runs a SafeURLLoader on the host's form
 * field, sets the field twice and checks, through a loader that only records URLs, that each new
 * value is loaded once, resolved against the document base. The other opens the browser through
 * NewBrowser.init, closes its window and brings it back with the host's Launch button. Both wait
 * by polling with short sleeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.*;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.util.SafeURLLoader;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The applet start page comes from the host page's form field. */
public class AppletStartTest {

	@Test
	public void safeURLLoaderLoadsEachNewFieldValueOnce() throws Exception {
		URL base = new File(".").getCanonicalFile().toURI().toURL();
		ExampleAppletHost host = new ExampleAppletHost(base);
		final Vector loaded = new Vector();
		// SafeURLLoader hands gotoURL to the event thread with invokeLater, while the test thread
		// reads the list; a Vector is synchronized, so both sides can use it.
		BluejayURLLoader loader = new BluejayURLLoader() {
			public void gotoURL(URL url, boolean force) {
				loaded.add(url);
			}
		};
		// If the reflective JSObject.getWindow lookup fails, SafeURLLoader falls back to the
		// applet context, which here is the host's Page, a JSObject.
		SafeURLLoader monitor = new SafeURLLoader(host, new History(),
				host.getParameter("form_name"), host.getParameter("field_name"));
		monitor.setURLLoader(loader);
		monitor.startMonitoring();

		host.setFieldValue("examples/compare-alpha.xml");
		waitFor(loaded, 1);
		// Three poll intervals, 1500 ms, give the monitor three more looks at the unchanged field;
		// lastValue makes each one return early.
		Thread.sleep(3 * SafeURLLoader.POLL_INTERVAL);
		assertEquals("same value is not loaded again", 1, loaded.size());
		assertEquals(new URL(base, "examples/compare-alpha.xml"), loaded.elementAt(0));

		host.setFieldValue("examples/compare-beta.xml");
		waitFor(loaded, 2);
		assertEquals(new URL(base, "examples/compare-beta.xml"), loaded.elementAt(1));
	}

	/** The host page's Launch button shows the browser again after the user closed its window. */
	@Test
	public void launchReopensClosedWindow() throws Exception {
		ExampleAppletHost host = new ExampleAppletHost(new File(".").getCanonicalFile().toURI().toURL());
		NewBrowser.init(host);
		final JFrame first = showingBrowser();
		assertNotNull("browser window shown", first);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
			}
		});
		flush();
		assertFalse(first.isShowing());

		click((JButton) find(host.getContentPane(), JButton.class, "Launch"));
		JFrame again = showingBrowser();
		assertNotNull("browser window shown again", again);
		assertNotNull(find(again.getContentPane(), BluejayDObjectList.class, null));
		assertTrue(again.getJMenuBar().getMenuCount() > 0);
	}

	/** The showing browser window, waiting a while for it; null if there is none */
	private static JFrame showingBrowser() throws Exception {
		// Up to 50 tries 100 ms apart, about five seconds. Only the frame with a menu bar counts
		// as the browser window.
		for (int i = 0; i < 50; i++) {
			Frame[] frames = Frame.getFrames();
			for (int f = 0; f < frames.length; f++) {
				if (frames[f].isShowing() && frames[f] instanceof JFrame && ((JFrame) frames[f]).getJMenuBar() != null) {
					return (JFrame) frames[f];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private void waitFor(Vector loaded, int n) throws Exception {
		for (int i = 0; i < 50 && loaded.size() < n; i++) {
			Thread.sleep(100);
			// The empty invokeAndWait returns only after events queued before it have run,
			// including the loader's invokeLater.
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
		assertTrue("loaded " + loaded.size(), loaded.size() >= n);
	}
}
