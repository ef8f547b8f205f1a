import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.util.History;
import ca.cyrovio.bluejay.util.SafeURLLoader;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

/** Job 8: the applet start page comes from the host page's form field. */
public class AppletStartTest {

	@Test
	public void safeURLLoaderLoadsEachNewFieldValueOnce() throws Exception {
		URL base = new File(".").getCanonicalFile().toURI().toURL();
		ExampleAppletHost host = new ExampleAppletHost(base);
		final Vector loaded = new Vector();
		BluejayURLLoader loader = new BluejayURLLoader() {
			public void gotoURL(URL url, boolean force) {
				loaded.add(url);
			}
		};
		SafeURLLoader monitor = new SafeURLLoader(host, new History(),
				host.getParameter("form_name"), host.getParameter("field_name"));
		monitor.setURLLoader(loader);
		monitor.startMonitoring();

		host.setFieldValue("examples/compare-alpha.xml");
		waitFor(loaded, 1);
		Thread.sleep(3 * SafeURLLoader.POLL_INTERVAL);
		assertEquals("same value is not loaded again", 1, loaded.size());
		assertEquals(new URL(base, "examples/compare-alpha.xml"), loaded.elementAt(0));

		host.setFieldValue("examples/compare-beta.xml");
		waitFor(loaded, 2);
		assertEquals(new URL(base, "examples/compare-beta.xml"), loaded.elementAt(1));
	}

	private void waitFor(Vector loaded, int n) throws Exception {
		for (int i = 0; i < 50 && loaded.size() < n; i++) {
			Thread.sleep(100);
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
		assertTrue("loaded " + loaded.size(), loaded.size() >= n);
	}
}
