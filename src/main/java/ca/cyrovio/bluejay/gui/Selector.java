package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.session.WaypointsGUI;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 *
 * This class sets selected features and offers to create waypoints for them
 *
 */
public class Selector {

    DTDElementInstance currentSelection;
    BluejayDObjectList canvas;

    /**
     *  Waypoint ID intended for the currently selected range
     */
    public static final int SELECTION_WAYPOINT_ID = 992872;

    private static Logger logger = Logger.getLogger(Selector.class);

	/**
	 * GUI constructor.
	 * @param canvas - Graphics canvas.
	 **/
    public Selector(BluejayDObjectList canvas) {
         this.canvas = canvas;
    }

    /**
    * Returns the currently selected feature
    *
    * @return   a DTDELementInstance that is the current selection
    *           or null if there is no selection
    */
    public DTDElementInstance getSelection() {
        return currentSelection;
    }

    /**
    * Set a DTDElementInstance as selected
    *
    * @param element  The DTDElementInstance to set as selected
    */
    public void setSelection(DTDElementInstance element) {
        setSelection(element, true);
    }

    /**
    * Set a DTDElementInstance as selected
    *
    * @param element  The DTDElementInstance to set as selected
    * @param draw     whether the selection should be drawn (not used)
    */
    public void setSelection(DTDElementInstance element, boolean draw) {

       // Any early return leaves the previous selection unchanged.
       if (canvas.getWaypointsWidget() == null) {
           logger.warn("No waypoints tab has been set, could not draw selection");
           return;
       }

       AbstractLinearPainter painter = element.getPainter();
       if (painter == null) {
           logger.warn("Feature has no painter, could not draw selection");
           return;
       }

       // element must not be null; its painter supplies a two-element range of start and end
       // positions.
       int [] range = painter.getFeatureRange(element);
       if (range == null) {
           logger.warn("Feature has no position range, could not draw selection");
           return;
       }

       int start = range[0];
       int end = range [1];

       // Inverting the range if it is given backwards
       if (start > end) {
           int tmp = start;
           start = end;
           end = tmp;
       }

       // Recorded before the dialog, so the selection holds even if the user declines the
       // waypoint.
       this.currentSelection = element;

       if (JOptionPane.showConfirmDialog(null,
           "Do you want to create a waypoint at \"" + painter.getDescription(element)+"\"?",
       "Create Waypoint", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            new WaypointsGUI(canvas, canvas.getWaypointsWidget(), canvas.getViewMenu(),
                                 element, start).createWaypoint();
       }



    }


}
