/*
 * Paints the text content of an element as its own block, framed by newlines, ignoring any
 * non-text children.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class MOBYTextPainter extends MOBYPainter
{

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
        // For "text-formatted" nodes, whitespace means only \n.
        // Otherwise, whitespace means the standard " \t\r\n".

        String white = " \t\r\n";

        // getNodeName includes any namespace prefix, so only an unprefixed text-formatted element
        // gets the narrower whitespace set.
        if("text-formatted".equals(e.getNodeName())) {
            white = "\n";
        }

	alg.drawString("\n");

	Node child;
	for(child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    // Each non-empty text child is drawn separately with the chosen whitespace set; element
	    // children add nothing.
	    if(child instanceof Text) {
		String data = ((Text)child).getData();

		if(data==null||data.length()==0) {
		    continue;
		}

		alg.drawString(data, white, null);
	    }
	}

	alg.drawString("\n");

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
