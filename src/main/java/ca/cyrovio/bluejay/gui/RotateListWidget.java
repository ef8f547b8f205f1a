package ca.cyrovio.bluejay.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class RotateListWidget extends JPanel {
  private DefaultComboBoxModel model;
  private JComboBox backbones;
  private double old;
  private RotatePanel rotate;
  private JButton apply;
  private JSpinner spinner;
  private static Logger logger = Logger.getLogger(RotateListWidget.class);

  public RotateListWidget() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setPreferredSize(new Dimension(150,150));

    // Create img panel
    addRotatePanel("All Backbones");

    // Set up the backbone combobox
    JPanel menu = new JPanel();
    menu.add(new JLabel("Rotate:"));
    model = new DefaultComboBoxModel();
    backbones = new JComboBox(model);
    menu.add(backbones);
    add(menu);

    // Set up spinner menu
    menu = new JPanel();
    menu.add(new JLabel("by:"));
    menu.add(new JLabel("degrees"));
    add(menu);

    // Create apply button
    apply = new JButton("Apply");
    add(apply);
  }

  public void setEnabledAll(boolean enabled) {
    rotate.setEnabled(enabled);
    apply.setEnabled(enabled);
    backbones.setEnabled(enabled);
    spinner.setEnabled(enabled);
  }

  public JButton getApplyButton() {
    return apply;
  }

  // update the combobox model whenever a new sequence is selected
  public void updateModel(DefaultComboBoxModel model) {
    this.model = model;
    backbones.setModel(this.model);
    backbones.repaint();
  }

  // give the angle to rotate the backbone(s)
  public double getRotationAngle() {
    return Math.abs(rotate.getExtent());
  }

  // add a new rotate image with a label and an angle spinner
  public void addRotatePanel(String label) {
    RotatePanel rotate = new RotatePanel();
    this.rotate = rotate;
    JPanel full = new JPanel(new BorderLayout());
    full.setPreferredSize(new Dimension(100,50));

    // set old angle for comparing
    old = rotate.getExtent();

    // add label
    full.add(new JLabel(label), BorderLayout.WEST);

    // add image
    full.add(rotate, BorderLayout.CENTER);

    // Create spinner menu
    spinner = new JSpinner(new SpinnerNumberModel(rotate.getExtent(),
                                    0,
                                    360,
                                    15));
    JPanel spinPanel = new JPanel();
    spinPanel.setLayout(new BorderLayout());
    spinPanel.setMaximumSize(new Dimension(20,20));
    spinner.setMaximumSize(new Dimension(50,30));
    spinPanel.add(spinner, BorderLayout.SOUTH);
    full.add(spinPanel, BorderLayout.EAST);

    // assign the spinner model to the rotate panel as a listener
    spinner.addChangeListener(rotate);

    // add stuff to the panel
    add(full);
  }

  public DefaultComboBoxModel getModel() { return model; }

  // class to draw the rotation angle
  private class RotatePanel extends JPanel implements ChangeListener {
    private double x = 5, y = 5;
    private double width = 50, height = 50;
    private double start = 90, extent = 0;
    private Ellipse2D.Double circle;

    public RotatePanel() {
      super(new BorderLayout());
      setPreferredSize( new Dimension(60,60) );

      // no border
      setBorder(null);

      // set up the circle
      circle = new Ellipse2D.Double(x,y,width,height);
    }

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

        // reset to 0 if 360 is reached
        if (((Number)mySpin.getValue()).doubleValue() == 360) {
          mySpin.setValue(new Double(0));
          extent = 0;
        } else {
          extent = -(((Number)mySpin.getValue()).doubleValue());
        }
        logger.debug("got here in rotate panel change of: " + extent);
        repaint();
      }
    }
  }
}
