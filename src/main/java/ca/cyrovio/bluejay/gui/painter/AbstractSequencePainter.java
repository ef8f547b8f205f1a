package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;

/**
 * A painter of an element holding the residues of a sequence.
 */
public interface AbstractSequencePainter extends AbstractLinearPainter {

    /** The sequence text of the element. */
    public String getSequence(DTDElementInstance dei);
}
