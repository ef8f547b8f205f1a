package ca.cyrovio.bluejay.gui.cpane;

import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.gui.Searcher;
import ca.cyrovio.bluejay.gui.util.CodeBase;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The status bar at the bottom of the window: the status line, the search
 * box, the progress bar and the connection icon.
 */
public class StatusPanel extends JPanel {

	private BluejayStatusLine statusLine;
	private Searcher searcher;
	private JProgressBar progress;
	private JPanel surface;
	private CodeBase codeBase;
	private boolean isAnApplet;
	private JLabel connectedIcon;

	public StatusPanel(BluejayStatusLine statusLine, Searcher searcher, JProgressBar progress,
			JPanel surface, CodeBase codeBase, boolean isAnApplet, JLabel connectedIcon) {
		super(new BorderLayout(4, 0));
		this.statusLine = statusLine;
		this.searcher = searcher;
		this.progress = progress;
		this.surface = surface;
		this.codeBase = codeBase;
		this.isAnApplet = isAnApplet;
		this.connectedIcon = connectedIcon;
	}

	/**
	 * Lays out the status bar and puts it at the bottom of the surface.
	 */
	public JPanel makeStatusPanel() {
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		statusLine.setPreferredSize(new Dimension(300, statusLine.getPreferredSize().height));
		add(statusLine, BorderLayout.CENTER);
		Box east = Box.createHorizontalBox();
		east.add(searcher);
		east.add(Box.createHorizontalStrut(6));
		progress.setPreferredSize(new Dimension(120, progress.getPreferredSize().height));
		progress.setMaximumSize(new Dimension(120, 20));
		east.add(progress);
		east.add(Box.createHorizontalStrut(6));
		east.add(connectedIcon);
		add(east, BorderLayout.EAST);
		surface.add(this, BorderLayout.SOUTH);
		return this;
	}
}
