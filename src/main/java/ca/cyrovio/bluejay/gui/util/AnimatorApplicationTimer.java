package ca.cyrovio.bluejay.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The busy animation of the toolbar: while a page loads, a Swing timer
 * steps a label through its frames; when loading stops the label shows the
 * resting frame again.
 */
public class AnimatorApplicationTimer extends JLabel implements ActionListener {

	/** Number of frames of the animation */
	public static final int FRAMES = 8;

	/** Delay between two frames in milliseconds */
	public static final int DELAY = 100;

	private Timer timer;
	private int frame = 0;

	public AnimatorApplicationTimer() {
		timer = new Timer(DELAY, this);
		setIcon(new FrameIcon());
		setToolTipText("Idle");
	}

	/**
	 * Starts the animation; may be called from any thread.
	 */
	public void startAnimation() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!timer.isRunning()) {
					timer.start();
				}
				setToolTipText("Loading...");
			}
		});
	}

	/**
	 * Stops the animation and shows the resting frame.
	 */
	public void stopAnimation() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				timer.stop();
				frame = 0;
				setToolTipText("Idle");
				repaint();
			}
		});
	}

	public boolean isAnimating() {
		return timer.isRunning();
	}

	public void actionPerformed(ActionEvent e) {
		frame = (frame + 1) % FRAMES;
		repaint();
	}

	/** Draws a bird-blue dot circling around the centre, one step per frame */
	private class FrameIcon implements Icon {
		public int getIconWidth() {
			return 24;
		}

		public int getIconHeight() {
			return 24;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.lightGray);
			g.drawOval(x + 4, y + 4, 16, 16);
			double angle = 2 * Math.PI * frame / FRAMES;
			int cx = x + 12 + (int) Math.round(8 * Math.sin(angle));
			int cy = y + 12 - (int) Math.round(8 * Math.cos(angle));
			g.setColor(timer.isRunning() ? new Color(0x33, 0x66, 0xcc) : Color.gray);
			g.fillOval(cx - 3, cy - 3, 6, 6);
		}
	}
}
