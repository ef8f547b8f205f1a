package ca.cyrovio.bluejay.gui.microarray.player;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;

/**
 * This is a GUI for a microarray slide viewer.
 * 
 */
public class SingleSlideGUI extends JPanel implements MouseListener
{
   
    /**
     * The width of the buttons
     */        
   private static final int BUTTON_WIDTH   = 60;
    
    /**
     * The height of the buttons
     */
   private static final int BUTTON_HEIGHT  = 40;
    
    
    private static Timer sliderTimer;
    
    private static JSlider slider;

    /**
     * The reference to the abstract linear graphic model.
     */
    private static AbstractLinearGraphics alg;

    /**
     * The reference to the scene graphic model.
     */
    private static BluejayDObjectList dlist;
    
  
    /**
     * Constructor.
     */
    public SingleSlideGUI() {
        
        // Initialize the component
        this.setPreferredSize(new Dimension(200, 150));
        this.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.BOTH;
        
        // Construct the slider
        slider = new JSlider(1, 10);
        slider.setValue(0);
        slider.setMajorTickSpacing(1);
        slider.addMouseListener(this);
        slider.setPaintLabels (true);
        slider.setPaintTicks (true);
        slider.setSnapToTicks (true);
        
        
        // Set the constrains for the slider
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 7;
        this.add(slider, c);
        
        
        // Horizontal spacer panel
        JPanel spaceP = new JPanel();
        c.gridy = 1;
        spaceP.setPreferredSize(new Dimension(200, 20));
        spaceP.setMinimumSize(new Dimension(200, 20));
        this.add(spaceP, c);
     }

    /**
     * Returns the slider.
     *
     * @return The slider.
     */
    public JSlider getSlider () {
        return slider;
    }

    /**
     * Sets the reference to the <code>BluejayDObjectList</code> object.
     *
     * @param dList The <code>BluejayDObjectList</code> object.
     */
    public void setDList (BluejayDObjectList dList) {
        this.dlist = dList;
    }

    /**
     * Sets the reference to <code>AbstractLinearGraphics</code> object.
     *
     * @param alg The abstract linear graphics model of BLUEJAY.
     */
    public void setALG (AbstractLinearGraphics alg) {
        this.alg = alg;
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    public void mouseClicked(final MouseEvent event) {

    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(final MouseEvent event) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(final MouseEvent event) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(final MouseEvent event) {
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(final MouseEvent event) {
        
        if (slider.isEnabled()) {
            
            alg.getArrayViewer().setCurrentSlide (slider.getValue()-1);
          
            dlist.repaint (true);
        }
    }
    
    /**
     * Disables the GUI
     */
    public void disableGUI() {
        slider.setEnabled(false);
    }
    
    /**
     * Enables the GUI
     * 
     * @param numSlides The maximum value of the slider
     */
    public void enableGUI(int numSlides) {
        slider.setEnabled(true);
        slider.setMaximum(numSlides);
        resetGUI();
    }
    
    /**
     * Reset the GUI to its default state.
     */
    public void resetGUI() {  
        slider.setValue(0);  
    }

 }
