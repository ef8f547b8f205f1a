/*
 * Paints an element's text as a heading: all its text children are joined into one name and drawn
 * enlarged, with a blank line beneath.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Font;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class NamePainter extends BasicPainter
{

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	alg.drawString("\n"); // makes it look nicer

	String name = "";

	Node child;
	for(child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    if(child instanceof Text) {
		// Text nodes are concatenated with no separator, and element children are skipped; with no
		// text the name is empty, but the trailing lines are still drawn.
		name += ((Text)child).getData();
	    }
	}

	// draw the name at twice the current font size
	Font f = alg.getFont();
	// Only the size changes, for example 12 becomes 24; the face and style are kept.
	alg.drawString(name+"\n \n", " \t\n", new Font(f.getName(), f.getStyle(),
	    2*f.getSize()));
    }

    public String getToolTip(DTDElementInstance ei)
    {
	return null;
    }


    public String getLegendLabel(DTDElementInstance ei)
    {
	return null;
    }

    public void updateLegendItem(AbstractLinearGraphics alg,
				 DTDElementInstance ei)
    throws Exception
    {
    }

}
