package ca.cyrovio.bluejay.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.NewDisplayOptions;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.CheckNode;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Issue 5, jobs 1, 3 and 5: a document of each markup is parsed (validating,
 * offline) into the element model, with the painters its specifier assigns,
 * and the context tree gets one node per element path.
 */
public class DocumentParsingTest {

    private BluejayDObjectList dlist;

    private BluejayParser parser;

    private BluejayCheckTree tree;

    @Before
    public void setUp() {
        dlist = new BluejayDObjectList(new NewDisplayOptions(), null);
        BluejayEventCoordinator bec = new BluejayEventCoordinator();
        bec.setStatusLine(new BluejayStatusLine());
        dlist.setEventCoordinator(bec);
        VisibilityManager vizMgr = new VisibilityManager();
        vizMgr.setDList(dlist);
        DTDMarkupSpecifier[] specifiers = { new BIOMLMarkupSpecifier(), new AGAVEMarkupSpecifier(vizMgr),
                new ReadSeqMarkupSpecifier(vizMgr), new GBSeqXMLMarkupSpecifier(vizMgr), new MOBYMarkupSpecifier(),
                new GBSetXMLMarkupSpecifier(vizMgr), new TIGRXMLMarkupSpecifier(vizMgr), new XbelMarkupSpecifier() };
        dlist.setDTDMarkupSpecifiers(specifiers);
        parser = dlist.getBluejayParser();
        tree = new BluejayCheckTree();
        parser.setCheckTree(tree);
        BluejayIOController io = new BluejayIOController();
        parser.setParsingTools(io, new String[] { "text/x-bioml", "text/plain", "text/xml" }, null, true);
    }

    private DTDElementInstance parse(String example) throws Exception {
        URL url = new File("examples/" + example).toURI().toURL();
        parser.parse(url, true, true);
        Node root = XPointerResolver.getNodeFromXPointer(dlist.getDocument(), "/1");
        assertNotNull(example + " has no model", root);
        return (DTDElementInstance) root;
    }

    @Test
    public void eachMarkupGetsItsModelAndPainters() throws Exception {
        String[][] cases = { { "agave.xml", "sciobj", "/1/1", "AGAVEContigPainter" },
                { "bioml.xml", "bioml", "/1/2/2", "DNAPainter" },
                { "bioseq-set.xml", "Bioseq-set", "/1/1", "BioseqPainter" },
                { "gbseq.xml", "GBSeq", "/1", "GBSeqDataPainter" },
                { "gbset.xml", "GBSet", "/1/2", "GBSeqDataPainter" },
                { "moby.xml", "MOBY", "/1/1/1/1", "MOBYCollectionPainter" },
                { "tigr.xml", "TIGR", "/1/1", "AGAVEContigPainter" } };
        for (int i = 0; i < cases.length; i++) {
            DTDElementInstance root = parse(cases[i][0]);
            assertEquals(cases[i][1], root.getLocalName());
            DTDElementInstance dei = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
                    cases[i][2]);
            assertNotNull(cases[i][0] + " " + cases[i][2], dei);
            assertEquals(cases[i][0], cases[i][3], dei.getPainter().getClass().getSimpleName());
        }
    }

    @Test
    public void dnaKeepsItsSequence() throws Exception {
        parse("bioml.xml");
        DTDElementInstance dna = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
                "/1/2/2");
        assertEquals("dna", dna.getLocalName());
        assertEquals(300, dna.toString().replaceAll("<[^>]*>|\\s", "").length());
    }

    @Test
    public void missingChildIsNotItsParent() throws Exception {
        parse("agave.xml");
        assertNull(XPointerResolver.getNodeFromXPointer(dlist.getDocument(), "/1/9"));
    }

    @Test
    public void contextTreeHasOneNodePerPath() throws Exception {
        parse("tigr.xml");
        CheckNode all = (CheckNode) tree.getModel().getRoot();
        CheckNode tigr = (CheckNode) all.getChildAt(0);
        assertEquals("TIGR", tigr.toString());
        // the two TU elements share one node: TIGR/ASSEMBLY/GENE_LIST/PROTEIN_CODING/TU
        CheckNode coding = (CheckNode) ((CheckNode) ((CheckNode) tigr.getChildAt(0)).getChildAt(2)).getChildAt(0);
        assertEquals("PROTEIN_CODING", coding.toString());
        assertEquals(1, coding.getChildCount());
        DTDElementInstance tu = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
                "/1/1/3/1/2");
        assertTrue(tu.isModelVisible());
        coding.setSelected(false);
        assertTrue(!tu.isModelVisible());
    }
}
