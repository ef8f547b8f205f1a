package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import java.awt.Font;

public class AGAVEBioSeqPainter extends AGAVEPainter {

    private static Font fixed;

    private LaneManager laneMgr = null;

    public AGAVEBioSeqPainter(LaneManager l) {
        laneMgr = l;
    }

    /**
     * Get the start(index 0) and end(index 1) positions of the feature in
     * question according to this painter.
     * 
     * @param elem
     *            This must be an element who's tag matches this painter. This
     *            is not checked.
     * @return A two part array, where index 0 is the left most end of the
     *         feature's range, and index 1 is the right end.
     */
    public int[] getFeatureRange(DTDElementInstance elem) {
        // The range comes from the painter of the grandparent element. elem needs two ancestors,
        // and the grandparent must be a DTDElementInstance or the cast fails.
        DTDElementInstance Agave = 
            (DTDElementInstance)(elem.getParentNode().getParentNode());
        return Agave.getPainter().getFeatureRange(Agave);
    }

    /** Paint BioSeq text */
    public void paint(AbstractLinearGraphics g,
            DTDElementInstance encodingElem) throws Exception {

        String str = "";
        String delim = " ";

        // set organism name as title
        String name = encodingElem.getAttribute("organism_name");
        // Each part is added only when the attribute is present and non-empty. For example
        // organism "E", molecule "DNA" and chromosome "3" give "E DNA Chromosome 3\t".
        if (name != null && name.length() != 0) {
            str += name + delim;
        }
        // append molecule type
        String mol = encodingElem.getAttribute("molecule_type");
        if (mol != null && mol.length() != 0) {
            str += mol + " ";
        }
        // append chromosome number
        String chromo = encodingElem.getAttribute("chromosome");
        if (chromo != null && chromo.length() != 0) {
            str += "Chromosome " + chromo + "\t";
        }

        // The title is set at this point, so it holds only the organism name, molecule type and
        // chromosome.
        g.setTitle(str);

        // set sequence number
        String id = encodingElem.getAttribute("sequence_id");
        if (id != null && id.length() != 0) {
            str += "ID " + id + " ";
        }
        // set sequence length
        String length = encodingElem.getAttribute("seq_length");
        if (length != null && length.length() != 0) {
            str += "Length " + length + " ";
        }
        // sequence taxid is not used
        String taxid = encodingElem.getAttribute("taxon_id");
        if (taxid != null) {
        }

        // set sequence map position
        String mappos = encodingElem.getAttribute("map_position");
        if (mappos != null && mappos.length() != 0) {
            str += "Map position " + mappos;
        }

    }

    public void updateLegendItem(AbstractLinearGraphics g,
                                 DTDElementInstance elem) throws Exception {
    }

    public String getLegendLabel(DTDElementInstance elem) {
        return null;
    }
}
