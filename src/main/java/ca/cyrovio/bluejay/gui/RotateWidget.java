package ca.cyrovio.bluejay.gui;

import com.jhlabs.awt.BasicGridLayout;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class RotateWidget extends JPanel implements DocumentListener,
                                                      ItemListener {
  private DefaultComboBoxModel model;
  private JComboBox backbones;
  private double old;
  private RotatePanel rotate;
  private static Logger logger = Logger.getLogger(RotateWidget.class);
  private JButton apply;
  private JSpinner spin;
  private JTextField editor;
  private Vector angles;
  private int currSeqNum = -1;

  public static final double INVALIDANGLE = -555;

  public RotateWidget() {
		setLayout(new BasicGridLayout());

    // Create draw panel
    rotate = new RotatePanel();
    add(rotate);

    // Angles vector
    angles = new Vector();

    // set old angle for comparing
    old = rotate.getExtent();

    // Create the menu
    JPanel menu = new JPanel();
    menu.setPreferredSize(new Dimension(200,100));

    menu.setLayout(new ParagraphLayout(5,5));

    // Create label for the backbone choice
    menu.add(new JLabel("Rotate:"), ParagraphLayout.NEW_PARAGRAPH);

    // Set up the backbone combobox
    model = new DefaultComboBoxModel();
    backbones = new JComboBox(model);
    backbones.addItemListener(this);
    menu.add(backbones);

    // Create label for the target angle
    menu.add(new JLabel("To:"), ParagraphLayout.NEW_PARAGRAPH);

    // add the spinner menu
    spin = new JSpinner(
                  new SpinnerNumberModel(rotate.getExtent(),-360,360,15));
    // add change listener to spinners text field
    editor = ((JSpinner.DefaultEditor)spin.getEditor()).getTextField();
    editor.getDocument().addDocumentListener(this);
    // assign the spinner model to the rotate panel as a listener
    spin.addChangeListener(rotate);
    menu.add(spin);

    // add label
    menu.add(new JLabel("degrees"));

    // Add the menu to the larger widget
    add(menu);

    // Create apply button
    apply = new JButton("Apply");
  }

	public void setEnabledAll(boolean enabled) {
    rotate.setEnabled(enabled);
    spin.setEnabled(enabled);
    apply.setEnabled(enabled);
    backbones.setEnabled(enabled);
	}

  public JButton getApplyButton() {
    return apply;
  }

  // update the combobox model whenever a new sequence is selected
  public void updateModel(DefaultComboBoxModel model, Vector values) {
    angles = (Vector) values.clone();
    this.model = model;
    backbones.setModel(this.model);
    backbones.repaint();
  }

  // give the angle to rotate the backbone(s)
  public double getRotationAngle() {
    return -rotate.getExtent();
  }

  public DefaultComboBoxModel getModel() { return model; }

  // code to validate the angles typed
  public void changedUpdate(DocumentEvent e) { refreshButton(); }
  public void insertUpdate(DocumentEvent e)  { refreshButton(); }
  public void removeUpdate(DocumentEvent e)  { refreshButton(); }

  private void refreshButton() {
		if (!(editor.getText().equals(""))) {
			apply.setEnabled(isOkay(editor.getText()));
		}
  }

  private boolean isOkay(String string) {
    double toRotate;
    boolean valid = true;

    try {
      toRotate = (new Double(string)).doubleValue();
      if (!(toRotate >= -360 && toRotate <= 360))
          valid = false;
    } catch (NumberFormatException e) {
      valid = false;
    }

    return valid;
  }

  // update the rotation panel to the number at this index
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() instanceof JComboBox) {
      int seqNum = ((JComboBox) e.getSource()).getSelectedIndex();
      setCurrSeqNum(seqNum);

      // update RotationPanel to the apply angle
      Double rotate = (Double)angles.elementAt(
                      ((JComboBox)e.getSource()).getSelectedIndex());
      spin.setValue(rotate);
    }
  }

  public void setCurrSeqNum(int newNum) { currSeqNum = newNum; }

  public int getCurrSeqNum() { return currSeqNum; }

  public JComboBox getRotateBox() { return backbones; }

  // class to draw the rotation angle
  private class RotatePanel extends JPanel implements ChangeListener {
    private double x = 50, y = 5;
    private double width = 50, height = 50;
    private double start = 90, extent = 0, old = 0;
    private Ellipse2D.Double circle;

    public RotatePanel() {
      setPreferredSize( new Dimension(190,60) );

      // add an etched border
      setBorder(BorderFactory.createEtchedBorder());

      // set up the circle
      circle = new Ellipse2D.Double(x,y,width,height);
    }

    public void setExtent(double temp) { extent = temp; }

    public double getExtent() { return extent; }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);

      Graphics2D g2 = (Graphics2D)g;

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

      // draw the whole circle in colour one
      g2.setColor(new Color(196,191,204));
      g2.fill(circle);

      // draw the arc in colour two
      g2.setColor(new Color(171,173,208));
      g2.fill(new Arc2D.Double(x,y,width,height,start,extent,Arc2D.PIE));

      // draw the line in black
      g2.setColor(Color.black);
      g2.draw(new Line2D.Double(x+width/2,y+height/2,x+width/2,y));
    }

    // Listen to the spinner menu
    public void stateChanged(ChangeEvent e) {
      if (e.getSource() instanceof JSpinner) {
        JSpinner mySpin = (JSpinner) e.getSource();

        // reset to 0 if 360 or -360 is reached
        if (((Number)mySpin.getValue()).doubleValue() == 360 ||
            ((Number)mySpin.getValue()).doubleValue() == -360) {

          mySpin.setValue(new Double(0));
          extent = 0;
        } else {
          extent = -(((Number)mySpin.getValue()).doubleValue());
        }

        repaint();
      }
    }
  }
}
