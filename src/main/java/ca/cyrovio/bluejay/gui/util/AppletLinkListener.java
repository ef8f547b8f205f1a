/*
 * Handles activated hyperlinks only, opening each one in a new browser window through the applet
 * context. When there is no context or no URL, the link is only logged.
 */
package ca.cyrovio.bluejay.gui.util;

import java.applet.AppletContext;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

/**
 * Opens the links of a help page in a new browser window through the
 * applet context.
 */
public class AppletLinkListener implements HyperlinkListener {

	private static Logger logger = Logger.getLogger(AppletLinkListener.class);

	private JEditorPane pane;
	private AppletContext context;

	public AppletLinkListener(JEditorPane pane, AppletContext context) {
		this.pane = pane;
		this.context = context;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		// A null context or a link that gave no URL cannot be shown, so its description is logged
		// instead.
		if (context == null || e.getURL() == null) {
			logger.warn("Cannot open link " + e.getDescription());
			return;
		}
		// The "_blank" target asks the browser for a new unnamed window.
		context.showDocument(e.getURL(), "_blank");
	}
}
