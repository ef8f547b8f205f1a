package ca.cyrovio.bluejay.gui.painter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.gui.util.REBASEParser;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The enzyme sets the restriction map dialog lists, and where the chosen enzymes cut. */
public class RestrictionMapTest {

    @Test
    public void enzymeSetsComeFromTheShippedREBASEList() {
        List all = Arrays.asList(BasicSequencePainter.getRestrictionEnzymes(REBASEParser.ALL_ENZYMES));
        List common = Arrays.asList(BasicSequencePainter.getRestrictionEnzymes(REBASEParser.COMMON_ENZYMES));
        List commercial = Arrays.asList(BasicSequencePainter.getRestrictionEnzymes(REBASEParser.COMMERCIAL_ENZYMES));

        assertTrue(all.contains("EcoRI") && all.contains("EcoRII"));
        assertTrue(common.contains("EcoRI") && !common.contains("BsaI"));
        assertTrue(commercial.contains("BsaI") && !commercial.contains("EcoRII"));
        String[] sorted = (String[]) all.toArray(new String[0]);
        Arrays.sort(sorted);
        assertArrayEquals(sorted, all.toArray());
        // the lane table read at start-up has one lane per enzyme
        assertTrue(LaneGetter.laneMap.containsKey("Restriction enzyme lane EcoRI"));
    }

    @Test
    public void cutSitesFollowTheCaretAndBothStrands() throws Exception {
        String site = (String) REBASEParser.getEnzymes().get("EcoRI");
        // G^AATTC cuts after the G
        assertArrayEquals(new int[] {3}, BasicSequencePainter.findCutSites("TTGAATTCAA", site));
        // GGTCTC(1/5) cuts one base past the site, and is found on the other strand too
        assertArrayEquals(new int[] {8}, BasicSequencePainter.findCutSites("AGGTCTCAAAA", "GGTCTC(1/5)"));
        // on the other strand (GAGACC at 4-9) the base past the site is 3, so the cut falls after 2
        assertArrayEquals(new int[] {2}, BasicSequencePainter.findCutSites("AAAGAGACCA", "GGTCTC(1/5)"));
        // IUPAC W matches A or T
        assertArrayEquals(new int[] {0, 6}, BasicSequencePainter.findCutSites("CCAGGACCTGG", "^CCWGG"));
    }

    @Test
    public void chosenEnzymesAreKept() {
        Vector chosen = new Vector();
        chosen.addElement("BamHI");
        BasicSequencePainter.setShownRestrictionEnzymes(chosen);
        chosen.addElement("PstI");
        assertArrayEquals(new String[] {"BamHI"}, BasicSequencePainter.getShownRestrictionEnzymes());
        assertFalse(BasicSequencePainter.isSeparateCleavageLanes());
    }
}
