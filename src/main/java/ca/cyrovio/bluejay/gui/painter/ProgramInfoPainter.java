/*
 * Draws a one-line program label: the program attribute in bold black, then its version in the
 * default font, before restoring the previous colour.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.awt.Font;

public class ProgramInfoPainter extends BasicPainter
{

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	Color oc = alg.getColor();

	alg.setColor(Color.black);
	Font f = alg.getFont();
	// Bold replaces the current style but keeps the face and size.
	f = new Font(f.getName(), Font.BOLD, f.getSize());
	alg.drawString(e.getAttribute("program")+" ", " ", f);
	alg.drawString("version: "+e.getAttribute("version"), "", null);
	alg.setColor(oc);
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
