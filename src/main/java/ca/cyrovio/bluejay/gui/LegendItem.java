package ca.cyrovio.bluejay.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;
import org.apache.xpath.XPath;

/**********************************************************
 *
 * Legend Item class
 * - a custom placeholder for legend items that holds:
 * 	- a check box representing the visual state of the item in the legend
 *  - a toggle button to lock the item's visibility
 *  - a label showing the item's description and its count of occurrences
 *
 *********************************************************/

public class LegendItem extends JPanel implements ItemSelectable, ItemListener, Comparable{
    
    // files for view_lock icons
    private static final String view_locked_icon_file = "images/view_locked.png";
    private static final String view_unlocked_icon_file = "images/view_unlocked.png";
    private static final String view_lock_tooltip = "When locked, always show (even if parent type is turned off)";
    private static ImageIcon view_locked_icon = null;
    private static ImageIcon view_unlocked_icon = null;

    private Image glyph = null;     
    private JLabel label = null;
    private Color colour;
    private int count; // total count 
    private int visible_count; // current count of visible items 
    private int visible_state_count; // visible count passed in at construction
    private XPath xpath = null; // for search guidance
    private String description; // full name from the legend
    private String category; // for colour grouping
    private Vector deiXPointers;

    private XCheckBox check;    // visualizes checked, unchecked and some-invisible state

    private JToggleButton view_lock;

    private Vector listeners;
    private boolean listening;
    
    public static String GENERIC = "GENERIC";
    
    private static Logger logger = Logger.getLogger( LegendItem.class );
    
    /**
     * Builds one row: check box, view-lock toggle, then label. The image may be null, which leaves
     * glyph null. The label and tool tip show the count passed in here.
     */
    public LegendItem(ImageIcon image,
		      String category,
		      String description,
		      int visible_count,
		      XPath xpath,
		      int selection_state,
		      boolean locked_state,
		      Vector XPointers,
		      Color colour){
	
	// set layout to flow layout with no gaps, aligned to the leading edge
	setLayout(new FlowLayout(FlowLayout.LEADING,0,0));
	setBackground(Color.white);

	// set label: title + number of occurences
	this.label = new JLabel(description + " (" + visible_count+ ")", image, JLabel.LEFT);

	// set check box - marking state in view selection 
	this.check = new XCheckBox("",selection_state);
	this.check.setBackground(Color.white);
	this.check.setMargin(new Insets(1,1,1,1));

	// set the glyph for the one item type
	this.glyph = ((image == null)? null: image.getImage());
	
	// set colour for the glyph (based on its category)
        this.colour = colour;
	
	// view lock components
        this.loadViewLockIcons();

        // The shared icons are loaded just before this. The button's preferred size comes from the
        // locked icon alone, so both icons are expected to be the same size.
        this.view_lock = new JToggleButton(view_unlocked_icon, locked_state);
        this.view_lock.setSelectedIcon(view_locked_icon);
        this.view_lock.setPreferredSize(new Dimension(view_locked_icon.getIconWidth(),
						      view_locked_icon.getIconHeight()));
	this.view_lock.setBorderPainted(false);
	this.view_lock.setToolTipText(view_lock_tooltip);
	this.view_lock.setMargin(new Insets(1, 1, 1, 1));
	
	// set tool-tip text for the label
	this.label.setToolTipText(description + " (" + visible_count + ")");
	
	// store reference items to full type name from the legend + count
	this.description = description;
	
	// store the category for the item in the legend 
	this.category = category;
	
	// set number of visible elements to 0; gets updated if needed
        this.visible_count = 0;

	// The count passed in is kept twice. visible_state_count never changes after this, while the
	// total count can later be replaced through setTotalCount. visible_count starts at 0 and only
	// changes through setVisibleCount.
	this.visible_state_count = visible_count;
	
	// store total number of occurences 
	this.count = visible_count;
	
	// store the expression for search from legend 
	this.xpath = xpath;
	
	// store the list of DOM to change state on 
	this.deiXPointers = XPointers;
	
	// set listeners
	this.listeners = new Vector(1);
	
	this.listening = false;
	
	Font fontProxy = this.label.getFont();
	this.label.setMinimumSize(new Dimension(15,15));
	// Only the size of the label's current font is changed, to 10 points; family and style stay.
	this.label.setFont(fontProxy.deriveFont((float)10.0));
	
	// glue the components into the legend item
	add(this.check);
        // Order of adding is the left-to-right order under the leading-aligned FlowLayout with no
        // gaps.
        add(this.view_lock);
	add(this.label);
    }  

    // load the static view lock/unlock icons once,
    // using the class loader to generate a full path to the resource
    private synchronized void loadViewLockIcons() {
        // The icons are static and shared by every item, so once both are set later items reuse
        // them.
        if ( (view_locked_icon != null) &&
             (view_unlocked_icon != null) )
            return;

        if (view_locked_icon == null) {
            view_locked_icon = new ImageIcon(getClass().getClassLoader().getResource(view_locked_icon_file));
            if (view_locked_icon == null) {
                logger.warn("Could not load icon file " + view_locked_icon_file);
            }
        }
        if (view_unlocked_icon == null) {
            view_unlocked_icon = new ImageIcon(getClass().getClassLoader().getResource(view_unlocked_icon_file));
            if (view_unlocked_icon == null) {
                logger.warn("Could not load icon file " + view_locked_icon_file);
            }
        }
    }

    /** LOW-LEVEL FUNCTIONS */

    public void updateVisualState(int newState){
	this.check.updateVisualState(newState);
    }

    public void setVisibleCount(int newVisibleCount){
	this.visible_count = newVisibleCount;
    }

    public int getVisibleStateCount(){
        return(this.visible_state_count);
    }

    public void setVisibilityOnLocked(boolean lockedState){
        this.view_lock.setSelected(lockedState);
    }

    public boolean getVisibilityOnLocked(){
        return this.view_lock.isSelected();
    }

    public void setSelectionState(int newState){
	this.check.setSelectionState(newState);
    }

    /**
     * Events are re-issued with this item as source and the original id and state change kept. The
     * item is the check box for check-box and Legend events, and the toggle button for view-lock
     * events. For a Legend event, id 100 sets visual state 100, and any other id is used directly
     * as the new visual state. Events from any other source are dropped without notifying
     * listeners.
     */
    public void itemStateChanged(ItemEvent ie) {
	ItemEvent reEvent = null;
	if(ie.getSource() == this.check){
	    /** if the user has triggered a change state for this legend item we
	     * mark the check box and propagate the event to the listeners
	     */
	    this.check.updateVisualState(XCheckBox.IS_NOT_UNDO);
	    reEvent = new ItemEvent(this,
				    ie.getID(),
				    this.check,
				    ie.getStateChange());
	}else if(ie.getSource() == this.view_lock){
            /**
             * Must propagate the ItemEvent as well
             */
	    reEvent = new ItemEvent(this,
				    ie.getID(),
				    this.view_lock,
				    ie.getStateChange());
	}else if (ie.getSource() instanceof Legend){
	    /** if ie.getID()==100 (default) the check box is set to that state;
	     * otherwise the event id itself is used as the new visual state.
	     * In both cases the event is propagated.
	     */
	    if (ie.getID() == Legend.DEFAULT_EVENT){
		this.check.updateVisualState(XCheckBox.IS_UNDO);
		reEvent = new ItemEvent(this,
					ie.getID(),
					this.check,
					ie.getStateChange());
	    }else {
		this.check.updateVisualState(ie.getID());
		reEvent = new ItemEvent(this,
					ie.getID(),
					this.check,
					ie.getStateChange());
	    }
	}else{
	    return;
	}
	
	// Listeners are called in the order they were added.
	for (int i = 0; i < this.listeners.size(); i++) {
	    ItemListener listener = (ItemListener) this.listeners.elementAt(i);
	    listener.itemStateChanged(reEvent);
	}
    }
    
    /**
     * The check box and the view-lock toggle forward to this item only while at least one
     * listener is registered. The first add hooks them, and removing the last one unhooks them.
     */
    public synchronized void addItemListener(ItemListener itemListener) {
	if (listeners.size() == 0) {
	    check.addItemListener(this);
	    view_lock.addItemListener(this);
	}
	listeners.add(itemListener);
    }
    
    /**
     * Never returns null: an empty array when unchecked, else the check box alone.
     */
    public Object[] getSelectedObjects() {
	if (check.isSelected()) {
	    Object[] result = new Object[1];
	    result[0] = check;
	    return result;
	} else {
	    return new Object[0];
	}
    }
    
    public synchronized void removeItemListener(ItemListener itemListener) {
	listeners.removeElement(itemListener);
	if (listeners.size() == 0) {
	    check.removeItemListener(this);
	    view_lock.removeItemListener(this);
	}
    }
    
    public int getItemSelectionState(){
	return this.check.getSelectionState();
    }
    
    /**
     * True only for events whose item is the check box, so view-lock events give false.
     */
    public boolean isVisibilityEvent(ItemEvent ie){
	if (ie.getItem() == this.check){
	    return true;
	}
	return false;
    }
    
    /** Basic access */
    public String getDescription(){
	return this.description;
    }
    public XPath getXPath(){
	return this.xpath;
    }
    
    public String getCategory(){
	return this.category;
    }
    public Color getColor(){
	return this.colour;
    }
    public int getTotalCount(){
	return this.count;
    }    
    
    /**
     * Changes only the stored total; the label text still shows the count given at construction.
     */
    void setTotalCount(int count){
	this.count = count;
    }
    
    public Vector getXPointers(){
	return this.deiXPointers;
    }
    
    void setXPointers(Vector newListOfPointers){
	this.deiXPointers = newListOfPointers;
    }
    
    /**
     * 112 maps to true and 114 to false. Everything else, 113 included, gives null, so callers
     * must handle null.
     */
    public Boolean getVisibleState(){
	if(this.check.getSelectionState() == GraphicsNodeData.VISIBLE){
	    return new Boolean(true);
	}else if(this.check.getSelectionState() == GraphicsNodeData.HIDDEN){
	    return new Boolean(false);
	}else if (this.check.getSelectionState() == GraphicsNodeData.GHOST){
	    return null;
	    
	}else {
	    return null;
	}
    }
    
    public int getVisibility(){
	return this.check.getSelectionState();
    }
    
    /**
     * Orders by total count, ascending. Items with equal counts compare as 0 whatever their
     * descriptions. A null or non-LegendItem argument is logged and raises ClassCastException.
     */
    public int compareTo(Object object1){
	if((object1 instanceof LegendItem) && (this instanceof LegendItem)){
	    LegendItem legendItem = (LegendItem) object1;
	    if(this.getTotalCount() == legendItem.getTotalCount()){
		return 0;
	    }else if(this.getTotalCount() > legendItem.getTotalCount()){
		return 1;
	    }else{
		return -1;
	    }
	}else{
	    logger.error("ClassCastException: not a Legend Item comparable\n");
	    throw new ClassCastException("\nIt is not a Legend Item comparable\n");
	}
    }
    
}
