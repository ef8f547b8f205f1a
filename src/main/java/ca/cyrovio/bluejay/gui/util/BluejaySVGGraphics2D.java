/*
 * Records Graphics2D drawing calls as SVG text instead of pixels, and writes the whole document
 * once, when dispose runs. Each supported drawing method first calls openGroupTagIfNeeded. That
 * method turns the current stack of translations and rotations into a <g transform> tag and starts
 * a new group buffer whenever that tag text changes. The drawing method then appends its SVG
 * element to the group buffer, using the current color, stroke width and font. dispose closes the
 * open group and the svg element, builds the XML header from setSize and setViewbox, and sends the
 * header followed by every stored group to a UTF-8 file or to a BluejayUObjectWindow. Calls that
 * have no SVG counterpart here only print a warning to standard error.
 */
package ca.cyrovio.bluejay.gui.util;

import ca.cyrovio.bluejay.client.lineartarget.CircularArea;
import ca.cyrovio.bluejay.gui.BluejayUObjectWindow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

// Note that the SVG that it will print might be transformed
// if a "translation" occurs when you are in the middle of several
// other transformations.
public class BluejaySVGGraphics2D extends Graphics2D
{
    /**
     * Current color, used for both stroke and fill attributes; colorToString writes only red,
     * green and blue, so any alpha is dropped.
     */
    private Color mainColor;
    /**
     * Its family name is written on text elements, and its ascent, taken from the off-screen
     * metrics, becomes the font-size.
     */
    private Font mainFont;
    /**
     * Only its line width reaches the output, through strokeWidthToString; caps, joins and dashes
     * are copied in but never written.
     */
    private BasicStroke mainStroke;
    /**
     * Set by setSize; dispose reads its width and height for the svg element and for the default
     * viewBox, so setSize is expected before dispose.
     */
    private Dimension mainCanvasDimension;
    /**
     * Null means dispose uses a viewBox at 0,0 with the canvas width and height.
     */
    private Rectangle mainViewbox;
    /**
     * Static, so every instance shares it, and each call to initialize replaces it with a new
     * off-screen Graphics.
     */
    private static Graphics dummyFontMetricGraphics; // only used to obtain font metrics
    /**
     * Holds SVGTranslation and SVGRotation entries in call order, oldest at the bottom;
     * openGroupTagIfNeeded writes the whole stack, bottom first, as one transform attribute.
     */
    private Stack transformStack;
    /**
     * Count of <g> tags opened and not yet closed; openGroupTagIfNeeded closes the previous tag
     * before opening a new one, so the count stays at zero or one.
     */
    private int numOpenGroupTags;
    /**
     * currentGroupTag holds the exact text of the last <g> tag opened; it starts empty, so the
     * first drawing call always opens a group.
     */
    private String suggestedGroupTag, currentGroupTag;

    // File output:
    private String outputFileName;
    /**
     * Receives the output only when outputFileName is null or empty.
     */
    private BluejayUObjectWindow outputSvgWindow;
    /**
     * SVG text of the group currently open; every drawing method appends its element here.
     */
    private StringBuffer currentGroupBuffer;
    /**
     * Finished group texts, in order; the first entry is the text gathered before any group was
     * opened, which is normally empty.
     */
    private Vector allGroupsContent;
    /**
     * Lets dispose produce output only once, even when both an explicit call and finalize reach
     * it.
     */
    private boolean haveNotDisposedYet;

    /**
     * Sets no state and calls no initializer; only the two public constructors go through
     * initialize.
     */
    private BluejaySVGGraphics2D(){
    }

    /**
     * The name is trimmed; if it is empty, dispose finds no file and no window and discards the
     * drawing.
     */
    public BluejaySVGGraphics2D(String fileName){
	this.outputFileName = fileName.trim();
	this.outputSvgWindow = null;
	initialize();
    }

    /**
     * Output goes to the window, since outputFileName stays null.
     */
    public BluejaySVGGraphics2D(BluejayUObjectWindow outputWindow){
	this.outputFileName = null;
	this.outputSvgWindow = outputWindow;
	initialize();
    }

    /**
     * Resets all recording state. The default BasicStroke has width 1, so no stroke-width
     * attribute is written until setStroke changes the width.
     */
    private void initialize(){
	haveNotDisposedYet = true;
	transformStack = new Stack();
	allGroupsContent = new Vector();
	currentGroupBuffer = new StringBuffer();
	numOpenGroupTags = 0;
	suggestedGroupTag = "";
	currentGroupTag = "";
	mainColor = Color.black;
	mainStroke = new BasicStroke();
	mainCanvasDimension = null;
	mainViewbox = null;

	// A small off-screen image supplies a Graphics that is used only for font metrics; its default
	// font becomes the starting mainFont.
	dummyFontMetricGraphics = (new BufferedImage(11, 11, BufferedImage.TYPE_INT_BGR)).getGraphics();
	mainFont = dummyFontMetricGraphics.getFont();
    }


    public void setSize(Dimension d){
	// Copies the dimension, so later changes to the caller's object do not affect the output size.
	mainCanvasDimension = new Dimension(d);
    }

    public void setViewbox(Rectangle r){
	// Copies the rectangle; passing null restores the default viewBox computed in dispose.
	mainViewbox = ( r==null ? null : new Rectangle(r) );
    }


    /**
     * Multiplies degrees into radians; dividing by it turns radians back into degrees for the
     * rotate() text.
     */
    private static final double RAD_PER_DEGREE = PI / 180.0;
    /**
     * Tolerance that rotate compares squared center distances and squared angles against, and that
     * fill_OLD uses to nudge angles off multiples of 90.
     */
    private static final double ALMOST_ZERO = 1E-6;
    private static final int SWEEP_CENTER_ON_LEFT_HAND = 0;
    private static final int SWEEP_CENTER_ON_RIGHT_HAND = 1;
    /**
     * A mutable integer offset, so that translate can add a new shift to the top entry instead of
     * pushing another one.
     */
    private class SVGTranslation{
	public int tx, ty;
	private SVGTranslation(){}
	public SVGTranslation(int tx, int ty){
	    this.tx = tx;
	    this.ty = ty;
	}
    }
    /**
     * A rotation in radians about the point (cx, cy); it is mutable so that rotate can accumulate
     * angles about the same center.
     */
    private class SVGRotation{
	public double angleRad;
	public double cx, cy;
	private SVGRotation(){}
	public SVGRotation(double angleRad, double cx, double cy){
	    this.angleRad = angleRad;
	    this.cx = cx;
	    this.cy = cy;
	}
    }



    // The purpose of this is to make one group open at a time...
    private void openGroupTagIfNeeded(){
	// Builds the tag for the current stack, then compares it with the open one. Drawing calls made
	// without any transform change in between therefore share one <g> element.
	Object currentTransformation;

	int len = transformStack.size();
	// With an empty stack the tag is a bare <g>, so no identity transform attribute is written.
	String groupTag = (len>0 ? "\t<g transform=\"" : "\t<g");

	// check the length of the stack to see whether or not we add a transform=""
	//    we can thus avoid adding "faux transformations", which might "pollute" the final SVG
	for(int i=0;i<len; i++){
	    currentTransformation = transformStack.elementAt(i);
	    if(currentTransformation instanceof SVGTranslation){
		SVGTranslation t = (SVGTranslation) currentTransformation;
		// Translations are whole numbers and are written without formatting, for example
		// translate(5 -3).
		groupTag += "translate(" + t.tx + " " + t.ty + ") ";
	    }
	    else if(currentTransformation instanceof SVGRotation){
		SVGRotation r = (SVGRotation) currentTransformation;
		// A rotation about a point becomes translate to the center, rotate, then translate back.
		// For example, PI/2 about (10,20) gives translate(10.000 20.000) rotate(90.000)
		// translate(-10.000 -20.000).
		groupTag += "translate(" + df.format(r.cx) + " " + df.format(r.cy) + ") ";
		groupTag += "rotate(" + df.format(r.angleRad / RAD_PER_DEGREE) + ") ";
		groupTag += "translate(" + df.format(-r.cx) + " " + df.format(-r.cy) + ") ";
	    }
	}
	groupTag += (len>0 ? "\">\n" : ">\n");

	// Only a different tag text starts a new group. If a transform is pushed and then popped again
	// before any drawing, the tag text is unchanged and drawing continues in the same group.
	if(!groupTag.equals(currentGroupTag)){
	    // we need to open a new group, but first we close the old group if there was one open
	    if(numOpenGroupTags>0){
		// Closes the group that is ending, so that its buffer is complete before it is stored.
		currentGroupBuffer.append("\t</g>\n");
		numOpenGroupTags--;
	    }
	    // Stores the finished buffer. On the first call this is the empty text gathered before any
	    // group existed.
	    allGroupsContent.add(currentGroupBuffer.toString());
	    currentGroupBuffer = new StringBuffer();
	    currentGroupTag = groupTag;
	    // The new buffer starts with the opening tag; its closing tag is appended later, either
	    // here or in dispose.
	    currentGroupBuffer.append(currentGroupTag);
	    numOpenGroupTags++;
	}
    }


    private String colorToString(){
	// Gives text such as rgb(255,0,0), built from the 0 to 255 channels.
	return ("rgb(" + mainColor.getRed() + "," + mainColor.getGreen() + "," + mainColor.getBlue() + ")");
    }

    private String strokeWidthToString(){
	double strokeSize = this.mainStroke.getLineWidth();
	// A width within 0.01 of 1 gives an empty string, so the SVG default of 1 applies. For
	// example, width 1.005 is omitted and width 2.5 gives stroke-width="2.500".
	return ( ((strokeSize-1)*(strokeSize-1))<0.0001 ? "" :
		 "stroke-width=\"" + df.format(strokeSize) + "\"" );
    }

    public void clearRect(int x, int y, int width, int height){
	// Like most of the methods below that only print a warning, this draws nothing and changes no
	// state.
	System.err.println("Warning: BluejaySVGGraphics2D.clearRect(...) not implemented");
    }

    public void clipRect(int x, int y, int width, int height){
	System.err.println("Warning: BluejaySVGGraphics2D.clipRect(...) not implemented");
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy){
	System.err.println("Warning: BluejaySVGGraphics2D.copyArea(...) not implemented");
    }

    public Graphics create(){
	// Returns null, so callers that ask for a child graphics get no object to draw on.
	System.err.println("Warning: BluejaySVGGraphics2D.create(...) not implemented");
	return null;
    }

    public Graphics create(int x, int y, int width, int height){
	System.err.println("Warning: BluejaySVGGraphics2D.create(...) not implemented");
	return null;
    }




    /**
     * Three fixed decimals with US symbols, so numbers always use a period as the separator
     * whatever the default locale is, as SVG needs. For example, 1.23456 becomes "1.235" and 2
     * becomes "2.000".
     */
    private static final DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    public void dispose(){
	try{
	    // Runs only on the first call. Later calls, including the one from finalize, do nothing.
	    if(haveNotDisposedYet){
		// make sure to close all the group tags
		while(numOpenGroupTags>0){
		    // Closes the group left open by the last openGroupTagIfNeeded.
		    currentGroupBuffer.append("\t</g>\n");
		    numOpenGroupTags--;
		}
    
    
		// close the SVG file tag
		currentGroupBuffer.append("</svg>\n");
		// The closing svg tag ends the last buffer, so it becomes the final stored entry.
		allGroupsContent.add(currentGroupBuffer.toString());
		currentGroupBuffer = new StringBuffer();
    
		    
		// The default viewBox covers the canvas from 0,0, so one user unit maps to one output
		// unit.
		if(mainViewbox == null)
		    mainViewbox = new Rectangle(0, 0, mainCanvasDimension.width, mainCanvasDimension.height);
    
		String groupTagString;
		// The header is built last but written first, because the svg element needs the final
		// width, height and viewBox.
		groupTagString = "<?xml version=\"1.0\" standalone=\"no\"?>\n" +
		    "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\"\n" +
		    "\"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">\n" +
		    "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n";
		// The width and height come from setSize, and the viewBox from setViewbox or from the
		// default above.
		groupTagString +=
		    "\twidth=\"" + mainCanvasDimension.width +
		    "\" height=\"" + mainCanvasDimension.height +
		    "\" viewBox=\"" + mainViewbox.x + " " + mainViewbox.y + " " + mainViewbox.width + " " + mainViewbox.height + "\" " +
		    "xml:space=\"preserve\">\n";
    
    
    
		// now we write down everything at once!
		if(outputFileName != null && !("".equals(outputFileName))){
		    // FileOutputStream replaces any existing file; the header and then each stored group
		    // are written in order as UTF-8 text.
		    Writer fileWriter = new OutputStreamWriter(new FileOutputStream(new File(outputFileName)), "UTF-8");
		    fileWriter.write(groupTagString);
		    for(int i=0, toPrint = allGroupsContent.size(); i<toPrint; i++)
			fileWriter.write( (String) allGroupsContent.elementAt(i) );
		    fileWriter.close();
		}
		else if(outputSvgWindow != null){
		    // The window gets the header, a flush, all group texts and a second flush.
		    outputSvgWindow.write(groupTagString);
		    outputSvgWindow.flush();
		    for(int i=0, toPrint = allGroupsContent.size(); i<toPrint; i++)
			outputSvgWindow.write( (String) allGroupsContent.elementAt(i) );
		    outputSvgWindow.flush();
		}
		// otherwise, we just trash everything...
    
    
		haveNotDisposedYet = false;
		// Cleared after writing, so the recorded drawing is released even though the object itself
		// lives on.
		transformStack.removeAllElements();
		allGroupsContent.removeAllElements();
	    }
	}
	catch(IOException ioe){
	    // An IOException skips the clearing step above, so haveNotDisposedYet stays true.
	    ioe.printStackTrace();
	}
    }

    public void draw3DRect(int x, int y, int width, int height, boolean raised){
	System.err.println("Warning: BluejaySVGGraphics2D.draw3DRect(...) not implemented");
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle){
	System.err.println("Warning: BluejaySVGGraphics2D.drawArc(...) not implemented");
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawBytes(...) not implemented");
    }

    public void drawChars(char[] data, int offset, int length, int x, int y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawChars(...) not implemented");
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) not implemented");
	return false;
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int x, int y, ImageObserver observer) not implemented");
	(new Exception("MUST fix SVG DrawImage(Image img, int x, int y, ImageObserver observer)!!!")).printStackTrace();
	return false;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) not implemented");
	return false;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) not implemented");
	return false;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) not implemented");
	return false;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) not implemented");
	return false;
    }


    // The line is extended by half a unit at both ends
    private String lineToString(double ax, double ay, double bx, double by){
	// The length is used to normalize the direction from b to a.
	double distFromFirstToLastPoint = sqrt( (ax-bx)*(ax-bx) + (ay - by)*(ay - by) );
	if(distFromFirstToLastPoint == 0)
	    distFromFirstToLastPoint = 1; // a single point has no direction to extend along
	// Each end is pushed out by this many user units along the line.
	double yummy = .5;
	// For example, (0,0) to (10,0) gives a distance of 10 and a path from (-0.5,0) to (10.5,0).
	// For a single point the direction terms are zero, so both ends stay on the point.
	double pt1x = (ax + yummy*(ax-bx)/distFromFirstToLastPoint), pt1y = (ay +yummy*(ay-by)/distFromFirstToLastPoint);
	double pt2x = (bx + yummy*(bx-ax)/distFromFirstToLastPoint), pt2y = (by +yummy*(by-ay)/distFromFirstToLastPoint);
	String lineString = "";
	lineString += "\t\t<path d=\"M " + df.format(pt1x) + " " + df.format(pt1y) + " ";
	// add the line
	lineString += "L " + df.format(pt2x) + " " + df.format(pt2y) + "\" ";
	// add the color (such information is in colorToString() already)
	lineString += "stroke=\"" + colorToString() + "\" ";
	// add stroke size information and close tag
	lineString += strokeWidthToString() + "/>\n";
	return lineString;
    }

    public void drawLine(int ax, int ay, int bx, int by){
	// Opened before appending, so the line lands inside the group that carries the current
	// transforms.
	openGroupTagIfNeeded();
	currentGroupBuffer.append( lineToString(ax, ay, bx, by) );
    }

    public void drawOval(int x, int y, int width, int height){
	// recall that ellipse has "rx" and "ry" not "width" and "height" ...

	openGroupTagIfNeeded();
	String ellipseString = "";
	// For example, drawOval(10,20,30,40) gives cx 25, cy 40, rx 15 and ry 20. Division uses
	// doubles, so odd sizes keep their half units.
	ellipseString += "\t\t<ellipse cx=\"" + df.format(x + ((double)width)/2.0) + "\" cy=\"" + df.format(y + ((double)height)/2.0) + "\" ";
	ellipseString += "rx=\"" + df.format(((double)width)/2.0) + "\" ry=\"" + df.format(((double)height)/2.0) + "\"\n";
	ellipseString += "\t\t\tfill=\"none\" stroke=\"" + colorToString() + "\" " + strokeWidthToString() + "/>\n";

	currentGroupBuffer.append(ellipseString);
	
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints){
	System.err.println("Warning: BluejaySVGGraphics2D.drawPolygon(...) not implemented");
    }

    public void drawPolygon(Polygon p){
	System.err.println("Warning: BluejaySVGGraphics2D.drawPolygon(...) not implemented");
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints){
	System.err.println("Warning: BluejaySVGGraphics2D.drawPolyline(...) not implemented");
    }


    /**
     * Coordinates are written as plain integers, without df, with no fill and with the current
     * stroke.
     */
    public void drawRect(int x, int y, int width, int height){
	openGroupTagIfNeeded();
	String rectString = "";
	rectString += "\t\t<rect x=\"" + x + "\" y=\"" + y + "\" width=\"" + width + "\" height=\"" + height + "\"\n";
	rectString += "\t\t\tfill=\"none\" stroke=\"" + colorToString() + "\" " + strokeWidthToString() + "/>\n";
	currentGroupBuffer.append(rectString);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
	System.err.println("Warning: BluejaySVGGraphics2D.drawRoundRect(...) not implemented");
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawString(...) not implemented");
    }

    public void drawString(String str, int x, int y){

	// only the font family and the ascent (as font size) are written

	openGroupTagIfNeeded();
	String stringToWrite = "\t\t<text x=\"" + x + "\" y=\"" + y + "\" ";
	stringToWrite += "font-family=\"" + mainFont.getFamily() + "\" ";
	// The pixel ascent of the current font becomes the font-size, not its point size;
	// getFontMetrics also prints a line to standard error.
	int actualSize = getFontMetrics().getAscent();
	stringToWrite += "font-size=\"" + actualSize + "\" ";
	stringToWrite += "fill=\"" + colorToString() + "\" ";
	stringToWrite += ">\n";
	// & is escaped before <, otherwise the & in &lt; would itself become &amp;lt;. Other
	// characters are written as they are.
	stringToWrite += str.replaceAll("&", "&amp;").replaceAll("<", "&lt;") + "\n\t\t</text>\n";
	currentGroupBuffer.append(stringToWrite);
    }


    public void fill3DRect(int x, int y, int width, int height, boolean raised){
	System.err.println("Warning: BluejaySVGGraphics2D.fill3DRect(...) not implemented");
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle){
	System.err.println("Warning: BluejaySVGGraphics2D.fillArc(...) not implemented");
    }

    public void fillOval(int x, int y, int width, int height){
	// Fill only, with no stroke attribute; the center and radii are computed as in drawOval.
	openGroupTagIfNeeded();
	currentGroupBuffer.append("\t\t<ellipse cx=\"" + df.format(x + ((double)width)/2.0) + "\" cy=\"" + df.format(y + ((double)height)/2.0) + "\" ");
	currentGroupBuffer.append("rx=\"" + df.format(((double)width)/2.0) + "\" ry=\"" + df.format(((double)height)/2.0) + "\" ");
	currentGroupBuffer.append("fill=\"" + colorToString() + "\"  />\n");
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints){
	openGroupTagIfNeeded();
	// A stroke of width 1 in the fill color is added, and each point is written as " x,y" from the
	// first nPoints entries of both arrays.
	currentGroupBuffer.append("\t\t<polygon fill=\"" + colorToString() + "\" " + "stroke=\"" + colorToString() + "\" " + "stroke-width=\"" + 1 + "\" " +
			    "points=\"");
	for(int i=0;i<nPoints;i++)
	    currentGroupBuffer.append(" " + xPoints[i] + "," + yPoints[i]);
	currentGroupBuffer.append("\" />\n");
	// Prints a message to standard error on every call.
	System.err.println("TOBIAS:::::: BluejaySVGGraphics2D.fillPolygon(...) Is implemented let see how it works");
    }


    public void fillPolygon(Polygon p){
	System.err.println("Warning: BluejaySVGGraphics2D.fillPolygon(...) not implemented");
    }

    public void fillRect(int x, int y, int width, int height){
	// Integer coordinates, filled with the current color and given no stroke.
	openGroupTagIfNeeded();
	currentGroupBuffer.append("\t\t<rect x=\"" + x + "\" y=\"" + y + "\" width=\"" + width + "\" height=\"" + height + "\" ");
	currentGroupBuffer.append("fill=\"" + colorToString() + "\" />\n");
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
	System.err.println("Warning: BluejaySVGGraphics2D.fillRoundRect(...) not implemented");
    }


    public void finalize(){
	// Routes through dispose, so an instance that is never disposed explicitly can still write its
	// output if it gets finalized; the flag in dispose keeps this from producing a second copy.
	dispose();
    }

    public Shape getClip(){
	System.err.println("Warning: BluejaySVGGraphics2D.getClip(...) not implemented");
	return null;
    }

    public Rectangle getClipBounds(){
	System.err.println("Warning: BluejaySVGGraphics2D.getClipBounds(...) not implemented");
	return null;
    }

    public Rectangle getClipBounds(Rectangle r){
	System.err.println("Warning: BluejaySVGGraphics2D.getClipBounds(...) not implemented");
	return null;
    }

    public Color getColor(){
	return mainColor;
    }

    public Font getFont(){
	return mainFont;
    }

    public FontMetrics getFontMetrics(){
	// Prints a line to standard error on every call, including each call made by drawString.
	System.err.println("TOBIAS ::: dummyFontMetricGraphics = " + dummyFontMetricGraphics + "\t\t\n mainFont = " + mainFont);
	// Metrics come from the shared off-screen Graphics, so they match that device, not the SVG
	// viewer.
	return dummyFontMetricGraphics.getFontMetrics(mainFont);
    }

    public FontMetrics getFontMetrics(Font f){
	// metrics come from the off-screen graphics, not from the SVG output
	return dummyFontMetricGraphics.getFontMetrics(f);
    }

    public boolean hitClip(int x, int y, int width, int height){
	System.err.println("Warning: BluejaySVGGraphics2D.hitClip(...) not implemented");
	return false;
    }

    public void setClip(int x, int y, int width, int height){
	System.err.println("Warning: BluejaySVGGraphics2D.setClip(...) not implemented");
    }

    public void setClip(Shape s){
	System.err.println("Warning: BluejaySVGGraphics2D.setClip(...) not implemented");
    }

    public void setColor(Color c){
	// Stores the reference as given; the color is only read when later elements are written.
	mainColor = c;
    }

    public void setFont(Font f){
	mainFont = f;
    }

    public void setPaintMode(){
	System.err.println("Warning: BluejaySVGGraphics2D.setPaintMode(...) not implemented");
    }

    public void setXORMode(Color c1){
	System.err.println("Warning: BluejaySVGGraphics2D.setXORMode(...) not implemented");
    }

    public String toString(){
	System.err.println("Warning: BluejaySVGGraphics2D.toString(...) not implemented");
	return null;
    }



    public void translate(int x, int y){
	Object currentTransformation;

	// A zero shift leaves the stack unchanged, so it adds no empty translate to the group tag.
	if(x==0 && y==0)
	    return;
	// a translation on top of another translation is merged into it
	boolean isOnlyTranslation=true;
	// Only the top entry is merged. A translation sitting under a rotation is not touched, which
	// keeps the order of transforms.
	if(!transformStack.empty()){
	    currentTransformation = transformStack.peek();
	    if(currentTransformation instanceof SVGTranslation){
		SVGTranslation t = (SVGTranslation) currentTransformation;
		t.tx += x;
		t.ty += y;
		// When the sum cancels out, the entry is removed. For example, translate(5,3) followed by
		// translate(-5,-3) pops it, and the next group tag is the same as before the first call.
		if(t.tx==0 && t.ty==0)
		    transformStack.pop(); // going back to where we were w/o the transformation		    
		isOnlyTranslation = false;
	    }
	}
	// Pushed when the stack is empty or its top entry is a rotation.
	if(isOnlyTranslation)
	    transformStack.push( new SVGTranslation(x, y) );
    }

    public void addRenderingHints(Map m){
	System.err.println("Warning: BluejaySVGGraphics2D.addRenderingHints(...) not implemented");
    }

    public void clip(Shape s){
	System.err.println("Warning: BluejaySVGGraphics2D.clip(...) not implemented");
    }


    public void draw(Shape s){
	// Only the double-precision shape classes are matched here; Line2D.Float and other shapes fall
	// through to the warning.
	if(s instanceof Line2D.Double){
	    openGroupTagIfNeeded();
	    Line2D.Double l = (Line2D.Double) s;
	    currentGroupBuffer.append( lineToString(l.x1, l.y1, l.x2, l.y2) );
	}
	else if(s instanceof Ellipse2D.Double){
	    openGroupTagIfNeeded();
	    Ellipse2D.Double e = (Ellipse2D.Double) s;
	    // An Ellipse2D bounding box turns into an SVG center and radii, for example x 0, width 10
	    // becomes cx 5 and rx 5.
	    double cx = e.x + e.width/2, cy = e.y + e.height/2;
	    double rx = e.width/2;
	    double ry = e.height/2;
	    String eString = "\t\t<ellipse cx=\"" + df.format(cx) + "\" cy=\"" + df.format(cy) + "\" ";
	    eString += "rx=\"" + df.format(rx) + "\" ry=\"" + df.format(ry) + "\"\n";
	    eString += "\t\t\tfill=\"none\" stroke=\"" + colorToString() + "\" " + strokeWidthToString() + "/>\n";
	    currentGroupBuffer.append(eString);
	}
	else if(s instanceof Arc2D.Double){
	    openGroupTagIfNeeded();
	    // circular arcs are approximated with cubic Bezier curves

	    Arc2D.Double ellipseArc = (Arc2D.Double) s;
	    Point2D.Double centerPoint = new Point2D.Double(ellipseArc.getCenterX(), ellipseArc.getCenterY());
	    // Only the width is read, so every arc is drawn as circular, with radius half the width.
	    double rayon = ellipseArc.getWidth()/2.0;
	    double globalAngle = ellipseArc.getAngleExtent();
	    // Java2D gives arc angles in degrees, counterclockwise from the positive x axis.
	    double angleStart = ellipseArc.getAngleStart() * RAD_PER_DEGREE;
	    double angleEnd = angleStart + globalAngle*RAD_PER_DEGREE;
  
	    Point2D.Double ptDepart, ptArrivee, vect1, vect2;
 
	    // The angle is negated because screen y grows downward. For example, start 90, center
	    // (0,0) and radius 10 give vect1 (0,-1) and a start point at (0,-10), which is the top of
	    // the circle.
	    vect1 = new Point2D.Double( cos(-angleStart), sin(-angleStart) );
	    vect2 = new Point2D.Double( cos(-angleEnd), sin(-angleEnd) );
	    ptDepart = new Point2D.Double(centerPoint.x + rayon*(vect1.x), centerPoint.y + rayon*(vect1.y) );
	    ptArrivee = new Point2D.Double(centerPoint.x + rayon*(vect2.x), centerPoint.y + rayon*(vect2.y) );

	    // three different cases:
	    //     1) It's a tiny arc that looks straight! (this means very small angle)
	    //     2) It's a simple arc (small angle)
	    //     3) It goes past the 180 degrees (we will split into two arcs)
	    if(globalAngle<0)
		return;
	    // Like the negative extents just above, extents of 360 or more return without appending
	    // anything.
	    if(globalAngle>=360) // we don't deal with angles >= 360
		return;
	    // An extent under 1 degree is written as a straight segment from the start point to the
	    // end point.
	    if(globalAngle<DEGREE_ANGLE_AT_WHICH_ARC_IS_VISIBLY_CURVED){ // <=> angleEnd-angleStart is very small
		String arcString = "\t\t<path d=\"M " + df.format(ptDepart.x) + "," + df.format(ptDepart.y) + "\t";
		arcString += "L " + df.format(ptArrivee.x) + "," + df.format(ptArrivee.y) + " \" \n";
		arcString += "\t\t\tstroke=\"" + colorToString() + "\" " + strokeWidthToString() + " fill=\"none\"/>\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
	    else if(globalAngle<180){
		// An extent from 1 up to just under 180 degrees is one cubic Bezier from the start point
		// to the end point.
		String arcString =  "\t\t<path d=\"M " + df.format(ptDepart.x) + "," + df.format(ptDepart.y) + "\n";
		arcString += getBezierArcString(centerPoint, rayon, globalAngle, ptDepart, ptArrivee, vect1, vect2);
		arcString += " \" \n";
		arcString += "\t\t\tstroke=\"" + colorToString() + "\" " + strokeWidthToString() + " fill=\"none\"/>\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
	    else{ // angle between 180 and 360
  
		// Now we do the construction of the thing! With 2 arcs instead of 1
		double midAngle = globalAngle - 180;
		// The first piece always ends at the point opposite the start, after exactly 180 degrees.
		// For example, an extent of 270 gives 180 then 90.
		Point2D.Double vectIntermediaire = new Point2D.Double( -vect1.x, -vect1.y );
		Point2D.Double ptIntermediaire = new Point2D.Double(centerPoint.x + rayon*(vectIntermediaire.x), centerPoint.y + rayon*(vectIntermediaire.y) );
		
		String arcString = "\t\t<path d=\"M " + df.format(ptDepart.x) + "," + df.format(ptDepart.y) + "\n";
		arcString += getBezierArcString(centerPoint, rayon, 180, ptDepart, ptIntermediaire, vect1, vectIntermediaire);
		arcString += getBezierArcString(centerPoint, rayon, midAngle, ptIntermediaire, ptArrivee, vectIntermediaire, vect2);
		arcString += " \" \n";
		arcString += "\t\t\tstroke=\"" + colorToString() + "\" " + strokeWidthToString() + " fill=\"none\"/>\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
	}
	else if(s instanceof Rectangle2D.Double){
	    openGroupTagIfNeeded();
	    Rectangle2D.Double r = (Rectangle2D.Double) s;
	    // Written with df, so fractional rectangles keep three decimals.
	    String rString = "\t\t<rect x=\"" + df.format(r.x) + "\" y=\"" + df.format(r.y) + "\" ";
	    rString += "width=\"" + df.format(r.width) + "\" height=\"" + df.format(r.height) + "\"\n";
	    rString += "\t\t\tfill=\"none\" stroke=\"" + colorToString() + "\" " + strokeWidthToString() + "/>\n";
	    currentGroupBuffer.append(rString);
	}
	else
	    System.err.println("Warning: BluejaySVGGraphics2D.draw(Shape s) not implemented");
    }


    public void drawGlyphVector(GlyphVector g, float x, float y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawGlyphVector(...) not implemented");
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(BufferedImage img, BufferedImageOp op, int x, int y) not implemented");
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs){
	System.err.println("Warning: BluejaySVGGraphics2D.drawImage(Image img, AffineTransform xform, ImageObserver obs) not implemented");
	return false;
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform){
	System.err.println("Warning: BluejaySVGGraphics2D.drawRenderableImage(...) not implemented");
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform){
	System.err.println("Warning: BluejaySVGGraphics2D.drawRenderedImage(...) not implemented");
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y){
	System.err.println("Warning: BluejaySVGGraphics2D.drawString(...) not implemented");
    }

    public void drawString(String str, float x, float y){
	// only the font family and the ascent (as font size) are written
	openGroupTagIfNeeded();
	String stringToWrite = "\t\t<text x=\"" + x + "\" y=\"" + y + "\" ";
	stringToWrite += "font-family=\"" + mainFont.getFamily() + "\" ";
	int actualSize = getFontMetrics().getAscent();
	stringToWrite += "font-size=\"" + actualSize + "\" ";
	stringToWrite += "fill=\"" + colorToString() + "\" ";
	stringToWrite += ">\n";
	stringToWrite += str.replaceAll("&", "&amp;").replaceAll("<", "&lt;") + "\n\t\t</text>\n";
	currentGroupBuffer.append(stringToWrite);
	System.err.println("TOBIAS::::: BluejaySVGGraphics2D.drawString(...) is now implemented");
    }  

    /**
     * Extents below this many degrees are drawn with straight lines instead of curves.
     */
    private static final double DEGREE_ANGLE_AT_WHICH_ARC_IS_VISIBLY_CURVED = 1.0;
    /**
     * An offset in degrees that fill_OLD adds to and subtracts from its center-line angles.
     */
    private static final double SMALL_SAFETY_MARGIN_DEG_ANGLE = 1.12;


    // Returns a cubic Bezier segment approximating the arc from ptDepart to ptArrivee;
    // a negative angle sweeps in the opposite direction
    private String getBezierArcString(Point2D.Double centerPoint, double rayon, double globalAngle, Point2D.Double ptDepart, Point2D.Double ptArrivee, Point2D.Double vect1, Point2D.Double vect2){
	// A negative angle reverses the direction of the tangents, which is how the inner edge of a
	// ring is traced back from its end to its start.
	int sweepDirection = (globalAngle>0 ? 1 : -1);
	// This is half the absolute sweep, in radians.
	double angleAlpha = sweepDirection*globalAngle*RAD_PER_DEGREE / 2;
	// The control-point distance for a cubic Bezier arc, radius times 4/3 times (1 - cos a) / sin
	// a, where a is the half sweep. For 90 degrees, a is 45 degrees, so the distance is about
	// 0.5523 times the radius; for 180 degrees it is 4/3 of the radius.
	double mystDistance = rayon * ( (4/3.0) * (1.0 - cos(angleAlpha)) / sin(angleAlpha) );
            
	// Each unit radial vector is turned a quarter turn to give a tangent. dir1 points along the
	// sweep at the start, and dir2 points back along it at the end. With vect1 (1,0) and a
	// positive sweep, dir1 is (0,-1), which points up on screen.
	Point2D.Double dir1 = new Point2D.Double(sweepDirection*vect1.y, -sweepDirection*vect1.x);
	Point2D.Double dir2 = new Point2D.Double(-sweepDirection*vect2.y, sweepDirection*vect2.x);
	Point2D.Double ptControl1 = new Point2D.Double( ptDepart.x + mystDistance*dir1.x , ptDepart.y + mystDistance*dir1.y);
	Point2D.Double ptControl2 = new Point2D.Double( ptArrivee.x + mystDistance*dir2.x , ptArrivee.y + mystDistance*dir2.y);

	// Gives one C command, control point 1, control point 2, end point, which continues from the
	// path's current point.
	return
	    "\t\t\tC " + df.format(ptControl1.x) + "," + df.format(ptControl1.y) + "\t" + df.format(ptControl2.x) + "," + df.format(ptControl2.y) + "\t" +
	    df.format(ptArrivee.x) + "," + df.format(ptArrivee.y) + "\n";
    }


    public void fill(Shape s){
	// A SEGMENT area is treated as a ring sector between the inner and outer radii. Other
	// CircularArea types fall through to the final branch.
	if(s instanceof CircularArea && ((CircularArea)s).getAreaType()==CircularArea.SEGMENT){ // segment area
	    openGroupTagIfNeeded();
	    CircularArea c = (CircularArea) s;
	    Point2D.Double centerPoint = new Point2D.Double(c.getCenterX(), c.getCenterY());
	    // rayon1 is the inner radius and rayon2 is the outer one.
	    double rayon1 = c.getInnerRadius(), rayon2 = c.getOuterRadius();
	    double globalAngle = c.getExtentAngle();
	    double angleStart = c.getStartAngle() * RAD_PER_DEGREE;
	    double angleEnd = angleStart + globalAngle*RAD_PER_DEGREE;
  
	    Point2D.Double ptDepart1, ptDepart2, ptArrivee1, ptArrivee2, vect1, vect2;
 
	    vect1 = new Point2D.Double( cos(-angleStart), sin(-angleStart) );
	    vect2 = new Point2D.Double( cos(-angleEnd), sin(-angleEnd) );
	    // The outer edge runs from ptDepart1 to ptArrivee1, and the inner edge from ptDepart2 to
	    // ptArrivee2.
	    ptDepart1 = new Point2D.Double(centerPoint.x + rayon2*(vect1.x), centerPoint.y + rayon2*(vect1.y) );
	    ptDepart2 = new Point2D.Double(centerPoint.x + rayon1*(vect1.x), centerPoint.y + rayon1*(vect1.y) );
	    ptArrivee1 = new Point2D.Double(centerPoint.x + rayon2*(vect2.x), centerPoint.y + rayon2*(vect2.y) );
	    ptArrivee2 = new Point2D.Double(centerPoint.x + rayon1*(vect2.x), centerPoint.y + rayon1*(vect2.y) );

	    // three different cases:
	    //     1) It's a tiny arc that looks straight! (this means very small angle)
	    //     2) It's a simple arc (small angle)
	    //     3) It goes past the 180 degrees (we will split into two arcs)
	    if(globalAngle<0)
		return;
	    // Like the negative extents just above, extents of 360 or more return without appending
	    // anything.
	    if(globalAngle>=360) // we don't deal with angles >= 360
		return;
	    // Under 1 degree the sector is filled as the four-corner polygon of its corner points.
	    if(globalAngle<DEGREE_ANGLE_AT_WHICH_ARC_IS_VISIBLY_CURVED){ // <=> angleEnd-angleStart is very small
		String arcString = "\t\t<path d=\"M " + df.format(ptDepart1.x) + "," + df.format(ptDepart1.y) + "\t";
		arcString += "L " + df.format(ptArrivee1.x) + "," + df.format(ptArrivee1.y) + "\n";
		arcString += "\t\t\tL " + df.format(ptArrivee2.x) + "," + df.format(ptArrivee2.y) + "\t";
		arcString += "L " + df.format(ptDepart2.x) + "," + df.format(ptDepart2.y) + " z\" \n";
		arcString += "\t\t\tfill=\"" + colorToString() + "\" />\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
	    else if(globalAngle<180){
		String arcString =  "\t\t<path d=\"M " + df.format(ptDepart1.x) + "," + df.format(ptDepart1.y) + "\n";
		// Outer edge forward, a line in to the inner end, the inner edge backward using the
		// negated angle, then a line back to the outer start.
		arcString += getBezierArcString(centerPoint, rayon2, globalAngle, ptDepart1, ptArrivee1, vect1, vect2);
		arcString += "\t\t\tL " + df.format(ptArrivee2.x) + "," + df.format(ptArrivee2.y) + "\n";
		arcString += getBezierArcString(centerPoint, rayon1, -globalAngle, ptArrivee2, ptDepart2, vect2, vect1);
		arcString += "\t\t\tL " + df.format(ptDepart1.x) + "," + df.format(ptDepart1.y) + " \" \n";
		arcString += "\t\t\tfill=\"" + colorToString() + "\" />\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
	    else{ // angle between 180 and 360
  
		// Now we do the construction of the thing! With 2 arcs instead of 1
		double midAngle = globalAngle - 180;
		// As in draw, each edge is split at the point opposite the start: the outer edge takes 180
		// degrees then the rest, and the inner edge takes the rest then 180 degrees.
		Point2D.Double vectIntermediaire = new Point2D.Double( -vect1.x, -vect1.y );
		Point2D.Double ptIntermediaire1 = new Point2D.Double(centerPoint.x + rayon2*(vectIntermediaire.x), centerPoint.y + rayon2*(vectIntermediaire.y) );
		Point2D.Double ptIntermediaire2 = new Point2D.Double(centerPoint.x + rayon1*(vectIntermediaire.x), centerPoint.y + rayon1*(vectIntermediaire.y) );

		String arcString = "\t\t<path d=\"M " + df.format(ptDepart1.x) + "," + df.format(ptDepart1.y) + "\n";
		arcString += getBezierArcString(centerPoint, rayon2, 180, ptDepart1, ptIntermediaire1, vect1, vectIntermediaire);
		arcString += getBezierArcString(centerPoint, rayon2, midAngle, ptIntermediaire1, ptArrivee1, vectIntermediaire, vect2);
		arcString += "\t\t\tL " + df.format(ptArrivee2.x) + "," + df.format(ptArrivee2.y) + "\n";
		// On the way back the two inner pieces come in reverse order, with negative angles, so the
		// path retraces the inner edge from the end to the start.
		arcString += getBezierArcString(centerPoint, rayon1, -midAngle, ptArrivee2, ptIntermediaire2, vect2, vectIntermediaire);
		arcString += getBezierArcString(centerPoint, rayon1, -180, ptIntermediaire2, ptDepart2, vectIntermediaire, vect1);
		arcString += "\t\t\tL " + df.format(ptDepart1.x) + "," + df.format(ptDepart1.y) + " \" \n";
		arcString += "\t\t\tfill=\"" + colorToString() + "\" />\n";
		currentGroupBuffer.append(arcString);
		return;
	    }
  
	}
	else if(s instanceof Rectangle2D.Double){
	    openGroupTagIfNeeded();
	    Rectangle2D.Double r = (Rectangle2D.Double) s;
	    String rString = "\t\t<rect x=\"" + df.format(r.x) + "\" y=\"" + df.format(r.y) + "\" ";
	    rString += "width=\"" + df.format(r.width) + "\" height=\"" + df.format(r.height) + "\" ";
	    rString += "fill=\"" + colorToString() + "\"/>\n";
	    currentGroupBuffer.append(rString);
	}
	else
	    (new Exception("BluejaySVGGraphics2D.fill(Shape s) not implemented for non-CircularArea or for s.getAreaType()!=CircularArea.SEGMENT")).printStackTrace();
    }


    // Older variant of fill(Shape): ring segments are drawn as a single SVG arc
    // with a stroke as wide as the ring
    public void fill_OLD(Shape s){
	// As in fill, only SEGMENT areas and Rectangle2D.Double are drawn.
	if(s instanceof CircularArea && ((CircularArea)s).getAreaType()==CircularArea.SEGMENT){ // segment area
	    openGroupTagIfNeeded();
	    CircularArea c = (CircularArea) s;
	    double cx = c.getCenterX(), cy = c.getCenterY();
	    double r1 = c.getInnerRadius(), r2 = c.getOuterRadius();
	    double startAngle = c.getStartAngle() * RAD_PER_DEGREE;
	    double endAngle = startAngle + c.getExtentAngle() * RAD_PER_DEGREE;
	    double cosdep = cos(-startAngle), sindep = sin(-startAngle);
	    double cosarr = cos(-endAngle), sinarr = sin(-endAngle);
	    double x2 = cx + r2*cosdep, y2 = cy + r2*sindep;
	    double x4 = cx + r2*cosarr, y4 = cy + r2*sinarr;
	    double x1 = cx + r1*cosdep, y1 = cy + r1*sindep;
	    double x3 = cx + r1*cosarr, y3 = cy + r1*sinarr;

	    double extentAngle = c.getExtentAngle();
	    // Under 1 degree the sector is filled as its four-corner polygon, the same as in fill.
	    if(extentAngle < DEGREE_ANGLE_AT_WHICH_ARC_IS_VISIBLY_CURVED){
		String segmentString = "\t\t<path d=\"M " + df.format(x2) + "," + df.format(y2) + "\t";
		segmentString += "L " + df.format(x4) + "," + df.format(y4) + "\n";
		segmentString += "\t\t\tL " + df.format(x3) + "," + df.format(y3) + "\t";
		segmentString += "L " + df.format(x1) + "," + df.format(y1) + " z\" \n";
		segmentString += "\t\t\tfill=\"" + colorToString() + "\" />\n";
		currentGroupBuffer.append(segmentString);
	    }
	    else{
		// SVG's large-arc flag: 0 below 180 degrees, 1 from 180 up. For example, an extent of 60
		// gives 0 and an extent of 200 gives 1.
		int largeArcFlag = extentAngle < 180.0 ? 0 : 1;
		// angle of the segment's center line, counted from the right side
		double centerlineAngle = -(c.getStartAngle() + extentAngle/2.0 + 90.0);
		double oppositeCenterlineAngle = centerlineAngle + 180.0;
		if(largeArcFlag==1){
		    double startMarginAngle = (centerlineAngle+SMALL_SAFETY_MARGIN_DEG_ANGLE+720.0) % 360.0;
		    double endMarginAngle = (oppositeCenterlineAngle-SMALL_SAFETY_MARGIN_DEG_ANGLE+720.0) % 360.0;
		}
		else{
		    double startMarginAngle = (centerlineAngle-SMALL_SAFETY_MARGIN_DEG_ANGLE+720.0) % 360.0;
		    double endMarginAngle = (oppositeCenterlineAngle+SMALL_SAFETY_MARGIN_DEG_ANGLE+720.0) % 360.0;
		}

		// The midpoints of the two radial edges lie on the middle circle, so the arc starts and
		// ends halfway through the ring's thickness.
		double xmiddle1 = (x2 + x1)/2, ymiddle1 = (y2 + y1)/2;
		double xmiddle2 = (x4 + x3)/2, ymiddle2 = (y4 + y3)/2;
		// A stroke centered on the middle circle and as wide as r2 - r1 covers exactly the band
		// from r1 to r2.
		double rxy = (r2+r1)/2.0;
		double strokeSize = r2-r1;
		int rotation;
		// The angle is wrapped into 0 to 360 and snapped to a multiple of 90. For example, start 0
		// and extent 90 give a center line of -135 and flag 0, which leaves 225 minus a tiny
		// amount, then 2, then a rotation of 180.
		if(largeArcFlag==1)
		    rotation = (int)(((centerlineAngle+ALMOST_ZERO+720.0) % 360.0)/90.0 + 1.0)*90;
		else
		    rotation = (int)(((centerlineAngle-ALMOST_ZERO+720.0) % 360.0)/90.0)*90;
		String segmentString = "\t\t<path d=\"M " + df.format(xmiddle1) + "," + df.format(ymiddle1) + "\t";
		// The sweep flag is always 0, and the radius is the same in both directions.
		segmentString += "A " + df.format(rxy) + "," + df.format(rxy) + " " + rotation + "\t" + largeArcFlag + "," + 0 + " " + df.format(xmiddle2) + "," + df.format(ymiddle2) + " \" \n";
		// Butt caps end the stroke square across the path, so both ends line up with the sector's
		// radial edges.
		segmentString += "\t\t\tstroke=\"" + colorToString() + "\" " + "\tstroke-width=\"" + df.format(strokeSize) + "\" " + "stroke-linecap=\"butt\"/>\n";
		currentGroupBuffer.append(segmentString);
	    }
	}
	else if(s instanceof Rectangle2D.Double){
	    openGroupTagIfNeeded();
	    Rectangle2D.Double r = (Rectangle2D.Double) s;
	    String rString = "\t\t<rect x=\"" + df.format(r.x) + "\" y=\"" + df.format(r.y) + "\" ";
	    rString += "width=\"" + df.format(r.width) + "\" height=\"" + df.format(r.height) + "\" ";
	    rString += "fill=\"" + colorToString() + "\"/>\n";
	    currentGroupBuffer.append(rString);
	}
	else
	    (new Exception("BluejaySVGGraphics2D.fill(Shape s) not implemented for non-CircularArea or for s.getAreaType()!=CircularArea.SEGMENT")).printStackTrace();
    }


    public Color getBackground(){
	System.err.println("Warning: BluejaySVGGraphics2D.getBackground(...) not implemented");
	return null;
    }

    public Composite getComposite(){
	System.err.println("Warning: BluejaySVGGraphics2D.getComposite(...) not implemented");
	return null;
    }

    public GraphicsConfiguration getDeviceConfiguration(){
	System.err.println("Warning: BluejaySVGGraphics2D.getDeviceConfiguration(...) not implemented");
	return null;
    }

    public FontRenderContext getFontRenderContext(){
	System.err.println("Warning: BluejaySVGGraphics2D.getFontRenderContext(...) not implemented");
	return null;
    }

    public Paint getPaint(){
	System.err.println("Warning: BluejaySVGGraphics2D.getPaint(...) not implemented");
	return null;
    }

    public Object getRenderingHint(RenderingHints.Key hintKey){
	System.err.println("Warning: BluejaySVGGraphics2D.getRenderingHint(...) not implemented");
	return null;
    }

    public RenderingHints getRenderingHints(){
	System.err.println("Warning: BluejaySVGGraphics2D.getRenderingHints(...) not implemented");
	return null;
    }

    public Stroke getStroke(){
	System.err.println("Warning: BluejaySVGGraphics2D.getStroke(...) not implemented");
	return null;
    }

    public AffineTransform getTransform(){
	System.err.println("Warning: BluejaySVGGraphics2D.getTransform(...) not implemented");
	return null;
    }

    public boolean hit(Rectangle r, Shape s, boolean onStroke){
	System.err.println("Warning: BluejaySVGGraphics2D.hit(...) not implemented");
	return false;
    }

    public void rotate(double theta){
	System.err.println("Warning: BluejaySVGGraphics2D.rotate(...) not implemented");
    }

    public void rotate(double theta, double x, double y){
	// Same approach as translate(int,int): only the top entry is merged, so any translation pushed
	// in between keeps its place.
	boolean isOnlyOneRotation = true;
	if(!transformStack.empty()){
	    Object currentTransformation = transformStack.peek();
	    if(currentTransformation instanceof SVGRotation){
		SVGRotation r = (SVGRotation) currentTransformation;
		// The centers count as equal when their squared distance is below 1e-6, that is, within
		// about 0.001 units.
		if( ((r.cx - x)*(r.cx - x) + (r.cy - y)*(r.cy - y)) < ALMOST_ZERO){
		    r.angleRad += theta;
		    // The entry is removed when the summed angle is within about 0.001 radians of zero,
		    // for example after rotate(t, x, y) and then rotate(-t, x, y).
		    if(r.angleRad * r.angleRad < ALMOST_ZERO)
			transformStack.pop();
		    isOnlyOneRotation = false;
		}
	    }
	}
	// Pushed when the stack is empty, the top is a translation, or the top rotation has a
	// different center.
	if(isOnlyOneRotation)
	    transformStack.push( new SVGRotation(theta, x, y) );
    }

    public void scale(double sx, double sy){
	System.err.println("Warning: BluejaySVGGraphics2D.(...) not implemented");
    }

    public void setBackground(Color color){
	System.err.println("Warning: BluejaySVGGraphics2D.(...) not implemented");
    }

    public void setComposite(Composite comp){
	System.err.println("Warning: BluejaySVGGraphics2D.setComposite(...) not implemented");
    }

    public void setPaint(Paint paint){
	System.err.println("Warning: BluejaySVGGraphics2D.setPaint(...) not implemented");
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue){
	// rendering hints are ignored
    }

    public void setRenderingHints(Map hints){
	System.err.println("Warning: BluejaySVGGraphics2D.setRenderingHints(...) not implemented");
    }

    public void setStroke(Stroke s){

	// The stroke's properties are copied into a new BasicStroke, so later changes to the caller's
	// object do not matter. A stroke of another type keeps the previous one and only prints a
	// stack trace.
	if(s instanceof BasicStroke){
	    BasicStroke bs = (BasicStroke) s;
	    mainStroke = new BasicStroke(bs.getLineWidth(), bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase());
	}
	else
	    (new Exception("BluejaySVGGraphics2D.setStroke(...) not implemented for non-BasicStroke")).printStackTrace();
    }

    public void setTransform(AffineTransform Tx){
	System.err.println("Warning: BluejaySVGGraphics2D.setTransform(...) not implemented");
    }

    public void shear(double shx, double shy){
	System.err.println("Warning: BluejaySVGGraphics2D.shear(...) not implemented");
    }

    public void transform(AffineTransform Tx){
	System.err.println("Warning: BluejaySVGGraphics2D.transform(...) not implemented");
    }

    public void translate(double tx, double ty){
	// Only the int overload records a translation; this one leaves the transform stack as it was.
	System.err.println("Warning: BluejaySVGGraphics2D.translate(...) not implemented");
    }



}
