package ca.cyrovio.bluejay.util;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.util.History;

import java.applet.Applet;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.apache.log4j.Logger;

/**
 * Watches a field of a form on the web page that hosts the applet
 * (document.forms[form].elements[field].value). Whenever the page puts a
 * new URL in the field, the browser loads it.
 *
 * The page's window object comes from the Java plug-in
 * (JSObject.getWindow(applet)) or, where there is none, from the applet's
 * context when the host provides its window as a JSObject.
 */
public class SafeURLLoader implements Runnable {

	private static Logger logger = Logger.getLogger(SafeURLLoader.class);

	/** Milliseconds between two looks at the field */
	public static final int POLL_INTERVAL = 500;

	private JApplet applet;
	private History localHistory;
	private String formName;
	private String fieldName;
	private BluejayURLLoader urlLoader;
	private String lastValue = null;
	private Thread monitor = null;

	public SafeURLLoader(JApplet applet, History localHistory, String formName, String fieldName) {
		this.applet = applet;
		this.localHistory = localHistory;
		this.formName = formName;
		this.fieldName = fieldName;
	}

	public void setURLLoader(BluejayURLLoader urlLoader) {
		this.urlLoader = urlLoader;
	}

	/**
	 * Starts watching the field in a background thread.
	 */
	public void startMonitoring() {
		monitor = new Thread(this, "SafeURLLoader");
		monitor.setDaemon(true);
		monitor.start();
	}

	public void run() {
		JSObject window = getWindow();
		if (window == null) {
			logger.error("The host page cannot be reached; field " + formName + "." + fieldName
					+ " is not watched");
			return;
		}
		while (true) {
			try {
				check(window);
			} catch (Exception e) {
				logger.warn("Cannot read " + formName + "." + fieldName + ": " + e);
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Loads the field's URL if it changed and is not the page shown.
	 */
	private void check(JSObject window) throws Exception {
		JSObject document = (JSObject) window.getMember("document");
		JSObject forms = (JSObject) document.getMember("forms");
		JSObject form = (JSObject) forms.getMember(formName);
		JSObject elements = (JSObject) form.getMember("elements");
		JSObject field = (JSObject) elements.getMember(fieldName);
		Object value = field.getMember("value");
		if (value == null) {
			return;
		}
		String text = value.toString().trim();
		if (text.length() == 0 || text.equals(lastValue)) {
			return;
		}
		lastValue = text;
		if (localHistory.cur_pos >= 0 && text.equals(localHistory.getRealURL())) {
			return;
		}
		final URL url = new URL(applet.getDocumentBase(), text);
		logger.info("Host page asks for " + url);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				urlLoader.gotoURL(url, true);
			}
		});
	}

	/**
	 * The host page's window object, or null.
	 */
	private JSObject getWindow() {
		try {
			Method getWindow = JSObject.class.getMethod("getWindow", new Class[] { Applet.class });
			return (JSObject) getWindow.invoke(null, new Object[] { applet });
		} catch (Exception e) {
			logger.debug("No Java plug-in window: " + e);
		}
		Object context = applet.getAppletContext();
		if (context instanceof JSObject) {
			return (JSObject) context;
		}
		return null;
	}
}
