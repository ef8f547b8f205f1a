package ca.cyrovio.bluejay.gui.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class DiagnosticsAppender extends WriterAppender {
	
	private static DiagnosticsAppender instance = null;

	private static JTextArea diagnosticsBox = null;
	
	private static ByteArrayOutputStream os = null;

	private static JDialog d = null;

	private DiagnosticsAppender() {
	}
	
	private DiagnosticsAppender(Layout layout, OutputStream os) {
		super(layout, os);
	}

	/**
	 * Lazily builds the single appender, which writes into an in-memory buffer that showDialog
	 * reads back; later calls return that same instance.
	 */
	public static DiagnosticsAppender getInstance() {
		if (instance == null) {
			os = new ByteArrayOutputStream();
			Layout layout = new PatternLayout("[%t] %-5p %L %c %x - %m%n");
			instance = new DiagnosticsAppender(layout, os);
		}
		return instance;
	}
	
	public void showDialog(Frame frame) {
		// Shows everything buffered so far and empties the buffer. The text area keeps what it
		// already shows, so reopening the dialog shows the whole log again.
		getDiagnosticsBox().append(drainBuffer());
		JScrollPane scrollPane = new JScrollPane(getDiagnosticsBox());
		JButton refreshJButton = new JButton("Refresh");
		refreshJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Appends the buffer and then empties it, so each later refresh adds only the
				// events logged since the previous refresh.
				if(d != null && d.isVisible()) {
					getDiagnosticsBox().append("\n--------------------------------REFRESHED---------------------------------\n");
					getDiagnosticsBox().append(drainBuffer());
				}
				else {
					getDiagnosticsBox().append("Somehow, the Diagnostics refresh button was pressed without Diagnostics being visible and/or existing...");
					System.err.println("Somehow, the Diagnostics refresh button was pressed without Diagnostics being visible and/or existing...");
				}
			}
		});
		//TODO: A "Pause"/"Cancel" button to make the Diagnostics Log stop appending whatever it's been appending and print the stuff that
		//was in os.toString() before that.
		Object[] options = {"Okay", refreshJButton};
		// The Refresh button is passed in as an option component, so it does not close the dialog;
		// options[1] makes it the initial value.
		JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
		d = optionPane.createDialog(frame, "Diagnostics");
		d.setResizable(true);
		// Non-modal, so setVisible returns at once and the app stays usable while the log is open.
		d.setModal(false); // Means user can continue to use the app.
		d.setVisible(true);
	}

	/**
	 * The text area is static, so every dialog opened from this appender shows the same one.
	 */
	public JTextArea getDiagnosticsBox() {
		if(diagnosticsBox == null) {
			diagnosticsBox = new JTextArea(10, 50);
		}
		return diagnosticsBox;
	}

	private String drainBuffer() {
		synchronized (this) {
			String text = os.toString();
			os.reset();
			return text;
		}
	}

	@Override
	public void append(LoggingEvent event) {
		super.append(event);
	}
}
