/*
 * Makes the Notes tab: a word-wrapping text area under a label, inside a scroll pane.
 */
package ca.cyrovio.bluejay.gui.cpane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Notes tab: a text area where the user keeps notes while browsing.
 */
public class NotesArea {

	private JTextArea notes;

	public NotesArea() {
	}

	public Component makeNotesArea() {
		// Each call builds a new text area and replaces the field, so earlier notes stay only in
		// the component returned before.
		notes = new JTextArea();
		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		notes.setFont(new Font("Dialog", Font.PLAIN, 12));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Notes for this session:"), BorderLayout.NORTH);
		panel.add(new JScrollPane(notes), BorderLayout.CENTER);
		return panel;
	}
}
