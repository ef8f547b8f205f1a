package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.gui.util.AnimatorApplicationTimer;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.SwingWorkerVariant;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Implementation of the EventCoordinator interface declared in the
 * <code>ca.cyrovio.bluejay.client</code> package. This class
 * allows the normal GUI facilities to respond to events.
 * <p>
 *
 * A status line provides feedback of events to the viewer.
 *
 * @see ca.cyrovio.bluejay.client.EventCoordinator
 * @see BluejayParser
 * @see BluejayStatusLine
 */
public class BluejayEventCoordinator implements EventCoordinator {

  private BluejayStatusLine status;
  private SwingWorkerVariant work;
  private AnimatorApplicationTimer timer;
  private static Logger logger =
      Logger.getLogger(BluejayEventCoordinator.class);

  /**
   * Sets the status line to be used for this object.
   *
   * @param status the status line to use
   */
  public void setStatusLine(BluejayStatusLine status) {
    this.status = status;
  }

  /**
   * Sets the appropriate feedback for each event passed in.
   *
   * @see EventCoordinator
   */
  public void notify(int event) {
    int i = 0, j = 0;
    if (Debug.MORGAN && event != GENERAL_MESSAGE)
    System.err.println("BluejayEventCoordinator: Notified of: "+event);
    switch (event) {
      // Here we turn the Bobbing Bluejay off
      case ERROR_URL_LOADING:
      case ERROR_MESSAGE:
      case END_LOADING:
               setBobbingBluejay(false);
               setSwingWorkerVariant(false);
      break;
      // Here we turn the Bobbing Bluejay on
      case START_DOC_INSTANTIATION:
      case START_URL_LOADING:
               setBobbingBluejay(true);
               setSwingWorkerVariant(true);
      break;
      // All other events give no feedback
      default:
      break;
    }
  }

  /**
   * Sets the appropriate feedback for each event passed in, but sets the
   * status line with the appropriate text as well.
   *
   * @see EventCoordinator
   */
  public void notify (int event, Object o) { 
    if (o instanceof String) {
      status.setText((String)o);
    }
    notify(event);
  }

  /* Doesn't do anything important */
  private void setSwingWorkerVariant(boolean use) {
    if (use) {
      new SwingWorkerVariant() {
              @Override
              public void doThings() { }
              @Override
              public void finished() {}
            }.start();
    } else {
      work = new SwingWorkerVariant() {
              @Override
              public void doThings() { }
            };
      work.start();
    }
  }

  private void setBobbingBluejay(boolean on) {
    if (on) {
      timer.startAnimation();
    } else {
      timer.stopAnimation();
    }
  }

  /**
   * Returns a JLabel which displays the status text.
   *
   * @return a status line
   */
  public JLabel getStatusWriter() {
    return status;
  }

  /**
   * Registers an animation timer for bobbing events.
   *
   * @param timer the timer
   */
  public void setAnimator(AnimatorApplicationTimer timer) {
    this.timer = timer;
  }
}
