package ca.cyrovio.bluejay.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.log4j.Logger;

/**
 * XBlueJ Checkbox.
 * <p>
 * This widget extends <code>JCheckBox</code> to allow 3 states.
 * Compare this with the typical checkbox that allows 2 states:
 * checked and unchecked.
 * <p>
 * Selection states: 112 is visible, 113 is ghost, 114 is invisible.
 */
public class XCheckBox extends JCheckBox
{
    /** current visibility mode shown by the checkbox */
    private int _selected = GraphicsNodeData.HIDDEN;

	/**
	 * These two codes lie outside the 112–114 state range, so updateVisualState can tell a request
	 * to step the state from a request to set one directly.
	 */
	public static final int IS_UNDO = 100;
	public static final int IS_NOT_UNDO = 101;
	private static Logger logger = Logger.getLogger(XCheckBox.class);


    /**
     * Default state of a checkbox visual for the XBlueJ application.
     */
    private static CheckBoxIcon _checkBoxIcon = new CheckBoxIcon();

    /**
     * Tells the checkbox if there are 2 or 3 allowable states.
     * If <code>true</code> then there are 3 allowable states,
     * otherwise, there are 2.
     */
    private boolean _has3State = true;

    /**
     * Creates a new checkbox whose default state is set to hidden.
     *
     * @param text label for the checkbox
     */
    public XCheckBox(String text)
    {
        // Delegates so that validation and the initial tooltip are handled in one place.
        this(text, GraphicsNodeData.HIDDEN);
    }

    /**
     * Creates a new checkbox
     *
     * @param text label for the checkbox
     * @param selectionState default state of the checkbox
     */
    public XCheckBox(String text, int selectionState)
        throws IllegalArgumentException
    {
        super(text);
        // The value is stored before it is checked, but an unknown code throws below, so no
        // instance escapes with an invalid state.
        _selected = selectionState;
        // One static icon is shared by every checkbox; it holds no per-box state and reads the
        // state from the component it paints.
        this.setIcon(_checkBoxIcon);

        if (_selected == GraphicsNodeData.HIDDEN)
        {
            setToolTipText("Click to make visible");
        }
        else if (_selected == GraphicsNodeData.VISIBLE)
        {
            setToolTipText("Click to ghost");
        }
        else if (_selected == GraphicsNodeData.GHOST)
        {
            setToolTipText("Click to make invisible");
        }
        else
        {
            IllegalArgumentException ex =
                new IllegalArgumentException("Attempt to set unknown data visibility mode");
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns the current selection state
     */
    public int getSelectionState()
    {
        return _selected;
    }

    /**
     * Sets the current selection state
     *
     * @param selectionState selection state for the checkbox to be set
     */
    public void setSelectionState(int selectionState)
        throws IllegalArgumentException
    {
        // check to see if value is actually different
        if (_selected != selectionState)
        {
            // verify selection state is one of the inputs
            if ( (selectionState == GraphicsNodeData.VISIBLE) ||
                 (selectionState == GraphicsNodeData.GHOST) ||
                 (selectionState == GraphicsNodeData.HIDDEN) )
            {
                // check to see if 3State is necessary
                if (selectionState == GraphicsNodeData.GHOST)
                {
                    // Choosing 113 turns on three-state mode so later undo and redo steps can
                    // reach and leave it; choosing 112 or 114 never turns it off.
                    set3State(true);
                }

                // set the value and force visual update
                _selected = selectionState;
                // An unchanged value returns before validation and repaint. That is harmless
                // because _selected only ever holds 112, 113 or 114. Only the icon is repainted;
                // the tooltip keeps its previous text.
                this.repaint();
            }
            else // selected value is not recognized
            {
                IllegalArgumentException ex =
                    new IllegalArgumentException("Attempt to set unknown data visibility mode");
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Adjusts the number of states this checkbox will respond to
     *
     * @param tri2select setting for number of allowable states of checkbox
     */
    public void set3State(boolean tri2select)
    {
        // set value
        _has3State = tri2select;
    }

    /**
     * Checks whether this checkbox allows 3 selection states
     *
     * @return <code>true</code> if 3 allowable selection states are set (the default),
     *         <code>false</code> otherwise
     */
    public boolean has3State()
    {
        return _has3State;
    }

    /**
     * Changes the state of the checkbox according to onState.
     * If onState is IS_UNDO or IS_NOT_UNDO the new state is derived
     * from the current one; otherwise onState is taken as the new state.
     */
    public void updateVisualState(int onState)
    {
        // state selection changes everytime this method is invoked;
        // prepare for error case by buffering initial state
        int lastState = getSelectionState();
        // Set to 1 only when onState is a direct state code, which selects the "all Legend items"
        // tooltip wording below.
        int isLegendChange = 0;

        //DEBUG
        logger.debug("entered update selection state that changes checkbox state selection state is:" + lastState);

        // handle special cases for onState
        if (onState == IS_UNDO) //Undo clicked OR user clicks checkbox
        {
           // In three-state mode IS_UNDO cycles 114 to 113 to 112 to 114, and IS_NOT_UNDO runs the
           // same cycle backwards, so each step reverses the other.
           if (has3State())
           {
               if(lastState == GraphicsNodeData.HIDDEN)
                   _selected = GraphicsNodeData.GHOST;
               else if (lastState == GraphicsNodeData.GHOST)
                   _selected = GraphicsNodeData.VISIBLE;
               else
                   _selected = GraphicsNodeData.HIDDEN; //VISIBLE goes to HIDDEN
           }
           else // 2 states on the checkbox
           {
               // With two states, IS_UNDO toggles: 114 goes to 112, and anything else goes to 114.
               if(lastState == GraphicsNodeData.HIDDEN)
                   _selected = GraphicsNodeData.VISIBLE;   //HIDDEN goes to VISIBLE
               else
                   _selected = GraphicsNodeData.HIDDEN; //VISIBLE or GHOST go to HIDDEN
           }
        }
        else if (onState == IS_NOT_UNDO) //Redo clicked
        {
           if (has3State())
           {
               if(lastState == GraphicsNodeData.HIDDEN)
                   _selected = GraphicsNodeData.VISIBLE;
               else if (lastState == GraphicsNodeData.GHOST)
                    _selected = GraphicsNodeData.HIDDEN;
               else //state is VISIBLE
                    _selected = GraphicsNodeData.GHOST;
           }
           else // 2 states on the checkbox
           {
               // With two states, IS_NOT_UNDO toggles: 114 goes to 112, and anything else goes to
               // 114.
               if(lastState == GraphicsNodeData.HIDDEN)
                   _selected = GraphicsNodeData.VISIBLE;
               else
                    _selected = GraphicsNodeData.HIDDEN; //VISIBLE or GHOST go to HIDDEN
           }
        }
        else if (onState == GraphicsNodeData.HIDDEN ||
                 onState == GraphicsNodeData.VISIBLE ||
                 onState == GraphicsNodeData.GHOST)
        {
            // check to see if 3State is necessary
            if (onState == GraphicsNodeData.GHOST)
            {
                set3State(true);
            }
            //legend has been changed by the user.
            isLegendChange = 1;
            _selected = onState;
            this.repaint();
        }

        else
        {
            // An unknown code throws before _selected or the tooltip is touched, so the checkbox
            // keeps its last valid state.
            IllegalArgumentException ex =
                new IllegalArgumentException("Attempt to use unknown data visibility mode");
            ex.printStackTrace();
            throw ex;
        }

        this.repaint();

        // change tooltips
        if (isLegendChange == 0)
        {
            if (_selected == GraphicsNodeData.HIDDEN)
            {
                setToolTipText("Click to make visible");
            }
            else if (_selected == GraphicsNodeData.VISIBLE)
            {
                setToolTipText("Click to ghost");
            }
            else
            {
                // _selected is always 112, 113 or 114 here, so this branch means 113.
                setToolTipText("Click to make invisible");
            }
        }
        else
        {
            if (_selected == GraphicsNodeData.HIDDEN)
            {
                setToolTipText("Click to make all Legend items visible");
            }
            else if (_selected == GraphicsNodeData.VISIBLE)
            {
                setToolTipText("Click to ghost all Legend items");
            }
            else
            {
                setToolTipText("Click to make all Legend items invisible");
            }
        }
    }


    /**
     * A 13 by 13 pixel box drawn in Metal look-and-feel colours, with a mark that depends on the
     * XCheckBox selection state.
     */
    private static class CheckBoxIcon implements Icon, UIResource, Serializable
    {
	private static final int CONTROL_SIZE = 13;

	protected int getControlSize() { return CONTROL_SIZE; }

	/**
	 * The component is cast to XCheckBox, so painting this icon on any other component throws
	 * ClassCastException.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
	    // Retrieve XBlueJ button object and its model
	    XCheckBox b = (XCheckBox)c;
	    ButtonModel model = b.getModel();
		
	    // Prepare to draw
	    int controlSize = getControlSize();

	    if (b.isEnabled()) 
	    {
		// Pressed and armed means the mouse is held down over the box, which gives the sunken,
		// shadow-filled look.
		if (model.isPressed() && model.isArmed()) 
		{
		    g.setColor(MetalLookAndFeel.getControlShadow());
		    g.fillRect(x, y, controlSize-1, controlSize-1);
		    drawPressed3DBorder(g, x, y, controlSize, controlSize);
		} 
		else 
		{
		    drawFlush3DBorder(g, x, y, controlSize, controlSize);
		}
		// The mark drawn below uses this colour; a disabled box keeps the shadow colour set in the
		// else branch.
		g.setColor(MetalLookAndFeel.getControlInfo());
	    } 
	    else 
	    {
		g.setColor(MetalLookAndFeel.getControlShadow());
		// drawRect covers width+1 pixels, so 13-1 = 12 gives a 13-pixel outline.
		g.drawRect(x, y, controlSize-1, controlSize-1);
	    }

	    // three visible states for a checkbox on XBlueJ -- VISIBLE, GHOST, INVISIBLE
	    if (b.getSelectionState() != GraphicsNodeData.HIDDEN) //if visible or ghost
	    {
		// 114 leaves the box empty; only 112 and 113 draw a mark.
		if (b.getSelectionState() == GraphicsNodeData.GHOST) //if ghost
		{
		    g.fillRect(x+3, y+5, 2, 2); // upper dot
		    g.fillRect(x+3, y+8, 2, 2); // lower dot
		    // remaining strokes
		    g.drawLine(x+9, y+3, x+9, y+4);
		    g.drawLine(x+8, y+4, x+8, y+4);
		    g.drawLine(x+7, y+6, x+6, y+6);
		    g.drawLine(x+6, y+7, x+6, y+7);
		}
		else //if visible
		{
		    // With controlSize 13 this fills rows y+5 to y+9. The two diagonals run from (x+9,y+3)
		    // to (x+5,y+7) and one row lower, making a stroke 2 pixels thick.
		    g.fillRect(x+3, y+5, 2, controlSize-8);
		    
		    g.drawLine(x+(controlSize-4), y+3, x+5, y+(controlSize-6));
		    g.drawLine(x+(controlSize-4), y+4, x+5, y+(controlSize-5));
		}	
	    }
	}

	void drawFlush3DBorder(Graphics g, int x, int y, int w, int h) {
	    // Every translate must be undone at the end, or later drawing on g would be offset.
	    g.translate(x, y);
	    g.setColor(MetalLookAndFeel.getControlDarkShadow());
	    g.drawRect(0, 0, w-2, h-2);
	    g.setColor(MetalLookAndFeel.getControlHighlight());
	    // This rectangle sits one pixel right and down from the dark one, which gives the etched
	    // edge.
	    g.drawRect(1, 1, w-2, h-2);
	    g.setColor(MetalLookAndFeel.getControl());
	    g.drawLine(0, h-1, 1, h-2);
	    g.drawLine(w-1, 0, w-2, 1);
	    g.translate(-x, -y);
	}

	void drawPressed3DBorder(Graphics g, int x, int y, int w, int h) {
	    g.translate(x, y);
	    // The origin is already shifted, so the flush border is drawn at 0,0; the shadow lines
	    // then darken its inner top and left edges.
	    drawFlush3DBorder(g, 0, 0, w, h);
	    g.setColor(MetalLookAndFeel.getControlShadow());
	    g.drawLine(1, 1, 1, h-2);
	    g.drawLine(1, 1, w-2, 1);
	    g.translate(-x, -y);
	}

	public int getIconWidth() 
	{
	    // Width and height must stay equal to the control size, because every drawing offset above
	    // assumes a 13-pixel box.
	    return getControlSize();
	}

	public int getIconHeight() 
	{
	    return getControlSize();
	}

    }
}
