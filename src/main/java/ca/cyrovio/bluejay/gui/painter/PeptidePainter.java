/*
 * Paints a peptide by joining its text children into a residue string. amod, avariant and
 * aconflict children are held back with their positions and drawn in place of the residue at that
 * index. Other element children and comma nodes are painted at once, before the sequence, which is
 * then drawn in blue in groups of ten.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class PeptidePainter extends BasicPainter
{
    /**
     * Static, so each constructor call replaces the font shared by all instances.
     */
    private static Font fixed;

    public PeptidePainter()
    {
	fixed = new Font("Monospaced", Font.PLAIN, 12);
    }

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e)
    throws Exception
    {
	String pep = "";
	// pairs of (position, element) for residues painted by their own element
	Vector specialChars = new Vector();

	Node child;
	for(child = e.getFirstChild(); child != null;
	    child = child.getNextSibling()) {
	    if(child instanceof Text) {
		String data = ((Text)child).getData();
		// Only a text node that is exactly a comma acts as a separator; commas inside longer text
		// join the sequence.
		if(data.equals(",")) {
		    alg.drawString(", ", "", null);
		    continue;
		}

		pep += data;
	    } else
	    if(child instanceof DTDElementInstance) {
		DTDElementInstance p = (DTDElementInstance)child;

		if(p.getLocalName().equals("amod") ||
		   p.getLocalName().equals("avariant") ||
		   p.getLocalName().equals("aconflict")) {
		    String at;
		    if((at = p.getAttribute("at")) != null && at.length() > 0) {
			// The position is a zero-based index into the joined sequence; non-numeric text makes
			// paint throw NumberFormatException.
			specialChars.addElement(new Integer(at));
			specialChars.addElement(p);
		    } else {
			System.err.println("Cannot paint an " + p.getLocalName() +
					   ": attribute 'at' is missing");
		    }
		    continue;
		}

		p.paint(alg);
	    }
	}

	alg.drawString(" \n\n", "", null);

	Color oc = alg.getColor();
	alg.setColor(Color.blue);

	// draw the sequence in unbreakable blocks of ten residues
	int i;
	// Blocks continue only while more than ten residues remain, leaving the last one to ten for
	// the tail loop. With 25 residues, blocks start at 0 and 10 and the tail draws 20 to 24.
	for(i = 0; i < pep.length()-10; i += 10) {
	    alg.setBreakable(false);
	    for(int j = i; j < i+10; j++) {
		int k;
		for(k = 0; k < specialChars.size(); k += 2) {
		    if(((Integer)specialChars.elementAt(k)).intValue() == j) {
			((DTDElementInstance)specialChars.elementAt(k+1)).paint(alg);
			break;
		    }
		}
		// k at the end means no held-back element claims this index; if two share one, the first
		// stored wins.
		if(k >= specialChars.size()) {
		    alg.drawString(pep.substring(j, j+1), "", fixed);
		}
	    }

	    alg.setBreakable(true);
	    alg.drawString(" ");
	}
	for(int j = i; j < pep.length(); j++) {
	    int k;
	    for(k = 0; k < specialChars.size(); k += 2) {
		if(((Integer)specialChars.elementAt(k)).intValue() == j) {
		    ((DTDElementInstance)specialChars.elementAt(k+1)).paint(alg);
		    break;
		}
	    }
	    if(k >= specialChars.size()) {
		alg.drawString(pep.substring(j, j+1), "", fixed);
	    }
	}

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
