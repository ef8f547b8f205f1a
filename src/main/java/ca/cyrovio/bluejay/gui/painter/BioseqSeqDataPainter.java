package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.MaskPainter;

import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class that represents a Seq-data object, which contains the reference
 * sequence. The way this is done, we do not use one text
 * node, but rather search for whatever is inside the <seq-data> element.
 **/

public class BioseqSeqDataPainter extends BasicSequencePainter{

    
    // The sequence as found in the document
    private String sequence;

    private static Logger logger = Logger.getLogger(BioseqSeqDataPainter.class);
       
    public BioseqSeqDataPainter(LaneManager l) {
	super(l);
    }
    
    /**
     * The owner is ignored. This returns the last value stored by preProcess or setSequence.
     */
    public String getSequence(DTDElementInstance owner) {
	return sequence; 
    }
    
    public void  setSequence(String value){
        sequence = value;
    }

   public void preProcess (AbstractLinearGraphics g, MaskPainter maskpainter, DTDElementInstance owner) {
         normalizeText (owner);

         // the first text or CDATA child is taken as the sequence
         for (Node child = owner.getFirstChild(); child != null; child = child.getNextSibling()){
            logger.debug(">>>>>>>>>>>Found a child node "+child);
            // In DOM, CDATASection extends Text, so both kinds of node match here.
            if ((child instanceof Text) ||
                (child instanceof CDATASection)){
                   String  data = child.getNodeValue();
                   logger.debug(">>>>>>>>>>>>>>Found text section (assuming sequence) of length "
                               +data.length()); 
                   // Only the first text child is kept. If there is none, the field keeps its
                   // previous value.
                   setSequence(data);
                  break;
            }

         }

	// The sequence is stored before the superclass pre-processing runs.
	super.preProcess(g,maskpainter,owner);

    }



}
