package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import org.w3c.dom.Node;

/**
 * The sequence of an AGAVE contig: its residues span the enclosing contig.
 */
public class AGAVESequencePainter extends BasicSequencePainter {

    public AGAVESequencePainter(LaneManager laneMgr) {
        super(laneMgr);
    }

    /** The range of the enclosing contig, else the sequence length. */
    public int[] getFeatureRange(DTDElementInstance dei) {
        for (Node n = dei.getParentNode(); n instanceof DTDElementInstance; n = n.getParentNode()) {
            DTDElementInstance parent = (DTDElementInstance) n;
            if ("contig".equals(parent.getLocalName()) && parent.getPainter() != null) {
                return parent.getPainter().getFeatureRange(parent);
            }
        }
        return super.getFeatureRange(dei);
    }
}
