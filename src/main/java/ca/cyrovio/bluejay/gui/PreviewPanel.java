/*
 * Shows a sample sentence whose background or text colour is set from a shared JColorChooser, with
 * two grouped toggle buttons choosing the side. The panel listens on the chooser's selection
 * model, so each pick reaches stateChanged and goes to the toggled side. Pressing a toggle first
 * loads that side's current colour into the chooser and retitles the chooser's border.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class PreviewPanel
    extends JPanel
    implements ChangeListener, ActionListener {
  protected JColorChooser chooser;
  protected JLabel        previewLabel;
  protected JToggleButton backButton;
  protected JToggleButton foreButton;
  /**
   * Kept alongside the label's font; both font setters update the two together, so getTextFont
   * returns what is shown.
   */
  protected Font          thisFont;
  private static Logger logger = Logger.getLogger(PreviewPanel.class);


  public PreviewPanel (JColorChooser chooser) {
    // Defaults to a white background, black text and 12-point plain Dialog.
    this(chooser, Color.white, Color.black, new Font("Dialog",Font.PLAIN,12));
  }

  public PreviewPanel (JColorChooser chooser, Color bg, Color fg, Font thisFont) {
    this.chooser = chooser;
    this.thisFont = thisFont;

    // Add a listener to the JColorChooser's SelectionModel.
    this.chooser.getSelectionModel().addChangeListener(this);

    setOpaque(false);
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(10,10,10,10));

    JPanel subWest = new JPanel(new GridLayout(2, 1, 0, 0));
    subWest.setPreferredSize(new Dimension(200, 200));
    subWest.setMaximumSize(new Dimension(200, 200));
    subWest.setMinimumSize(new Dimension(200, 200));

    ButtonGroup bg1 = new ButtonGroup();
    backButton = new JToggleButton("Background");
    // Background starts selected, so the first picks and the setColor call at the end of the
    // constructor go to the background.
    backButton.setSelected(true);
    backButton.addActionListener(this);
    bg1.add(backButton); subWest.add(backButton);

    foreButton = new JToggleButton("Foreground");
    foreButton.addActionListener(this);
    bg1.add(foreButton);  subWest.add(foreButton);

    add(subWest, BorderLayout.WEST);

    previewLabel = new JLabel("The quick brown fox jumps over the lazy dog.",
                              SwingConstants.CENTER);
    previewLabel.setFont(thisFont);
    previewLabel.setBackground(bg);
    previewLabel.setForeground(fg);
    previewLabel.setOpaque(true);
    JScrollPane scrollPane = new JScrollPane(previewLabel);
    add( scrollPane, BorderLayout.CENTER);

    // This must follow the button setup: the listener is already registered, so setColor fires
    // stateChanged, which reads backButton. The label already has bg, so the call only syncs the
    // chooser.
    this.chooser.setColor(bg);
  }

  public void setTextBackground(Color color) { previewLabel.setBackground(color); }

  public Color getTextBackground() { return previewLabel.getBackground(); }

  public void setTextForeground(Color color) { previewLabel.setForeground(color); }

  public Color getTextForeground() { return previewLabel.getForeground(); }

  public void changeFont(String name, int style, int size) {
    this.thisFont = new Font(name, style, size);
    previewLabel.setFont(this.thisFont);
  }

  public void setTextFont(Font font) {
    this.thisFont = font;
    previewLabel.setFont(font);
  }

  public Font getTextFont() { return this.thisFont; }

  // Set the color of preview label to the new one.
  public void stateChanged(ChangeEvent e) {
    Color newColor = chooser.getColor();

    // A null colour is ignored and the label keeps its colours.
    if (newColor != null) {
      if (backButton.isSelected()) {
	previewLabel.setBackground(newColor);
      } else {
    	previewLabel.setForeground(newColor);
      }
    }
  }

  // Toggle background and foreground setting.
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == backButton) {
	    // setColor fires stateChanged again, and the clicked toggle is already selected, so the
	    // label gets its own colour back.
	    this.chooser.setColor(getTextBackground());
      this.chooser.setBorder(BorderFactory.createTitledBorder(
      			"Choose Background Colour"));
    } else if (e.getSource() == foreButton) {
    	this.chooser.setColor(getTextForeground());
      this.chooser.setBorder(BorderFactory.createTitledBorder(
      			"Choose Text Colour"));
    }
  }
}
