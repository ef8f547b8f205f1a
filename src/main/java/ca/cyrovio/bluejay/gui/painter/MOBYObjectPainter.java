package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws a MOBY Object (or Integer, Float): its article name, its
 * "namespace:id" identity, its value text and its child elements.
 */
public class MOBYObjectPainter extends MOBYGenericPainter
{
    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String article = e.getAttributeNS(e.getNamespaceURI(), "articleName");
	if(article != null && article.length() != 0) {
	    alg.drawString(article + ": ", "", null);
	}
	String ns = e.getAttributeNS(e.getNamespaceURI(), "namespace");
	String id = e.getAttributeNS(e.getNamespaceURI(), "id");
	if((ns != null && ns.length() != 0) || (id != null && id.length() != 0)) {
	    Color c = alg.getColor();
	    alg.setColor(Color.blue);
	    alg.drawString(e.getLocalName() + " " + ns + ":" + id + " ", "", null);
	    alg.setColor(c);
	}
	super.paint(alg, e);
	alg.drawString("\n", "", null);
    }
}
