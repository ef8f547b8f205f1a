package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.LinearTarget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *  The VisibilityManager is responsible for keeping track of which targets  are
 *  visible and their visible size.  For all of the listed proerties, the manager
 *  checks the value of the new property against the established value. If the values
 *  differ, the manager resets the value of the property and throws an event to all
 *  listeners.
 *
 * <p>The following is the list of properties the Visibility Manager can manage.
 * These strings must be used as the first parameter for
 * VisibilityManager.addPropertyChangeListener.
 *
 * Property: target focus<br>
 * Description: The current center of the range which is visible on the screen.<br>
 * Expects: An integer between position.min and position.max.<br>
 * Initial Value: FOCUS_UNAVAILABLE.
 * <P>
 * Property: target visible range<br>
 * Description: The range of position coordinates which is displayed on the screen as of
 * the event.<br>
 * Expects: An integer array ({start,end}) with each element between position.min and
 * position.max.<br>
 * Initial Value: {0, 0}.
 * <P>
 * Property: target drawn range<br>
 * Description: The range of position coordinates where all object painters are ready to
 * draw objects as of the event. This property must reflect all of the
 * information needed for a Painter to decide if a feature should be painted,
 * i.e. the union of the visible ranges of each painter.<br>
 * Expects: An integer array ({start,end}) with each element between position.min and
 * position.max.<br>
 * Initial Value: {0, 0}.
 * <P>
 * Property: scale in bases per pixel<br>
 * Description: The scale of the display in bases/pixel. Used primarily by painters for
 * determining the minimum size feature which requires at most one pixel.<br>
 * Expects: The scale in base pairs per pixel.<br>
 * Initial Value: SCALE_UNAVAILABLE.
 */
public class VisibilityManager {

    /**
     * The name of the property which concerns the focus position of the visible
     * targets.
     */
    public static final String FOCUS_PROPERTY = "target focus";

    /**
     * The name of the property which concerns the range visible on the screen.
     */
    public static final String VISIBLE_PROPERTY = "target visible range";

    /**
     * The name of the property which concerns the range considered to be drawn.
     */
    public static final String DRAWN_PROPERTY = "target drawn range";

    /**
     * The name of the property which concerns the scale being used.
     */
    public static final String SCALE_PROPERTY = "scale in bases per pixel";

    /**
     * The minimum value of a scale.
     */
    public static final double SCALE_MIN = 0.0;

    /**
     * Value signifying that the scale should match the width of the screen.
     */
    public static final double SCALE_FITSCREEN = -3.73;

    /**
     * Value signifying that the scale is unavailable.
     */
    public static final double SCALE_UNAVAILABLE = -5.898;

    /**
     * Value signifying that there is no requested propagation ID.
     */
    public static final int PROPAGATION_ID_NONE = -67;

    /**
     * Value signifying that there is no associated event ID.
     */
    public static final int EVENT_ID_NONE = -76;

    /**
     * Value signifying that the focus position or visible range is unavailable.
     */
    public static final int FOCUS_UNAVAILABLE = Integer.MIN_VALUE;

    /** The position currently acting as the center for the visible range. */
    private int positionInFocus;

    /** The target currently containing positionInFocus. */
    private int targetInFocus;

    /** The start of the range currently set as visible. */
    private int visibleRangeStart;

    /** The end of the range currently set as visible. */
    private int visibleRangeEnd;

    /** The start of the range currently set as ready for drawing. */
    private int drawnRangeStart;

    /** The end of the range currently set as ready for drawing. */
    private int drawnRangeEnd;

    /** The length of the currently set on-screen visible range. */
    private int visibleRange;

    /** The amount of space in the drawnRange which is unused by the visible range
     *  described as a ratio of visible coordinates to drawn coordinates. */
    private double drawnToVisibleRatio;

    /** The scale the manager is currently using. */
    private double scaleInBasesPerPixel;

    /** The position which is being requested to use as the center for the visible range. */
    private int desiredPositionInFocus;

    /** The target which the manager currently is requesting to contain desiredPositionInFocus.*/
    private int desiredTargetInFocus;

    /** The start of the range which is being requested to set as visible. */
    private int desiredVisibleRangeStart;

    /** The end of the range which is being requested to set as visible. */
    private int desiredVisibleRangeEnd;

    /** The start of the range which is being requested to set as ready for drawing. */
    private int desiredDrawnRangeStart;

    /** The end of the range which is being requested to set as ready for drawing. */
    private int desiredDrawnRangeEnd;

    /** The scale which is being requested to use. */
    private double desiredScale;

    /** The list of listeners to the focus position property. */
    private Vector<PropertyChangeListener> focusChangeListeners;

    /** The list of listeners to the visible range property. */
    private Vector<PropertyChangeListener> visibleChangeListeners;

    /** The list of listeners to the drawn range property. */
    private Vector<PropertyChangeListener> drawnChangeListeners;

    /** The list of listeners to the scale property. */
    private Vector<PropertyChangeListener> scaleChangeListeners;

    /** The initial propagation ID, use visibilitymanager.PROPAGATION_ID_NONE for signifying no ID. */
    private int propagationId = PROPAGATION_ID_NONE;

    /** Flag whether or not to actually send the property change event to the listeners
        when property change events occur.  Useful if the parent object is doing a batch
        of changes in response to a property change from this class. */
    private boolean shouldPropagate;

    /** Flag whether or not to use the propagation ID. */
    private boolean usePropagationId = false;

    /** The key number to assign to the next PropertyChangeEvent. */
    private int updateEventIdKey;

    /** List of targets this position manager is currently managing. */
    private LinearTarget[] targets;

    /** The DList associated with this manager. */
    private BluejayDObjectList dlist;



    /** Linking to log4j. */
    private static Logger logger = Logger.getLogger(VisibilityManager.class);

    /**
     * Creates a new instance of VisibilityManager.
     */
    public VisibilityManager() {
        // Until the first set call, the visible range, drawn range and visibleRange are all 0, and
        // the focus and scale hold their unavailable markers.
        shouldPropagate = true;
        drawnToVisibleRatio = 1.0;
        targets = null;
        targetInFocus = 0;
        positionInFocus = VisibilityManager.FOCUS_UNAVAILABLE;
        desiredPositionInFocus = VisibilityManager.FOCUS_UNAVAILABLE;
        scaleInBasesPerPixel = VisibilityManager.SCALE_UNAVAILABLE;
        desiredScale = VisibilityManager.SCALE_UNAVAILABLE;
        focusChangeListeners = new Vector<PropertyChangeListener>();
        visibleChangeListeners = new Vector<PropertyChangeListener>();
        drawnChangeListeners = new Vector<PropertyChangeListener>();
        scaleChangeListeners = new Vector<PropertyChangeListener>();
        // Event ids count up from this marker, so real ids are never equal to it.
        updateEventIdKey = VisibilityManager.EVENT_ID_NONE;
    }

    /**
     * Set whether or not this manager should actually fire PropertyChangeEvents
     * to the listeners when properties are changed.  This is useful when the
     * parent object should do a batch set of changes without notifying any
     * listeners of an intermediate state.
     */
    public void setPropagation(boolean newPropagate) {
        // Events that occur while this is false are dropped, not queued.
        shouldPropagate = newPropagate;
    }

    /**
     * Turn on/off using the propagation ID, and increment it if using.
     * Note that setting ID use to false will not reset the propagation ID to 0.
     *
     * @return          The corresponding propagation ID to be used for the next
     *                  PropertyChangeEvent thrown by this manager (if propagation is on).
     */
    public int usePropagationId(boolean useId) {
        // Turning use off stops stamping events but keeps the counter, so the next enabling call
        // continues from where it stopped.
        usePropagationId = useId;
        if (useId) {
          // Pre-increment, so the first call after construction returns -66. The same id is
          // attached to every event while use stays on, until the next call.
          return ++propagationId;
        }
        return VisibilityManager.PROPAGATION_ID_NONE;
    }

    /**
     * Get the number of features which are currently visible on a given
     * target. In order for the value returned to make any sense, the
     * MaskDecoration matching this target must have cached it's features (i.e.
     * have been painted since the last feature was added).
     *
     * @param  targetIndex  The index of the target we are interested in.
     * @return              The number of visible features on a target (> 0),
     *                      or 0 if there are no visible features or no specified
     *                      mask.
     */
    public int getNumFeaturesVisible(int targetIndex) {
        // Uses the current visible range as is, so a wrapped range (start > end) is passed
        // straight to the mask painter.
        return getNumFeatures(targetIndex, visibleRangeStart, visibleRangeEnd);
    }

    /**
     * Get the number of features which are in a range on a given
     * target. In order for the value returned to make any sense, the
     * MaskDecoration matching this target must have cached it's features (i.e.
     * have been painted since the last feature was added).
     *
     * @param  targetIndex    The index of the target we are interested in.
     * @param  startPosition  The start of the range we are interersted in (inclusive for
     *                        linear targets).
     * @param  endPosition    The end of the range we are interested in (exclusive).
     * @return                The number of features in the range on a target (>= 0).
     */
    public int getNumFeatures(int targetIndex, int startPosition, int endPosition) {
        // Returns 0 when there are no targets, the index is out of range, or the target has no
        // mask painter, so callers cannot tell these cases from an empty range.
        if (targets == null) {
            return 0;
        }
        if (targetIndex < 0 || targetIndex >= targets.length) {
            return 0;
        }
        MaskPainter masker = targets[targetIndex].getMaskPainter();
        if (masker == null) {
            return 0;
        }
        return masker.getNumFeaturesVisible(startPosition,endPosition);
    }

    /**
     * Pass the specified FeatureRangeGUI all of the visible features on the
     * specified target so it can add them to it's list.
     *
     * @param  popup          The FeatureRangeGUI which we are feeding features to.
     * @param  targetIndex    The index of the target we are interested in.
     */
    public void addFeatures(FeatureRangeGUI popup, int targetIndex) {
        // Silently does nothing in the same cases where getNumFeatures returns 0.
        if (targets == null) {
            return;
        }
        if (targetIndex < 0 || targetIndex >= targets.length) {
            return;
        }
        MaskPainter masker = targets[targetIndex].getMaskPainter();
        if (masker == null) {
            return;
        }
        // The features handed over are those of the current visible range, not the drawn range.
        masker.addFeatures(popup, visibleRangeStart, visibleRangeEnd);
    }

    /**
     * Retrieve the list of all targets which are managed by this manager
     * (i.e. the last list passed in by setTargets).
     */
    public LinearTarget[] getVisibleTargets() {
        // Returns the stored array itself. A change made through it is seen by the manager, and
        // the result is null after clearVisibleTargets.
        return targets;
    }

    /**
     * Tells the VisibilityManager which set of targets are to be considered
     * visible. The first target in the list is considered to contain
     * focusPosition.minimum.by default.
     *
     * @param newTargets  The list of targets which are visible on the panel we
     *                    are controlling.
     */
    public void setVisibleTargets(LinearTarget[] newTargets) {
        // The array reference is kept as given. The focus is reset without firing an event, while
        // targetInFocus keeps its old index.
        targets = newTargets;
        positionInFocus = VisibilityManager.FOCUS_UNAVAILABLE;
    }

    /**
     * Method for replacing a specific target in the list of currently
     * visible targets. Used for exchanging a target for a visibly different
     * target which can be used by a different painter, while still being
     * the same target. This method assumes the target being replaced is
     * an exact superset of the old target (to be sure it doesn't do anything
     * weird like cut off the visible region).
     *
     * @param oldIndex  The index of the target being replaced.
     * @param newTarget  The new target which is replacing it.
     */
    public void replaceVisibleTarget(int oldIndex, LinearTarget newTarget) {
      // Only the array slot changes. The ranges and focus stay as they were, so the new target
      // must accept them.
      targets[oldIndex] = newTarget;
      //Special note: no events doing an exact replacement
    }

    /**
     * Tells the VisibilityManager that an additional target should be considered
     * visible. The newly added target is to be added on to the end of the
     * VisibilityManager's list of targets.
     *
     * @param newTarget The new target to add.
     */
    public void addVisibleTarget(LinearTarget newTarget) {
      // The first addition creates a one-element array. Unlike setVisibleTargets, the focus is not
      // reset.
      if (targets == null) {
        targets = new LinearTarget[1];
        targets[0] = newTarget;
        return;
      }

      // Grows by copying into a new array, so an array obtained earlier from getVisibleTargets
      // keeps the old contents.
      LinearTarget[] newList = new LinearTarget[targets.length+1];
      System.arraycopy(targets,0,newList,0,targets.length);
      newList[targets.length] = newTarget;
      targets = newList;
      //Special note: no events for new additions
    }

    /**
     * Tells the VisibilityManager that there are no targets currently visible.
     */
    public void clearVisibleTargets() {
      // Ranges, scale and targetInFocus are kept. Only the focus is marked unavailable, and no
      // event is fired.
      targets = null;
      positionInFocus = VisibilityManager.FOCUS_UNAVAILABLE;
    }

    /**
     * Sets the position that should be focused on the screen currently. (i.e.
     * as the center of the visible range). If necessary, visible range will be
     * adjusted towards this focus position to satisfy the visibleRange length.
     *
     * @param  targetInFocus   The index of the target which contains the focus position.
     * @param  newPosition     The position which should be center of the visible
     *                         range.
     */
    public void setFocusPosition(int targetInFocus,int newPosition)
                                 throws IllegalArgumentException {
        // Nothing is stored until every check passes, so a rejected call leaves all current and
        // desired values untouched.
        if (targets == null || targets.length == 0) {
            logger.error("IllegalArgumentException: Tried to set target focus position in VisibilityManager, but no targets are registered as visible (developer error: call setVisibleTargets first)");
            throw new IllegalArgumentException();
        }
        // A negative index passes this check and then fails with ArrayIndexOutOfBoundsException at
        // the bounds lookup below.
        if (targetInFocus >= targets.length) {
            logger.error("IllegalArgumentException: Tried to set target focus position in VisibilityManager, but requested target index " + targetInFocus + " is out of the acceptable range [0," + (targets.length-1) + "]");
            throw new IllegalArgumentException();
        }
        // Both ends are inclusive. The focus may equal the target's min or max position.
        if (newPosition < targets[targetInFocus].getMinPosition() ||
            newPosition > targets[targetInFocus].getMaxPosition()) {
            logger.error("IllegalArgumentException: Tried to set target focus position of " + newPosition + " but the acceptable range for target " + targetInFocus + " is [" + targets[targetInFocus].getMinPosition() + ", " + targets[targetInFocus].getMaxPosition() + "]");
            throw new IllegalArgumentException();
        }
        desiredTargetInFocus = targetInFocus;
        desiredPositionInFocus = newPosition;

        // The window is centred on the focus. For example, visibleRange 100 and position 500 give
        // start 450 and end 551. visibleRange is set only by setVisibleRange, so before that call
        // it is 0 and the window is {p, p+1}.
        desiredVisibleRangeStart = (int) (desiredPositionInFocus - ((double) visibleRange / 2.0));
        desiredVisibleRangeEnd = (int) (desiredPositionInFocus + ((double) visibleRange / 2.0)) + 1;
        logger.info("desiredVisibleRangeStart = " + desiredVisibleRangeStart +
                    "\ndesiredVisibleRangeEnd = " + desiredVisibleRangeEnd);

        // The shape is taken from the requested target.
        boolean isCircular = false;
        if (targets[desiredTargetInFocus].getShape() == LinearTarget.CIRCULAR) {
          isCircular = true;
        }
        int startOverhang = 0;

        // When the window runs past the target's minimum, a circular target wraps the start by
        // adding the max, which leaves start > end. A linear target instead slides the whole
        // window right by the overhang. For example, min 1 and start -49 give an overhang of 50,
        // start 1, and end +50.
        if (desiredVisibleRangeStart < targets[desiredTargetInFocus].getMinPosition()) {
            if (isCircular) {
              desiredVisibleRangeStart =
                desiredVisibleRangeStart +
                targets[desiredTargetInFocus].getMaxPosition();
            }
            else {
              startOverhang =
                targets[desiredTargetInFocus].getMinPosition() -
                desiredVisibleRangeStart;
              desiredVisibleRangeStart =
                targets[desiredTargetInFocus].getMinPosition();
              desiredVisibleRangeEnd = desiredVisibleRangeEnd + startOverhang;
            }
        }
        // When the window runs past the maximum, a circular target wraps the end below the start.
        // A linear target slides the window left, and the start is clamped at the minimum when the
        // window is longer than the target.
        if (desiredVisibleRangeEnd > targets[desiredTargetInFocus].getMaxPosition()) {
            if (isCircular) {
              desiredVisibleRangeEnd =
                desiredVisibleRangeEnd -
                targets[desiredTargetInFocus].getMaxPosition();
            }
            else {
              int endOverhang = desiredVisibleRangeEnd -
                                targets[desiredTargetInFocus].getMaxPosition();
              desiredVisibleRangeEnd = targets[desiredTargetInFocus].getMaxPosition();
              desiredVisibleRangeStart = desiredVisibleRangeStart - endOverhang;
              if (desiredVisibleRangeStart < targets[desiredTargetInFocus].getMinPosition()) {
                desiredVisibleRangeStart = targets[desiredTargetInFocus].getMinPosition();
              }
            }
        }

        // If the new window lies inside the drawn range on the same target, the desired visible
        // range is reset to the current one. Then only the focus event fires and the visible range
        // does not move.
        if (desiredTargetInFocus == this.targetInFocus &&
            drawnRangeStart <= desiredVisibleRangeStart &&
            drawnRangeEnd >= desiredVisibleRangeEnd) {
          // New visible range is contained in drawn range which is on the same target,
          // hence lazy visibility manager update.
          desiredVisibleRangeStart = visibleRangeStart;
          desiredVisibleRangeEnd = visibleRangeEnd;
          updateProperties();
        }
        else { // Not a lazy visible update

          updateProperties();
        }
    }

    /**
     * Adds a property listener to the manager.
     *
     * @param property  The name of the property the listener is interested in.
     * @param listener  The listener being added.
     * @exception IllegalArgumentException  Thrown if the property is null or
     * not one of the known properties.
     */
    public void addPropertyChangeListener(String property,
                                          PropertyChangeListener listener)
                                          throws IllegalArgumentException {
        // Only the four property names are accepted. The same listener may be added twice and is
        // then called twice per event.
        if (property == null) {
            logger.error("IllegalArgumentException: VisibilityManager.addPropertyChangeListener called with null property name");
            throw new IllegalArgumentException();
        }
        if (property.equals(VisibilityManager.FOCUS_PROPERTY)) {
            focusChangeListeners.add(listener);
        } else if (property.equals(VisibilityManager.VISIBLE_PROPERTY)) {
            visibleChangeListeners.add(listener);
        } else if (property.equals(VisibilityManager.DRAWN_PROPERTY)) {
            drawnChangeListeners.add(listener);
        } else if (property.equals(VisibilityManager.SCALE_PROPERTY)) {
            scaleChangeListeners.add(listener);
        } else {
            logger.error("IllegalArgumentException: VisibilityManager.addPropertyChangeListener called with unrecognized property '" + property + "'");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Removes a property listener from the manager.
     *
     * @param property  The name of the property the listener is interested in.
     * @param listener  The listener being removed.
     */
    public void removePropertyChangeListener(String property,
                                          PropertyChangeListener listener) {
        // A null or unknown property name is ignored here, unlike in add. Vector.remove drops only
        // the first occurrence of a listener.
        if (property == null) {
            return;
        }
        if (property.equals(VisibilityManager.FOCUS_PROPERTY)) {
            focusChangeListeners.remove(listener);
        } else if (property.equals(VisibilityManager.VISIBLE_PROPERTY)) {
            visibleChangeListeners.remove(listener);
        } else if (property.equals(VisibilityManager.DRAWN_PROPERTY)) {
            drawnChangeListeners.remove(listener);
        } else if (property.equals(VisibilityManager.SCALE_PROPERTY)) {
            scaleChangeListeners.remove(listener);
        }
    }

    /**
      * Helper method which takes the current and desired property values, and
      * fires events appropriately. This precludes fireing of multiple events
      * due to multiple desired properties being different from the current property.
      */
     private synchronized void updateProperties() {
       boolean firePositionProperty = false;
       boolean fireVisibleProperty = false;
       boolean fireDrawnProperty = false;
       boolean fireScaleProperty = false;
       int[] oldFocusProperty = new int[2];
       int[] oldDrawnProperty = new int[2];
       int[] oldVisibleProperty = new int[2];
       Double oldScaleProperty;

       // Each property is compared separately. A property fires only when its desired value
       // differs from the current one, so repeated equal requests send no events.
       if (positionInFocus != desiredPositionInFocus ||
           targetInFocus != desiredTargetInFocus) {
          firePositionProperty = true;
       }


       if (drawnRangeStart != desiredDrawnRangeStart ||
           drawnRangeEnd != desiredDrawnRangeEnd) {
          fireDrawnProperty = true;
       }

       if (visibleRangeStart != desiredVisibleRangeStart ||
           visibleRangeEnd != desiredVisibleRangeEnd) {
          fireVisibleProperty = true;
       }

       if (scaleInBasesPerPixel != desiredScale) {
          fireScaleProperty = true;
       }

       if (firePositionProperty) {
         oldFocusProperty[0] = targetInFocus;
         oldFocusProperty[1] = positionInFocus;
         positionInFocus = desiredPositionInFocus;
         targetInFocus = desiredTargetInFocus;
       }
       if (fireDrawnProperty) {
         oldDrawnProperty[0] = drawnRangeStart;
         oldDrawnProperty[1] = drawnRangeEnd;
         drawnRangeStart = desiredDrawnRangeStart;
         drawnRangeEnd = desiredDrawnRangeEnd;
       }
       if (fireVisibleProperty) {
         oldVisibleProperty[0] = visibleRangeStart;
         oldVisibleProperty[1] = visibleRangeEnd;
         visibleRangeStart = desiredVisibleRangeStart;
         visibleRangeEnd = desiredVisibleRangeEnd;
         // Only when the drawn range is not also changing, the drawn range is recomputed around
         // the new visible range. setDrawnRatio calls back into this method. The monitor is
         // reentrant, so the nested call commits and fires the drawn event before this call fires
         // its focus and visible events.
         if (!fireDrawnProperty) {
           setDrawnRatio(getDrawnRatio());
         }
       }
       // The old scale is boxed every time, but it is only sent when the scale changed.
       oldScaleProperty = new Double(scaleInBasesPerPixel);
       if (fireScaleProperty) {
         scaleInBasesPerPixel = desiredScale;
       }

       // Values have already been committed here. A batch made with propagation off is never
       // announced later, because current and desired now match.
       if (!shouldPropagate) {
           return;
       }

       // One id is shared by every event of this batch and becomes each event's new value. The
       // counter starts at EVENT_ID_NONE (-76), so the first batch gets -75. It advances even when
       // no property changed.
       Integer propId = new Integer(++updateEventIdKey);
       PropertyChangeEvent propEvent;
       PropertyChangeListener listener;

       if (firePositionProperty && focusChangeListeners.size() != 0) {
           // The old value is a {target, position} pair and the new value is the batch id, not the
           // new focus. Listeners must read new values through the getters.
           propEvent = new PropertyChangeEvent(this,
                                               VisibilityManager.FOCUS_PROPERTY,
                                               oldFocusProperty,
                                               propId);
           if (usePropagationId) {
             propEvent.setPropagationId(new Integer(propagationId));
           }

           // Listeners are called in the order they were added, on the thread that made the
           // change.
           for (int j = 0; j < focusChangeListeners.size();j++) {
                listener = focusChangeListeners.elementAt(j);
                listener.propertyChange(propEvent);
           }
       }
       if (fireVisibleProperty && visibleChangeListeners.size()!= 0) {
           propEvent = new PropertyChangeEvent(this,
                                               VisibilityManager.VISIBLE_PROPERTY,
                                               oldVisibleProperty,
                                               propId);
           if (usePropagationId) {
             propEvent.setPropagationId(new Integer(propagationId));
           }
           for (int j = 0; j < visibleChangeListeners.size();j++) {
                listener = visibleChangeListeners.elementAt(j);
                listener.propertyChange(propEvent);
           }
       }
       if (fireDrawnProperty && drawnChangeListeners.size()!= 0) {
           propEvent = new PropertyChangeEvent(this,
                                               VisibilityManager.DRAWN_PROPERTY,
                                               oldDrawnProperty,
                                               propId);
           if (usePropagationId) {
             propEvent.setPropagationId(new Integer(propagationId));
           }
           for (int j = 0; j < drawnChangeListeners.size();j++) {
                listener = drawnChangeListeners.elementAt(j);
                listener.propertyChange(propEvent);
           }
       }
       if (fireScaleProperty && scaleChangeListeners.size()!= 0) {
           propEvent = new PropertyChangeEvent(this,
                                               VisibilityManager.SCALE_PROPERTY,
                                               oldScaleProperty,
                                               propId);
           if (usePropagationId) {
             propEvent.setPropagationId(new Integer(propagationId));
           }
           for (int j = 0; j < scaleChangeListeners.size();j++) {
                listener = scaleChangeListeners.elementAt(j);
                listener.propertyChange(propEvent);
           }
       }
    }

    /**
     * Gets the current focus position.
     */
    public int getFocusPosition() {
        return positionInFocus;
    }

    /**
     * Gets the current target containing the focus position.
     */
    public int getFocusTarget() {
        return targetInFocus;
    }

    /**
     * Sets the visible range in absolute position terms on the given target.
     *
     * @param targetInFocus  The index of the target containing the visible range.
     * @param visibleStart   The start (inclusive) of the visible range in absolute position.
     *                       coordinates.
     * @param visibleEnd     The end (exclusive) of the visible range in absolute position.
     *                       coordinates.
     * @exception IllegalArgumentException   Excpetion thrown if no targets are
     *                                       visible, or if the target index, start
     *                                       or end is out of range.
     */
    public void setVisibleRange(int targetInFocus, int visibleStart, int visibleEnd)
                                throws IllegalArgumentException {
        // Start and end are each checked against the target's bounds, but not against each other.
        // Start > end is accepted as the wrapped circular case.
        if (targets == null || targets.length == 0) {
            logger.error("IllegalArgumentException: Tried to set visible range in VisibilityManager, but no targets are registered as visible (developer error: call setVisibleTargets first)");
            throw new IllegalArgumentException();
        }
        // A negative index passes this check and then fails with ArrayIndexOutOfBoundsException at
        // the bounds lookup below.
        if (targetInFocus >= targets.length) {
            logger.error("IllegalArgumentException: Tried to set visible range in VisibilityManager, but requested target index " + targetInFocus + " is out of the acceptable range [0," + (targets.length-1) + "]");
            throw new IllegalArgumentException();
        }
        if (visibleStart < targets[targetInFocus].getMinPosition() ||
            visibleStart > targets[targetInFocus].getMaxPosition()) {
            logger.error("IllegalArgumentException: Tried to set target visible range start to " + visibleStart + " but the acceptable range for target " + targetInFocus + " is [" + targets[targetInFocus].getMinPosition() + ", " + targets[targetInFocus].getMaxPosition() + "]");
            throw new IllegalArgumentException();
        }
        if (visibleEnd < targets[targetInFocus].getMinPosition() ||
            visibleEnd > targets[targetInFocus].getMaxPosition()) {
            logger.error("IllegalArgumentException: Tried to set target visible range end to " + visibleEnd + " but the acceptable range for target " + targetInFocus + " is [" + targets[targetInFocus].getMinPosition() + ", " + targets[targetInFocus].getMaxPosition() + "]");
            throw new IllegalArgumentException();
        }
        desiredTargetInFocus = targetInFocus;
        // Under fit-screen, an unknown scale or a whole-target range, the focus is pinned at 1
        // instead of the midpoint.
        if (scaleInBasesPerPixel == VisibilityManager.SCALE_FITSCREEN ||
            scaleInBasesPerPixel == VisibilityManager.SCALE_UNAVAILABLE ||
            (visibleStart == targets[targetInFocus].getMinPosition() &&
             visibleEnd == targets[targetInFocus].getMaxPosition())) {
          desiredPositionInFocus = 1;
        } else {
          // Midpoint with integer division. For example, start 100 and end 301 give 100 + 100 =
          // 200.
          desiredPositionInFocus = visibleStart +
                                   ((visibleEnd - visibleStart) / 2);
        }
        desiredVisibleRangeStart = visibleStart;
        desiredVisibleRangeEnd = visibleEnd;
        // In practice this cannot fire, because both branches above have already replaced
        // FOCUS_UNAVAILABLE.
        if (desiredVisibleRangeStart == targets[targetInFocus].getMinPosition() &&
            desiredVisibleRangeEnd == targets[targetInFocus].getMaxPosition() &&
            desiredPositionInFocus == VisibilityManager.FOCUS_UNAVAILABLE) {
          desiredPositionInFocus = 1;
        }
        // Start > end only comes from a window wrapping the origin of a circular target. The focus
        // is the midpoint across the origin. For example, with max 1000, start 801 and end 100
        // give 50 - 100 = -50, which maps to 950. Start 900 and end 100 give 0, which becomes 1.
        if (desiredVisibleRangeStart > desiredVisibleRangeEnd) {
          // Case of circular target with the origin in the visible region
          desiredPositionInFocus = (desiredVisibleRangeEnd / 2) -
                   ((targets[targetInFocus].getMaxPosition() -
                    desiredVisibleRangeStart + 1) / 2);
          if (desiredPositionInFocus == 0) {
            desiredPositionInFocus = 1;
          }
          if (desiredPositionInFocus < 1) {
            // position is in the section of the circular genome which is just
            // prior to the origin.. so adjust the value to reflect this (using
            // max position + index
            desiredPositionInFocus = targets[targetInFocus].getMaxPosition() +
                                     desiredPositionInFocus;
          }
        }

        // For a wrapped window the length counts both pieces. For example, min 1, max 1000, start
        // 900 and end 100 give -800 + 1000 = 200.
        visibleRange = desiredVisibleRangeEnd - desiredVisibleRangeStart;
        if (visibleRange < 0) {
          // Circular case handling.
          visibleRange = targets[targetInFocus].getMaxPosition() -
                         targets[targetInFocus].getMinPosition() + 1 + visibleRange;
        }

        updateProperties();
    }

    /**
     * Returns true if the specified target is entirely in the visible range.
     *
     * @param  targetIndex  The index of the target we're interested in.
     * @return              A boolean reflecting whether the entire target is visible.
     */
    public boolean isCompleteTargetVisible(int targetIndex) {
        // The target bounds are read only after the index matches the focus target, so another
        // index returns false without touching the array.
        return targetIndex == targetInFocus && targets != null &&
               visibleRangeStart == targets[targetIndex].getMinPosition() &&
               visibleRangeEnd == targets[targetIndex].getMaxPosition();
    }

    /**
     * Returns true if the specified target is entirely in the drawn range.
     *
     * @param  targetIndex  The index of the target we're interested in.
     * @return              A boolean reflecting whether the entire target is drawn.
     */
    public boolean isCompleteTargetDrawn(int targetIndex) {
        return targetIndex == targetInFocus && targets != null &&
               drawnRangeStart == targets[targetIndex].getMinPosition() &&
               drawnRangeEnd == targets[targetIndex].getMaxPosition();
    }

    /**
     * Returns true if the position given as an argument is within the visible
     * range of targets.
     *
     * @param  targetIndex  The index of the target we're interested in.
     * @param  position     The position we're interested in.
     * @return              True if the position is on the screen.
     */
    public boolean isPositionVisible(int targetIndex, int position) {
        return targetIndex == targetInFocus && inRange(visibleRangeStart, visibleRangeEnd, position);
    }

    /**
     * Returns true if the position given as an argument is within the drawable
     * range of targets.
     *
     * @param  targetIndex  The index of the target we're interested in.
     * @param  position     The position we're interested in.
     * @return              True if the position is in the drawn range.
     */
    public boolean isPositionDrawn(int targetIndex, int position) {
        return targetIndex == targetInFocus && inRange(drawnRangeStart, drawnRangeEnd, position);
    }

    /**
     * A plain numeric test with both ends inclusive. For a wrapped range (start > end) a position
     * matches if it lies on either side of the origin.
     */
    private static boolean inRange(int start, int end, int position) {
        return start <= end ? (start <= position && end >= position) : (start <= position || end >= position);
    }

    /**
     * Get the range of absolute position coordinates which is currently visible
     * on the screen. The elements of the returned array should always represent
     * {start,end}. If the end is less than the start, then the end should be
     * treated as being less than the max position of the target.
     *
     * @return       An integer array in the form {start,end} for the currently
     *               visible range.
     */
    public int[] getVisibleRange() {
        // A new array is returned each time, so the caller may change it freely.
        int[] returnValue = new int[2];
        returnValue[0] = visibleRangeStart;
        returnValue[1] = visibleRangeEnd;
        return returnValue;
    }

    /**
     * Get the range of absolute position coordinates which is currently drawn.
     * This range differs from the visible range in that some of the range is
     * used for clearing of objects which have moved off screen.
     *
     * @return       An integer array in the form {start,end} for the currently
     *               drawn range.
     */
    public int[] getDrawnRange() {
        int[] returnValue = new int[2];
        returnValue[0] = drawnRangeStart;
        returnValue[1] = drawnRangeEnd;
        return returnValue;
    }

    /**
     * Set a self-describing ratio for how much of the visible range should be
     * visible/drawable at a time. For example, a ratio of 1 means only the visible
     * range being in the drawn range. A ratio of 5 means a drawn range which
     * is 5x the size of the visible range (centered around the visible range).
     *
     * @param  newRatio  The ratio of how long the drawn range should be as
     *                   compared to the visible range.
     */
    public void setDrawnRatio(double newRatio) throws IllegalArgumentException {
       // Ratios below 1 are rejected, so the drawn range is never shorter than the visible range.
       if (newRatio < 1) {
           logger.error("IllegalArgumentException: Drawn to Visible ratio cannot be less than 1, request was " + newRatio);
           throw new IllegalArgumentException();
       }
       if (newRatio == drawnToVisibleRatio) {
         // The drawn range is recomputed even if the ratio is unchanged.
       }
       drawnToVisibleRatio = newRatio;
       // The ratio is stored even with no targets, so a later call still finds it. Only the range
       // computation is skipped.
       if (targets == null || targets.length == 0) {
           return;
       }
       // the visible range might be horked in a circular genome.. since all of
       // the methods here are looking for an end gap.
       int realDrawnRangeLength = (int) (visibleRange *
                                  drawnToVisibleRatio) + 1;
       // When the whole target is visible there is nothing beyond it to draw, so the drawn range
       // equals the visible range.
       if (isCompleteTargetVisible(targetInFocus)) {
           desiredDrawnRangeStart = visibleRangeStart;
           desiredDrawnRangeEnd = visibleRangeEnd;
       } else {
           desiredDrawnRangeStart = (int) (positionInFocus -
                                    ((double) realDrawnRangeLength / 2.0));
           desiredDrawnRangeEnd = (int) (positionInFocus +
                                  ((double) realDrawnRangeLength / 2.0)) + 1;
       }

       if (targets == null || targets.length == 0) {
           return;
       }
       boolean isCircular = false;
       if (targets[targetInFocus].getShape() == LinearTarget.CIRCULAR) {
         isCircular = true;
       }

       int startOverhang = 0;
       if (desiredDrawnRangeStart < targets[targetInFocus].getMinPosition()) {
           if (isCircular) {
             desiredDrawnRangeStart =
               desiredDrawnRangeStart +
               targets[targetInFocus].getMaxPosition();
           }
           else {
             // For a linear target the drawn range is pushed right to start at the minimum. Its
             // end is rebuilt from the full length and then capped at the maximum.
             startOverhang = targets[targetInFocus].getMinPosition() -
                             desiredDrawnRangeStart;
             desiredDrawnRangeStart = targets[targetInFocus].getMinPosition();
             desiredDrawnRangeEnd = desiredDrawnRangeStart +
                                    realDrawnRangeLength;
             if (desiredDrawnRangeEnd > targets[targetInFocus].getMaxPosition()) {
               desiredDrawnRangeEnd = targets[targetInFocus].getMaxPosition();
             }
           }
       }
       if (desiredDrawnRangeEnd > targets[targetInFocus].getMaxPosition()) {
           if (isCircular) {
              desiredDrawnRangeEnd = desiredDrawnRangeEnd -
                                     targets[targetInFocus].getMaxPosition();
           }
           else {
             // For a linear target the drawn range is pushed left to end at the maximum. Its start
             // is rebuilt from the full length and floored at the minimum.
             int endOverhang = desiredDrawnRangeEnd -
                               targets[targetInFocus].getMaxPosition();
             desiredDrawnRangeEnd = targets[targetInFocus].getMaxPosition();
             desiredDrawnRangeStart = desiredDrawnRangeEnd -
                                      realDrawnRangeLength;
             if (desiredDrawnRangeStart < targets[targetInFocus].getMinPosition()) {
               desiredDrawnRangeStart = targets[targetInFocus].getMinPosition();
             }
           }
       }
       // If the visible range wraps the origin, or covers the whole circle (start == end + 1),
       // while the computed drawn range does not wrap, the whole target is marked as drawn.
       if ((visibleRangeStart > visibleRangeEnd ||
            visibleRangeStart == visibleRangeEnd + 1) &&
            desiredDrawnRangeStart < desiredDrawnRangeEnd) {
         desiredDrawnRangeStart = targets[targetInFocus].getMinPosition();
         desiredDrawnRangeEnd = targets[targetInFocus].getMaxPosition();
       }

       updateProperties();
    }

    /**
     * Get the ratio of the drawn range to the visible range.
     *
     * @return  A double value (always >= 1).
     */
    public double getDrawnRatio() {
       return drawnToVisibleRatio;
    }

    /**
     * Set the scale in base pairs per pixel.
     *
     * @param  scaleBPPerPix   The desired scale of the display in bp/pixel. Can
     *                         only be negative if SCALE_FITSCREEN or
     *                         SCALE_UNAVAILABLE is specified.
     */
    public void setScale(double scaleBPPerPix) throws IllegalArgumentException {
      // Zero is accepted. The only negative values let through are the two markers.
      if (scaleBPPerPix < 0 && scaleBPPerPix != VisibilityManager.SCALE_UNAVAILABLE && scaleBPPerPix != VisibilityManager.SCALE_FITSCREEN) {
        logger.error("IllegalArgumentException: Scale cannot be less than 0.0, VisibilityManager.setScale(double) was given " + scaleBPPerPix + ", ignoring");
        throw new IllegalArgumentException();
      }
      // The scale is stored as given. No range or drawn ratio is recomputed for it.
      desiredScale = scaleBPPerPix;
      updateProperties();
    }

    /**
     * Get the scale of the display in base pairs per pixel.
     *
     * @return double  The scale which is currently in effect.
     */
    public double getScale() {
      return scaleInBasesPerPixel;
    }

    /**
     * Set the BluejayDObjectList.
     * @param list the BluejayDObjectList
     */
    public void setDList(BluejayDObjectList list) {
        dlist = list;
    }

    /**
     * Return the full BluejayDObjectList.
     * @return the BluejayDObjectList
     */
    public BluejayDObjectList getDList() {
        return dlist;
    }

    /**
     * Given an index, return the MaskPainter for the target under that index.
     * @param index the index
     * @return the MaskPainter for that index
     */
    public MaskPainter getMaskPainter(int index) {
        // There is no index or null check here, unlike getNumFeatures.
        return targets[index].getMaskPainter();
    }

}
