/*
 * Shows, for the backbone picked in a combo box, whether it is flagged reversed, as a two-strand
 * drawing plus a label naming the target strand. updateModel supplies the combo model and a
 * parallel vector of Boolean flags in the same order, and the selected index picks the flag. Both
 * updateModel and a selection change push that flag into the drawing and the label. The Apply
 * button and the allReversed flag are only built and stored here, for callers to place and read.
 */
package ca.cyrovio.bluejay.gui;

import com.jhlabs.awt.BasicGridLayout;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ReverseComplementWidget extends JPanel
	implements ItemListener {
  private DefaultComboBoxModel allModel;
  private JComboBox allBackbones;
  private Vector reverses;
  private ReversePanel reverse;
  private JButton apply;
  private static Logger logger = Logger.getLogger(ReverseComplementWidget.class);
  private boolean allReversed = false;
	private String back = "to original strand";
	private String comp = "to opposite strand";
	private JLabel to;

  public ReverseComplementWidget() {
    setLayout(new BasicGridLayout());

    // Create the img panel
    reverse = new ReversePanel();
    add(reverse);

    // Create the menu
    JPanel menu = new JPanel();
    menu.setPreferredSize(new Dimension(200,100));

    menu.setLayout(new ParagraphLayout(5,5));

    // Create label for the backbone choice
    menu.add(new JLabel("Reverse:"), ParagraphLayout.NEW_PARAGRAPH);

    // Create combo box of backbones
    allModel = new DefaultComboBoxModel();
    allBackbones = new JComboBox(allModel);
    allBackbones.addItemListener(this);
    menu.add(allBackbones);

    // Create label showing the target strand
		menu.add(to = new JLabel(comp), ParagraphLayout.NEW_LINE);

    // Add the menu to the larger widget
    add(menu);

    // apply button
    apply = new JButton("Apply");
  }

  public void setEnabledAll(boolean enabled) {
    reverse.setEnabled(enabled);
    allBackbones.setEnabled(enabled);
    apply.setEnabled(enabled);
  }

  public boolean getAllReversed() { return allReversed; }

  public void setAllReversed(boolean reversed) { allReversed = reversed; }

  public JButton getApplyButton() { return apply; }

  // update the combobox model whenever a new sequence is selected
  public void updateModel(DefaultComboBoxModel model, Vector values) {
    // Set before setModel, so any item event fired during the swap indexes the new flags. The
    // clone is shallow, so later changes to the caller's vector do not reach this one.
    reverses = (Vector)values.clone();
    allModel = model;
    allBackbones.setModel(allModel);
    allBackbones.repaint();

		// An empty model skips the update and leaves the drawing and label as they were. A
		// non-empty model with no selection gives index -1, which elementAt rejects with an
		// exception.
		if (allBackbones.getItemCount() != 0) {
			// reverse the panel
			Boolean reverseNow = (Boolean) reverses.elementAt(
																	allBackbones.getSelectedIndex());
			reverse.setReverse(reverseNow);

			// tell swing to repaint itself
			reverse.revalidate();
			reverse.repaint();

			// Set the display text
			if (reverseNow.booleanValue())
				to.setText(back);
			else
				to.setText(comp);
			to.repaint();
		}
  }

  public DefaultComboBoxModel getModel() { return allModel; }

  // update panel and backbone model with index whenever a new sequence is
  // selected
  public void itemStateChanged(ItemEvent e) {
		// This runs for both the deselect and the select event of one change. Each reads the
		// current selected index, so the second pass repeats the update. reverses is set only in
		// updateModel, so that must run before any selection.
		if (e.getSource() == allBackbones) {
			Boolean reverseNow = (Boolean) reverses.elementAt(
															((JComboBox)e.getSource()).getSelectedIndex());
			reverse.setReverse(reverseNow);

			// tell swing to repaint itself
			reverse.revalidate();
			reverse.repaint();

			// Reversed backbones head back to the original strand; all others head to the opposite
			// one.
			if (reverseNow.booleanValue())
				to.setText(back);
			else
				to.setText(comp);
			to.repaint();
		}
  }

  // private classes

  // class to draw the sequence
  private class ReversePanel extends JPanel {
		/**
		 * The top bar is at (5,20), 190 by 10; rectTwo sits right below it at y 30, with the same
		 * size.
		 */
		private Rectangle2D.Double rect;
		private double x = 5, y = 20;
		private double width = 190, height = 10;
		private Rectangle2D.Double rectTwo;
		private boolean isReverse = false;

    public ReversePanel() {
			setPreferredSize( new Dimension(205,60) );

			// add the border
			setBorder( BorderFactory.createEtchedBorder() );

			rect = new Rectangle2D.Double(x,y,width,height);
			rectTwo = new Rectangle2D.Double(x,y+height,width,height);
    }

    protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D)g;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

			// Saved so that each gradient can be cleared before the white text is drawn.
			Paint oldPaint = g2.getPaint();

			// Do the reverse complement drawing
			if (isReverse) {
				g2.setColor(Color.red);
				// The end labels sit 5 above the top bar, at y 15, and at x 5 and x 185, 10 in
				// from the right end.
				g2.drawString("5'", (int)x,(int)y-5);
				g2.drawString("3'",(int)x+(int)width-10,(int)y-5);
				// The gradient is horizontal, from red at x 5 to white at x 195, so the y passed
				// has no effect. The bottom bar runs the other way, from white to blue.
				g2.setPaint(new GradientPaint((int)x, (int)y, Color.red, (int)x+(int)width, (int)y, Color.white));
				g2.fill(rect);
				g2.setPaint(oldPaint);
				g2.setColor(Color.white);
				g2.drawString("Reverse",(int)x,(int)y+10);
				g2.setPaint(oldPaint);

				g2.setColor(Color.blue);
				// The bottom end labels sit at y 50, 10 below rectTwo's lower edge at 40, mirrored
				// as 3' then 5'.
				g2.drawString("3'", (int)x,(int)(y+height+height+10));
				g2.drawString("5'",(int)x+(int)width-10,(int)(y+height+height)+10);
				g2.setPaint(new GradientPaint((int)x, (int)y, Color.white, (int)x+(int)width, (int)y, Color.blue));
				g2.fill(rectTwo);
				g2.setPaint(oldPaint);
				g2.setColor(Color.white);
				// The text starts 50 in from the right end, with its baseline on the bottom bar's
				// lower edge.
				g2.drawString("Forward", (int)x+(int)width-50, (int)(y+height+height));
			} else { // do the normal drawing
				// Same layout as the reversed case with colours and names swapped: blue Forward on
				// top, red Reverse below.
				g2.setColor(Color.blue);
				g2.drawString("5'", (int)x,(int)y-5);
				g2.drawString("3'",(int)x+(int)width-10,(int)y-5);
				g2.setPaint(new GradientPaint((int)x, (int)y, Color.blue, (int)x+(int)width, (int)y, Color.white));
				g2.fill(rect);
				g2.setPaint(oldPaint);
				g2.setColor(Color.white);
				g2.drawString("Forward",(int)x,(int)y+10);
				g2.setPaint(oldPaint);

				g2.setColor(Color.red);
				g2.drawString("3'", (int)x,(int)(y+height+height+10));
				g2.drawString("5'",(int)x+(int)width-10,(int)(y+height+height)+10);
				g2.setPaint(new GradientPaint((int)x, (int)y, Color.white, (int)x+(int)width, (int)y, Color.red));
				g2.fill(rectTwo);
				g2.setPaint(oldPaint);
				g2.setColor(Color.white);
				g2.drawString("Reverse", (int)x+(int)width-50, (int)(y+height+height));
			}

			// restore the original paint
			g2.setPaint(oldPaint);
    }

    public void setReverse(boolean reverse) {
    	// Only stores the flag; callers revalidate and repaint afterwards, as updateModel and
    	// itemStateChanged do.
    	isReverse = reverse;
    }
  }
}
