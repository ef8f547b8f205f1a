package ca.cyrovio.bluejay.gui.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.AGAVEMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BIOMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.client.impl.BluejayParser;
import ca.cyrovio.bluejay.client.impl.BluejayStatusLine;
import ca.cyrovio.bluejay.client.impl.GBSeqXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.GBSetXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.MOBYMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.ReadSeqMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.TIGRXMLMarkupSpecifier;
import ca.cyrovio.bluejay.client.impl.XbelMarkupSpecifier;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayAbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.NewDisplayOptions;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;

/** Jobs 1 and 2: documents are parsed and painted as the window does, and the SVG is read back. */
public class FeatureDrawingTest {

    private BluejayDObjectList dlist;

    private void load(String example) throws Exception {
        dlist = new BluejayDObjectList(new NewDisplayOptions(), null);
        BluejayEventCoordinator bec = new BluejayEventCoordinator();
        bec.setStatusLine(new BluejayStatusLine());
        dlist.setEventCoordinator(bec);
        VisibilityManager vizMgr = new VisibilityManager();
        vizMgr.setDList(dlist);
        dlist.setVisibilityManager(vizMgr, null);
        DTDMarkupSpecifier[] specifiers = { new BIOMLMarkupSpecifier(), new AGAVEMarkupSpecifier(vizMgr),
                new ReadSeqMarkupSpecifier(vizMgr), new GBSeqXMLMarkupSpecifier(vizMgr), new MOBYMarkupSpecifier(),
                new GBSetXMLMarkupSpecifier(vizMgr), new TIGRXMLMarkupSpecifier(vizMgr), new XbelMarkupSpecifier() };
        dlist.setDTDMarkupSpecifiers(specifiers);
        BluejayParser parser = dlist.getBluejayParser();
        parser.setCheckTree(new BluejayCheckTree());
        parser.setParsingTools(new BluejayIOController(), new String[] { "text/xml" }, null, true);
        parser.parse(new File("examples/" + example).toURI().toURL(), true, true);
        dlist.setSize(900, 600);
    }

    /** Paints as the canvas does, reading the SVG the graphics make (the canvas loads it on its own thread). */
    private String paint() throws Exception {
        Document svg;
        synchronized (dlist) {
            BluejayAbstractLinearGraphics alg = (BluejayAbstractLinearGraphics) dlist.getAbstractLinearGraphics();
            alg.setPreserveTargetAppearances(alg.getTargetAppearances().size() > 0);
            dlist.getVisibilityManager().clearVisibleTargets();
            DTDElementInstance root = dlist.getRoot();
            root.getPainter().preProcess(alg, null, root);
            alg.beginPaint();
            root.paint(alg);
            svg = alg.endPaint(new Dimension(900, 600));
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(svg), new StreamResult(out));
        return out.toString();
    }

    /** Job 1: the features of each markup are drawn on their document's target, not only its backbone. */
    @Test
    public void featuresOfEachMarkupAreDrawn() throws Exception {
        // document, marks of drawn features
        String[][] cases = { { "agave.xml", "=\"/1/1/4/1/1\"", "=\"/1/1/4/1/3\"" }, // gene, tRNA
                { "gbseq.xml", "=\"/1/11/3\"" }, // a GBFeature: the mask holds no small features
                { "bioml.xml", "=\"/1/2/2/1\"", "=\"/1/2/2/3\"", "=\"/1/2/3/1\"" }, // gene, exon, residue
                { "tigr.xml", "stroke=\"rgb(242,48,48)\"" } }; // a transcript in its class colour
        for (int i = 0; i < cases.length; i++) {
            load(cases[i][0]);
            String svg = paint();
            for (int j = 1; j < cases[i].length; j++) {
                assertTrue(cases[i][0] + " " + cases[i][j], svg.indexOf(cases[i][j]) >= 0);
            }
        }
    }

    /** Job 2: six-frame mode adds the frame lines, on a straight and on a circular map. */
    @Test
    public void sixFramesOnStraightAndCircularMaps() throws Exception {
        load("agave.xml");
        String plain = paint();
        dlist.getAbstractLinearGraphics().setFrameMode(6);
        String six = paint();
        Vector apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
        ((TargetAppearance) apps.elementAt(0)).setShape(112);
        String circular = paint();
        assertEquals(0, count(plain, "stroke=\"gray\""));
        // one gray line per frame
        assertEquals(6, count(six, "stroke=\"gray\""));
        assertEquals(6, count(circular, "stroke=\"gray\""));
        // the circular map labels its frames at four quarters, the straight one at both ends
        assertTrue(count(circular, "<text") > count(six, "<text"));
    }

    /** Text mode writes the contig's sequence and its complement, not an annotation's text. */
    @Test
    public void textModeWritesTheContigSequence() throws Exception {
        load("agave.xml");
        paint();
        AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        alg.setTextMode(true, true, false);
        ((TargetAppearance) alg.getTargetAppearances().elementAt(0)).setShape(TargetAppearance.HORI_TEXT);
        String text = paint();
        assertTrue(text.indexOf(">GCTAAAGACAATTACATAAC") >= 0);
        assertTrue(text.indexOf(">CGATTTCTGTTAATGTATTG") >= 0);
    }

    /** Job 3: at the nucleotide level the chosen enzymes' cut sites are drawn when shown. */
    @Test
    public void restrictionSitesOfChosenEnzymes() throws Exception {
        load("agave.xml");
        dlist.setScale(1);
        Vector enzymes = new Vector();
        enzymes.addElement("TaqI");
        BasicSequencePainter.setShownRestrictionEnzymes(enzymes);
        String off = paint();
        dlist.getAbstractLinearGraphics().setCleavageShown(true);
        String on = paint();
        dlist.getAbstractLinearGraphics().setCleavageShown(false);
        // TaqI (T^CGA) cuts the example five times
        assertEquals(count(off, "stroke=\"red\"") + 5, count(on, "stroke=\"red\""));
    }

    /** Job 4: View > Show Level G+C, A+G and GC skew plot their lines at the nucleotide level. */
    @Test
    public void levelPlotsAtTheNucleotideLevel() throws Exception {
        load("agave.xml");
        dlist.setScale(1);
        AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        assertEquals(0, count(paint(), "stroke=\"green\""));
        alg.setGCLevelShown(true);
        alg.setAGLevelShown(true);
        alg.setGCSkewShown(true);
        String plots = paint();
        alg.setGCLevelShown(false);
        alg.setAGLevelShown(false);
        alg.setGCSkewShown(false);
        assertEquals(80, alg.getLOD());
        assertTrue(count(plots, "stroke=\"green\"") > 10);
        assertTrue(count(plots, "stroke=\"blue\"") > 10);
        assertTrue(count(plots, "stroke=\"fuchsia\"") > 10);
    }

    /** Zooming in the canvas draws at a finer scale: the nucleotide level enables the level boxes and shows G+C. */
    @Test
    public void zoomingInReachesTheNucleotideLevel() throws Exception {
        load("agave.xml");
        ViewMenuManager view = new ViewMenuManager();
        view.setDList(dlist);
        view.setVisibilityManager(dlist.getVisibilityManager());
        JMenu menu = view.createMenu();
        JMenuItem gc = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && "Show G+C % Level".equals(menu.getItem(i).getText())) gc = menu.getItem(i);
        }
        dlist.setScale(-5.898); // a loaded document is fitted to the screen
        dlist.repaintSynchronous();
        assertEquals(60, dlist.getAbstractLinearGraphics().getLOD());
        assertFalse(gc.isEnabled());
        dlist.setRenderingTransform(AffineTransform.getScaleInstance(4, 4)); // Batik's zoom, as Ctrl-I twice
        dlist.repaintSynchronous();
        assertEquals(80, dlist.getAbstractLinearGraphics().getLOD());
        assertTrue(gc.isEnabled());
        gc.setSelected(true);
        dlist.repaintSynchronous();
        String svg = paint();
        dlist.getAbstractLinearGraphics().setGCLevelShown(false);
        assertTrue(count(svg, "stroke=\"green\"") > 10);
    }

    /** A Bioseq-set asks only for the stack lane its overlapping CDS takes, so its compass stays in view. */
    @Test
    public void bioseqSetCompassInView() throws Exception {
        load("bioseq-set.xml");
        String svg = paint();
        // the CDS over the gene in the first stack lane, the other two in the 5-pixel feature lanes
        assertEquals(1, count(svg, "height=\"25\""));
        assertEquals(3, count(svg, "height=\"5\""));
        int at = svg.indexOf("height=\"", svg.indexOf("<svg"));
        int height = Integer.parseInt(svg.substring(at + 8, svg.indexOf('"', at + 8)));
        assertTrue("drawing " + height + " high", height < 600);
    }

    /** An oligo without its lane gives the colour back: the compass of the next pass stays black. */
    @Test
    public void oligoWithoutLaneKeepsTheCompassColour() throws Exception {
        load("agave.xml");
        dlist.setScale(-5.898); // fit: the first pass is at the detailed level before the oligo lanes exist
        paint();
        assertEquals(0, count(paint(), "stroke=\"red\""));
    }

    private static int count(String s, String what) {
        int n = 0;
        for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) {
            n++;
        }
        return n;
    }
}
