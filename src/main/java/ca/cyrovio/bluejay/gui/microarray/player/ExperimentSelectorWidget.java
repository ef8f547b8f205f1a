/*
 * Builds a panel with an experiment name label, three radio buttons and a card stack holding a
 * single-slide, a player and a comparison panel, and switches between them. Choosing a button sets
 * the array viewer's player and comparison flags, turns saving of ratio values on or off, carries
 * the slide position between the single and player sliders, and shows the matching card. The
 * single and comparison enable and disable methods toggle a sub-panel and its button, then pass a
 * built "Selected" event to propertyChange so the shown card follows the selected button. All
 * state lives in static fields, so constructing another widget replaces it for every instance.
 */
package ca.cyrovio.bluejay.gui.microarray.player;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.microarray.MicroarrayFunctions;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class is used to select different modes in the multislide entity. 
 * 
 */
public class ExperimentSelectorWidget extends JPanel implements ActionListener, PropertyChangeListener{
  
    /**
     * The same three strings serve as button labels, action commands and CardLayout card names,
     * which lets actionPerformed show a card straight from the command.
     */
    private static final String SINGLE = "Single Mode";
    private static final String PLAYER = "Player Mode";
    private static final String COMPARISON = "Comparison Mode";


    private static JLabel experimentName;
    private static JPanel cards;
    private static JRadioButton singleMode;
    private static JRadioButton playerMode;
    private static JRadioButton comparisonMode;

    private static PlayerGUI playerGUI;
    private static SingleSlideGUI singleGUI;
    private static ComparisonModeGUI comparisonGUI;
    private static BluejayDObjectList dlist;
    private static AbstractLinearGraphics alg;
    private static MicroarrayFunctions microArrayFunctions;

    public ExperimentSelectorWidget(BluejayDObjectList dlist, AbstractLinearGraphics alg, MicroarrayFunctions mf) {
        this.dlist = dlist;
        this.alg = alg;
        this.microArrayFunctions = mf;
      	GridBagConstraints c = new GridBagConstraints();
         setPreferredSize(new Dimension(200,150)); 
        setLayout(new GridBagLayout());        
        c.fill = c.BOTH;
        // Each sub-panel receives alg and dlist before anything can trigger it; the comparison
        // panel's list building, run through resetGUI from actionPerformed, dereferences dlist.
        playerGUI = new PlayerGUI();
        playerGUI.setALG(this.alg);
        playerGUI.setDList(this.dlist);
        playerGUI.setMicroArrayFunctions(microArrayFunctions);
        singleGUI = new SingleSlideGUI();
        singleGUI.setALG(this.alg);
        singleGUI.setDList(this.dlist);
        comparisonGUI = new ComparisonModeGUI();
        comparisonGUI.setALG(this.alg);
        comparisonGUI.setDList(this.dlist);
        JPanel radioPanel = new JPanel();

        ButtonGroup group = new ButtonGroup();
        singleMode = new JRadioButton(SINGLE);
        singleMode.setSelected(true); 
        singleMode.addActionListener(this);
        singleMode.setActionCommand(SINGLE);
        singleMode.addPropertyChangeListener(this);
        group.add(singleMode);
        playerMode = new JRadioButton(PLAYER);
        playerMode.addActionListener(this);
        playerMode.addPropertyChangeListener(this);
        playerMode.setActionCommand(PLAYER);
        group.add(playerMode);
        comparisonMode = new JRadioButton(COMPARISON);
        // comparisonMode is marked selected before being added, but ButtonGroup.add deselects a
        // selected button when the group already has a selection, so singleMode stays selected,
        // matching the single card that CardLayout shows first because it was added first.
        comparisonMode.setSelected(true);
        comparisonMode.addActionListener(this);
        comparisonMode.setActionCommand(COMPARISON);
        comparisonMode.addPropertyChangeListener(this);
        group.add(comparisonMode);

        radioPanel.add(singleMode);
        radioPanel.add(playerMode);
        radioPanel.add(comparisonMode);

        cards = new JPanel(new CardLayout());
        cards.setPreferredSize(new Dimension(200,150));                
        cards.add(singleGUI,SINGLE);
        cards.add(playerGUI,PLAYER);
        cards.add(comparisonGUI,COMPARISON);     
        experimentName = new JLabel();
        c.gridx = 0;
        c.gridy = 0;
        experimentName.setPreferredSize(new Dimension(200,20));
        experimentName.setMinimumSize(new Dimension(200,20));
        add(experimentName,c);
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 2;
        add(radioPanel,c);
        c.gridx = 0;
        c.gridy = 3;
        add(cards,c);        
    }
    
    public void setExperimentName(String name){
      experimentName.setText(name);
    }
    
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(SINGLE)){
            playerGUI.pause();
            dlist.enableSaveRatioValues();
            dlist.getArrayViewer().setPlayerSelected(false);
            dlist.getArrayViewer().setComparisonSelected(false);          
            // The single slider copies the player slider's position, so leaving player mode keeps
            // the slide that was showing.
            singleGUI.getSlider().setValue(playerGUI.getSlider().getValue());
            // Slider values are one above slide indices: a slider at 3 sets current slide 2.
            dlist.getArrayViewer().setCurrentSlide(singleGUI.getSlider().getValue()-1);
        } else if (e.getActionCommand().equals(PLAYER)){   
            dlist.disableSaveRatioValues();
            dlist.getArrayViewer().setPlayerSelected(true);
            dlist.getArrayViewer().setComparisonSelected(false);          
            // The player slider takes the single slider's value, so switching to player mode
            // starts from the same slide.
            playerGUI.getSlider().setValue(singleGUI.getSlider().getValue());
            dlist.getArrayViewer().setCurrentSlide(playerGUI.getSlider().getValue()-1);
            dlist.repaint(true);
        } else if (e.getActionCommand().equals(COMPARISON)){
          playerGUI.pause();
          dlist.enableSaveRatioValues();
          dlist.getArrayViewer().setPlayerSelected(false);
          dlist.getArrayViewer().setComparisonSelected(true);
          // Rebuilding the list refreshes the sample names in the comparison panel each time this
          // mode is chosen.
          comparisonGUI.resetGUI();
        }
         
        // Runs for every command, including ones no branch matches; a command that names no card
        // leaves the shown card unchanged.
        CardLayout cl = (CardLayout)(cards.getLayout());
        cl.show(cards, e.getActionCommand());
    }
    
    public SingleSlideGUI getSingleSlideGUI(){
      return singleGUI;
    }
    
    public PlayerGUI getPlayerGUI(){
      return playerGUI;
    }

    public ComparisonModeGUI getComparisonGUI(){
        return comparisonGUI;
    }
    
    public JRadioButton getSingleModeRB(){
      return singleMode;
    }
    
    public JRadioButton getPlayerModeRB(){
      return playerMode;
    }

    public JRadioButton getComparisonModeRB(){
        return comparisonMode;
    }
    
 
    public void disablePlayerGUI(){
      playerGUI.diableGUI();
      playerMode.setEnabled(false);
    }
    
    public void disableSingleGUI(){
      singleGUI.disableGUI();
      singleMode.setEnabled(false);
      
      // The built event carries the button's current state as its new value, so propertyChange
      // shows the single card only if singleMode is still selected; the old value is just its
      // negation.
      propertyChange(new PropertyChangeEvent(singleMode, "Selected", new Boolean(!singleMode.isSelected()), new Boolean(singleMode.isSelected())));
    }
    
    public void disableComparisonGUI(){
        comparisonGUI.disableGUI();
        comparisonMode.setEnabled(false);
        propertyChange(new PropertyChangeEvent(comparisonMode, "Selected", new Boolean(!comparisonMode.isSelected()), new Boolean(comparisonMode.isSelected())));
    }
    
    public void enablePlayerGUI(int numSlides){
      playerGUI.enableGUI(numSlides);
      playerMode.setEnabled(true);
    }
    
    public void enableSingleGUI(int numSlides){
      singleGUI.enableGUI(numSlides);
      singleMode.setEnabled(true);
      propertyChange(new PropertyChangeEvent(singleMode, "Selected", new Boolean(!singleMode.isSelected()), new Boolean(singleMode.isSelected())));
    }
      
    public void enableComparisonGUI(int numSlides){
      comparisonGUI.enableGUI(numSlides);
      comparisonMode.setEnabled(true);
      propertyChange(new PropertyChangeEvent(comparisonMode, "Selected", new Boolean(!comparisonMode.isSelected()), new Boolean(comparisonMode.isSelected())));
    }    
    
    /**
     * Shows the card that belongs to the JRadioButton whose "Selected" property became true.
     * */
    public void propertyChange(PropertyChangeEvent evt){
       // The name is compared by reference; the events built in this class use the literal
       // "Selected", which Java interns, so they match.
       if(evt.getPropertyName()=="Selected"){
          CardLayout cl = (CardLayout)(cards.getLayout());
          // Buttons are told apart by hash code, and only singleMode and comparisonMode have
          // branches, so an event from playerMode or with a false new value changes nothing.
          if (evt.getSource().hashCode()==singleMode.hashCode() && (Boolean)evt.getNewValue() == true){
              cl.show(cards, SINGLE);
          }
          if (evt.getSource().hashCode()==comparisonMode.hashCode() && (Boolean)evt.getNewValue() == true){
              cl.show(cards, COMPARISON);
          }
       }
    }
 

}
