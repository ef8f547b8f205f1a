/*
 * Paints an element as one line: an optional item number, then only its first element child, then
 * a newline.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import org.w3c.dom.Node;

public class MOBYSimplePainter extends MOBYPainter
{
    static private int itemNumber = -1;

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String white = " \t\r\n"; // whitespace characters

	// The number set through setItemNumber is drawn once and then reset to -1, so it prefixes only
	// the next painted element; zero or negative values draw nothing.
	if(itemNumber > 0) {
	    alg.drawString(""+ itemNumber + " ", "", null);
	    itemNumber = -1;
	}

	Node child;
	for(child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    if(child instanceof DTDElementInstance) {
		((DTDElementInstance)child).paint(alg);
		break;
	    }
	}
	alg.drawString("\n", "", null);
    }

    public static void setItemNumber(int i)
    {
	itemNumber = i;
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
