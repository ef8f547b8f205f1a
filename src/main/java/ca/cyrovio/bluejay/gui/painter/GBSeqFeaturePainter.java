/*
 * Draws GBSeq CDS feature elements onto linear sequence graphics. paint reads the feature key, the
 * locus_tag qualifier and the location string, then turns the location into begin/end coordinate
 * pairs. It hands these to two draw overloads: the Vector one expands a coordinate list into a
 * gene span, intron gaps and exon segments, and the String one picks a lane by strand and reading
 * frame and paints one span with its label. The lane bounds used there are instance fields copied
 * from the LaneManager by updateLegendItem, so that method has to run for the current LOD before
 * paint places anything off 0.0.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;
import ca.cyrovio.bluejay.gui.util.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class GBSeqFeaturePainter extends BasicPainter
{
	/**
	 * darkerGreen fills CDS segments (drawn as "exon") and lighterGreen fills introns; both are
	 * handed out by setFeatureKey.
	 */
	private static final Color darkerGreen = new Color (102, 102, 0);
	private static final Color lighterGreen = new Color (204, 255, 204);
	private LaneManager laneMgr;
  /**
   * Set from the locus_tag value during paint and never cleared, so a CDS with no locus_tag is
   * labelled with whatever value an earlier feature stored.
   */
  private String element_label = new String();
  
	/**
	 * Each of these top/bottom pairs is written only by updateLegendItem and read only by the
	 * String draw; until updateLegendItem finds a lane already registered, its pair stays 0.0.
	 */
	private double geneTop = 0.0;
	private double posOneFrameTop = 0.0;
	private double posTwoFrameTop = 0.0;
	private double posThreeFrameTop = 0.0;
	private double negOneFrameTop = 0.0;
	private double negTwoFrameTop = 0.0;
	private double negThreeFrameTop = 0.0;
	private double exonPosTop = 0.0;
	private double exonNegTop = 0.0;
	private double geneBot = 0.0;
	private double posOneFrameBot = 0.0;
	private double posTwoFrameBot = 0.0;
	private double posThreeFrameBot = 0.0;
	private double negOneFrameBot = 0.0;
	private double negTwoFrameBot = 0.0;
	private double negThreeFrameBot = 0.0;
	private double exonPosBot = 0.0;
	private double exonNegBot = 0.0;
	
	private static Logger logger = 
				Logger.getLogger(GBSeqFeaturePainter.class);
		
	public GBSeqFeaturePainter(LaneManager laneMgr) 
	{
		// The manager is shared state: updateLegendItem registers lanes in it and draw reads the
		// transcript label lanes back from it.
		this.laneMgr = laneMgr;
	}
	
	public void paint(AbstractLinearGraphics g, DTDElementInstance element)
  throws Exception 
  {    
    // Hidden elements draw nothing and leave element_label untouched.
    if (!element.isModelVisible()) 
    {
      return;
    }
    
    int target = element.getTarget();
    if (target == DTDElementInstance.NOT_A_TARGET) 
    {
      System.err.println("Ooops.  parent of " + element.getLocalName() + 
      							"was not a target");
      return;
    }
    
    // The key text is gathered from earlier children, so GBFeature_key must come before
    // GBFeature_quals and GBFeature_location or nothing is drawn. The location is read last, so
    // that the feature's own locus_tag (GBFeature_quals follows it) is the label it is drawn with.
    String key = "";
    String begin = new String(), end = new String();
    Vector parVec = new Vector();
    Vector children = new Vector();
    Node location = null;
    // Other children keep their document order; if there are several GBFeature_location children,
    // only the last one is kept and the others are dropped.
    for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if ("GBFeature_location".equals(((DTDElementInstance)c).getLocalName()))
        location = c;
      else
        children.addElement(c);
    }
    if (location != null)
      children.addElement(location);
    
    for (int i = 0; i < children.size(); i++) 
    {
      Node cnode = (Node) children.elementAt(i);
      // Reset for every child, so only the location child can set it.
      boolean isComplement = false;
      if ((((DTDElementInstance)cnode).getLocalName()).equals("GBFeature_key"))
      {
      	for (Node node = cnode.getFirstChild(); node != null; 
         			node = node.getNextSibling()) 
      	{
        	// Text pieces are appended, and key keeps growing over every GBFeature_key child; the
        	// later tests only check that it starts with "CDS".
        	if (node instanceof Text) 
          	key += ((Text)node).getData();
      	}
      }
      else if ((((DTDElementInstance)cnode).getLocalName()).equals("GBFeature_quals") && key.startsWith("CDS")) 
      {
      	// Declared outside the GBQualifier loop, so a locus_tag name stays armed until the next
      	// GBQualifier_value is met, even in a later qualifier; it is cleared once that value is
      	// taken.
      	boolean labelFound = false;
      	for (Node locus = cnode.getFirstChild(); locus != null; 
      		locus = locus.getNextSibling())
      	{
      		if ((((DTDElementInstance)locus).getLocalName()).equals("GBQualifier"))
          {
      			for (Node touse = locus.getFirstChild(); touse != null; 
          		touse = touse.getNextSibling())
      			{
      				if ((((DTDElementInstance)touse).getLocalName()).equals("GBQualifier_name"))
      				{
      					String name = ((Text)touse.getFirstChild()).getData();
      					if (name.equals("locus_tag"))
      					{
      						labelFound = true;
      					}
      				}
      				else if ((((DTDElementInstance)touse).getLocalName()).equals("GBQualifier_value") && (labelFound == true))
      				{
      					element_label = ((Text)touse.getFirstChild()).getData();
      					System.out.println("label: " + element_label);
      					labelFound = false;
      				}
      			}
          }
      			
      	}
      }
      else if ((cnode instanceof DTDElementInstance) && ((((DTDElementInstance)cnode).getLocalName()).equals("GBFeature_location"))) 
      {
      	// the partial-location markers '<' and '>' are dropped, leaving the positions
      	String coordinates = ((DTDElementInstance)cnode).toString().replace("<", "").replace(">", "");
      	Vector sortVec = new Vector();
        // Index of the first ".." in the location; a location without a range, such as a single
        // position, never passes the check below and draws nothing.
        int temp = coordinates.indexOf("..");
        // Both indexes are used only for the plain complement(a..b) form, where the first '(' and
        // the first ')' bracket the range.
        int firstParen = coordinates.indexOf("(");
        int lastParen = coordinates.indexOf(")");
        	
        if (temp > 0)
        {	
        	//if "complement"
        	if (coordinates.startsWith("complement"))
        	{
        		isComplement = true;
        		if (coordinates.indexOf("join") >= 0)
      				//if we also then have "join"
        		{
        			// For complement(join(a..b,c..d)), the slice starts just past "join(" and
        			// length-2 drops both closing parentheses, leaving "a..b,c..d".
        			// StringTokenizer treats each '.' of ".." as a delimiter and skips empty
        			// tokens, so "a..b" yields a and b, and sortVec gets a, b, c, d in text order.
        			StringTokenizer token1 = new StringTokenizer(coordinates.substring(coordinates.indexOf("join")+5,coordinates.length()-2), ",");
        			while (token1.hasMoreTokens())
        			{
        				coordinates = token1.nextToken(",");
            		StringTokenizer token2 = new StringTokenizer(coordinates, "..");
            		while (token2.hasMoreTokens())
            		{
            			coordinates = token2.nextToken("..");
            			sortVec.addElement(coordinates);
            		}
        			}
      			}
      			else
      			{
        			// For complement(100..200), firstParen is 10 and temp is 14, so begin is "100"
        			// and end runs from 16 to the ')', giving "200".
        			begin = coordinates.substring(firstParen+1, temp);
        			end = coordinates.substring(temp+2, lastParen);
              sortVec.addElement(begin);
              sortVec.addElement(end);
        		}
      			
      			//focus on those with "complement" and CDS
            if (key.startsWith("CDS"))
      			{
      				draw(g, element, target, sortVec, isComplement, key, element_label);
      			}
        	}
        	//if "join"
          else if (coordinates.startsWith("join"))
      		{
          	//if complement
          	if (coordinates.indexOf("complement") >= 0)
            {
          		// Handles join(complement(a..b),complement(c..d)): length-1 drops only the outer
          		// ')', and each comma token splits into "complement(a" and "b)". The first token
          		// sets begin from index 11, past "complement("; the second ends in ')', closes the
          		// pair and draws gene and exon for it at once. Tokens of neither shape, such as
          		// plain ranges inside the same join, collect in sortVec instead.
          		StringTokenizer token1 = new StringTokenizer(coordinates.substring(coordinates.indexOf("join")+5,coordinates.length()-1), ",");
          		
          		while(token1.hasMoreTokens())
          		{
          			coordinates = token1.nextToken(",");
              	StringTokenizer token2 = new StringTokenizer(coordinates, "..");
              	
              	while (token2.hasMoreTokens())
              	{
              		// Reset per token, so only a token ending in ')' marks its pair complemented;
              		// the value left by the last token is what the sortVec draw below receives.
              		isComplement = false;
              		coordinates = token2.nextToken("..");
              	
              		if (coordinates.startsWith("complement"))
                	{
                		begin = coordinates.substring(11);
                	}
              		else if (coordinates.endsWith(")"))
              		{
              			coordinates = coordinates.substring(0, coordinates.length()-1);
              			isComplement = true; 
              			if (key.startsWith("CDS"))
              			{
              				draw(g, element, setFeatureKey("gene"), target, begin, coordinates, isComplement, element_label); 
              				draw(g, element, setFeatureKey(key), target, begin, coordinates, isComplement, element_label);
                	
              			}
              		}
              		else
              		{
              			sortVec.addElement(coordinates);
              		}
              	}
          		}
          	}
          	else
          	{
          		// Plain join(a..b,c..d): the slice drops "join(" and the final ')', and every
          		// range end goes into sortVec in text order.
          		StringTokenizer token1 = new StringTokenizer(coordinates.substring(coordinates.indexOf("join")+5,coordinates.length()-1), ",");
          		
          		while(token1.hasMoreTokens())
          		{
          			coordinates = token1.nextToken(",");
              	StringTokenizer token2 = new StringTokenizer(coordinates, "..");

              	while (token2.hasMoreTokens())
              	{
              		coordinates = token2.nextToken("..");
              		sortVec.addElement(coordinates);
              	}
          		}
          	}
		    		// The emptiness check matters because the Vector draw reads the first and last
		    		// elements and would throw NoSuchElementException on an empty vector; sortVec
		    		// is empty when every segment was already drawn pair by pair.
		    		if (key.startsWith("CDS") && !sortVec.isEmpty())
    	      {
    	      	draw(g, element, target, sortVec, isComplement, key, element_label);
    	      }        		
      		}
          else
      		{
          	// A bare range such as "100..200" gives begin "100" and end "200", with isComplement
          	// still false, and both the CDS span and the gene outline are drawn.
          	begin = coordinates.substring(0, temp);
        		end = coordinates.substring(temp+2);
          	if (key.startsWith("CDS"))
        		{
        			draw(g, element, setFeatureKey(key), target, begin, end, isComplement, element_label);
        			draw(g, element, setFeatureKey("gene"), target, begin, end, isComplement, element_label);
        		}
      		}
        } 
      }
    }
  }

  /*
   * Fills in the vector of paramters necessary
   *  to pass onto the next draw function,
   *  based on the feature key.
   */
  private Vector setFeatureKey(String key)
  {
  	// The result is read back by index as [fill Color, lane kind, legend text]. "gene" is matched
  	// by prefix and tested first, "intron" must match exactly, and a CDS key maps to kind "exon";
  	// any other key yields a null colour and two empty strings.
  	Vector v = new Vector();
  	Color c = null;
		String k = "";
		String text = "";

  	if (key.startsWith("gene"))
  	{
  		c = Color.white;
    	k = "gene";
    	text = "//GBSeq:gene";
  	}
  	else if (key.equals("intron"))
		{
  		c = lighterGreen;
    	k = "intron";
    	text = "//GBSeq:intron";
		}
  	else if (key.startsWith("CDS"))
  	{
  		c = darkerGreen;
    	k = "exon";
    	text = "//GBSeq:exon";
  	}
  	
  	v.addElement(c);
 		v.addElement(k);
 		v.addElement(text);
  	
  	return v;
  }
  
  /*
   * Takes the vector of all coordinates and 
   * colligates the coordinates into sub-coordinates
   * and sorts these coordinates. Then passes the sorted
   * coordinates onto its next draw function.
   */
  private void draw(AbstractLinearGraphics g, DTDElementInstance element, int target, 
                    Vector vec, boolean isComplement, String key, String label) throws Exception 
  {
  	// Each coordinate must be plain digits. Integer.parseInt throws NumberFormatException on
  	// anything else.
  	String key2 = key;
  	String begin = new String(), end = new String();
  	boolean isComplement1 = isComplement;
  	String text1 = new String(), text2 = new String();
    String tokeni = new String();
    Vector v = new Vector();
    
    // vec holds begin/end strings in pairs and must be non-empty with an even count. Example:
    // [1,5,10,20,30,40] draws the gene 1..40, the introns 5..10 and 20..30, then the exons 1..5,
    // 10..20 and 30..40.
    int size = vec.size();
    // v is the caller's own vector, and the exon loop below removes every element, so the caller's
    // vector is empty afterwards.
    v = vec;
    Vector<String> sortI = new Vector<String>();
    
    // The sort runs on a clone, so the exon loop still sees the original pairing. The comparator
    // parses each value as an int, because string order would put "100" before "20".
    sortI = (Vector)v.clone();
    Collections.sort(sortI, (a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
    
    //key is gene in draw
    key = "gene";
    Vector v2 = new Vector();
    v2 = setFeatureKey(key);
    
    //begin and end are from first number to last number after sorting
    if (Integer.parseInt(sortI.firstElement().toString()) > Integer.parseInt(sortI.lastElement().toString()))
    {
    	draw(g, element, v2, target, sortI.lastElement().toString(), sortI.firstElement().toString(), isComplement1, label);
    }
    else
    {
    	draw(g, element, v2, target, sortI.firstElement().toString(), sortI.lastElement().toString(), isComplement1, label);
    }
    
    //intron
    key = key2;
    // More than one segment is needed for introns. Removing the outermost start and end leaves
    // each segment's end followed by the next segment's start, and each such pair is drawn as an
    // intron.
    if ((size > 2) && (key.startsWith("CDS")))
    {
    	sortI.removeElement(sortI.firstElement());
    	sortI.removeElement(sortI.lastElement());
    	
    	while (!sortI.isEmpty())
    	{
    		text1 = sortI.firstElement().toString();
    		sortI.removeElementAt(0);
    		text2 = sortI.firstElement().toString();
    		sortI.removeElementAt(0);
    		
    		key = "intron";
    		v2 = setFeatureKey(key);
    		draw(g, element, v2, target, text1, text2, isComplement1, label); 
    	}
    }
      	
    //exon
    key = key2;
    // Exons are drawn in the original pair order, each with the parameters of the feature's own
    // key, which for CDS is the exon colour.
    while (!v.isEmpty())
  	{
  		text1 = v.firstElement().toString(); 
    	v.removeElementAt(0);
    	text2 = v.firstElement().toString(); 
    	v.removeElementAt(0); 
    	key = key2;
    	v2 = setFeatureKey(key);
    	draw(g, element, v2, target, text1, text2, isComplement1, label);
    }
  }
  
  /*
   * Does the painting based on the key applied to it.
   */
  private void draw(AbstractLinearGraphics g, DTDElementInstance element, Vector v, int target, 
                    String begin, String end, boolean isComplement, String element_label) throws Exception 
  {
    // Paints one begin..end span, where v is a setFeatureKey result. A gene span gets only an
    // outline, drawn with whatever colour g holds, plus a legend swatch and no hyperlink; every
    // other kind is filled in its colour inside a hyperlink. Every call, gene included, may also
    // draw the label.
    Color originalColor = g.getColor();
    // Both ends must be plain integers, or Integer.parseInt throws NumberFormatException.
    int posBegin = Integer.parseInt(begin);
    int posEnd = Integer.parseInt(end);
    
    Color c = (Color)v.firstElement();			// e.g. Color.white
    String k = v.elementAt(1).toString();				// e.g. "gene"
    String text = v.lastElement().toString();			// e.g. "//GBSeq:gene"    
  	
  	boolean isComplement1 = isComplement;
  
		double factor = g.getFeatureFactor();
		int heightI;
		double geneRectTop = 0.0;
		double geneRectBottom = 0.0;
		
		
		// A span goes in the positive lanes when its complement flag matches the target's
		// reverse-complement setting and in the negative lanes otherwise, so flipping the target
		// swaps the sides.
		if (isComplement1 == ((TargetAppearance)g.getTargetAppearances().elementAt(target)).isReverseComplement())
		{
			
			if (!g.isSixFrameMode())
			{
				if (k.equals("gene"))
     		{
     			geneRectTop = geneTop;
   				geneRectBottom = geneBot;
      		g.drawRect(target, posBegin, posEnd, geneRectTop, geneRectBottom);
     		}
     		else
     		{
     			geneRectTop = exonPosTop;
     			geneRectBottom = exonPosBot;
     		}
    	}
  		else
  		{
  			if (k.equals("gene"))
     		{
     			geneRectTop = geneTop;
   				geneRectBottom = geneBot;
      		g.drawRect(target, posBegin, posEnd, geneRectTop, geneRectBottom);
     		}
				/* positive orientation */
  	    else if (posBegin % 3 == 1)
  	    {
  	    	geneRectTop = posOneFrameTop;
   				geneRectBottom = posOneFrameBot;
  	    }
  	    else if (posBegin % 3 == 2)
  	    {
  	    	geneRectTop = posTwoFrameTop;
   				geneRectBottom = posTwoFrameBot;
  	    }
  	    else 
  	    {
	        geneRectTop = posThreeFrameTop;
   				geneRectBottom = posThreeFrameBot;
  	    }  
  		}
  	}
		else
		{
			if (!g.isSixFrameMode())
			{
				if (k.equals("gene"))
     		{
     			geneRectTop = geneTop;
   				geneRectBottom = geneBot;
      		g.drawRect(target, posBegin, posEnd, geneRectTop, geneRectBottom);
     		}
     		else
     		{
     			geneRectTop = exonNegTop;
     			geneRectBottom = exonNegBot;
     		}
    	}
  		else
  		{
  			if (k.equals("gene"))
     		{
     			geneRectTop = geneTop;
   				geneRectBottom = geneBot;
      		g.drawRect(target, posBegin, posEnd, geneRectTop, geneRectBottom);
     		}
  			
  			/* negative orientation */
  			else if (posBegin % 3 == 1)
	      {
	      	geneRectTop = negOneFrameTop;
   				geneRectBottom = negOneFrameBot;
	      }
	      else if (posBegin % 3 == 2)
	      {
	      	geneRectTop = negTwoFrameTop;
   				geneRectBottom = negTwoFrameBot;
	      }
	      else 
	      {
	        geneRectTop = negThreeFrameTop;
   				geneRectBottom = negThreeFrameBot;
	      } 
  		}
		}
      
    /**
     * "legends"
     * 
     */  	
    if (Debug.legend && g.getLegend().isAddingItems()) 
    {      
    	Image image = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
      Graphics imageG = image.getGraphics();
      
      // The gene swatch is a background fill inset by one pixel inside a black border, matching
      // the outlined gene box; the other kinds get a solid swatch in their colour.
      if (k.equals("gene"))
    	{
    		imageG.setColor(g.getDisplayOptions().getBackgroundColor());
        imageG.fillRect(1, 1, Legend.SWATCH_WIDTH-2, Legend.SWATCH_HEIGHT-2);
        imageG.setColor(Color.black);
        imageG.drawRect(0,0,Legend.SWATCH_WIDTH-1, Legend.SWATCH_HEIGHT-1);
    	}
      else
      {
     		imageG.setColor(c);
      	imageG.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
      }
      g.getLegend().addItem(image, k, text, element.getXPointer(), c);
    }   
    
    if (!k.equals("gene"))
    {    
    	/**
	     * "links"
	     * 
	     */
    	g.startHyperlink(element, true);
  	
	    /**
	     * " 'rects' "
	     * 
	     */
	    g.setColor(c);
    	g.fillRect(target, posBegin, posEnd, geneRectTop, geneRectBottom);
	    
	    /**
	     * "link pts"
	     * 
	     */                                     
	    g.updateHyperlink(g.getPoint(target, posBegin, (geneRectTop > 0) ? geneRectTop : geneRectBottom));
           
	    /**
	     * Finish if link
	     */                                                  
	    g.endHyperlink();                                                   
  	
	    g.setColor(originalColor);  
    }
    double residueAreaFactor = g.getTarget(target).getScale();          
    int lod = g.getLOD();
    // Labels appear only at LOD 80 and only when the target's scale is at most 1.0.
    if (lod == 80 && residueAreaFactor <= 1.0) 
    {
    	double[] lane; 
    	
     	// The label lane follows isComplement alone, not its match with the target's
     	// reverse-complement setting as rectangle placement does; the negative side uses height 40
     	// and the positive side 30.
     	if (isComplement)
     	{
     		lane = laneMgr.getLane(GBSeqPainter.TranscriptNegLabelLocation, lod);
     		heightI = 40;
     	} 
     	else
     	{
      	lane = laneMgr.getLane(GBSeqPainter.TranscriptPosLabelLocation, lod);
     		heightI = 30;
     	}
     	 
     	if (lane == null) 
     	{
        logger.debug("Whoa!!!!!!! No lane for transcript label!");
        
    	} else 
      {
        // The label is centred on the span: for 100..200 this gives 150, and the integer division
        // rounds toward zero.
        int x  = posBegin + (posEnd - posBegin)/(2);
        if (g.isLabelSpaceAvailable(target, element_label, null, x, 
                                    lane[0], lane[1], heightI))
        {
        	g.drawString(target, element_label, null, x, lane[0], lane[1], heightI);
        }
      }
    } 
  }

  /*
   * Updates the legend item
   */
  public void updateLegendItem(AbstractLinearGraphics g, DTDElementInstance element) throws Exception {
    // Hidden elements register no lanes and add no legend item.
    if (!element.isModelVisible()) 
    {
      return;
    }
    
    String key, begin, end, text, text1, text2="", feature;
    key = begin = end = text = text1 = feature = "";
    Vector parVec = new Vector();
    Color c = null;
    
    int lod = g.getLOD();
    double[] lane;
    
	  // Each of the next four lanes is registered from GBSeqPainter's defaults when it is missing.
	  // The field is copied only when the lane already exists, so the first call at a LOD leaves
	  // the fields unchanged and a later call fills them. geneTop takes the plus-strand transcript
	  // top and geneBot the minus-strand transcript bottom, so the gene box spans both transcript
	  // lanes.
	  if ((lane = laneMgr.getLane(GBSeqPainter.TranscriptPosLocation, lod)) == null)
	  {
	      laneMgr.addLane(GBSeqPainter.TranscriptPosLocation,
	          lod, GBSeqPainter.getLane(lod,GBSeqPainter.TranscriptPosLocation));
	  }
	  else
	   	this.geneTop = lane[0];
	  
	  if ((lane = laneMgr.getLane(GBSeqPainter.TranscriptNegLocation, lod)) == null)
    {
        laneMgr.addLane(GBSeqPainter.TranscriptNegLocation,
            lod, GBSeqPainter.getLane(lod,GBSeqPainter.TranscriptNegLocation));
    }
	  else
	    this.geneBot = lane[1];
	    
    if ((lane = laneMgr.getLane(GBSeqPainter.ExonPosLocation, lod)) == null)
    {
        laneMgr.addLane(GBSeqPainter.ExonPosLocation,
            lod, GBSeqPainter.getLane(lod,GBSeqPainter.ExonPosLocation));
    }
    else
    {
    	this.exonPosTop = lane[0];
    	this.exonPosBot = lane[1];
    }
    
    if ((lane = laneMgr.getLane(GBSeqPainter.ExonNegLocation, lod)) == null)
    {
        laneMgr.addLane(GBSeqPainter.ExonNegLocation,
            lod, GBSeqPainter.getLane(lod,GBSeqPainter.ExonNegLocation));
    }
    else
    {
    	this.exonNegTop = lane[0];
    	this.exonNegBot = lane[1];
    }
    
    // Label lanes are registered at every LOD except 60, although draw reads them only at LOD 80.
    if (lod != 60) 
    {
    if ((lane = 
      laneMgr.getLane(GBSeqPainter.TranscriptPosLabelLocation, lod)) 
                                                                == null) 
    {
        laneMgr.addLane(GBSeqPainter.TranscriptPosLabelLocation,
            lod, GBSeqPainter.getLane(lod,GBSeqPainter.TranscriptPosLabelLocation));
    }
    if ((lane = 
      laneMgr.getLane(GBSeqPainter.TranscriptNegLabelLocation, lod)) 
                                                                 == null) 
    {
        laneMgr.addLane(GBSeqPainter.TranscriptNegLabelLocation,
            lod, GBSeqPainter.getLane(lod,GBSeqPainter.TranscriptNegLabelLocation));
    }
    }
        
    // The six frame lanes are looked up by fixed names and never added here; if one is missing,
    // lane is null and reading it throws NullPointerException.
    if (g.isSixFrameMode()) 
    {                    
	    lane = laneMgr.getLane("Positive 3rd frame lane", lod);
	    this.posThreeFrameTop = lane[0];
	    this.posThreeFrameBot = lane[1];
	    
	    lane = laneMgr.getLane("Negative 3rd frame lane", lod);
	    this.negThreeFrameTop = lane[0];
	    this.negThreeFrameBot = lane[1];
	    
	    lane = laneMgr.getLane("Positive 2nd frame lane", lod);
	    this.posTwoFrameTop = lane[0];
	    this.posTwoFrameBot= lane[1];
	    
	    lane = laneMgr.getLane("Positive 1st frame lane", lod);
	    this.posOneFrameTop = lane[0];
	    this.posOneFrameBot = lane[1];
	    
	    lane = laneMgr.getLane("Negative 2nd frame lane", lod);
	    this.negTwoFrameTop = lane[0];
	    this.negTwoFrameBot = lane[1];
	    
	    lane = laneMgr.getLane("Negative 1st frame lane", lod);
	    this.negOneFrameTop = lane[0];
	    this.negOneFrameBot = lane[1];
    }
        
    // As in paint, a GBFeature_key must come before the location to count. A CDS location yields
    // the exon parameters, and qualifiers are not read, so a CDS feature adds one exon swatch.
    for (Node cnode = element.getFirstChild();
       cnode != null;
       cnode = cnode.getNextSibling()) 
    {
       if ((((DTDElementInstance)cnode).getLocalName()).equals("GBFeature_key"))
       {
       	for (Node node = cnode.getFirstChild();
       	     node != null;
       	     node = node.getNextSibling()) 
       	{
            if (node instanceof Text) 
            {
            	key += ((Text)node).getData();
            }
        }
      }
      else if ((cnode instanceof DTDElementInstance) && ((((DTDElementInstance)cnode).getLocalName()).equals("GBFeature_location"))) 
      {
      	if (key.startsWith("CDS"))
        {
	      	feature = key;
	      	parVec = setFeatureKey(feature);
        }
      }
   }
   
   // parVec stays empty for a feature that is not CDS, so such a feature adds no legend item.
   if (!parVec.isEmpty())
   {
	   Color c1 = (Color)parVec.firstElement();			// i.e. darkerGreen
	   String k = parVec.elementAt(1).toString();				// i.e. "exon"
	   String text3 = parVec.lastElement().toString();	// i.e. "//GBSeq:exon"  
	   
	    // Unlike draw, this skips the isAddingItems check and adds the swatch whenever
	    // Debug.legend is set.
	    if (Debug.legend) 
	    {
	    	Image image = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
	      Graphics imageG = image.getGraphics();
	      imageG.setColor(c1);
	      imageG.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
	      g.getLegend().addItem(image, k, text3, element.getXPointer(), c1);
	    }
	    
   }        
                
  }
      
  public String getLegendLabel(DTDElementInstance element) 
  {
    return element.getLocalName();
  }
  
  public String getToolTip(DTDElementInstance element) 
  {
    return null;
  }

  }
