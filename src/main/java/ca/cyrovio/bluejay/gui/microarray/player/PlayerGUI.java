/*
 * Drives a slide-by-slide playback panel made of a slider whose values run from 1 to the slide
 * count, six navigation buttons and a Swing timer. All of these live in static fields, so every
 * instance shares them and each constructor replaces them. Button clicks, timer ticks and slider
 * mouse releases move the slider and then call refreshScreen with a zero-based slide index.
 * refreshScreen sets the viewer's current slide, switches each graphics node to visible, ghost or
 * hidden, and asks the display list to redraw. stateChanged greys out the buttons that would move
 * past either end, and setDList and setALG must be called before any navigation because
 * refreshScreen reads both.
 */
package ca.cyrovio.bluejay.gui.microarray.player;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.microarray.MicroarrayFunctions;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.gvt.GraphicsNode;
import ca.cyrovio.bluejay.gui.GraphicsNodeData;

/**
 * This is a GUI for the microarray player, including play, stop,
 * forward, back, fast-forward and fast-back buttons.
 */
public class PlayerGUI extends JPanel implements ActionListener, 
                                                 MouseListener, 
                                                 ChangeListener {
   
    /**
     * The width of the buttons
     */        
   private static final int BUTTON_WIDTH   = 40;
    
    /**
     * The height of the buttons
     */
   private static final int BUTTON_HEIGHT  = 30;
	
    /**
     * Default Delay (in milliseconds) for play button - frame to frame
     */
   private static final int FRAME_DELAY = 2000;
    
    
    /**
     * Fires every FRAME_DELAY milliseconds while playing. The play, stop and pause paths and
     * diableGUI stop it, and it stops itself once the slider reaches its maximum.
     */
    private static Timer sliderTimer;
    
    /**
     * A slider value v selects zero-based slide v-1 on the button and mouse-release paths;
     * enableGUI sets its maximum from the slide count.
     */
    private static JSlider slider;
    
    /**
     * The back button
     */
    private static JButton backButton;

    /**
     * The forward button
     */
    private static JButton forwardButton;

    /**
     * The fast-back button
     */
    private static JButton fastBackButton;

    /**
     * The fast-forward button
     */
    private static JButton fastForwardButton;

    /**
     * The play button
     */
    private static JButton playButton;

    /**
     * The stop button
     */
    private static JButton stopButton;
    
    /**
     * The reference to the scene graphic model.
     */
    private static BluejayDObjectList dlist;    

    /**
     * The reference to the abstract linear graphic model.
     */    
    private static AbstractLinearGraphics alg;
    
    /**
     * The reference to the microarray functions
     */
    private static MicroarrayFunctions microArrayFunctions;
    
    
    /**
     * Constructor.
     */    
    public PlayerGUI () {
        
        // Initialize the timer used by the play button
        AbstractAction tickAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // Each tick shows the slide whose index equals the current value, which is the
                // next slide, then advances the slider so the two agree: at value 3 it shows index
                // 3 and moves to 4. At the maximum nothing is shown and the timer stops, so
                // pressing play at the end stops again on the first tick.
                if ( slider.getValue() != slider.getMaximum() ) {
                    refreshScreen ( slider.getValue() );
                    slider.setValue(slider.getValue()+1);
                } else {
                    sliderTimer.stop(); 
                }
            }
        };
        sliderTimer = new Timer (FRAME_DELAY, tickAction);
        
        
        // Initialize the component
        this.setPreferredSize(new Dimension(200, 150));
        this.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
    	
        c.fill = GridBagConstraints.BOTH;
    	
        // Load the buttons
        ClassLoader loader = this.getClass().getClassLoader();
        ImageIcon playIcon = new ImageIcon(loader.getResource("images/play.gif"));
        ImageIcon stopIcon = new ImageIcon(loader.getResource("images/stop.gif"));
        ImageIcon pauseIcon = new ImageIcon(loader.getResource("images/pause.gif"));
        ImageIcon forwardIcon = new ImageIcon(loader.getResource("images/forward.gif"));   
        ImageIcon backIcon = new ImageIcon(loader.getResource("images/back.gif"));
        ImageIcon fastBackIcon = new ImageIcon(loader.getResource("images/fastback.gif"));
        ImageIcon fastForwardIcon = new ImageIcon(loader.getResource("images/fastforward.gif"));
        
        // Construct the slider
        slider = new JSlider(1, 10);
        // JSlider(1, 10) starts at 5, and the model clamps 0 up to the minimum, so the slider
        // starts at 1. The change listener is added only after this because stateChanged reads
        // button fields that are still null here.
        slider.setValue(0);
        slider.setMajorTickSpacing(1);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.addChangeListener(this);
        slider.addMouseListener(this);
        

        // Row 0 holds the slider, which spans seven columns and takes extra width. Row 1 reuses
        // these constraints except gridy, so the spacer also spans seven columns.
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 7;
        this.add(slider, c);
        
        
        // Horizontal spacer panel
        JPanel spaceP = new JPanel();
        c.gridy = 1;
        spaceP.setPreferredSize(new Dimension(210, 20));
        spaceP.setMinimumSize(new Dimension(210, 20));
        this.add(spaceP, c);
        
        // Construct the fast back button
        fastBackButton = new JButton ("", fastBackIcon);
        fastBackButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        fastBackButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        fastBackButton.setActionCommand ("Fast_Back_Button");
        fastBackButton.addActionListener (this);
        
        // Row 2 holds the six buttons in columns 0 to 5, placed in the order they are added.
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        this.add(fastBackButton, c);
        
        // Construct the back button
        backButton = new JButton ("", backIcon);
        backButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        backButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        backButton.setActionCommand ("Back_Button");
        backButton.addActionListener (this);
        
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        this.add(backButton, c);

        // Construct the play button
        playButton = new JButton ("", playIcon);
        playButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        playButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        playButton.setActionCommand ("Play_Button");
        playButton.addActionListener (this);
    
        // The constraints object is reused, so this VERTICAL fill also applies to the stop,
        // forward and fast-forward buttons; only the first two buttons fill both ways.
        c.fill = GridBagConstraints.VERTICAL;
        c.gridx = 2;
        c.gridy = 2;
        c.gridwidth = 1;        
        this.add(playButton, c);
        
        // Construct the stop button
        stopButton = new JButton ("", stopIcon);
        stopButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        stopButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        stopButton.setActionCommand ("Stop_Button");
        stopButton.addActionListener (this);
    
        c.gridx = 3;
        c.gridy = 2;
        c.gridwidth = 1;        
        this.add(stopButton, c);        
        
        // Construct the forward button
        forwardButton = new JButton ("", forwardIcon);
        forwardButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        forwardButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        forwardButton.setActionCommand ("Forward_Button");
        forwardButton.addActionListener (this);
    
        c.gridx = 4;
        c.gridy = 2;
        c.gridwidth = 1;        
        this.add(forwardButton, c);            
        
        // Construct the fast forward button
        fastForwardButton = new JButton ("", fastForwardIcon);
        fastForwardButton.setPreferredSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        fastForwardButton.setMinimumSize (new Dimension (BUTTON_WIDTH, BUTTON_HEIGHT));
        fastForwardButton.setActionCommand ("Fast_Forward_Button");
        fastForwardButton.addActionListener (this);
                
        c.gridx = 5;
        c.gridy = 2;
        c.gridwidth = 1;
        this.add(fastForwardButton, c);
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
     * Invoked when an action occurs.
     *
     * @param e The actionEvent.
     */
    public void actionPerformed (final ActionEvent e)  {

        // Dispatches on the action command each button was given in the constructor. Every branch
        // except play moves the slider first, and setValue fires stateChanged to update button
        // enablement. The screen is then refreshed with the zero-based index value-1.
        if (e.getSource() instanceof JButton &&
            e.getActionCommand() == "Fast_Back_Button") {
            
            slider.setValue(1);
            refreshScreen(slider.getValue()-1);
            
            
        } else if (e.getSource() instanceof JButton &&
            e.getActionCommand() == "Fast_Forward_Button") {
               
            slider.setValue(slider.getMaximum());
            refreshScreen(slider.getValue()-1);
            
            
        } else if (e.getSource() instanceof JButton &&
                e.getActionCommand() == "Play_Button") {
                
            // Play toggles the timer, so pressing it during playback pauses at the current slide.
            if ( sliderTimer.isRunning() ) {
                sliderTimer.stop();
            } else {
                sliderTimer.start(); 
            }
        } else if (e.getSource() instanceof JButton &&
                e.getActionCommand() == "Stop_Button") {
                
            sliderTimer.stop();
            // 0 is below the minimum, so the value clamps to 1 and slide index 0 is shown.
            slider.setValue ( 0 );
            refreshScreen( slider.getValue()-1 ); 
            
        } else if (e.getSource() instanceof JButton &&
                e.getActionCommand() == "Forward_Button") {
                
            // Out-of-range values clamp, so at the maximum the slider stays put and the last slide
            // is redrawn; stateChanged disables this button at that value anyway.
            slider.setValue(slider.getValue()+1);
            refreshScreen(slider.getValue()-1);                
        
        } else if (e.getSource() instanceof JButton &&
                e.getActionCommand() == "Back_Button") {
                
            slider.setValue(slider.getValue()-1);
            refreshScreen(slider.getValue()-1);
        }
  
    }

    /**
     * Shows the slide with zero-based index slide. It turns on double buffering and tells the
     * array viewer which slide is current. It then walks slides 0 to slideCount inclusive and, for
     * every XPtr key in each slide's map, sets the visibility of the graphics nodes mapped from
     * that XPtr.
     */
    public void refreshScreen(int slide) {
                
        dlist.getAbstractLinearGraphics().setDoubleBuffering (true);
        dlist.getArrayViewer().setCurrentSlide(slide);
        
        // Turn on/off the relevant slide
        int slideCount = dlist.getArrayViewer().getNumSlides();
        // XPtr map of the shown slide, used below so nodes it shares with other slides are not
        // hidden. When it is null every node of the other slides is hidden.
        Map current = (Map) alg.getSlideToXPtrMap().get(new Integer (slide));
        for (int i = 0; i <= slideCount; i++) {
             // Get the XPtr map of the slide with the specified index.
             Map slideToXPtrMap = (Map) alg.getSlideToXPtrMap().get(new Integer (i));
        
             if (slideToXPtrMap != null) {                      
                 Set xPtrSet = slideToXPtrMap.keySet();
             
                 // Set the visibility of the graphics nodes of every
                 // XPtr element of the slide.
                 Iterator xPtrIter = xPtrSet.iterator();
                 while ( xPtrIter.hasNext() ) {
                     String xPtr = (String) xPtrIter.next();
                   
                 
                     Vector gvtRoots = (Vector) dlist.getDataManager().getXPtrToGVTMapValue(xPtr);
                    
                     // XPtrs with no graphics nodes are skipped.
                     if (gvtRoots == null) continue;
                     
                     int rootCount = gvtRoots.size();
             
                     for (int k = 0; k < rootCount; k++) {
                         GraphicsNode root = (GraphicsNode) gvtRoots.elementAt(k);
                     	
                         // On the shown slide a node is VISIBLE if the analysis monitor lets it be
                         // painted and GHOST otherwise. Nodes of other slides are hidden only when
                         // their XPtr is absent from the shown slide, so a shared node stays as
                         // set whichever slide the loop visits first.
                         if (i == slide) {
                                     
                             // Check if the element may be painted.
                             if((alg.getAnalysisMonitor()).isMicroArrayElementPaintable(xPtr, i))
                                 GraphicsNodeData.setDataVisibility(root, GraphicsNodeData.VISIBLE);
                             else
                                 GraphicsNodeData.setDataVisibility(root, GraphicsNodeData.GHOST);
                         } else if (current == null || !current.containsKey(xPtr)) {
                    
                             // Data not on the current slide
                             GraphicsNodeData.setDataVisibility(root, GraphicsNodeData.HIDDEN);
                         }
                 	}
                }                             
            }
        }
        
        // Inform the DList to redraw the screen
        dlist.refreshDisplay();
    }
    
    /**
     * The field is static, so this reference is shared by every PlayerGUI instance.
     */
    public void setDList (BluejayDObjectList dlist) {
        this.dlist = dlist;
    }
    
    public void setALG (AbstractLinearGraphics alg) {
        this.alg = alg;
    }
    
    public void setMicroArrayFunctions (MicroarrayFunctions microArrayFunctions) {
        this.microArrayFunctions = microArrayFunctions;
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
        
        // Set the current slide on the model
        dlist.getArrayViewer().setCurrentSlide(slider.getValue()-1);
        // refreshScreen repeats the setCurrentSlide call above. Because ticks snap to steps of 1,
        // the slide redrawn after a drag or click is always a whole slide.
        refreshScreen(slider.getValue()-1);
    }
    
    /** 
     * Handle a change in the slider
     */
    public void stateChanged(final ChangeEvent e) {
            
        // Disables back and fast-back at value 1, and forward and fast-forward at the maximum;
        // with a maximum of 1 all four are disabled. Play and stop are not touched.
        if (e.getSource() instanceof JSlider ) {
            
            if (slider.getValue() == 1) {
                backButton.setEnabled(false);
                fastBackButton.setEnabled(false);
            } else {
                backButton.setEnabled(true);   
                fastBackButton.setEnabled(true);
            }
            
            if (slider.getValue() == slider.getMaximum()) {
                forwardButton.setEnabled(false);
                fastForwardButton.setEnabled(false);
            } else {
                forwardButton.setEnabled(true); 
                fastForwardButton.setEnabled(true);
            }
       }
    }
    
    /**
     * Stops the playback at the slide it has reached.
     */
    public void pause() {
        // Leaves the slider and screen as they are, unlike the stop button, which also rewinds to
        // the first slide.
        sliderTimer.stop();
    }

    /**
     * Stops the timer so no further tick advances the slider, then disables every control.
     */
    public void diableGUI() {
        sliderTimer.stop();
        playButton.setEnabled(false);
        stopButton.setEnabled(false);
        slider.setEnabled(false);
        backButton.setEnabled(false);   
        forwardButton.setEnabled(false);
        fastBackButton.setEnabled(false);
        fastForwardButton.setEnabled(false);
    }
    
    public void enableGUI(int numSlides) {
        slider.setEnabled(true);
        // Setting the maximum pulls the value down if it lies above numSlides. The buttons enabled
        // after this line are enabled regardless of where the slider sits.
        slider.setMaximum(numSlides);
        playButton.setEnabled(true);
        stopButton.setEnabled(true);
        backButton.setEnabled(true);   
        forwardButton.setEnabled(true);
        fastBackButton.setEnabled(true);
        fastForwardButton.setEnabled(true);
    }
    
    /**
     * Reset the GUI to its default state.
     */
    public void resetGUI() {  
        // The value clamps to the minimum 1, and no refreshScreen call is made, so the displayed
        // slide is unchanged.
        slider.setValue(0);  
     }
}
