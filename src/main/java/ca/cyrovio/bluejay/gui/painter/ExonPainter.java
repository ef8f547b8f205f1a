/*
 * Paints an exon element as a rectangle on the target its parent set up, choosing a colour from
 * its type attribute. Start and end positions are validated and parsed, and the rectangle's ratios
 * are chosen by level of detail. The rectangle is mirrored below the target line when the exon's
 * direction disagrees with the target's reverse-complement flag. Typed exons may also get a
 * truncated centred label in the detailed view, and either branch may add a colour swatch to the
 * legend. updateLegendItem repeats the same validation and colour choice to add only the legend
 * entry, and getLegendLabel gives the text an exon is grouped under.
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

import javax.swing.ImageIcon;

/**
 * 
 * The ExonPainter is responsible for displaying an Exon (bioml:exon) element
 * 
 */

public class ExonPainter extends BasicPainter 
{
    // -=-= Class Constants -=-=-
    private static final Color colorNoType = Color.gray;

    /**
     * The type strings matched in paint and updateLegendItem pick these colours by exact,
     * case-sensitive equality; the trailing notes do not always match those strings, and any
     * unmatched type falls back to yellow.
     */
    private static final Color darkerGreen = new Color(102, 102, 0);  // "translation"
    private static final Color darkGreen = new Color(0, 102, 0);      // "cofactor biosynthesis"
    private static final Color green = new Color(0, 204, 0);          // "central intermediary metabolism"
    private static final Color lightGreen = new Color(102, 255, 102); // "regulation"
    private static final Color lighterGreen = new Color(204, 255, 204); // "proteases"
    private static final Color darkerRed = new Color(102, 0, 0);      // "Cellular Processes"
    private static final Color darkRed = new Color(204, 0, 0);        // "Energy Metabolism"
    private static final Color red = new Color(255, 51, 51);          // "Amino Acid Biosynthesis"
    private static final Color orange = new Color(255, 153, 0);       // "Cell Envelope"
    private static final Color lighterRed = new Color(255, 204, 204); // "purines"
    private static final Color darkerPurple = new Color(102, 0, 102); // "Transport"
    private static final Color darkPurple = new Color(204, 0, 204);   // "Pigments"
    private static final Color purple = new Color(255, 122, 255);     // "tRNA"
    private static final Color brown = new Color(102, 51, 0);         // "rRNA"
    private static final Color darkerBlue = new Color(0, 0, 102);     // "transcription"
    private static final Color darkBlue = new Color(0, 0, 204);       // "lipid metabolism"
    private static final Color blue = new Color(51, 51, 255);         // "CDS"
    private static final Color lightBlue = new Color(0, 204, 204);    // "Repl & Repair"
    private static final Color lighterBlue = new Color(204, 255, 255); // "pyrimidines"
    private static final Color khaki = new Color(240, 230, 110);   // "repeat region"
    private static final Color fuchsia = new Color(255, 0, 255);   // "RBS"

    // y coordinates of the exon rectangle, as ratios relative to the target
    private static final int EXON_UPPER_BOUNDARY_PIXELS = 20;
    private static final int EXON_LOWER_BOUNDARY_PIXELS = 5;
    private static final int EXON_START_LABEL_PIXELS = 25; 
    
    /**
     * Rectangle top, bottom and label ratios for the normal view. On a 50-pixel boundary from the
     * DNA painter they come to 20, 5 and 25 pixels.
     */
    private static final double EXON_UPPER_BOUNDARY = .4;
    private static final double EXON_LOWER_BOUNDARY = .1;
    private static final double EXON_START_LABEL = .5;

    /**
     * Detailed-view ratios. On a 150-pixel boundary they give 18, 4.5 and 22.5 pixels, about the
     * same sizes as the normal view.
     */
    private static final double EXON_UPPER_BOUNDARY_DETAILED = .12;
    private static final double EXON_LOWER_BOUNDARY_DETAILED = .03;
    private static final double EXON_START_LABEL_DETAILED = .15;

    
    // -=-=-=- Constructor(s) and Other Initialization Code --=-=-=-
    public ExonPainter()
    {
    }
    // -=-=-=- public Access Methods and Operations -=-=-=-
   @Override
   public void paint(AbstractLinearGraphics g, DTDElementInstance dei) throws Exception
   {
        // The target index is assigned by the parent's painter before this runs; without one,
        // nothing is drawn.
        int target = dei.getTarget();

       if (target == DTDElementInstance.NOT_A_TARGET)
       {
           // no valid target
           return;
       }

       
       String startStr = dei.getAttribute("start");
       String endStr = dei.getAttribute("end");
       int start, end;

       // convert start attribute
       if (startStr == null || startStr.equals(""))
       {
           // A missing or empty position only prints a message and skips the exon; it does not
           // throw.
           System.err.println("Cannot paint an exon: attribute 'start' is missing");
           return;
       }

       // convert end attribute
       if (endStr == null || endStr.equals(""))
       {
           System.err.println("Cannot paint an exon: attribute 'end' is missing");
           return;
       }
       // Parses decimal only; a malformed value throws NumberFormatException out of paint.
       start = (new Integer(startStr)).intValue();
       end = (new Integer(endStr)).intValue();

       double upperBoundary;
       double lowerBoundary;
       double startLabel;

       // level of detail 80 is the detailed view
       if(g.getLOD() == 80)
        {
           upperBoundary = EXON_UPPER_BOUNDARY_DETAILED;
           lowerBoundary = EXON_LOWER_BOUNDARY_DETAILED;
           startLabel = EXON_START_LABEL_DETAILED;
       }
       else
       {
           upperBoundary = EXON_UPPER_BOUNDARY;
           lowerBoundary = EXON_LOWER_BOUNDARY;
           startLabel = EXON_START_LABEL;
       }
  
       // Swaps and draws below the line when end < start on a forward target, or start ≤ end on a
       // reverse-complement target. In the other two cases the exon is drawn above with the
       // positions as given.
       if((end < start) != (((TargetAppearance)g.getTargetAppearances().elementAt(target)).isReverseComplement()))
       {
           // swap the positions and paint below the target line
           int temp = start;
           // Swapping keeps start no greater than end for fillRect and the label midpoint.
           start = end;
           end = temp;

           // The boundaries are mirrored and swapped so upper stays nearer the line: 0.4 and 0.1
           // become -0.1 and -0.4, and the label ratio 0.5 becomes -0.5.
           double tempTop = upperBoundary;
           upperBoundary = -lowerBoundary;
           lowerBoundary = -tempTop;
           startLabel = -startLabel;
       }

       // get the type of thing participating here
       String typeString = dei.getAttribute("type");

       // now, init the color
       Color colorBeforePaint = g.getColor();


       // Only typed exons get a type colour and a label; untyped ones are drawn gray in the branch
       // below.
       if (typeString != null && !typeString.equals(""))
       {
            // Paint the exon by color according to the type attribute

            Color color = Color.yellow;
                   
                   
            if (typeString.equals("Amino Acid Biosynthesis"))
               color = red;
            else if (typeString.equals("CDS"))
               color = blue;
            else if (typeString.equals("Cell Envelope"))
               color = orange;
            else if (typeString.equals("rRNA"))
               color = brown;
            else if (typeString.equals("tRNA"))
               color = purple;
            else if (typeString.equals("Cellular Processes"))
               color = darkerRed;
            else if (typeString.equals("Central Intermediary Metabolism"))
               color = green;
            else if (typeString.equals("Cofactor Biosynthesis"))
               color = darkGreen;
            else if (typeString.equals("Energy Metabolism"))
               color = darkRed;
            else if (typeString.equals("Lipid metabolism"))
               color = darkBlue;
            else if (typeString.equals("Pigments"))
               color = darkPurple;
            else if (typeString.equals("Proteases"))
               color = lighterGreen;
            else if (typeString.equals("Purines"))
               color = lighterRed;
            else if (typeString.equals("Pyrimidines"))
               color = lighterBlue;
            else if (typeString.equals("Regulation"))
               color = lightGreen;
            else if (typeString.equals("RBS"))
               color = fuchsia;
            else if (typeString.equals("repeat_region"))
               color = khaki;
            else if (typeString.equals("Replication and Repair"))
               color = lightBlue;
            else if (typeString.equals("Transcription"))
               color = darkerBlue;
            else if (typeString.equals("Translation"))
               color = darkerGreen;
            else if (typeString.equals("Transport"))
               color = darkerPurple;

        // Draw the rectangle depicting the exon
            g.startHyperlink(dei, true);
            g.setColor(color);
       
            g.fillRect(target, start , end, upperBoundary, lowerBoundary);
          
            // The hyperlink anchor goes on the outer edge of the rectangle: the top when above the
            // line, the bottom when mirrored below it.
            g.updateHyperlink(g.getPoint(target, start, (upperBoundary > 0 ? upperBoundary : lowerBoundary)));
            
            // See if the legend is set to show this item. If so, create the legend icon, add it
          // to the Legend Panel
          
          if (Debug.legend && g.getLegend().isAddingItems())
          {
             // A legend swatch is added only while the debug legend flag is on and the legend is
             // collecting items. The XPath given with it selects every exon of the same type.
             java.awt.Image legendImage = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             Graphics swatch = legendImage.getGraphics();
             swatch.setColor(color);
             swatch.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
          
             g.getLegend().addItem(legendImage , typeString, "//bioml:exon[@bioml:type='" + typeString + "']", dei.getXPointer(), color);
          }
          g.endHyperlink();

          // paint a string
          

          final double scale = g.getTarget(target).getScale();
          // labels only in the detailed view
          if ((g.getLOD() == 80) && scale <= 1) {
             // Label width in pixels, counting both end positions. For example, exon 100 to 399 at
             // scale 0.05 gives 300 * 0.05 = 15 pixels, which meets the 12-pixel minimum.
             int labelPixels = (int) ((end - start + 1) * scale);
             String paintString = typeString;
             // to truncate the paintString to the space available 
             if (paintString.length() > g.getMaxLabelLength())
             {
                // shorten the String and append '...'

                int lengthForString = g.getMaxLabelLength() - 3;

                // With a maximum of 10 characters, a 15-character type keeps 7 characters plus
                // "...". If the maximum is 3 or less, the label is just "...".
                if (lengthForString > 0)
                   paintString = paintString.substring(0, lengthForString);
                else
                   paintString = "";

                paintString = paintString + "...";
             }
             // only label features of at least 12 pixels
             if (labelPixels >= 12 )
             {
				// OK to paint. Determine label placement
				int tempPos = start + end;
				// The label is centred at the exon's midpoint; integer division rounds it down,
				// for example 100 + 399 gives 249.
				tempPos = tempPos/2;
            
	            // Above the line the label spans ratio 1 up to startLabel; when mirrored it spans
	            // startLabel down to -1. Either way it is drawn only if isLabelSpaceAvailable
	            // reports room, so overlapping labels are skipped.
	            if (upperBoundary /*upper height*/ > 0) {
		            // top
		            if (g.isLabelSpaceAvailable(target, paintString, null, tempPos, 1, startLabel, 30))
		              g.drawString(target, paintString , null, tempPos, 1 , startLabel , 30);
	            } else {
					// bottom
			        if (g.isLabelSpaceAvailable(target, paintString, null, tempPos, startLabel, -1, 40))
			           g.drawString(target, paintString , null, tempPos, startLabel , -1 , 40);
	            }

         }
      }
	}
        else
        {
           // there is no type
            g.startHyperlink(dei, true);
            
          
          // Untyped exons are grouped in the legend as "No assigned type", with an XPath for exons
          // lacking a type attribute.
          if (Debug.legend && g.getLegend().isAddingItems())
          {
             java.awt.Image legendImage = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             Graphics swatch = legendImage.getGraphics();
             swatch.setColor(colorNoType);
             swatch.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             new ImageIcon(legendImage);
             
             g.getLegend().addItem(legendImage , "No assigned type", "//bioml:exon[not(@bioml:type)]", dei.getXPointer(), colorNoType);
          }
            // Untyped exons get the rectangle and hyperlink but never a text label.
            g.setColor(colorNoType);
            
            g.fillRect(target, start , end , upperBoundary, lowerBoundary);
    
            g.updateHyperlink(g.getPoint(target, start, (upperBoundary > 0 ? upperBoundary : lowerBoundary)));
            g.endHyperlink();

        }

       // Restores the caller's colour for both branches; the early returns above exit before the
       // colour is changed.
       g.setColor(colorBeforePaint);

    }
    
    /**
     * Adds only the legend swatch for an exon, drawing nothing on the target. The positions are
     * checked for presence but not parsed.
     */
    @Override
    public void updateLegendItem(AbstractLinearGraphics g, DTDElementInstance deiToAdd) throws Exception
    {
       String startStr = deiToAdd.getAttribute("start");
       String endStr = deiToAdd.getAttribute("end");

       // check start attribute
       if (startStr == null || startStr.equals(""))
       {
           System.err.println("Cannot paint an exon: attribute 'start' is missing");
           return;
       }
       
       // check end attribute
       if (endStr == null || endStr.equals(""))
       {
           System.err.println("Cannot paint an exon: attribute 'end' is missing");
           return;
       }

       // get the type of thing participating here
       String typeString = deiToAdd.getAttribute("type");

       // now, init the color
       if (typeString != null && !typeString.equals(""))
       {
           // Color the legend swatch according to the type attribute

           Color color = Color.yellow;
                   
                   
            if (typeString.equals("Amino Acid Biosynthesis"))
               color = red;
            else if (typeString.equals("CDS"))
               color = blue;
            else if (typeString.equals("Cell Envelope"))
               color = orange;
            else if (typeString.equals("rRNA"))
               color = brown;
            else if (typeString.equals("tRNA"))
               color = purple;
            else if (typeString.equals("Cellular Processes"))
               color = darkerRed;
            else if (typeString.equals("Central Intermediary Metabolism"))
               color = green;
            else if (typeString.equals("Cofactor Biosynthesis"))
               color = darkGreen;
            else if (typeString.equals("Energy Metabolism"))
               color = darkRed;
            else if (typeString.equals("Lipid metabolism"))
               color = darkBlue;
            else if (typeString.equals("Pigments"))
               color = darkPurple;
            else if (typeString.equals("Proteases"))
               color = lighterGreen;
            else if (typeString.equals("Purines"))
               color = lighterRed;
            else if (typeString.equals("Pyrimidines"))
               color = lighterBlue;
            else if (typeString.equals("Regulation"))
               color = lightGreen;
            else if (typeString.equals("RBS"))
               color = fuchsia;
            else if (typeString.equals("repeat_region"))
               color = khaki;
            else if (typeString.equals("Replication and Repair"))
               color = lightBlue;
            else if (typeString.equals("Transcription"))
               color = darkerBlue;
            else if (typeString.equals("Translation"))
               color = darkerGreen;
            else if (typeString.equals("Transport"))
               color = darkerPurple;

          // Unlike paint, this does not check whether the legend is collecting items, so the entry
          // is added whenever the debug legend flag is on.
          if (Debug.legend)
          {
             java.awt.Image legendImage = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             Graphics swatch = legendImage.getGraphics();
             swatch.setColor(color);
             swatch.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
          
             g.getLegend().addItem(legendImage , typeString, "//bioml:exon[@bioml:type='" + typeString + "']", deiToAdd.getXPointer(), color);
          }
        }
        else
        {
          if (Debug.legend)
          {
             java.awt.Image legendImage = g.getLegend().createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             Graphics swatch = legendImage.getGraphics();
             swatch.setColor(colorNoType);
             swatch.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
             new ImageIcon(legendImage);
             
             g.getLegend().addItem(legendImage , "No assigned type", "//bioml:exon[not(@bioml:type)]", deiToAdd.getXPointer(), colorNoType);
          }
        }
    }
    
    /**
     * Returns the type attribute, or "No assigned type" when it is absent or empty; that is the
     * same text the legend uses for untyped exons.
     */
    @Override
    public String getLegendLabel(DTDElementInstance dei)
    {
        String legendLabel = dei.getAttribute("type");
        
        if (legendLabel == null || legendLabel.equals(""))
        {
            return "No assigned type";
        }
        else
        {
            return legendLabel;
        }
    }
    
    @Override
    public String getToolTip(DTDElementInstance dei)
    {
        return null;
    }
}
