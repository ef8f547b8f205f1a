package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Draws a MOBY element without a painter of its own: its text and its
 * child elements, in document order.
 */
public class MOBYGenericPainter extends MOBYPainter
{
    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String white = " \t\r\n";
	for(Node child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    if(child instanceof Text) {
		String data = ((Text)child).getData();
		if(data != null && data.trim().length() != 0) {
		    alg.drawString(data, white, null);
		}
	    } else if(child instanceof DTDElementInstance) {
		((DTDElementInstance)child).paint(alg);
	    }
	}
    }

    public String getLegendLabel(DTDElementInstance ei)
    {
	return null;
    }
}
