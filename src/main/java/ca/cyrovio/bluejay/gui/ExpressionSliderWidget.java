/*
 * Builds a panel for choosing a range on the log2 ratio scale of experiment over control: a
 * gradient preview built from green/black and black/red images sits above two sliders, the top one
 * for the maximum and the bottom one for the minimum, each with a text field beside it. Slider
 * positions are integer ticks of one thousandth, so the fields show tick/1000 and typed values are
 * scaled by 1000. Drags and key moves are mirrored into the fields as they happen and keep the top
 * slider at or above the bottom one by pushing the other slider. Each change is announced as a
 * property change ("topSlide", "bottomSlide" or "bothSlides") only when the mouse or key is
 * released. Typed values are applied on Enter or on focus loss and checked against the static min
 * and max, which updateExtremeValues can reset before refreshLabels rebuilds the slider bounds and
 * end labels.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Registers itself as every listener it needs: sliders get change, mouse and key listeners, and
 * text fields get action and focus listeners, so each handler's cast matches the sources the
 * constructor wires up.
 */
public class ExpressionSliderWidget extends javax.swing.JPanel
    implements ChangeListener, ActionListener, FocusListener, MouseListener, KeyListener
{
    private Rectangle2D.Double rect;
    private double x = 10;
    private double y = 50;
    private double width = 100;
    private double height = 20;
    private Rectangle2D.Double rectTwo;
    /**
     * The instance created here only builds the two gradient images in the constructor; it is then
     * replaced by the preview that is added to the panel and returned by getColorGradientPreview.
     */
    private ColorGradientPreview previewPanel = new ColorGradientPreview();
    private JPanel gradientPreviewPanel = new JPanel();
    /**
     * Bounds in units, and the same bounds in slider ticks (units times 1000, so the resolution is
     * 0.001). They are static, so every instance reads the same four values and
     * updateExtremeValues writes them; they seed each slider's range and end labels and bound
     * typed input.
     */
    public static BigDecimal max = new BigDecimal(3);
    public static BigDecimal min = new BigDecimal(-3);
    public static BigDecimal maxTicks = new BigDecimal(3000);
    public static BigDecimal minTicks = new BigDecimal(-3000);
    
    private JTextField topTextField; // displays value of "top" slide
    private JTextField bottomTextField; // the bottom slide
    private JSlider topSlide;
    private JSlider bottomSlide;
    
    private BufferedImage posGradient;
    private BufferedImage negGradient;
        
    /**
     * Set when a slider changed but no property change has announced it yet, and cleared right
     * after its event fires. stateChanged sets the flag of the slider pushed during a drag, so the
     * release finds both set and fires "bothSlides".
     */
    private boolean refreshHigh = false; // refresh top slider
    private boolean refreshLow = false;  // refresh bottom
    
    private Insets insets;
    
    /**
     * Set by performUpdate and cleared by focusGained, so a focus loss after Enter has already
     * applied the field, or after the error dialog has taken focus, doesn't apply it a second
     * time.
     */
    private boolean updateAlreadyPerformed=false;
    
    static private Logger logger = Logger.getLogger(ExpressionSliderWidget.class);
    
   
    
    public ExpressionSliderWidget() {
        GridBagConstraints gridBagConstraints3;
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagConstraints3 = new GridBagConstraints(); 
        this.setLayout(gridBagLayout);
        
        this.setPreferredSize(new Dimension(500,70));
        this.setMinimumSize(new Dimension(200,70));
        
        insets = getInsets();
        
        Panel p1 = new Panel();
        p1.setSize(70,25);
  
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.weightx = 0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        this.add(p1, gridBagConstraints3);
        
          //ROW 1
          //ratio label
  	      JLabel jLabel1 = new JLabel();
      	  jLabel1.setText("Ratio = log2(E / C)");
      	  jLabel1.setPreferredSize(new Dimension(190,25));
      	  jLabel1.setMinimumSize(new Dimension(190,25));
      	  jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
      	  gridBagConstraints3.gridx = 0;
          gridBagConstraints3.gridy = 0;
          gridBagConstraints3.weightx = 0;
          gridBagConstraints3.gridwidth = 8;
          gridBagConstraints3.fill = GridBagConstraints.BOTH;
          this.add(jLabel1, gridBagConstraints3); 
          
          //ROW 2
          //experiment and control labels
          JLabel jLabel5 = new JLabel();
         	jLabel5.setText("E = experiment   C = control");
         	jLabel5.setPreferredSize(new Dimension(190,25));
         	jLabel5.setMinimumSize(new Dimension(190,25));
         	jLabel5.setFont(new Font("dialog", 1, 11));
         	jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
         	gridBagConstraints3.gridx = 0;
          	gridBagConstraints3.gridy = 1;
          	gridBagConstraints3.weightx = 0;
          	gridBagConstraints3.gridwidth = 8;
          	gridBagConstraints3.fill = GridBagConstraints.BOTH;
          	this.add(jLabel5, gridBagConstraints3); 
          	
              
          //ROW 3
          //E < C lbl	
	    JLabel jLabel2 = new JLabel();
 	    jLabel2.setText("E<C");
 	    jLabel2.setPreferredSize(new Dimension(25,25));
 	    jLabel2.setMinimumSize(new Dimension(25,25));
 	    jLabel2.setFont(new Font("dialog", 1, 11));
 	    gridBagConstraints3.gridx = 1;
 	    gridBagConstraints3.gridy = 2;
 	    gridBagConstraints3.weightx = 1.0;
 	    gridBagConstraints3.gridwidth = 2;
 	    gridBagConstraints3.fill = GridBagConstraints.BOTH;
 	    this.add(jLabel2, gridBagConstraints3); 
 	    
          //E = C 
          JLabel jLabel3 = new JLabel();
         	jLabel3.setText("E=C");
         	jLabel3.setPreferredSize(new Dimension(25,25));
         	jLabel3.setMinimumSize(new Dimension(25,25));
         	jLabel3.setFont(new Font("dialog", 1, 11));
         	jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
         	gridBagConstraints3.gridx = 3;
         	gridBagConstraints3.gridy = 2;
         	gridBagConstraints3.weightx = 1.0;
         	gridBagConstraints3.gridwidth = 1;
         	gridBagConstraints3.fill = GridBagConstraints.BOTH;
         	this.add(jLabel3, gridBagConstraints3); 
         	
         //E > C 
 	    JLabel jLabel4 = new JLabel();
	    jLabel4.setText("E>C");
	    jLabel4.setPreferredSize(new Dimension(25,25));
	    jLabel4.setMinimumSize(new Dimension(25,25));
	    jLabel4.setFont(new Font("dialog", 1, 11));
	    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
	    gridBagConstraints3.gridx = 4;
	    gridBagConstraints3.gridy = 2;
	    gridBagConstraints3.weightx = 1.0;
	    gridBagConstraints3.gridwidth = 2;
	    gridBagConstraints3.fill = GridBagConstraints.BOTH;
	    this.add(jLabel4, gridBagConstraints3);
	    
	    
          //color gradient
          gradientPreviewPanel.setLayout(new BorderLayout());
    	  gradientPreviewPanel.setBorder(new TitledBorder(new EtchedBorder(),""));
    	  gradientPreviewPanel.setPreferredSize(new Dimension(175,50));
    	  gradientPreviewPanel.setMinimumSize(new Dimension(150,50));
    	  gridBagConstraints3.gridx = 1;
    	  gridBagConstraints3.gridy = 3;
    	  gridBagConstraints3.weightx = 1.0;
    	  gridBagConstraints3.gridwidth = 5;
    	  gridBagConstraints3.fill = GridBagConstraints.BOTH;
    	  
    	  posGradient = previewPanel.createGradientImage(Color.GREEN, Color.BLACK);
    	  negGradient = previewPanel.createGradientImage(Color.BLACK, Color.RED);
    	  previewPanel = new ColorGradientPreview(posGradient, negGradient);
    	  
    	  gradientPreviewPanel.add(previewPanel,BorderLayout.CENTER);
    	  this.add(gradientPreviewPanel,gridBagConstraints3);
    	  
    	  //max label
     	  JLabel jLabel7 = new JLabel();
     	  jLabel7.setText("Max"); 
     	  jLabel7.setPreferredSize(new Dimension(25,25));
     	  jLabel7.setMinimumSize(new Dimension(25,25));
     	  jLabel7.setFont(new Font("dialog", 1, 11));
     	  jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
     	  gridBagConstraints3.gridx = 0;
     	  gridBagConstraints3.gridy = 4; 
     	  gridBagConstraints3.weightx = 1.0;
     	  gridBagConstraints3.gridwidth = 1;
     	  gridBagConstraints3.fill = GridBagConstraints.BOTH;
     	  this.add(jLabel7, gridBagConstraints3);
     	  
     	  //top slider
          int y = (int)height;       
        
          int w = (int)(width*2) + 13;
    	  // Orientation 0 is SwingConstants.HORIZONTAL; with the default bounds the range is
    	  // -3000..3000 ticks, starting at 0. Major ticks every 1000 fall on whole units. Only the
    	  // bottom slider paints labels, so the end labels appear once, under the pair.
    	  topSlide = new JSlider(0,minTicks.intValue(),maxTicks.intValue(),0);
    	  topSlide.setMajorTickSpacing(1000);
    	  topSlide.setPaintTicks(true);
    	  topSlide.setPaintLabels(false);
    	  topSlide.setBorder(null);
    	  topSlide.setValue(0);
    	  topSlide.addChangeListener(this);
    	  topSlide.addMouseListener(this);
    	  topSlide.addKeyListener(this);
    	  gridBagConstraints3.gridx = 1;
    	  gridBagConstraints3.gridy = 4;
    	  gridBagConstraints3.weightx = 1.0;
    	  gridBagConstraints3.gridwidth = 5;
    	  gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    	  this.add(topSlide, gridBagConstraints3);
    	  
    	  // top text field
          topTextField = new JTextField();
          topTextField.setPreferredSize(new Dimension(40,20));
     	  topTextField.setMinimumSize(new Dimension(40,20)); 
     	  topTextField.addActionListener(this);
     	  topTextField.addFocusListener(this);
     	  gridBagConstraints3.gridx = 6;
     	  gridBagConstraints3.gridy = 4;
     	  gridBagConstraints3.gridwidth = 2;
     	  gridBagConstraints3.fill = GridBagConstraints.NONE; 
          this.add(topTextField, gridBagConstraints3);

          // min box label
     	  JLabel jLabel6 = new JLabel();
     	  jLabel6.setText("Min"); 
     	  jLabel6.setPreferredSize(new Dimension(25,25));
     	  jLabel6.setMinimumSize(new Dimension(25,25));
     	  jLabel6.setFont(new Font("dialog", 1, 11));
     	  jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
     	  gridBagConstraints3.gridx = 0;
     	  gridBagConstraints3.gridy = 5; 
     	  gridBagConstraints3.weightx = 1.0;
     	  gridBagConstraints3.gridwidth = 1;
     	  gridBagConstraints3.fill = GridBagConstraints.BOTH;
     	  this.add(jLabel6, gridBagConstraints3);
     	 
     	  //bottom slider
     	  
    	  bottomSlide = new JSlider(0,minTicks.intValue(),maxTicks.intValue(),0);
    	  bottomSlide.setMajorTickSpacing(1000);
    	  bottomSlide.setPaintTicks(true);
    	  bottomSlide.setPaintLabels(true);
    	  bottomSlide.setBorder(null);
    	  bottomSlide.setValue(0);
    	  bottomSlide.addChangeListener(this);
    	  bottomSlide.addMouseListener(this);
    	  bottomSlide.addKeyListener(this);
    	  gridBagConstraints3.gridx = 1;
    	  gridBagConstraints3.gridy = 5;
    	  gridBagConstraints3.weightx = 1.0;
    	  gridBagConstraints3.gridwidth = 5;
    	  gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    	  this.add(bottomSlide, gridBagConstraints3);
    	                 
          //bottom text field
          bottomTextField = new JTextField();
          bottomTextField.setPreferredSize(new Dimension(40,20));
     	  bottomTextField.setMinimumSize(new Dimension(40,20));
     	  bottomTextField.addActionListener(this);
     	  bottomTextField.addFocusListener(this);
     	  gridBagConstraints3.gridx = 6;
     	  gridBagConstraints3.gridy = 5;
     	  gridBagConstraints3.gridwidth = 2;
     	  gridBagConstraints3.fill = GridBagConstraints.NONE;
          this.add(bottomTextField, gridBagConstraints3);
          
          //initialize text field
          topTextField.setText(new Double(topSlide.getValue() / 1000.0).toString());
          bottomTextField.setText(new Double(bottomSlide.getValue() / 1000.0).toString());
          
          
          //Set labels
          Hashtable lblTable = new Hashtable();
          lblTable.put(new Integer(ExpressionSliderWidget.minTicks.intValue()), new JLabel(ExpressionSliderWidget.min.toString()));
          lblTable.put(new Integer(0), new JLabel("0"));
          lblTable.put(new Integer(ExpressionSliderWidget.maxTicks.intValue()), new JLabel(ExpressionSliderWidget.max.toString()));
          
          topSlide.setLabelTable(lblTable);
          bottomSlide.setLabelTable(lblTable);
          
          
    }
    
    /**
     * When the sliders are moved
     */
    public void stateChanged(ChangeEvent e) {
    	JSlider source = (JSlider) e.getSource();
    	
    	// Only drags and key moves (keyPressed marks the slider adjusting) are mirrored here;
    	// property changes are fired from mouseReleased or keyReleased once the move ends. A
    	// setValue on the other slider calls back into this method but is not adjusting, so it
    	// is ignored.
    	if(source.getValueIsAdjusting()) {
    		
    		// Dragging top from 500 to 200 while bottom sits at 800 sets bottom to 200 and both
    		// fields to "0.2"; refreshLow then makes the release of top fire "bothSlides".
    		if(source.hashCode() == this.topSlide.hashCode())
    		{
    			this.topTextField.setText(new Double(source.getValue() / 1000.0).toString());    			
    			if(topSlide.getValue() < bottomSlide.getValue()) {
    		    	bottomSlide.setValue(topSlide.getValue());
			    	bottomTextField.setText(new Double(source.getValue() / 1000.0).toString());
    		    	refreshLow = true;
    		    }
        	}
        	else if(source.hashCode() == bottomSlide.hashCode())
        	{
        		this.bottomTextField.setText(new Double(source.getValue() / 1000.0).toString());
        		// The same rule from below: dragging bottom above top carries top with it, so top
        		// never ends below bottom during a drag.
        		if(bottomSlide.getValue() > topSlide.getValue()){
            		topSlide.setValue(bottomSlide.getValue());
            		topTextField.setText(new Double(source.getValue() / 1000.0).toString());
    		    	refreshHigh = true;
            	} 	
        	}
    	}
    }
    
    /**
     * When enter is pressed on text field
     */
    public void actionPerformed(ActionEvent e) {
       	
    	// The constructor registers this widget as action listener only on the two text fields, so
    	// the cast matches.
    	performUpdate((JTextField)e.getSource());
    	
    }
    
    /**
     * Updates both text field and slider together
     * @param textField
     */
    public void performUpdate(JTextField textField) {
    	// Input in [min, max], inclusive, is scaled to ticks; input outside it, or text that isn't
    	// a number, brings up a dialog and resets the field from its slider. Unlike a drag, a
    	// typed value that would cross the other slider clamps its own slider instead of pushing
    	// the other, so only one event fires here.
    	logger.info("Updating ...");
    	this.updateAlreadyPerformed = true;
    	try {
            // With the default bounds, "3.5" exceeds 3, is rejected, and the field goes back to
            // its slider's value such as "0.0"; "-3" passes since both ends are inclusive. Text
            // that isn't a number throws NumberFormatException here, which is handled below.
            if(new Double(textField.getText()).doubleValue() < min.doubleValue() || new Double(textField.getText()).doubleValue() > max.doubleValue()){
               logger.info("Out of Bounds");
               JOptionPane.showMessageDialog(null, "Out of bounds.  Please try again.","Error",JOptionPane.ERROR_MESSAGE);
               if(textField.hashCode() == topTextField.hashCode())
               {
            	   topTextField.setText(new Double(topSlide.getValue()/1000.0).toString());
               }
               else if(textField.hashCode() == bottomTextField.hashCode())
               {
            	   bottomTextField.setText(new Double(bottomSlide.getValue()/1000.0).toString());	
               } 
           } else {
	        	if(textField.hashCode() == this.topTextField.hashCode())
	    		{
	        		double value =  new Double(topTextField.getText()).doubleValue();	    			
	        		// With bottom at 500 ticks, typing 0.2 gives 200, below 500, so top is set to
	        		// 500 and the field reads "0.5".
	        		if((value*1000) < bottomSlide.getValue())
	    			{ // if top is pulled below bottom
	    				topSlide.setValue(bottomSlide.getValue());
				    	topTextField.setText(new Double(bottomSlide.getValue() / 1000.0).toString());
	    			}
	    			else
	    			{ // standard update
		    			// The value is rounded to the nearest tick, so 1.2346 becomes 1235 ticks and
		    			// the field keeps its unrounded text.
		    			topSlide.setValue((int) Math.round(value * 1000));
	    			}
		    		
		    		// The setValue above fires stateChanged, which ignores it because the slider
		    		// isn't adjusting; this flag is what leads to the property change below.
		    		refreshHigh = true;
	        	}
	        	else if(textField.hashCode() == this.bottomTextField.hashCode())
	        	{
	        		double value = new Double(bottomTextField.getText()).doubleValue();
	        		if((value * 1000) > topSlide.getValue()){ // if bottom is pulled above top
	        			bottomSlide.setValue(topSlide.getValue());
				    	bottomTextField.setText(new Double(topSlide.getValue() / 1000.0).toString());
	        		} else { // standard update
	        			bottomSlide.setValue((int) Math.round(value * 1000));
	        		}
	        		
		    		refreshLow = true;
	        	}
           }
    		// An old value of NaN never equals the new tick value, so the event is delivered even
    		// when the slider didn't move. The new value is in ticks, not units: 1.5 is reported
    		// as 1500.0.
    		if(refreshHigh)
    		{
    			this.firePropertyChange("topSlide", new Double(Double.NaN), new Double(topSlide.getValue()));
    			refreshHigh = false;
    		}
    		if(refreshLow)
    		{
    			this.firePropertyChange("bottomSlide", new Double(Double.NaN), new Double(bottomSlide.getValue()));
    			refreshLow = false;
    		}
           
    	} catch (Exception ex){
    		logger.error(ex.getMessage());
    		if(ex instanceof NumberFormatException)
    		{
    			logger.error("ExpressionSliderWidget :: Number Format Exception  ***ACA");
			    JOptionPane.showMessageDialog(null, "Illegal format.  Please try again.","Error",JOptionPane.ERROR_MESSAGE);
               if(textField.hashCode() == topTextField.hashCode())
               {
            	   topTextField.setText(new Double(topSlide.getValue()/1000.0).toString());
               }
               else if(textField.hashCode() == bottomTextField.hashCode())
               {
            	   bottomTextField.setText(new Double(bottomSlide.getValue()/1000.0).toString());	
               } 
    		}
        }
    	
    }
    
    public ColorGradientPreview getColorGradientPreview()
    {
    	return previewPanel;
    }
        
    /**
     * Clears the flag as editing begins, so the coming focus loss applies the field unless Enter
     * applies it first.
     */
    public void focusGained(FocusEvent e){
    	logger.debug("focusGained :: updateAlreadyPerformed == "+this.updateAlreadyPerformed);
    	updateAlreadyPerformed = false;
    }
    
    public void focusLost(FocusEvent e){
    	logger.debug("focusLost :: updateAlreadyPerformed == "+this.updateAlreadyPerformed);
    	if(!updateAlreadyPerformed)
    		performUpdate((JTextField)e.getSource());
    }
        
    public void mousePressed(MouseEvent e){
    	
    }
    
    public void mouseEntered(MouseEvent e){
    
    }
    
    public void mouseExited(MouseEvent e){
    	
    }
    
    public void mouseClicked(MouseEvent e){
    	
    }
    
    /**
     * Runs on every release over a slider, even a click that moved nothing, since the flag is set
     * without comparing values. "bothSlides" carries only the top slider's value as its new value.
     */
    public void mouseReleased(MouseEvent e){
    	logger.info("Mouse has been released");
    	JSlider source = (JSlider) e.getSource();
    	if(source.hashCode() == this.topSlide.hashCode())
		{
			this.topTextField.setText(new Double(source.getValue() / 1000.0).toString());
	    	refreshHigh = true;
    	}
    	else if(source.hashCode() == bottomSlide.hashCode())
    	{
    		this.bottomTextField.setText(new Double(source.getValue() / 1000.0).toString());
	    	refreshLow = true;
    	}
    	
    	if(refreshHigh && refreshLow)
    	{
    		this.firePropertyChange("bothSlides", new Double(Double.NaN), new Double(topSlide.getValue())); 
			refreshHigh = false;
			refreshLow = false;
    	} else {
    		if(refreshHigh)
    		{
    			this.firePropertyChange("topSlide", new Double(Double.NaN), new Double(topSlide.getValue())); 
    			refreshHigh = false;
    		}
    		if(refreshLow)
    		{
    			this.firePropertyChange("bottomSlide", new Double(Double.NaN), new Double(bottomSlide.getValue()));
    			refreshLow = false;
    		}
    	}
    }
    
    /**
     * A key on a slider marks it adjusting before the slider's key bindings move it, so the move
     * is mirrored and pushes the other slider as a drag does. The first key released fires as
     * mouseReleased does; a modifier released after it finds the slider no longer adjusting.
     */
    public void keyPressed(KeyEvent e){
    	((JSlider) e.getSource()).setValueIsAdjusting(true);
    }
    
    public void keyReleased(KeyEvent e){
    	JSlider source = (JSlider) e.getSource();
    	if(source.getValueIsAdjusting()) {
    		source.setValueIsAdjusting(false);
    		// The synthetic release reuses mouseReleased so key moves are announced the same way
    		// as drags; its source is the slider, as the cast in mouseReleased requires.
    		mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, e.getWhen(), 0, 0, 0, 1, false));
    	}
    }
    
    public void keyTyped(KeyEvent e){
    	
    }
    
    /**
     * Widens the bounds to the whole units enclosing the arguments, recomputes the tick bounds and
     * applies them through refreshLabels. Arguments come max first, then min. Because the bounds
     * are static, other instances see the new values in later range checks, but only this widget's
     * sliders get new bounds here.
     */
    public void updateExtremeValues(float max, float min)
    {
        
        // Float.toString passes BigDecimal the short decimal form rather than the float's exact
        // binary value. ROUND_FLOOR rounds down and ROUND_CEILING up; for
        // example, min 1.7 gives 1, max 2.3 gives 3 and min -2.7 gives -3.
        BigDecimal convertMin = new BigDecimal(Float.toString(min)).setScale(0,BigDecimal.ROUND_FLOOR);
        BigDecimal convertMax = new BigDecimal(Float.toString(max)).setScale(0,BigDecimal.ROUND_CEILING);
    	
    	this.min = convertMin;
    	this.max = convertMax;
    	
    	// Whole units times 1000 are exact, so a max of 3 gives 3000 ticks.
    	this.minTicks = new BigDecimal(this.min.doubleValue() * 1000);
    	this.maxTicks = new BigDecimal(this.max.doubleValue() * 1000);
    	
    	refreshLabels();
    }
    
    public void refreshLabels()
    {
    	
    	// New bounds clamp each slider's value into range, so with bounds -1000..2000 a top at
    	// 2500 becomes 2000; the fields are rewritten below to show clamped values, and no
    	// property change is fired. Each call also moves the other bound when it is crossed, so
    	// any new range can be set.
    	topSlide.setMaximum(maxTicks.intValue());
    	topSlide.setMinimum(minTicks.intValue());
    	bottomSlide.setMaximum(maxTicks.intValue());
    	bottomSlide.setMinimum(minTicks.intValue());
    	
    	//initialize text field
        topTextField.setText(new Double(topSlide.getValue() / 1000.0).toString());
        bottomTextField.setText(new Double(bottomSlide.getValue() / 1000.0).toString());
        
        // Rebuilt from the new static bounds; with min 1 and max 3 the end labels read "1" at 1000
        // ticks and "3" at 3000.
        Hashtable lblTable = new Hashtable();
        lblTable.put(new Integer(ExpressionSliderWidget.minTicks.intValue()), new JLabel(ExpressionSliderWidget.min.toString()));
        lblTable.put(new Integer(0), new JLabel("0"));
        lblTable.put(new Integer(ExpressionSliderWidget.maxTicks.intValue()), new JLabel(ExpressionSliderWidget.max.toString()));
        
        topSlide.setLabelTable(lblTable);
        bottomSlide.setLabelTable(lblTable);
      	
    }
       
}
