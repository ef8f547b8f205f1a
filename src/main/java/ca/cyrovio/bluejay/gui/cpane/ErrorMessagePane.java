package ca.cyrovio.bluejay.gui.cpane;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The error pane: a read-only text area that shows what the program writes
 * to the standard error stream (the stream still goes to the console too).
 */
public class ErrorMessagePane {

	private JTextArea ta;

	public ErrorMessagePane(JTextArea ta) {
		this.ta = (ta == null) ? new JTextArea() : ta;
	}

	public JScrollPane makeErrorMessagePane() {
		ta.setEditable(false);
		ta.setRows(10);
		ta.setColumns(60);
		final PrintStream console = System.err;
		OutputStream tee = new OutputStream() {
			private StringBuffer line = new StringBuffer();

			public void write(int b) throws IOException {
				console.write(b);
				line.append((char) b);
				if (b == '\n') {
					flushLine();
				}
			}

			public void flush() throws IOException {
				console.flush();
			}

			private void flushLine() {
				final String text = line.toString();
				line.setLength(0);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ta.append(text);
					}
				});
			}
		};
		System.setErr(new PrintStream(tee, true));
		return new JScrollPane(ta);
	}

	public JTextArea getTA() {
		return ta;
	}
}
