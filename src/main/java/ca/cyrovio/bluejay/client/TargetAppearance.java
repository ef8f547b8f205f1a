package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.session.StateCollection;

import java.awt.Point;

/**
 * <p>This class represents the different aspects of how a target is currently displayed
 * by the client, including its shape, its start and end points, and how it goes around
 * the circle etc. (using mainly delegation to the current StateCollection object).</p>
 *
 */
public class TargetAppearance {  
    public static final int STRAIGHT=111;
    public static final int CIRCULAR=112;
    public static final int VERTLINEAR=118;
    public static final int HORI_TEXT=119;
    public static final int VERTI_TEXT=120;
  
    private int shape;
    private int defaultShape;
    private int maxPosition;
    private int minPosition;
    private int topPosition;
    private boolean reverseComplement;
    private boolean shifted;
    private int shift=0;
    private int targetNumber;
    private Point topLeftAnchor;
    private LinearTarget linearTarget; //so we can hightlight edits & features
    private String targetDeiLocalName; //the name of the <data> element in the stylesheet
    private String targetDeiXPtr;
    private StateCollection collection;
    private boolean isMasterSeq;
  

    private TargetAppearance() {    
        return;
    }
    
    /** Sets the reverseComplement indicator to the given value and uses
     * minPosition and maxPosition appropriate to the target.
     * Sets the current shape to shape, and the defaultShape field to the same.
     */
    public TargetAppearance(int shape,
                            int minPosition,
                            int maxPosition,
                            boolean reverseComplement,
                            String targetDeiLocalName,
                            String targetDeiXPtr,
                            boolean isMasterSeq) {
        collection = new StateCollection();
        
        this.targetDeiLocalName = targetDeiLocalName;
        this.targetDeiXPtr = targetDeiXPtr;
        
        this.reverseComplement = reverseComplement;
        
        switch (shape) {
        case STRAIGHT:
            this.shape = shape;
            this.defaultShape = shape;
            break;
        case CIRCULAR:
            this.shape = shape;
            this.defaultShape = shape;
            break;
        case VERTLINEAR:
        	this.shape = shape;
        	this.defaultShape = shape;
        	break;
        case HORI_TEXT:
        	//no break, fall through
        case VERTI_TEXT:
            this.shape = shape;
            this.defaultShape = shape;
            break;
        default:
            System.err.println("Attempt to set an invalid linearTarget shape"
                    + " in linearTargetAppearance(int,int)");
        }
        
        this.minPosition = minPosition;
        this.maxPosition = maxPosition;
        this.topPosition = this.minPosition; //the default (unrotated state)
        if (this.minPosition < 1) {
            System.err.println("Attempt to set a non-positive minPosition="
                    + this.minPosition + " in linearTargetAppearance(int,int)");
        }
        if (this.maxPosition < 1) {
            System.err.println("Attempt to set a non-positive maxPosition="
                    + this.maxPosition + " in linearTargetAppearance(int,int)");
        }
        if (this.minPosition > this.maxPosition) {
            System.err.println("Attempt to set minPosition="
                    + this.minPosition + " > maxPosition="
                    + this.maxPosition + " in linearTargetAppearance(int,int)");
        }
        this.topLeftAnchor = new Point(0,0);
        this.targetNumber = -1;
        
        this.isMasterSeq = isMasterSeq;
    }
    
    public static TargetAppearance create(TargetAppearance appearance) {
        TargetAppearance newAppearance = new TargetAppearance(appearance.defaultShape, 
                appearance.minPosition, 
                appearance.maxPosition, 
                false,
                appearance.targetDeiLocalName, 
                appearance.targetDeiXPtr,
                appearance.isMasterSeq);
        newAppearance.shape = appearance.shape;
        newAppearance.topPosition = appearance.topPosition;
        return newAppearance;
    }
    
    public int getTargetNumber() {
        return this.targetNumber;
    }
    
    public void setTargetNumber(int i) {
        this.targetNumber = i;
    }
    
    public boolean isReverseComplement() {
        return this.reverseComplement;
    }
  
    public void setReverseComplement(boolean reverseComplement) {
        this.reverseComplement = reverseComplement;
        collection.setReverse(this.reverseComplement);
        collection.setTarget(this.getTargetNumber());
    }
    
    public boolean isShifted() {
        return this.shifted;
    }
    
    public void setShift(int i) {
        this.shift = i;
        this.shifted = (this.shift != 0);
        collection.setCut(this.shift);
        collection.setTarget(this.getTargetNumber());
    }
    
    public int getShift() {
        return this.shift;
    }
    
    /** Get the current shape: STRAIGHT, CIRCULAR, VERTLINEAR, HORI_TEXT or VERTI_TEXT
     */
    public int getShape() {
        return this.shape;
    }
  
    /** Set the current shape: STRAIGHT, CIRCULAR, VERTLINEAR, HORI_TEXT or VERTI_TEXT. If shape
     * is any other value, a screen message is given and the shape does not change.
     */
    public void setShape(int shape) {
        collection.setShape(shape);
        collection.setTarget(this.getTargetNumber());
        switch (shape) {
        case STRAIGHT:
            this.shape = shape;
            break;
        case CIRCULAR:
            this.shape = shape;
            break;
        case VERTLINEAR:
        	this.shape = shape;
        	break;
        case HORI_TEXT:
        	//no break, fall through
        case VERTI_TEXT:
            this.shape = shape;
            break;
        default:
            System.err.println("Attempt to set an invalid linearTarget shape"
                    + " in linearTargetAppearance.setShape(int)");
        }
    }

    public int getMinPosition() {
        return this.minPosition;
    }

    public int getMaxPosition() {
        return this.maxPosition;
    }
    
    public int getTopPosition() {
        return this.topPosition;
    }
    
    public void setTopPosition(int position) {
        if (position < 1) {
            System.err.println("Attempt to set a non-positive topPosition="
                    + position + " in linearTargetAppearance(int,int)");
        } else if (position < this.minPosition) {
            System.err.println("Attempt to set topPosition="
                    + position + " < minPosition="
                    + this.minPosition + " in linearTargetAppearance(int,int)");
        } else if (position > this.maxPosition) {
            System.err.println("Attempt to set topPosition="
                    + position + " > maxPosition="
                    + this.maxPosition + " in linearTargetAppearance(int,int)");
        } else {
            this.topPosition = position;        
            collection.setRotation(this.topPosition);
            collection.setTarget(this.getTargetNumber());
        }
    }
    
    /**
     * Reset to defaults
     */
    public void reset() {
        resetDefaultShape(); //does not change any transcription properties
        this.topPosition = this.minPosition; //unrotate target
    }
    
    public void resetDefaultShape() {
        this.shape = this.defaultShape;
    }

    public void setTopLeftAnchor(int x, int y) {
        this.topLeftAnchor.x = x;
        this.topLeftAnchor.y = y;
    }
    
    public Point getTopLeftAnchor() {
        return this.topLeftAnchor;
    }
    
    public void setLinearTarget(LinearTarget lt) {
        this.linearTarget = lt;
    }
    
    public LinearTarget getLinearTarget() {
        return this.linearTarget;
    }
    
    public String getLocalName() {
        return this.targetDeiLocalName;
    }
    
    public String getXPointer() {
        return this.targetDeiXPtr;
    }
    
    /** Gets the position number of the current left-most ruler number (note: not tick number) */
    public int getLeftEdgePosition() {
        if (this.reverseComplement) {
            return (((maxPosition + shift - 1) % maxPosition) + 1);
        } else {
            return minPosition + shift;
        }
    }
    
    /**
     * Gets the position number of the current right-most ruler number 
     *(note: not tick number) 
     */
    public int getRightEdgePosition() {
        if (this.reverseComplement) {
            return minPosition + shift;
        } else {
            return (((maxPosition + shift - 1) % maxPosition) + 1);
        }
    }

    public void setMasterSequence(boolean isMasterSeq) {
        this.isMasterSeq = isMasterSeq;
    }

    public boolean isMasterSequence() {
        return this.isMasterSeq;
    }
    
    public void setMaxPosition(int mp) {
        this.maxPosition = mp;
    }
    
    public void setMinPosition(int mp) {
        this.minPosition = mp;
    }
    
    public void setCurrentCollection(StateCollection collection) {
        this.collection = collection;
    }
}
