package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.VisibilityManager;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Painter for Bioseq elements.
 **/
public class BioseqPainter extends BasicTargetPainter {

        private LaneManager laneMgr;

        private static Logger logger = Logger.getLogger(BioseqPainter.class);

	/**
	 * @param laneMgr LaneManager responsible for this bioseq
	 **/
	public BioseqPainter(LaneManager laneMgr, VisibilityManager vm) {
		super(laneMgr, vm);        

		setBackboneFillColor(Color.yellow);
                this.laneMgr = laneMgr;
	}


    @Override
    public String getPrimaryID(DTDElementInstance instance){
        // A non-empty name child becomes the ID; a missing or empty name falls back to the
        // superclass ID.
        String nameText = getChildNodeText(instance,"name");
        if (nameText !=null && nameText.length()!=0)
           return(nameText);
        else
           return(super.getPrimaryID(instance));
   } 

   @Override
   public LinearTarget createTarget (AbstractLinearGraphics g, DTDElementInstance owner)
   {
        // Any failure is logged and swallowed, such as a length child that is not a number. The
        // inherited target is returned either way.
        try {

		// The range is inclusive, so a range of {1, 500} gives a target of length 500.
		int [] range = getFeatureRange (owner);
                int end = range[1];

		//The sequence is painted now rather than at this stage
            	createTarget(g,owner, range[0], range[1]-range[0]+1,false); 
		logger.debug("got to after bioseq addtarget");
                g.drawString("\n", "",null);
           
            } catch (Exception e){
               //If not a complete sequence then don't create a target even if valid
               logger.warn("Could not create target for AGAVE Contig: "+e);
            }
            return(target);
    }

	/**
	 * Paints the sequence through the mask painter.
	 * @param g graphics to paint with
	 * @param owner element to paint
	 **/
	public void paint(AbstractLinearGraphics g, DTDElementInstance owner) throws Exception {

	    try {

		// get start and end
		int [] range = getFeatureRange(owner);
		int end = range[1];
        	
                // If there is no mask painter, only a warning is logged; nothing is painted and no
                // exception is raised.
                maskPainter = (MaskPainter) owner.getUserData(MaskPainter.ROOT_NODE_KEY);
                if (maskPainter != null) {
                        //Only draw the sequence if it is the last pass i.e. the appearances are set.
                        if (g.getTargetAppearances().size() == 0){
                             maskPainter.paint(g);
                        }else{
                             logger.debug("PG: Calling paint for target element for final visualization (target is set)");
                             maskPainter.paint(g);
                        }
                }
                else {
                        logger.warn("PG: There is no MaskPainter!!!\n");
                }
           
           }catch (Exception e){
               // The exception is logged and then rethrown, so the caller still sees the failure.
               logger.warn("\n\nQUIT PAINTING BioSeq");
               e.printStackTrace();
               throw(e);
           }
	   return;
	}

	/**
	 * Returns feature range - uses length, or else the length of the
	 * sequence data. <i>Bioseq</i> always start at 1.
	 **/
	public int [] getFeatureRange(DTDElementInstance owner) {

	    	int [] range = new int [2];
    
		// A length child takes precedence over seq-data. The range always starts at 1.
		String bioSeqLengthText = getChildNodeText(owner,"length");
               
		if ((bioSeqLengthText !=null) && (bioSeqLengthText.length()!=0)){
                   range [0] = 1;
		   // A non-numeric length throws NumberFormatException out of this method.
		   range [1] = Integer.parseInt(bioSeqLengthText);

		}else {

                          //If it doesn't have a length check for sequence
                          String bioSeqSequenceText = getChildNodeText(owner,"seq-data");
                          

                          // With neither a length nor seq-data, the range is {1, 1}.
                          if (bioSeqSequenceText ==null){

                              range [0] = 1;
                              range [1] = 1;
                          }else {

		              range[0] = 1;
		              // Spaces, tabs, CR and LF are stripped before counting, so "ACGT\nAC" gives
		              // {1, 6}.
		              range[1] = (bioSeqSequenceText.replaceAll("[ \t\r\n]", "")).length();
                      
                          }
                }

		return range;
	}

	@Override
	protected void setupLaneGetter() {
		// Lanes are resolved through the single shared BioseqSetPainter instance.
		setLaneGetter( BioseqSetPainter.getInstance() );
	}

	/**
	 * Sets the level of detail from the current scale before updating
	 * the legend item.
	 **/
	public void updateLegendItem(AbstractLinearGraphics g, DTDElementInstance owner) throws Exception {

		// The scale is truncated to an int. Below 200 the LOD is 80, otherwise 60; for example,
		// 150 gives 80 and 250 gives 60.
		int x = (int)g.getScale();
		if (x == 0) x = 1;
			int lod = (x < 200 ? 80 : 60);

        	// The LOD is set before the superclass updates the legend item.
        	g.setLOD(lod);
        	super.updateLegendItem(g,owner);
	}

	/** Returns {@code null}; no legend label is used.
	 **/
	public String getLegendLabel(DTDElementInstance owner) { 
		return null; 
	}

	/** Returns {@code null}; no tool tip is used.
	 **/
	public String getToolTip(DTDElementInstance owner) { return null; }
}
