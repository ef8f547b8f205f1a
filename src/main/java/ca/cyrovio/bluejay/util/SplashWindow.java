package ca.cyrovio.bluejay.util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The start-up window: shows the program name and the current start-up
 * step. It is created by the first setStatus call and closes itself as soon
 * as the first main window (a JFrame) opens.
 */
public class SplashWindow {

	private static Logger logger = Logger.getLogger(SplashWindow.class);

	private static JWindow window = null;
	private static JLabel status = null;
	/** True once a main window has opened; no splash is shown afterwards */
	private static boolean closed = false;

	private static AWTEventListener closer = new AWTEventListener() {
		public void eventDispatched(AWTEvent event) {
			if (event.getID() == WindowEvent.WINDOW_OPENED
					&& event.getSource() instanceof JFrame) {
				close();
			}
		}
	};

	private SplashWindow() {
	}

	/**
	 * Shows the given start-up step in the splash window, creating the
	 * window on the first call.
	 */
	public static synchronized void setStatus(final String text) {
		// not logged: the first steps run before log4j is configured
		if (closed || GraphicsEnvironment.isHeadless()) {
			return;
		}
		if (window == null) {
			Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
			window = new JWindow();
			JPanel panel = new JPanel(new BorderLayout(0, 10));
			panel.setBackground(Color.white);
			panel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.darkGray),
					BorderFactory.createEmptyBorder(20, 30, 20, 30)));
			JLabel title = new JLabel("Genome Browser", SwingConstants.CENTER);
			title.setFont(new Font("Dialog", Font.BOLD, 20));
			panel.add(title, BorderLayout.CENTER);
			status = new JLabel(" ", SwingConstants.CENTER);
			panel.add(status, BorderLayout.SOUTH);
			window.setContentPane(panel);
			window.setSize(360, 120);
			window.setLocationRelativeTo(null);
			window.setVisible(true);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (status != null) {
					status.setText(text);
				}
			}
		});
	}

	/**
	 * True while the splash window is on screen.
	 */
	public static synchronized boolean isShowing() {
		return window != null && window.isVisible();
	}

	/**
	 * Closes the splash window for good.
	 */
	private static synchronized void close() {
		closed = true;
		logger.debug("main window open, splash closed");
		Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
		if (window != null) {
			window.setVisible(false);
			window.dispose();
			window = null;
			status = null;
		}
	}
}
