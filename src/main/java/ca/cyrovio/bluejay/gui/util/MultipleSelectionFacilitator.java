/*
 * Handles a mouse hit on the data canvas. select converts the click from canvas to image
 * coordinates through the canvas's DataNavigator and finds the XPointer of the graphics node under
 * it. It then checks that this XPointer resolves to a node, in the canvas's loaded document if
 * that has a root element and otherwise in the document at the loader's URL. The graphics nodes
 * mapped to the XPointer are passed to setLegendVisibility, which finds a text node whose widened
 * bounds contain the point and writes the character under the point to standard error. The owning
 * canvas supplies the navigator, document, parser, scale and XPointer-to-node map.
 */
package ca.cyrovio.bluejay.gui.util;

import ca.cyrovio.bluejay.client.URLLoader;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.DataNavigator;
import ca.cyrovio.bluejay.gui.microarray.MicroArrayGUI;
import ca.cyrovio.seahawk.gui.MobyServicesGUI;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.bridge.TextNode;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class MultipleSelectionFacilitator {

	private MouseEvent e;
	private URLLoader url_loader;
	//The text node currently being moused
	private TextNode currentTextNode;
	//BluejayDObjectList which owns this facilitator
	private BluejayDObjectList canvas;
	private ActionListener actionListener;
	
	private JMenuItem checkingLinksPopupItem;
	//Logger
    private static Logger logger =
        Logger.getLogger(MultipleSelectionFacilitator.class);
    private JPopupMenu linkPopup;

    private static MobyServicesGUI mobyGUI;

	private MicroArrayGUI microArrayGUI;
	
	public MultipleSelectionFacilitator(URLLoader url_loader, BluejayDObjectList c) {
		this.url_loader = url_loader;
		this.canvas = c;
	}

	public void select(MouseEvent e) {
		
		Point p = e.getPoint();
		DataNavigator nav = canvas.getDataNavigator();
		
        logger.debug("Canvas coordinates: (" + p.x + ", " + p.y + ")");

		//Convert this point to image coordinates
		Point2D point = nav.getCanvasToTrueCoords(p.x, p.y);

        logger.debug("Image coordinates: (" + point.getX() + ", " + point.getY() + ")");

		String xPointer = nav.getHitGraphicsNodeXPointer(point.getX(), point.getY());

		//Ensure an XPointer was found
		if (xPointer == null || xPointer.equals("")) return;

		//Check if this hit is a valid node
		Document xmlDoc = canvas.getDocument();
		// When neither a document nor a loader URL is available, no resolution check is made and
		// the lookup goes ahead.
		if (xmlDoc != null && xmlDoc.getDocumentElement() != null) {
			if (XPointerResolver.getNodeFromXPointer(xmlDoc, xPointer) == null) return;
		} else 	if (url_loader != null && url_loader.getActualURLName() != null) {
			if (XPointerResolver.getNodeFromXPointer(url_loader.getActualURLName(), xPointer, canvas.getBluejayParser()) == null) return;
		}

		// The map holds a Vector of graphics nodes for each XPointer; a missing entry ends the
		// selection silently.
		Vector selectedElements = (Vector)
			canvas.getDataManager().getXPtrToGVTMap().get(xPointer);

		if (selectedElements != null) {
						
						logger.warn("Parent Data= "+xPointer);
						
						if (setLegendVisibility(point, selectedElements))
						{
							return;
						}						
						
		}
	}
	
	
	public boolean setLegendVisibility(Point2D point, Collection selectedElements)
	{
		for (Iterator it = selectedElements.iterator(); it.hasNext(); ) {
			GraphicsNode gn = (GraphicsNode)it.next();	
		
			String label= "none";
			// Only text nodes are examined; other kinds of node are skipped.
			if (!(gn instanceof TextNode)) continue;
				label=((TextNode)gn).getText();
				
				//remove digits
				label=label.replaceAll("\\d", "");			
				
				// Text made only of digits and whitespace is left out, so purely numeric labels
				// are never hit.
				if (label.trim().equals("")) continue;				
			
				// inv starts as the inverse of the node's own transform, or the identity if it has
				// none, and then has the node's global transform appended; the text bounds are
				// computed through it.
				AffineTransform inv = null;
				try {
					if (gn.getTransform() != null)
						inv = gn.getTransform().createInverse();
					else
						inv = new AffineTransform();
				} catch (NoninvertibleTransformException e) { System.err.println("NoninvertibleTransformException"); }

				inv.concatenate(gn.getGlobalTransform());

				
				Rectangle2D bounds2D = gn.getTransformedBounds(inv);

				// The bounds are widened to whole units. For x 10.4 and width 20.3, x1 is 10 and
				// x2 is ceil(30.7) = 31.
				double x1 = Math.floor(bounds2D.getX());
				double y1 = Math.floor(bounds2D.getY());
				double x2 = Math.ceil(bounds2D.getX() + bounds2D.getWidth());
				double y2 = Math.ceil(bounds2D.getY() + bounds2D.getHeight());

				String text = ((TextNode)gn).getText();
		                logger.debug("\t" +gn+" = " + text.substring(0,Math.min(5, text.length())) +" with bounds ("+x1+"-"+x2+", "+y1+"-"+y2+")"
		                		+" and width "+ bounds2D.getWidth()
		                		+" and height "+ bounds2D.getHeight()
		                		);
				if ((point.getX() >= x1 && point.getX() <= x2 &&
					point.getY() >= y1 && point.getY() <= y2))
				{
						String previousName= ((TextNode)gn).getText();
						
						double x=point.getX();
						
						//Width of one character at the current scale
						double width=(1.0/canvas.getScale());
												
						// Example: at scale 0.5 one character is 2 units wide, so x - x1 = 7 gives
						// index 3. The index is capped at the last character, and it is never
						// negative because x >= x1 and the text is non-empty.
						int index=Math.min((int)((x-x1)/width), previousName.length()-1);
						
						System.err.println("~"+previousName.charAt(index)+" (x = "+(x-x1)+", index = "+index+")");

						//Assume only one of these was hit!
						return true;
					
				}
				
		}
		
		// Reached when no text node in the collection contains the point, including when the
		// collection is empty.
		return false;
	}
	
	/**
	 * select works from the event passed to it, not from this stored one.
	 */
	public void setMouseEvent(MouseEvent e) {
		this.e = e;
	}
}
