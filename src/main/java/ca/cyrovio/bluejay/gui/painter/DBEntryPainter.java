/*
 * Draws a database cross-reference element as blue hyperlinked text "[format:entry]" plus a
 * tooltip naming the same reference, both built by getReference.
 */
package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Color;

/**
 * Draws a BIOML database cross-reference as linked text "[database:entry]".
 */
public class DBEntryPainter extends BasicPainter {

    public void paint(AbstractLinearGraphics alg, DTDElementInstance e) throws Exception {
        alg.startHyperlink(e, false);
        Color origColor = alg.getColor();
        alg.setColor(Color.blue);
        alg.drawString("[" + getReference(e) + "]", "", null);
        alg.setColor(origColor);
        alg.endHyperlink();
        // The space is drawn after endHyperlink, so it stays outside the link and parts this
        // reference from following text.
        alg.drawString(" ", "", null);
    }

    /** The database (format) and entry, as "format:entry". */
    private String getReference(DTDElementInstance e) {
        String format = e.getAttribute("format");
        String entry = e.getAttribute("entry");
        // A missing or empty entry falls back to id: format "embl", id "X1" gives "embl:X1".
        if (entry == null || entry.length() == 0) {
            entry = e.getAttribute("id");
        }
        // Without a format only the entry is shown, or "" when neither entry nor id is set.
        if (format == null || format.length() == 0) {
            return (entry == null) ? "" : entry;
        }
        return format + ":" + ((entry == null) ? "" : entry);
    }

    public String getLegendLabel(DTDElementInstance e) {
        return null;
    }

    public String getToolTip(DTDElementInstance e) {
        return "Database entry " + getReference(e);
    }
}
