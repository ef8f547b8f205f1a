/*
 * A Swing status label that fires the "AccessibleVisibleData" property change only when its text
 * really changes.
 */
package ca.cyrovio.bluejay.client.impl;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Status line label that notifies accessibility listeners when its text changes.
 */
public class BluejayStatusLine extends JLabel {
    public BluejayStatusLine(){
    super();
    setHorizontalTextPosition(SwingConstants.CENTER);
  }

  public void setText(String s) {
    String oldValue ;
    oldValue = getText();
    boolean aChange = false ;
    if (s == null) {
      if (oldValue != null) {
          aChange = true;
        }
      } else {
        // Setting "Ready" twice fires one event; null to null fires none, while text to null fires
        // one.
        if (oldValue == null ||!s.equals(oldValue)) {
          aChange = true;
        }

      }

      if (aChange) {
        super.setText(s);
        firePropertyChange("AccessibleVisibleData",oldValue,s);
      }
    }
}
