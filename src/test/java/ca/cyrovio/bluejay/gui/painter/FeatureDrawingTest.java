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
import ca.cyrovio.bluejay.gui.WindowTestSupport;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.junit.Test;
import org.w3c.dom.Document;

/** Documents are parsed and painted as the window does, and the SVG is read back. */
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
        return WindowTestSupport.serialize(svg);
    }

    /** The features of each markup are drawn on their document's target, not only its backbone. */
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

    /** A lone transcription unit's box reaches from its lane to the backbone, as beside another unit. */
    @Test
    public void loneTigrTranscriptBoxStaysInItsLane() throws Exception {
        load("tigr.xml");
        double top = attribute(paint(), "stroke=\"rgb(242,48,48)\"", "y1");
        String xml = example("tigr.xml");
        int second = xml.indexOf("<TU>", xml.indexOf("</TU>"));
        loadVariant("one-unit.tigr.xml", xml.substring(0, second) + xml.substring(xml.indexOf("</TU>", second) + 5));
        assertEquals(top, attribute(paint(), "stroke=\"rgb(242,48,48)\"", "y1"), 0.01);
    }

    /** GenBank partial locations, a '<' or '>' before a position, draw their CDS as whole ones do. */
    @Test
    public void partialCdsLocationsAreDrawn() throws Exception {
        loadVariant("partial.gbseq.xml", example("gbseq.xml").replace("join(40..120", "join(&lt;40..120")
                .replace("330..430)", "330..&gt;430)"));
        String svg = paint();
        assertTrue(svg.indexOf("=\"/1/11/3\"") >= 0 && svg.indexOf("=\"/1/11/4\"") >= 0);
    }

    /** A GBSeq record without its sequence is drawn over its GBSeq_length, with its features, as with the sequence. */
    @Test
    public void gbseqWithoutSequenceDrawnOverItsLength() throws Exception {
        load("gbseq.xml");
        String whole = paint();
        String xml = example("gbseq.xml");
        loadVariant("no-sequence.gbseq.xml", xml.substring(0, xml.indexOf("<GBSeq_sequence>"))
                + xml.substring(xml.indexOf("</GBSeq_sequence>") + "</GBSeq_sequence>".length()));
        String svg = paint();
        assertTrue(svg.indexOf("=\"/1/11/3\"") >= 0 && svg.indexOf("=\"/1/11/4\"") >= 0);
        assertEquals(whole, svg);
    }

    /** An example document with changes, written to target/ and loaded. */
    private void loadVariant(String name, String xml) throws Exception {
        Files.write(new File("target/" + name).toPath(), xml.getBytes("UTF-8"));
        load("../target/" + name);
    }

    private static String example(String name) throws Exception {
        return new String(Files.readAllBytes(new File("examples/" + name).toPath()), "UTF-8");
    }

    /** Each GBSeq CDS is labelled with its own locus_tag, which follows its location. */
    @Test
    public void gbseqCdsLabelledWithItsOwnLocusTag() throws Exception {
        load("gbseq.xml");
        dlist.setScale(2); // two positions a pixel: the labels are drawn
        String svg = paint();
        assertTrue(svg, svg.indexOf(">EX0002_0001<") >= 0 && svg.indexOf(">EX0002_0002<") >= 0);
    }

    /** Convert Image to SVG, Full Document, of a GBSet with a circular record: a renderer reads the file. */
    @Test
    public void convertedFullDocumentIsRendered() throws Exception {
        load("gbset.xml");
        File full = File.createTempFile("full", ".svg");
        full.deleteOnExit();
        dlist.getAbstractLinearGraphics().setSVGExportGraphicsMode(full.getPath(), null);
        dlist.repaintSynchronous();
        BufferedImage image = render(new TranscoderInput(full.toURI().toString()));
        // the circular record, below the linear one, has its green ring and its olive CDS arcs
        int ring = 0, arcs = 0;
        for (int y = image.getHeight() / 2; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                ring += (image.getRGB(x, y) & 0xffffff) == 0x00ff00 ? 1 : 0;
                arcs += (image.getRGB(x, y) & 0xffffff) == 0x666600 ? 1 : 0;
            }
        }
        assertTrue(ring + " ring, " + arcs + " arc pixels", ring > 1000 && arcs > 1000);
    }

    /** The canvas draws a GBSeq gene's black outline round its CDS (black is the drawing's default stroke). */
    @Test
    public void canvasOutlinesGbseqGene() throws Exception {
        load("gbseq.xml");
        BufferedImage image = render(new TranscoderInput(new StringReader(paint())));
        // the middle of the lowest olive row: the complement CDS, its gene's outline a few pixels below
        int x = 0, y = image.getHeight() - 1, n = 0;
        for (; n == 0 && y > 0; y--) {
            for (int i = 0; i < image.getWidth(); i++) {
                if ((image.getRGB(i, y) & 0xffffff) == 0x666600) {
                    x += i;
                    n++;
                }
            }
        }
        boolean outlined = false;
        for (int below = y + 2; below < y + 40; below++) {
            outlined |= (image.getRGB(x / n, below) & 0xffffff) == 0;
        }
        assertTrue(outlined);
    }

    private static BufferedImage render(TranscoderInput svg) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PNGTranscoder().transcode(svg, new TranscoderOutput(png));
        return ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
    }

    /** Six-frame mode adds the frame lines, on a straight and on a circular map. */
    @Test
    public void sixFramesOnStraightAndCircularMaps() throws Exception {
        load("agave.xml");
        String plain = paint();
        dlist.getAbstractLinearGraphics().setFrameMode(6);
        String six = paint();
        Vector apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
        ((TargetAppearance) apps.elementAt(0)).setShape(TargetAppearance.CIRCULAR);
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

    /**
     * Both text modes write a letter a position: across, the row is as long as its letters and a
     * feature's letters stand at its position; downwards, the letters stand a line apart.
     */
    @Test
    public void textModesWriteReadableLetters() throws Exception {
        load(CUT_SITES);
        paint();
        AbstractLinearGraphics alg = dlist.getAbstractLinearGraphics();
        TargetAppearance app = (TargetAppearance) alg.getTargetAppearances().elementAt(0);
        alg.setTextMode(true, true, false);
        app.setShape(TargetAppearance.HORI_TEXT);
        String across = paint();
        alg.setTextMode(true, false, false);
        app.setShape(TargetAppearance.VERTI_TEXT);
        String down = paint();
        alg.setTextMode(false, true, false);
        app.resetDefaultShape();
        double letter = new Font("Monospaced", Font.PLAIN, 12).getStringBounds("A", new FontRenderContext(null, true, true)).getWidth();
        // position 1 starts the row, 1310 the tRNA's letters
        double first = attribute(across, ">CAGATTTTCATATTATGCAG", "x");
        assertEquals(letter, first, 0.01);
        assertEquals(1310 * first, attribute(across, ">AGTGAAGCCAATCC", "x"), 0.5);
        assertTrue(attribute(across, "<svg", "width") > 3000 * letter);
        assertTrue(attribute(down, ">A</text>", "y") - attribute(down, ">C</text>", "y") >= 12);
    }

    /** The value of the attribute in the element holding the mark first. */
    private static double attribute(String svg, String mark, String name) {
        int start = svg.lastIndexOf('<', svg.indexOf(mark) + 1);
        String element = svg.substring(start, svg.indexOf('>', start));
        int value = element.indexOf(" " + name + "=\"") + name.length() + 3;
        return Double.parseDouble(element.substring(value, element.indexOf('"', value)));
    }

    /** At the nucleotide level the chosen enzymes' cut sites are drawn when shown. */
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

    /** Each cut mark of the detailed level carries its enzyme's whole name. */
    @Test
    public void cutSitesLabelledWithEnzymeNames() throws Exception {
        load(CUT_SITES);
        dlist.setScale(1);
        Vector enzymes = new Vector();
        enzymes.addElement("EcoRI");
        enzymes.addElement("BamHI");
        enzymes.addElement("HindIII");
        BasicSequencePainter.setShownRestrictionEnzymes(enzymes);
        dlist.getAbstractLinearGraphics().setCleavageShown(true);
        String svg = paint();
        dlist.getAbstractLinearGraphics().setCleavageShown(false);
        assertEquals(2, count(svg, ">EcoRI</text>"));
        assertEquals(1, count(svg, ">BamHI</text>"));
        assertEquals(1, count(svg, ">HindIII</text>"));
        assertEquals(0, count(svg, "...</text>"));
    }

    /** Arrow shape mode: outlined genes and filled RNAs point along their strand. */
    @Test
    public void arrowsPointAlongTheStrand() throws Exception {
        load(CUT_SITES);
        dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);
        paint();
        dlist.getAbstractLinearGraphics().setArrowShapeMode(true);
        String svg = paint();
        dlist.getAbstractLinearGraphics().setArrowShapeMode(false);
        // three outlined genes on each strand; of the filled features only the rRNA is on the minus strand
        int[] genes = arrows(svg, "<polygon fill=\"none\" points=\"");
        assertEquals(3, genes[0]);
        assertEquals(3, genes[1]);
        assertEquals(1, arrows(svg, "<polygon points=\"")[1]);
    }

    /** Counts the arrows (five-point polygons) whose tip, the third point, is their rightmost and leftmost point. */
    private static int[] arrows(String svg, String start) {
        int right = 0, left = 0;
        for (int i = svg.indexOf(start); i >= 0; i = svg.indexOf(start, i + 1)) {
            int from = i + start.length();
            String[] p = svg.substring(from, svg.indexOf('"', from)).trim().split(" ");
            if (p.length != 10) continue;
            int tip = Integer.parseInt(p[4]), minX = tip, maxX = tip;
            for (int j = 0; j < 10; j += 2) {
                minX = Math.min(minX, Integer.parseInt(p[j]));
                maxX = Math.max(maxX, Integer.parseInt(p[j]));
            }
            if (tip == maxX) right++;
            if (tip == minX) left++;
        }
        return new int[] { right, left };
    }

    /** View > Show Level G+C, A+G and GC skew plot their lines at the nucleotide level. */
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

    /** My own 3000 bp: EcoRI at 1001 and 2401, BamHI at 1801, HindIII at 501; six genes on both strands, RNAs, a repeat. */
    private static final String CUT_SITES = "../src/test/resources/cut-sites.xml";

    /** The G+C plot is one line through the window values: each segment starts where the one before ends. */
    @Test
    public void levelPlotIsOneContinuousLine() throws Exception {
        load(CUT_SITES);
        dlist.setScale(1);
        dlist.getAbstractLinearGraphics().setGCLevelShown(true);
        String svg = paint();
        dlist.getAbstractLinearGraphics().setGCLevelShown(false);
        Matcher line = Pattern.compile("<line[^>]*x1=\"([^\"]*)\" x2=\"([^\"]*)\" y1=\"([^\"]*)\" y2=\"([^\"]*)\" stroke=\"green\"").matcher(svg);
        int segments = 0;
        String end = null;
        while (line.find()) {
            if (end != null) assertEquals(end, line.group(1) + "," + line.group(3));
            end = line.group(2) + "," + line.group(4);
            segments++;
        }
        assertTrue(segments > 100);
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
        dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE); // a loaded document is fitted to the screen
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

    /** At two hundred pixels a position the tick step is below one position: the map is still painted. */
    @Test(timeout = 60000)
    public void paintsAtTwoHundredPixelsAPosition() throws Exception {
        load("agave.xml");
        dlist.setScale(0.005);
        assertTrue(paint().indexOf("=\"/1/1/4/1/1\"") >= 0);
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
        dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE); // fit: the first pass is at the detailed level before the oligo lanes exist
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
