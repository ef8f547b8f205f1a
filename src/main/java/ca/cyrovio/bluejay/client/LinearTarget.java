package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.List;

/*
 * LinearTarget.java - An interface for drawing objects onto a GenomeSpace map.
 *
 */
public interface LinearTarget {

    /** General styling options. */
    public static final int
                  NONE                      = 0, // no styling
                  REV_COMP                  = 1, // reverse/complemented display
                  SHIFT                     = 2; // shifted by the shift amount

    /** Shape options */
    public static final int
                  STRAIGHT                    = 111,
                  CIRCULAR                    = 112;
    
    /**The size of the arrow head in pixels*/
    public static final int      ARROW_HEAD_SIZE       = 10;
    
    /**When we are using a line cap of BUTT the arrow head will look
    *more symmetric if we transform it over a little*/
    public static final double   ARROW_ARC_ADJUST      = 1;   

    /**
     * Sets a MaskPainter.
     */
    public void setMaskPainter(MaskPainter painter);
    
    /**
     * Returns the assigned MaskPainter.
     */
    public MaskPainter getMaskPainter();
    
     
    /**
     * Returns the ideal scale based on the current parameters. 
    */
    public double calculateIdealScale(Dimension visibleDimensions);
    
    /**
     * Returns the ideal scale, for a given subrange. 
    */
    public double calculateIdealScale(int range, Dimension visibleDimensions,
      LaneManager laneManager, int hSpace);

  
    /** Returns the minimum position. */
    public int getMinPosition();
    
    /** Returns the maximum position. */
    public int getMaxPosition();
    
    /** Sets the maximum position. */
    public void setMaxPosition(int maximum);
    
    /** Sets the minimum position. */  
    public void setMinPosition(int minimum);
    
    /** Returns the number of pixels above the top line.*/
    public int getAbovePixels();
    
    /** Returns the number of pixels above the bottom line.*/
    public int getBelowPixels();
    
    /** Sets the number of pixels above the top line.*/
    public void setAbovePixels(int pixels);
    
    /** Sets the number of pixels above the bottom line.*/
    public void setBelowPixels(int pixels);
  
    /** Returns the width in pixels. */
    public int getWidth();
    
    /** Returns the height in pixels. */
    public int getHeight();
    
    /** Sets the current scale. */
    public void setScale(double factor);
    
    /** Returns the current scale. */
    public double getScale();  
    
    /** Sets the shift amount. */
    public void setShift(int amount);
    
    /** Adds a display mode. */
    public void addMode(int mode);
    
    /** Removes a display mode. */
    public void removeMode(int mode);
    
    /** Returns the display mode flags, according to the styling options. */
    public int getModeFlags();
    
    /**
     * Draws a string at a position and layer.
     */
    public void drawString(Graphics graphics, String string,
      int position, double offset, int layer);
    
    /**
     * Draws a string associated with a waypoint at a position and layer.
     */
    public void drawString(Graphics graphics, String string,
      int position, double offset, double width, int layer);
    
    /**
     * Draws a string at an angle.
     * Angle in 360 degrees.
     */
    public void drawAngledString(Graphics graphics, String string,
      int position, double offset, int layer, double rotation);
    
    /**
     * Draws a string at an angle.
     * Angle in 360 degrees.
     */
    public void drawAngledString(Graphics graphics, String string,
      int position, double offset, double width, int layer, double rotation);
    
    /**
     * Draws a string vertically.
     */
    public void drawVerticalString(Graphics graphics, String string,
      int position, double offset, int layer);
    
     /**
     * Draws a waypoint with icon and text.
     */
    public void drawWaypointIcon(Graphics graphics, String string, Image i, int rgb, int colour,
      int position, int layer, double offset);
  
    /**
     * Draw a line with a position and offset.
     * This method accepts fractional units of offset. However, two
     * position units may be specified and offset ratio will be mapped across
     * the unit interval. To span a unit, offset1 MUST be 0 or less, and
     * offset2 must be greater than 0.  
     */
    public void drawLine(Graphics graphics, int position1, int position2,
      double offset1, double offset2);

    /**
     * Draw a line with two points with a position and offset.
     * This method accepts fractional units of offset. However, two
     * position units may be specified and offset ratio will be mapped across
     * the unit interval. To span a unit, offset1 MUST be 0 or less, and
     * offset2 must be greater than 0.  
     */
    public void drawLinkingLine(Graphics graphics,
      int position1, int position2, double offset1, double offset2, double offset,
      int location3, int location4, double yEnd1, double yEnd2, double curve);

    /**
     * Draws a rectangle.
     */
    public void drawRect(Graphics graphics, int x, int y, double width, double height);
    
    /**
     * Fills a rectangle.
     */    
    public void fillRect(Graphics graphics, int x, int y, double width, double height);
    
    /**
     * Fills a Arrow Shape.
     * The position and size note the coordinates of the 
     * very end of the ARROW and the size is the 
     * assumed rectangular size.
     */    
    public void fillArrowShape(Graphics graphics, int x, int y, double width, double height);
    
    /**
     * Draw an outline of an Arrow Shape.
     * The position and size note the coordinates of the 
     * very end of the ARROW and the size is the 
     * assumed rectangular size.
     */    
    public void drawArrowShape(Graphics graphics, int x, int y, double width, double height);
    
    /**
     * Draw an angled polygon based on a position and offset, and
     * a point, width and height.
     * Any positions of the polygon should be from the point = (0, 0)
     */    
    public void drawPolygon(Graphics graphics, Polygon polygon, Rectangle bounds,
      int position, int layer, double offset, double rotation);
    
    /**
     * Draw an angled polygon based on a position and offset, and
     * a point, width and height.
     * Any positions of the polygon should be from the point = (0, 0)
     */    
    public void fillPolygon(Graphics graphics, Polygon polygon, Rectangle bounds,
      int position, int layer, double offset, double rotation);
    
    /**
     * Draw an arc based on a position and offset.
     */
    public void drawArc(Graphics graphics, int x, int y, double width, double height,
        int start, int sweep);
    
    /**
     * Fill an arc based on a position and offset.
     */
    public void fillArc(Graphics graphics, int x, int y, double width, double height,
      int start, int sweep);
    
    /**
     * Draws an image.
     */
    public void drawImage(Graphics graphics, Image image,
      int position, int layer, double offset, double imageWidth);

    
    /**
     * Takes an object and draws it in the object anchor position.
     * Returning the info for info box coordinate determination.
     */
    public Object drawObject(Object anchor);

    /**
     * Returns the graphic point.
     */
    public Point getPointLocally(int position, double offset);
    
    /**
     * Returns the position at a given pixel coordinate.
     */
    public int getPositionLocally(Point point);
    
    /**
     * Returns the offset at a given pixel coordinate.
     */
    public double getHeightRatioLocally(Point point);

    /**
     * Returns true if the point is within the LinearTarget area.
     */
    public boolean isWithinTargetAreaLocally(Point point);
    
    /**
     * Clears the cached set of currently visible item positions.
     */
    public void clearVisiblePositionRange();
    
    /**
     * Returns the cached set of currently visible item positions.
     */
    public List getVisiblePositionRange();
    
    /**
     * Calculates the set of currently visible item positions for the given clip bounds.
     */
    public void calculateVisiblePositionRange(Rectangle clipBounds);
    
    /**
     * Returns the current shape, STRAIGHT or CIRCULAR.
     */
    public int getShape();

}
