package ca.cyrovio.bluejay.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * Interface representing display options: the font, the margins, the background and
 * foreground colours, and whether or not the user is allowed to modify the options.
 */
public interface DisplayOptions {

  /**
   * Allow the user to modify options.
   */
  public void allowUserChange();

  /**
   * Font and colours are plain properties; the interface leaves open how allowUserChange affects
   * these setters.
   */
  public Font getFont();
  
  public void setFont( Font theFont );
  
  /**
   * Each of the four margins has its own getter and setter; the interface sets no unit or range
   * for them.
   */
  public int getLeftMargin();
  
  public void setLeftMargin( int leftMargin );

  public int getRightMargin();
  
  public void setRightMargin( int rightMargin );

  public int getTopMargin();
  
  public void setTopMargin( int topMargin );

  public int getBottomMargin();
  
  public void setBottomMargin( int bottomMargin );

  /**
   * Return the background color.
   * @return the background color.
   */
  public Color getBackgroundColor();

  /**
   * Modify the background color.
   * @param bgColor the background color.
   */
  public void setBackgroundColor(Color bgColor);

  /**
   * Return the foreground color.
   */
  public Color getForegroundColor();

  /**
   * Modify the foreground color.
   * @param fgColor the foreground color.
   */
  public void setForegroundColor(Color fgColor);

}
