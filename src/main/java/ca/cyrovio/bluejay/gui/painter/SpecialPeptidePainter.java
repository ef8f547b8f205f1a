package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;
import java.awt.Font;

/**
 * Draws one residue of a peptide that carries a modification (amod), a
 * variant (avariant) or a sequence conflict (aconflict), in place of the
 * plain residue: its own text (or "*"), coloured by kind.
 */
public class SpecialPeptidePainter extends BasicPainter {

    private static Font fixed = new Font("Monospaced", Font.BOLD, 12);

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
        String residue = e.toString().trim();
        if (residue.length() == 0 || residue.startsWith("<")) {
            residue = "*";
        }
        Color origColor = alg.getColor();
        alg.startHyperlink(e, false);
        alg.setColor(getColor(e));
        alg.drawString(residue, "", fixed);
        alg.endHyperlink();
        alg.setColor(origColor);
    }

    private Color getColor(DTDElementInstance e) {
        String name = e.getLocalName();
        if ("amod".equals(name)) {
            return Color.red;
        } else if ("avariant".equals(name)) {
            return new Color(0, 153, 0);
        }
        return Color.orange;
    }

    public String getLegendLabel(DTDElementInstance e) {
        return null;
    }

    /** The kind, its type and the residue index. */
    public String getToolTip(DTDElementInstance e) {
        String tip = e.getLocalName();
        String type = e.getAttribute("type");
        if (type != null && type.length() != 0) {
            tip += " " + type;
        }
        return tip + " at " + e.getAttribute("at");
    }
}
