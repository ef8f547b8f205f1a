package ca.cyrovio.bluejay.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.StringWriter;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Finding and waiting for the windows, menus and components the window tests work through */
public class WindowTestSupport {

	/** The showing browser window, or null */
	public static JFrame findFrame() {
		Frame[] frames = Frame.getFrames();
		for (int f = 0; f < frames.length; f++) {
			if (frames[f].isShowing() && frames[f].getTitle().startsWith("Bluejay Browser Application")) {
				return (JFrame) frames[f];
			}
		}
		return null;
	}

	public static JMenu menu(JFrame frame, String name) {
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i) != null && name.equals(bar.getMenu(i).getText())) {
				return bar.getMenu(i);
			}
		}
		throw new AssertionError("no menu " + name);
	}

	public static JMenuItem item(JMenu menu, String name) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && name.equals(menu.getItem(i).getText())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no item " + name);
	}

	public static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		flush();
	}

	/** Waits up to ten seconds for a showing dialog with that title */
	public static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w].isShowing() && windows[w] instanceof JDialog
						&& title.equals(((JDialog) windows[w]).getTitle())) {
					return (JDialog) windows[w];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Lets the event queue run what is pending */
	public static void flush() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			Thread.sleep(100);
		}
	}

	/** First component of the class (with the text, for buttons) below c */
	public static Component find(Container c, Class type, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A document (the drawing a canvas holds) as text */
	public static String serialize(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
