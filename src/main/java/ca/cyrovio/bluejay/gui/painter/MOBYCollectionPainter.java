/*
 * Paints a collection by writing its articleName as a heading and then letting each child element
 * paint itself, with Simple children numbered 1, 2, 3 and so on through MOBYSimplePainter's static
 * setter.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import org.w3c.dom.Node;

/**
 * Draws a MOBY Collection: its Simple members numbered from 1, then any
 * other child elements.
 */
public class MOBYCollectionPainter extends MOBYPainter
{
    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String name = e.getAttributeNS(e.getNamespaceURI(), "articleName");
	if(name != null && name.length() != 0) {
	    alg.drawString("\n" + name + ":\n", "", null);
	}
	int item = 1;
	for(Node child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    if(child instanceof DTDElementInstance) {
		DTDElementInstance member = (DTDElementInstance)child;
		if("Simple".equals(member.getLocalName())) {
		    // The number is set just before that child paints. Other elements don't advance it, so
		    // Simple, Object, Simple get 1 and 2.
		    MOBYSimplePainter.setItemNumber(item++);
		}
		member.paint(alg);
	    }
	}
    }

    public String getLegendLabel(DTDElementInstance ei)
    {
	return null;
    }
}
