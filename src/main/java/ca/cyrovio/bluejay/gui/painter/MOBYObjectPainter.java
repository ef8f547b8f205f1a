package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Draws a MOBY Object (or Integer, Float): its article name, its
 * "namespace:id" identity, its value text and its child elements.
 */
public class MOBYObjectPainter extends MOBYPainter
{
    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String white = " \t\r\n";
	String article = e.getAttribute("articleName");
	if(article != null && article.length() != 0) {
	    alg.drawString(article + ": ", "", null);
	}
	String ns = e.getAttribute("namespace");
	String id = e.getAttribute("id");
	if((ns != null && ns.length() != 0) || (id != null && id.length() != 0)) {
	    Color c = alg.getColor();
	    alg.setColor(Color.blue);
	    alg.drawString(e.getLocalName() + " " + ns + ":" + id + " ", "", null);
	    alg.setColor(c);
	}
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
	alg.drawString("\n", "", null);
    }

    public String getLegendLabel(DTDElementInstance ei)
    {
	return null;
    }
}
