/*
 * Shows a modal settings dialog around a SessionSettingsPanel. The session manager is static and
 * shared by every instance, so setSessionManager must be called before runSettings.
 */
package ca.cyrovio.bluejay.gui.session;

import ca.cyrovio.bluejay.gui.SessionSettingsPanel;
import ca.cyrovio.bluejay.session.SessionManager;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SessionSettings {
	private static SessionManager sessionManager;

	public void runSettings(JFrame frame, boolean isApplet) {
		SessionSettingsPanel settings = new SessionSettingsPanel();
		settings.setSessionManager(sessionManager);
		settings.setEmailLabel();
		settings.setParent(frame);
		settings.setIsAnApplet(isApplet);
		// The dialog's result is ignored, so choosing Done or closing the window just returns.
		JOptionPane.showOptionDialog(frame,
				settings,
				"Bluejay Session Settings",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null, 
				new String[]{"Done"},	
				null);			
	}
	
	public void setSessionManager(SessionManager sessionManager){
		this.sessionManager = sessionManager;
	}

}
