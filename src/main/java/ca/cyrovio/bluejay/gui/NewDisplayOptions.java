/*
 * Holds the document view's font, four margins in pixels and its background and foreground
 * colours. The defaults are plain 12-point Dialog, 10-pixel margins and black on white; each value
 * has a plain getter and setter. allowUserChange builds one modal dialog with a colour chooser, a
 * PreviewPanel, a font family list, a size spinner and four margin spinners. The font controls
 * push every change into the preview. On OK, the colours and font are read back from the preview
 * and the margins from the spinners; any other answer leaves every field as it was.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * The display options of the document view: font, margins (pixels),
 * background and foreground colours. allowUserChange lets the user edit
 * them in a dialog with a colour chooser and a preview.
 */
public class NewDisplayOptions implements DisplayOptions {

	private static Logger logger = Logger.getLogger(NewDisplayOptions.class);

	private Font font = new Font("Dialog", Font.PLAIN, 12);
	private int leftMargin = 10;
	private int rightMargin = 10;
	private int topMargin = 10;
	private int bottomMargin = 10;
	private Color backgroundColor = Color.white;
	private Color foregroundColor = Color.black;

	public NewDisplayOptions() {
	}

	/**
	 * Shows the options dialog; OK applies the choices.
	 */
	public void allowUserChange() {
		// The chooser starts at the current background colour, and it is handed to the preview.
		JColorChooser chooser = new JColorChooser(backgroundColor);
		final PreviewPanel preview = new PreviewPanel(chooser, backgroundColor, foregroundColor, font);
		// An empty panel replaces the chooser's own preview, so the PreviewPanel below is the only
		// preview shown.
		chooser.setPreviewPanel(new JPanel());

		final JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames());
		family.setSelectedItem(font.getFamily());
		// The current font size must lie within 6..72, because SpinnerNumberModel refuses an
		// initial value outside its bounds.
		final JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 6, 72, 1));
		ActionListener fontChange = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The preview always gets the plain style, whatever style the current font has.
				preview.changeFont((String) family.getSelectedItem(), Font.PLAIN,
						((Integer) size.getValue()).intValue());
			}
		};
		family.addActionListener(fontChange);
		// A spinner reports through ChangeEvents, not ActionEvents, so its changes are passed on
		// to the same font listener; the null event is never read.
		final ActionListener sizeChange = fontChange;
		size.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sizeChange.actionPerformed(null);
			}
		});
		// Each margin spinner allows 0..200 in steps of 1, and its starting value must lie in that
		// range.
		JSpinner left = margin(leftMargin);
		JSpinner right = margin(rightMargin);
		JSpinner top = margin(topMargin);
		JSpinner bottom = margin(bottomMargin);

		JPanel fontRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fontRow.add(new JLabel("Font:"));
		fontRow.add(family);
		fontRow.add(size);
		JPanel marginRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		marginRow.add(new JLabel("Margins left"));
		marginRow.add(left);
		marginRow.add(new JLabel("right"));
		marginRow.add(right);
		marginRow.add(new JLabel("top"));
		marginRow.add(top);
		marginRow.add(new JLabel("bottom"));
		marginRow.add(bottom);
		JPanel rows = new JPanel(new BorderLayout());
		rows.add(fontRow, BorderLayout.NORTH);
		rows.add(marginRow, BorderLayout.SOUTH);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(chooser, BorderLayout.NORTH);
		panel.add(preview, BorderLayout.CENTER);
		panel.add(rows, BorderLayout.SOUTH);

		// With a null parent, the dialog is centred on the screen; the call blocks until the user
		// answers.
		int answer = JOptionPane.showConfirmDialog(null, panel, "Display Options",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Only OK applies the choices; Cancel or closing the dialog keeps the old values.
		if (answer == JOptionPane.OK_OPTION) {
			// Colours and font come from the preview, not from the chooser or the combo box, so
			// they are exactly what the user saw.
			backgroundColor = preview.getTextBackground();
			foregroundColor = preview.getTextForeground();
			font = preview.getTextFont();
			// The spinner values are Integers because the models were built with int arguments.
			leftMargin = ((Integer) left.getValue()).intValue();
			rightMargin = ((Integer) right.getValue()).intValue();
			topMargin = ((Integer) top.getValue()).intValue();
			bottomMargin = ((Integer) bottom.getValue()).intValue();
			logger.info("Display options changed: " + font + ", " + backgroundColor + " on " + foregroundColor);
		}
	}

	/**
	 * Builds one margin spinner starting at the given value.
	 */
	private JSpinner margin(int value) {
		return new JSpinner(new SpinnerNumberModel(value, 0, 200, 1));
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font theFont) {
		font = theFont;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color bgColor) {
		backgroundColor = bgColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color fgColor) {
		foregroundColor = fgColor;
	}
}
