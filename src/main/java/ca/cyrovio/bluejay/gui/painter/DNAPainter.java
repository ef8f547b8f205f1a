/*
 * Paints a DNA sequence element as the base target of a straight or circular map, then has its
 * child elements paint onto that target. paint reads the sequence length and settles a
 * TargetAppearance: a preserved one, the one stored on the element, or a new default. From the
 * graphics scale it picks a level of detail and boundary heights, builds a circular or straight
 * LinearTarget and registers it. It then draws the yellow backbone, the tick lines and the
 * position labels. The returned target index is handed to each child element before that child
 * paints, so child painters draw in ratios of this target's boundaries.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.lineartarget.CircularLinearTarget;
import ca.cyrovio.bluejay.client.lineartarget.StraightLinearTarget;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class DNAPainter extends BasicPainter implements AbstractBioPainter{

   /**
    * Sequence positions per pixel, taken from the graphics scale truncated to an int and forced to
    * at least 1; it also sets the spacing of ticks and labels.
    */
   private int posPerPixelScale;

   private static final int DEFAULT_START = 1; 
   private static final int DEFAULT_INIT_ANGLE = 270;
   /**
    * Minimum pixel room the circular compass labels need; below it the compass ring and its labels
    * are skipped.
    */
   private static final int PIXELS_NEEDED_FOR_LABEL = 70;

   /**
    * Backbone half-heights in pixels; they are divided by the current boundary to get y ratios.
    */
   private static int DNA_UPPER_BOUNDARY_PIXELS = 5;
   private static int DNA_LOWER_BOUNDARY_PIXELS = 5;
   private static final double STRAIGHT_LABEL_PIXELS = 30;
   
   // Y ratios far outside the target's drawn area
   private static final double INFINITE_TOP_RATIO = 111.1;
   private static final double INFINITE_BOTTOM_RATIO = -111.1;
   
   /**
    * Y ratio of the circular compass ring, just beyond the bottom boundary (ratio -1).
    */
   private static final double COMPASS_LINE_AT_RATIO = -1.1;
   
   private static final String UNBREAKABLE_STRING = "";
   

   private static Font fixed;
   /**
    * Formats the whole-kilobase part of position labels; it is fed an integer quotient, so it
    * never prints a fraction itself.
    */
   DecimalFormat df;

    // Logger
    private static Logger logger = Logger.getLogger(DNAPainter.class);

    public DNAPainter()
    {
        fixed = new Font("Monospaced", Font.PLAIN, 12);
        posPerPixelScale = 0;
        df = new DecimalFormat("0.#");

    }

    /**
     * Runs in a fixed order: the target must be registered before anything is drawn on it, and the
     * children paint last so they land on top of the backbone. Any exception is logged and
     * rethrown.
     */
    @Override
    public void paint(AbstractLinearGraphics g, DTDElementInstance dei) throws Exception
    {try {
        logger.debug("DNAPainter.paint() -- in DNAPAINTER");
        
        // A scale below 1 truncates to 0, for example 0.5 becomes 0, which the check below turns
        // into 1.
        posPerPixelScale = (int)g.getScale();
        
        // avoid a zero scale
        if (posPerPixelScale == 0)
            posPerPixelScale = 1;

        // the sequence length defaults to the text length of the element
        String end_string = dei.getAttribute("end");
        int end;
        if ((end_string != null) && !end_string.equals("")) {
           // Integer.decode also accepts hex with a 0x or # prefix and reads a leading 0 as octal;
           // a malformed value throws and leaves paint through the catch below.
           end = Integer.decode(end_string).intValue();
        } else {
           end = dei.toString().length();
        }
      
       TargetAppearance targetAppearance = null;

       if (g.isPreserveTargetAppearances())
       {
           // get targetAppearance object
           targetAppearance = g.getNextPreservedTargetAppearance();

           // check to see that the element type matches the DEI name  
           if (targetAppearance != null && !targetAppearance.getLocalName().equals(dei.getLocalName()))
           {
               // there is a problem
               new Exception("ERROR: TargetAppearance name '" + targetAppearance.getLocalName() + "' does not match DEI name '" + dei.getLocalName() + "'").printStackTrace();
               // Dropping the mismatched appearance sends control into the default branch below,
               // which builds a fresh one.
               targetAppearance = null;   
           }
       }
       else
       {
           // get targetAppearance object from DEI
           targetAppearance = dei.getTargetAppearance();
       }    


       // shapes: STRAIGHT (linear), CIRCULAR or HORI_TEXT (horizontal text)
       int shape = TargetAppearance.STRAIGHT;
       boolean isReverseComplement = false;
       boolean isShifted = false;
       
       // A default appearance spans positions 1 to end; it is circular only when the element's
       // shape attribute is exactly "circular", and it has neither reverse complement nor shift.
       if (targetAppearance == null)
       {
           if("circular".equals(dei.getAttribute("shape")))
               shape = TargetAppearance.CIRCULAR;

           targetAppearance = new TargetAppearance(shape, DEFAULT_START, end, false, dei.getLocalName(), dei.getXPointer(), true);

           isReverseComplement = false;
           isShifted = false;
       }
       else
       {
           shape = targetAppearance.getShape();
           isReverseComplement = targetAppearance.isReverseComplement();
           isShifted = targetAppearance.isShifted();
           logger.debug("DNAPainter.paint() -- for this appearance isReverse is " + isReverseComplement);
       }
       
       // Stores the appearance on the element, so a later paint without preserved appearances
       // reuses it, including any reverse or shift settings.
       dei.setTargetAppearance(targetAppearance);

       
       // For example, end 300000 at 100 positions per pixel gives 3000 pixels; that is over 2000
       // with a scale under 500, so the detailed level 80 is chosen.
       double d_lengthInPixels = ((double)end/posPerPixelScale);
       // set level of detail: 80 for the detailed view, 60 otherwise

       g.setLOD((posPerPixelScale < 500 && d_lengthInPixels > 2000) ? 80 : 60);
       
       final int currentLOD = g.getLOD();
       
       int DNA_TOP_BOUNDARY = 0;
       int DNA_BOTTOM_BOUNDARY = 0;
       
       // The detailed level gives the target 150-pixel boundaries, and every other level gives 50.
       // Child painters express heights as ratios of these, so their pixel sizes follow this
       // choice.
       if (currentLOD == 80)
       {
            DNA_BOTTOM_BOUNDARY = 150;
            DNA_TOP_BOUNDARY = 150;
       }
       else if (currentLOD == 70)
       {
            DNA_BOTTOM_BOUNDARY = 50;
            DNA_TOP_BOUNDARY = 50;
       }
       else
       {
            DNA_BOTTOM_BOUNDARY = 50;
            DNA_TOP_BOUNDARY = 50;
       }
       

       LinearTarget linearTarget = null;

        if (shape == TargetAppearance.CIRCULAR)
        {
            // rotate the circle so that the top position is drawn at the initial angle
            int angleOffset = (int)(-360.0 * (targetAppearance.getTopPosition() - 1) / end);

            // For example, top position 2501 with end 10000 gives -360*2500/10000 = -90, so the
            // start angle is 180.
            linearTarget = new CircularLinearTarget(g, DEFAULT_START, 
                                                       end, 
                                                       DNA_TOP_BOUNDARY, 
                                                       DNA_BOTTOM_BOUNDARY, 
                                                       1/(double)posPerPixelScale,
                                                       DEFAULT_INIT_ANGLE + angleOffset);
        }
        else if (shape == TargetAppearance.STRAIGHT)
        {  
           
            linearTarget = new StraightLinearTarget(g, DEFAULT_START, 
                                                        end, 
                                                        DNA_TOP_BOUNDARY, 
                                                        DNA_BOTTOM_BOUNDARY, 
                                                        1/(double)posPerPixelScale, false, false);
        }
        else if (shape == TargetAppearance.HORI_TEXT)
        {
             // split curves are painted as a straight target
             linearTarget = new StraightLinearTarget(g, DEFAULT_START, 
                                                        end, 
                                                        DNA_TOP_BOUNDARY, 
                                                        DNA_BOTTOM_BOUNDARY, 
                                                        1/(double)posPerPixelScale, false, false);
        } 
         
        // mode 1: reverse complement, mode 2: shifted
        if (isReverseComplement) {
            // Mode 1 is reverse complement and mode 2 is shifted; each mode is added or removed
            // explicitly so a reused target carries no stale state.
            linearTarget.addMode(1);
        } else {
            linearTarget.removeMode(1);
        }
        if (isShifted) {
            linearTarget.addMode(2);
            linearTarget.setShift(targetAppearance.getShift());
        } else {
            linearTarget.removeMode(2);
            linearTarget.setShift(0);
        }
        // The returned index names this target in every later draw call and is given to each child
        // element.
        int target = g.addTarget(linearTarget, dei, 20);

        g.drawString("\n", UNBREAKABLE_STRING, null);
        
        logger.debug("DNAPainter.paint() -- got to after addTarget");
        
        String label = "";

        // distance between tag positions
        int tagPositionIncrement = posPerPixelScale * 100;

        Color colorBeforePaint = g.getColor();

        // paint  
       final double DNA_PAINT_TOP_DISTANCE = INFINITE_TOP_RATIO;
       final double DNA_PAINT_BOTTOM_DISTANCE = INFINITE_BOTTOM_RATIO;
       
       // As ratios these are 5/150 (about 0.033) at the detailed level and 5/50 (0.1) otherwise,
       // so the backbone stays about 10 pixels tall.
       double CIRCLE_TOP_LABEL_PIXELS = DNA_UPPER_BOUNDARY_PIXELS;
       double CIRCLE_BOTTOM_LABEL_PIXELS = DNA_LOWER_BOUNDARY_PIXELS;
    
        // Draw the DNA itself
        g.startHyperlink(dei, true);
        g.setColor(Color.yellow);
        
        
        // Fills the backbone from position 1 to end, then anchors the element's hyperlink at the
        // top edge of its first position.
        g.fillRect(target, 1 , end, CIRCLE_TOP_LABEL_PIXELS/(double)DNA_TOP_BOUNDARY, -CIRCLE_BOTTOM_LABEL_PIXELS/(double)DNA_BOTTOM_BOUNDARY);
        
        g.updateHyperlink(g.getPoint(target, 1, CIRCLE_TOP_LABEL_PIXELS/(double)DNA_TOP_BOUNDARY));
        g.setColor(colorBeforePaint);
        // One tick every 100 pixels: at 10 positions per pixel the ticks fall at 1, 1001, 2001 and
        // so on.
        for (int i=1; i < end; i+=tagPositionIncrement)
        {
          g.drawLine(target, i, i, CIRCLE_TOP_LABEL_PIXELS/(double)DNA_TOP_BOUNDARY, -CIRCLE_BOTTOM_LABEL_PIXELS/(double)DNA_BOTTOM_BOUNDARY);
        }
        g.endHyperlink();

        if (shape == TargetAppearance.CIRCULAR)
        {
            // -=-=-=-=- circular tags -=-=-=-=-=-=-
            // check to see that we have at least PIXELS_NEEDED_FOR_LABEL pixels
            // for the labels
           
            final double CIRCLE_COMPASS_POINT_LINE = COMPASS_LINE_AT_RATIO - 5.0/DNA_BOTTOM_BOUNDARY;
            // With 50-pixel boundaries the tick ends at -1.1 - 0.1 = -1.2 and the labels sit at
            // -1.3, that is 5 and 10 pixels past the ring.
            final double CIRCLE_COMPASS_LABEL_LINE = COMPASS_LINE_AT_RATIO - 10.0/DNA_BOTTOM_BOUNDARY;
            
            // get distance in terms of pixels
            final double HORIZONT_DISTANCE_BETWEEN_STARTS = 
                end/(posPerPixelScale*2*Math.PI) - (-CIRCLE_COMPASS_LABEL_LINE)*DNA_BOTTOM_BOUNDARY;

            // The first term is the circle's radius in pixels, less the label offset. For example,
            // end 10000 at 10 positions per pixel gives about 159.2 - 65 = 94.2, which is at least
            // 70, so the compass is drawn.
            if (HORIZONT_DISTANCE_BETWEEN_STARTS >= PIXELS_NEEDED_FOR_LABEL )
            {
                g.drawLine(target, 1, end, COMPASS_LINE_AT_RATIO, COMPASS_LINE_AT_RATIO);
                
                for (int position=DEFAULT_START; position<end ; position+=tagPositionIncrement)
                {
                   // Only when end exceeds 20000, positions after the first become kilobase
                   // labels. One tenth digit is kept unless ticks are over 3000 apart or that
                   // digit is 0: 25301 with 200-position spacing gives "25.3K", and 1 stays "1".
                   String positionString = position != 1 && end > 20000 ? df.format(position/ 1000) + (tagPositionIncrement > 3000 || (position %1000)/100 == 0 ? "" : "."+((position %1000)/100)) + "K" : ""+position;
                   g.drawString(target, positionString , null, position, CIRCLE_COMPASS_LABEL_LINE , DNA_PAINT_BOTTOM_DISTANCE, 40);
                   g.drawLine(target, position, position, COMPASS_LINE_AT_RATIO, CIRCLE_COMPASS_POINT_LINE);
                }
            }
        }
        else if (shape == TargetAppearance.STRAIGHT)
        {
            // Label offset of 30 pixels as a ratio: 0.6 with 50-pixel boundaries, 0.2 with 150.
            final double TAG_BUMP_DOWN = STRAIGHT_LABEL_PIXELS/ (double)DNA_TOP_BOUNDARY;
            // -=-=-=-=-= straight tags -=-=-=-=-=-=-
            for (int i=1; i<end ; i+=tagPositionIncrement)
            {
               String iString = i != 1 && end > 20000 ? df.format(i/ 1000) + (tagPositionIncrement > 3000 || (i %1000)/100 == 0 ? "" : "."+((i %1000)/100)) + "K" : ""+i;
                g.drawString(target, iString, null, i, DNA_PAINT_TOP_DISTANCE, TAG_BUMP_DOWN , 30);

            }
          }
          else if (shape == TargetAppearance.HORI_TEXT)
          {
                // -=-=-=-=-= split curves -=-=-=-=-=-=-
              final double TAG_BUMP_UP_TOP = STRAIGHT_LABEL_PIXELS/ (double)DNA_TOP_BOUNDARY;
              for (int i=1; i<end ; i+=tagPositionIncrement)
              {
               // Builds the same kilobase text as the other branches, but uses integer
               // concatenation instead of the formatter.
               String iString = i != 1 && end > 20000 ? (i)/ 1000 + (tagPositionIncrement > 3000 || (i %1000)/100 == 0 ? "" : "."+((i %1000)/100)) + "K" : ""+i;
                g.drawString(target, iString , null, i, DNA_PAINT_TOP_DISTANCE , TAG_BUMP_UP_TOP, 30);
             }
           }

       // paint the child elements on this target
       for (Node child = dei.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only element children paint; each is pointed at this target first, so its painter
            // can look up this target's appearance and scale.
            if (child instanceof DTDElementInstance) {
                logger.debug("DNAPainter.paint() -- DNA calling element paint for "+((DTDElementInstance)child).getLocalName());                
                ((DTDElementInstance)child).setTarget(target);
                ((DTDElementInstance)child).paint(g);
            }
       }


        g.drawString("\n", UNBREAKABLE_STRING, null);

   // Leaves the colour black rather than restoring the colour saved before painting.
   g.setColor(Color.black);

} catch (Exception e) {
logger.warn(e.getMessage());
throw e;
}
    }
    
    /**
     * DNA elements contribute no legend entry, label or tooltip.
     */
    @Override
    public void updateLegendItem(AbstractLinearGraphics g, DTDElementInstance deiToAdd) throws Exception
    {}
    
    @Override
    public String getLegendLabel(DTDElementInstance dei)
    {
        return null;
    }
    @Override
    public String getToolTip(DTDElementInstance dei)
    {
        return null;
    }
}
