package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.GraphicsNodeData;
import ca.cyrovio.bluejay.gui.util.Debug;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tigr.microarray.mev.cluster.algorithm.impl.ExperimentUtil;
import org.tigr.microarray.mev.cluster.gui.IDistanceMenu;
import org.tigr.util.FloatMatrix;

/**
 * This class is a Distance Slider Widget that is used as a filter in calculating analysis.
 * Note: this will be used as a singlton, so the values will have to be changed on the fly
 */
public class DistanceSliderWidget extends JPanel implements ChangeListener, MouseListener{
	
	/**
	 * Static, so every instance shares one set of labels, slider, graphics and list; each
	 * constructor call replaces the labels and slider for all instances.
	 */
	private static JLabel elementIDLabel, elementID, distanceForumlaLabel, distanceFormula;
	private static JSlider distanceSlider;
	private static AbstractLinearGraphics alg;
	private static BluejayDObjectList dlist;
	/**
	 * factor and absolute go unchanged into every geneDistance call; nothing in this class changes
	 * them.
	 */
	private float factor = 1;
	private boolean absolute = false;
	/**
	 * Set by getMaxDistance and read by isWithinBounds, so getMaxDistance must run first for
	 * distances to use the current matrix.
	 */
	private FloatMatrix experiment;

	public DistanceSliderWidget(){
		this.setLayout(new GridBagLayout());
        this.setPreferredSize(new Dimension(400,70));
        this.setMinimumSize(new Dimension(200,70));
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel jp1 = new JPanel();
		jp1.setPreferredSize(new Dimension(5,20));
		jp1.setMinimumSize(new Dimension(5,20));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(jp1, gbc);
		
		JLabel statementLabel = new JLabel();
		statementLabel.setText("Right-click on a microarray element");        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(statementLabel, gbc);
		
		statementLabel = new JLabel();
		statementLabel.setText("to perform the analysis");        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(statementLabel, gbc);
 
        JPanel jp4 = new JPanel();
		jp4.setPreferredSize(new Dimension(5,20));
		jp4.setMinimumSize(new Dimension(5,20));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(jp4, gbc);
 		
		distanceForumlaLabel = new JLabel();
		distanceForumlaLabel.setText("  Distance : ");        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(distanceForumlaLabel, gbc);
        
		distanceFormula = new JLabel();        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(distanceFormula, gbc);
       
		elementIDLabel = new JLabel();
		elementIDLabel.setText("  Gene : ");        
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(elementIDLabel, gbc);

		elementID = new JLabel();        
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(elementID, gbc);
		
		JPanel jp3 = new JPanel();
		jp3.setPreferredSize(new Dimension(5,20));
		jp3.setMinimumSize(new Dimension(5,20));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(jp3, gbc);
		
		// Slider units are distances times 1000, so three decimals fit in ints; -3000 to 3000
		// holds only until prepareDistanceSliderWidget sets the real range, and the slider stays
		// disabled until then.
		distanceSlider = new JSlider(JSlider.HORIZONTAL, -3000, 3000 , 0);
		distanceSlider.setPaintLabels(true);
		distanceSlider.setPaintTicks(true);
		distanceSlider.addMouseListener(this);
		distanceSlider.setEnabled(false);
			
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(distanceSlider, gbc);
	}

	/**
	 * Requires setDList to have been called first, since dlist is dereferenced here.
	 */
	public void resetWidget(){
		
		distanceSlider.setValue(0);
		dlist.getAnalysisMonitor().setDistanceAnalysisShown(false);
	}
	
	/**
	 * Gets the label showing the element ID
	 * @return JLabel
	 */
	public JLabel getElementIDLabel(){
		return DistanceSliderWidget.elementID;
	}
	
	/**
	 * Gets the distanceFormulaLabel
	 * @return JLabel
	 */
	public JLabel getDistanceFormulaLabel(){
		return DistanceSliderWidget.distanceFormula;
	}

	/**
	 * Get the JSlider that is part of the widget
	 * @return JSlider
	 */
	public JSlider getSlider(){
		return this.distanceSlider;
	}
	
	/**
	 * Sets the elementIDLabel
	 * @param eil JLabel
	 */
	public void setElementIDLabel(JLabel eil){
		DistanceSliderWidget.elementID = eil;
	}
	
	/**
	 * Sets the distanceFormulaLabel
	 * @param fl JLabel
	 */
	public void setDistanceFormulaLabel(JLabel fl){
		DistanceSliderWidget.distanceFormula = fl;
	}
	
	/**
	 * Sets the alg
	 * @param alg2 AbstractLinearGraphics
	 */
	public void setALG(AbstractLinearGraphics alg2){
		DistanceSliderWidget.alg = alg2;
	}
	
	/**
	 * Sets the dlist
	 * @param dlist2 BluejayDObjectList
	 */
	public void setDList(BluejayDObjectList dlist2){
		DistanceSliderWidget.dlist = dlist2;
	}
	
	// mouse click event on slider listener
	public void mouseClicked(MouseEvent e) {
	}

	// mouse enter event on slider listener
	public void mouseEntered(MouseEvent e) {

	}

	// mouse exited event on slider listener
	public void mouseExited(MouseEvent e) {

	}

	// mouse press event on slider listener
	public void mousePressed(MouseEvent e) {

	}

	// mouse release event on slider listener
	public void mouseReleased(MouseEvent e) {
		
		// Reacts only on release, so a drag produces one event at its end rather than one per
		// step.
		if(((JSlider)e.getSource()).hashCode() == this.distanceSlider.hashCode()){
			// The old value is fixed at NaN, which never equals a slider value, so Component fires
			// for every release.
			firePropertyChange("distanceSlider", new Double(Double.NaN), new Double(this.distanceSlider.getValue()));
		}
	}

	public void stateChanged(ChangeEvent e) {
		
	}

	/**
	 * Inclusive test: a distance equal to the threshold counts as within. A NaN distance compares
	 * false and is never within.
	 */
	public boolean isWithinBounds(float distance, int gene1, int gene2, int distFunction ){
		
		
		float result = ExperimentUtil.geneDistance(experiment, null, gene1, gene2, distFunction, factor, absolute); 
		if(result <= distance){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Get the dLevel pairs for min and max 
	 * This will be used to set the min and max values on the slider
	 * @return float dLevels after calculation
	 */
	@SuppressWarnings("boxing")
	public float[] getMaxDistance(int distFunction){
		
		// Stays {0, 0} when no rows are used, since the loops never run.
		float[] dlevels = new float[]{0f, 0f};
		
		// Side effect: caches the matrix that isWithinBounds later reads.
		experiment = dlist.getArrayViewer().getData().getExperiment().getMatrix();
		int[] rowsUsed = getRowsUsed();
		
		// Loop through
		int length = rowsUsed.length;
		float test;
		// All ordered pairs, self pairs included, so n rows cost n*n distance calls; 200 rows
		// means 40,000.
		for(int i = 0; i < length; i++){
			for(int x = 0; x < length; x++){
				
				// Calculate the distance using appropriate formula and factors
				test = ExperimentUtil.geneDistance(experiment, /*indices*/null, rowsUsed[i], rowsUsed[x], distFunction, factor, absolute);
				
				// Debugging
				if(Debug.DEBUG){
					System.out.println("(" + rowsUsed[i] + ","+ rowsUsed[x] + ") : " + test);
				}
				
				// The first pair seeds both ends. If that pair is NaN both ends stay NaN, because
				// every later comparison with NaN is false; a NaN in a later pair is skipped.
				if(i == 0 && x == 0){
					dlevels[0] = test;
					dlevels[1] = test;
				}
				if(test < dlevels[0]){
					dlevels[0] = test;
				}
				if(test > dlevels[1]){
					dlevels[1] = test;
				}
			}
		}
		return dlevels;
	}

	/** 
	 * Get rows that are only used in current graph
	 * @return int[] of indices 
	 */
	public int[] getRowsUsed(){
		
		// Fetch all the gene accessions and get the row index 
	    Object[] genes = alg.getxPtrToGBMap().values().toArray();

	    // Take rowNumbers and create another int[] then compare the resultant values
	    int[] allGenes = new int[genes.length];
	    // z counts accessions that resolve to a row; null values and accessions absent from the
	    // location map are skipped. An accession held by two entries yields its row twice.
	    int z = 0;
	    Integer i;
	    for(int x = 0; x < allGenes.length; x++){
	    	if(genes[x] != null){
		    	i = (Integer)(dlist.getArrayViewer().getGBToLocMap().get(genes[x]));
		    	if( i != null){
		    		allGenes[z] = i.intValue();
		    		z++;
		    	}
	    	}
	    }
			    
	    // Keep only the z rows that were found
	    int[] usedGenes = new int[z];
	    // Trims to the z rows found, e.g. 10 entries with 2 unresolved give 8.
	    System.arraycopy(allGenes, 0, usedGenes, 0 , usedGenes.length);
	    
	    return usedGenes;
	    	    
	}

	/**
	 * Needs alg and dlist set first. The reset runs before the gene check, so clicking a non-gene
	 * still clears the previous analysis.
	 */
	public void prepareDistanceSliderWidget(String nodeLabel){
						
		// Distance Slider Menu specific, set the widget up 
		IDistanceMenu dMenu = alg.getArrayViewer().getMenuBar().getDistanceMenu();       		            		                
		
		// Reset this if there is a previous analysis
		resetWidget();
		
		// Make sure the item right clicked is a gene
		if(alg.getxPtrToGBMap().get(nodeLabel) != null){
			
			// Init boolean expression used for the analysis mode in BlueJayDObjectList
			dlist.getAnalysisMonitor().setDistanceAnalysisShown(true);
			
			// If it is, get the current distance function
			int arrayDistanceFunction = dMenu.getDistanceFunction(); 
			
			// Get the name for the distance function and display it on the slider window
			String dfName = dMenu.getFunctionName(arrayDistanceFunction);
			
			// Set the Label of the element
			String geneAccession = (String)(alg.getxPtrToGBMap().get(nodeLabel));
			// performDistanceAnalysis later reads this text back to find the gene's row.
			getElementIDLabel().setText(geneAccession);
			getDistanceFormulaLabel().setText(dfName);
						
			// Fetch the max and min values for distance for the genes
			float[] dLevels = getMaxDistance(arrayDistanceFunction); 		
			
			// Either end NaN leaves the slider disabled, while the analysis flag set above stays
			// true.
			if(!(new Float(dLevels[0])).isNaN() && !(new Float(dLevels[1])).isNaN() ){
				
				// Rounding occurs here
				BigDecimal minValue = new BigDecimal(Float.toString(dLevels[0]));
				// Minimum truncates toward zero, maximum rounds away from zero, both to three
				// decimals: 0.12345 becomes 0.123 and 0.9871 becomes 0.988.
				minValue = minValue.setScale(3,BigDecimal.ROUND_DOWN);
				BigDecimal maxValue = new BigDecimal(Float.toString(dLevels[1]));
				maxValue = maxValue.setScale(3,BigDecimal.ROUND_UP);
				
				getSlider().setEnabled(true);			
				getSlider().setMinimum((Float.valueOf(minValue.floatValue() * 1000)).intValue());
				getSlider().setMaximum((Float.valueOf(maxValue.floatValue() * 1000)).intValue());
				// Four major intervals across the range: 0.123 to 0.988 gives 865/4, truncated to
				// 216. Equal ends give spacing 0.
				getSlider().setMajorTickSpacing((Double.valueOf((maxValue.doubleValue() - minValue.doubleValue()) * 1000/4)).intValue());
				
				// Labels sit at the unrounded ends truncated to ints but show the rounded text. If
				// low equals high, the second put replaces the first and only the maximum label
				// remains.
				int low = ((Float)(dLevels[0] * 1000)).intValue();
				int high = ((Float)(dLevels[1] * 1000)).intValue();
				
				Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
				labelTable.put(new Integer(low), new JLabel(minValue.toString()));
				labelTable.put(new Integer(high), new JLabel(maxValue.toString()));
				getSlider().setLabelTable(labelTable);

				// The value is 0 from resetWidget unless the new minimum or maximum made the model
				// clamp it into range.
				performDistanceAnalysis(getSlider().getValue()/1000f);
				dlist.refreshDisplay();

			}else{
				getSlider().setEnabled(false);							
			}
		}
	}
			
	/**
	 *  This is the actual distance analysis method that does the job
	 *  Firstly it will check to see if the element shown in the label is a gene (nodeLabel):
	 *  	1. if yes, then find its row index and the array of genes to compare it to
	 *  	2. caclulate distance between gene and all other genes and filter the result based on threshhold
	 *  	3. if gene is in threshhold, mark it VISIBLE, otherwise mark it to be NOT VISIBLE
	 */
	public void performDistanceAnalysis(float threshhold){
		
		// Determine if the element that was right clicked on is a gene
				
		String nodeLabel = getElementIDLabel().getText();
		int distFunction;
		boolean value;
		
		// If the label is a geneAccession
		if(dlist.getArrayViewer().getGBToLocMap().containsKey(nodeLabel)){
			
			// Find out the actual row index for geneAccession
			int geneAccession = ((Integer)(dlist.getArrayViewer().getGBToLocMap().get(nodeLabel))).intValue();
						
			// The clicked gene's own row is in this list, so it is compared with itself too.
			int[] rowIndices = getRowsUsed();
				
			// Compute distance between all genes in rowIndices and colIndices 
			int length = rowIndices.length;
			Object gene;
			String gb;
			for(int c = 0; c < length; c++){
					
				// Read again for every row, so the menu's current choice applies rather than the
				// one used for the slider range.
				distFunction = dlist.getArrayViewer().getMenuBar().getDistanceMenu().getDistanceFunction();
				
				value = isWithinBounds(threshhold, geneAccession, rowIndices[c], distFunction);
				gene = dlist.getArrayViewer().getLocToGbMap().get(new Integer(rowIndices[c]));
				// gb is null when the accession has no entry in this map, and that null goes to
				// setVisibilityForNode.
				gb = ((String)(alg.getGBToXPtrMap().get(gene)));
				if(Debug.DEBUG){
					System.err.println(value);
				}
			
				if(Debug.DEBUG){
					System.err.println();
				}
				if(value){
					// Set the node Visibility to true
					dlist.setVisibilityForNode(gb, GraphicsNodeData.VISIBLE);
				}else{
					// Set the node Visibility to false
					dlist.setVisibilityForNode(gb, GraphicsNodeData.GHOST);
				}
			}

		}
	}	
}
