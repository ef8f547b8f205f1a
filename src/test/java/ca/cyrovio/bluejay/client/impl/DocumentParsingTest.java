/*
 * Checks the document pipeline inside the running main window: the parser, canvas and context tree
 * are taken from the window itself, example files are parsed, and nodes are reached by XPointer
 * child-number paths to check element names, painter classes, sequence length and visibility. A
 * localhost HttpServer, shared by the whole class, serves files from examples or
 * src/test/resources, gzips them when ".gz" is appended, and counts its requests.
 * startServerAndWindow reuses an open frame or starts NewBrowser. The window tests then drive it
 * as a user would: they set the location combo box, click menu items and find dialogs by title.
 * After each action they poll until the model document changes and the context tree is enabled
 * again. All tests share one window and one model, so each test opens its own document before
 * asserting.
 */
package ca.cyrovio.bluejay.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.find;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.findFrame;
import static ca.cyrovio.bluejay.gui.WindowTestSupport.serialize;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.CheckNode;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.simonstl.sax.xlink.LinkSet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * A document of each markup is parsed (validating,
 * offline) into the element model, with the painters its specifier assigns,
 * and the context tree gets one node per element path, with the window's own
 * parser and tree. The window tests open documents as a user does (URL box,
 * menus, context tree) from file: and from a small http server on localhost.
 */
public class DocumentParsingTest {

    /**
     * Canvas of the shared frame; its document is the model that every XPointer lookup here reads.
     */
    private BluejayDObjectList dlist;

    /**
     * The canvas's own parser, so parsing through it replaces the window's model and rebuilds its
     * context tree.
     */
    private BluejayParser parser;

    private BluejayCheckTree tree;

    /** The window's own canvas, parser and context tree */
    @Before
    public void setUp() {
        // Runs after startServerAndWindow, so the frame already exists; the components are looked
        // up again for each test.
        dlist = canvas();
        parser = dlist.getBluejayParser();
        tree = (BluejayCheckTree) find(frame, BluejayCheckTree.class, null);
    }

    /**
     * Builds a file: URL under examples, parses it, and returns the document element found at
     * "/1". The assertion makes a failed parse fail here, naming the file, instead of later on a
     * null.
     */
    private DTDElementInstance parse(String example) throws Exception {
        URL url = new File("examples/" + example).toURI().toURL();
        parser.parse(url, true, true);
        Node root = XPointerResolver.getNodeFromXPointer(dlist.getDocument(), "/1");
        assertNotNull(example + " has no model", root);
        return (DTDElementInstance) root;
    }

    @Test
    public void eachMarkupGetsItsModelAndPainters() throws Exception {
        // Each row gives the file, the expected document element name, an XPointer to one element,
        // and the simple class name of that element's painter; for example bioml.xml at "/1/2/2"
        // (second child of the root's second child) must get a DNAPainter.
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
        // Stripping every tag and all whitespace from the dna element's text leaves only the
        // bases, which must number 300.
        assertEquals(300, dna.toString().replaceAll("<[^>]*>|\\s", "").length());
    }

    @Test
    public void missingChildIsNotItsParent() throws Exception {
        parse("agave.xml");
        // The root has no ninth child, so the lookup must give null rather than stopping at the
        // root.
        assertNull(XPointerResolver.getNodeFromXPointer(dlist.getDocument(), "/1/9"));
    }

    @Test
    public void contextTreeHasOneNodePerPath() throws Exception {
        parse("tigr.xml");
        // The tree's root is the node above all documents; its first child is the document
        // element's node.
        CheckNode all = (CheckNode) tree.getModel().getRoot();
        CheckNode tigr = (CheckNode) all.getChildAt(0);
        assertEquals("TIGR", tigr.toString());
        // the two TU elements share one node: TIGR/ASSEMBLY/GENE_LIST/PROTEIN_CODING/TU
        CheckNode coding = (CheckNode) ((CheckNode) ((CheckNode) tigr.getChildAt(0)).getChildAt(2)).getChildAt(0);
        assertEquals("PROTEIN_CODING", coding.toString());
        // Two TU elements share a path, so PROTEIN_CODING has just one child node.
        assertEquals(1, coding.getChildCount());
        DTDElementInstance tu = (DTDElementInstance) XPointerResolver.getNodeFromXPointer(dlist.getDocument(),
                "/1/1/3/1/2");
        assertTrue(tu.isModelVisible());
        // Unticking the node hides the TU element found at "/1/1/3/1/2" in the model.
        coding.setSelected(false);
        assertTrue(!tu.isModelVisible());
    }

    /** With the disk cache on, a missing http page is reported as not found. */
    @Test
    public void missingPageWithDiskCacheIsReported() throws Exception {
        // Collects every message the parser reports, so the test can look for the not-found text.
        final Vector messages = new Vector();
        BluejayEventCoordinator bec = new BluejayEventCoordinator() {
            public void notify(int event, Object message) {
                messages.add(message);
            }
        };
        BluejayIOController io = new BluejayIOController();
        io.setCaching(true);
        parser.setParsingTools(io, new String[] { "text/xml" }, bec, true);
        // No file matches this name, so the server handler answers 404.
        parser.parse(new URL(http + "no-such-page.xml"), true, true);
        assertTrue(messages.toString(), messages.contains("File not found"));
    }

    // ---------------------------------------------------------------- from the window

    private static HttpServer server;

    private static String http;

    /**
     * Main window shared by all tests; it is found or started once per class.
     */
    private static JFrame frame;

    /**
     * True only when this class launched the window, so teardown disposes only a window it
     * started.
     */
    private static boolean startedHere;

    /**
     * Count of requests handled by the server; the cache test compares it before and after a
     * second open.
     */
    private static int requests;

    @BeforeClass
    public static void startServerAndWindow() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                requests++;
                // getPath leaves out the query string, so "sample-sequence.fasta?plain" is looked
                // up as sample-sequence.fasta.
                String name = ex.getRequestURI().getPath().substring(1);
                boolean gz = name.endsWith(".gz");
                // For gzip requests the last three characters are dropped, e.g. "gbseq.xml.gz"
                // reads examples/gbseq.xml; a name not found there is tried under
                // src/test/resources unchanged.
                File f = new File("examples", gz ? name.substring(0, name.length() - 3) : name);
                if (!f.exists()) {
                    f = new File("src/test/resources", name);
                }
                byte[] body = f.exists() ? Files.readAllBytes(f.toPath()) : null;
                if (body == null) {
                    // 404 with length -1 sends the status with no body.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                // Type comes from the extension: .html gives text/html, .xml gives text/xml,
                // anything else (.fasta, .gb, .gz) gives text/plain until the gzip branch
                // overrides it.
                String type = name.endsWith(".html") ? "text/html" : name.endsWith(".xml") ? "text/xml" : "text/plain";
                // Compressed in memory first so the exact byte length can be sent in the response
                // headers.
                if (gz) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    GZIPOutputStream z = new GZIPOutputStream(b);
                    z.write(body);
                    z.close();
                    body = b.toByteArray();
                    type = "application/x-gzip";
                }
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        http = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // If another test already opened the main window, it is reused.
        frame = findFrame();
        if (frame == null) {
            startedHere = true;
            // Starts NewBrowser.main by reflection with compare-alpha.xml as the first document,
            // then polls up to 100 times at 100 ms for the frame.
            Class.forName("NewBrowser").getMethod("main", new Class[] { String[].class }).invoke(null,
                    new Object[] { new String[] { fileUrl("compare-alpha.xml") } });
            for (int i = 0; i < 100 && frame == null; i++) {
                Thread.sleep(100);
                frame = findFrame();
            }
        }
        assertNotNull("main window", frame);
        // Lets the first document finish parsing so the first test starts with an idle window.
        waitForParse();
    }

    @AfterClass
    public static void stopServerAndWindow() {
        // The frame is disposed only if this class started it; the server always stops.
        server.stop(0);
        if (startedHere) {
            frame.dispose();
        }
    }

    /** Each markup opens from the URL box, from file:, http: and gzip-compressed http:. */
    @Test
    public void windowOpensEachMarkupFromFileAndHttp() throws Exception {
        // Pairs each example with the local name of its document element.
        String[][] cases = { { "agave.xml", "sciobj" }, { "bioml.xml", "bioml" },
                { "bioseq-set.xml", "Bioseq-set" }, { "gbseq.xml", "GBSeq" }, { "gbset.xml", "GBSet" },
                { "moby.xml", "MOBY" }, { "tigr.xml", "TIGR" } };
        BluejayURLLoader loader = new BluejayURLLoader();
        for (int i = 0; i < cases.length; i++) {
            String[] urls = { fileUrl(cases[i][0]), http + cases[i][0], http + cases[i][0] + ".gz" };
            // i % 3 rotates the route: agave.xml by file:, bioml.xml by http:, bioseq-set.xml by
            // gzip http:, gbseq.xml by file: again, and so on.
            String url = urls[i % 3];
            // History position before opening, so each open can be checked to add exactly one
            // entry.
            int pos = loader.getCurrentPositionInHistory();
            assertEquals(url, cases[i][1], open(url).getLocalName());
            // offline, each page opened is added to the history once
            assertEquals(url, pos + 1, loader.getCurrentPositionInHistory());
        }
    }

    /** A BIOML map opened after a longer document is drawn as at start: one position a pixel. */
    @Test
    public void windowDrawsBiomlAtStartingScaleAfterAnotherDocument() throws Exception {
        // agave.xml is opened first so that bioml.xml is drawn after a different, longer document.
        open(fileUrl("agave.xml"));
        open(fileUrl("bioml.xml"));
        // the 300-base dna
        assertEquals(300, canvas().getAbstractLinearGraphics().getTarget(0).getWidth());
    }

    /** Plain text (FASTA, GenBank) and HTML pre sequences arrive as Bioseq-set XML. */
    @Test
    public void windowConvertsPlainTextAndHtml() throws Exception {
        // The first two come from the server, which ignores the query part; the GenBank sample is
        // read by file:.
        String[] urls = { http + "sample-sequence.fasta?plain", http + "sample-sequence.html?pre",
                new File("src/test/resources/sample-sequence.gb").getCanonicalFile().toURI().toString() };
        for (int i = 0; i < urls.length; i++) {
            DTDElementInstance root = open(urls[i]);
            assertEquals(urls[i], "Bioseq-set", root.getLocalName());
            // The fourth child of the first record is expected to be seq-data.
            Node seq = model("/1/1/4");
            assertEquals(urls[i], "seq-data", seq.getLocalName());
            // Upper-cased before comparing, so the bases may arrive in either case.
            assertTrue(urls[i] + ": " + seq.getTextContent(), seq.getTextContent().toUpperCase().startsWith("ATGGCTAGCTAGG"));
        }
    }

    /**
     * Each record of a document with several (GBSet, Bioseq-set, FASTA) is drawn on
     * a target of its own length, with its own features.
     */
    @Test
    public void windowDrawsEachRecordOnItsOwnTarget() throws Exception {
        // document, the records' lengths, marks of each record's drawn features
        String[][] cases = { { "three-records.gbset.xml", "90 60 120", "=\"/1/1/4/1\" =\"/1/2/4/1\" =\"/1/3/4/1\"" },
                { "two-records.bioseq.xml", "70 40", "=\"/1/1/4\" =\"/1/2/4\"" },
                { "three-records.fasta", "80 25 50", "" } };
        for (int i = 0; i < cases.length; i++) {
            open(new File("src/test/resources/" + cases[i][0]).getCanonicalFile().toURI().toString());
            // One TargetAppearance is expected per record, and every target must be visible.
            Vector apps = canvas().getAbstractLinearGraphics().getTargetAppearances();
            String[] lengths = cases[i][1].split(" ");
            assertEquals(cases[i][0], lengths.length, apps.size());
            assertEquals(lengths.length, canvas().getVisibilityManager().getVisibleTargets().length);
            for (int k = 0; k < lengths.length; k++) {
                // Each target's maximum position is its record's length, e.g. 90, 60 and 120 for
                // the three GBSet records.
                assertEquals(cases[i][0] + " record " + k, Integer.parseInt(lengths[k]),
                        ((TargetAppearance) apps.elementAt(k)).getMaxPosition());
            }
            // The drawn page is serialized, and each mark is searched for in it as an attribute
            // value ending in that record's feature XPointer.
            String svg = serialize(canvas().getSVGDocument());
            // For the FASTA case the mark string is empty, so split gives one empty string, which
            // indexOf always finds at 0; no feature is checked there.
            String[] marks = cases[i][2].split(" ");
            for (int k = 0; k < marks.length; k++) {
                assertTrue(cases[i][0] + " " + marks[k], svg.indexOf(marks[k]) >= 0);
            }
        }
    }

    /**
     * An onLoad link replaces the page; a linkbase adds its links
     * without wiping the page; a #/1/... URL extracts one fragment.
     */
    @Test
    public void windowFollowsXLinks() throws Exception {
        // The onLoad link replaces the page, so the model's root is the linked GBSeq document.
        assertEquals("GBSeq", open(http + "xlink-onload.xml").getLocalName());

        DTDElementInstance root = open(http + "xlink-linkbase.xml");
        assertEquals("Bioseq-set", root.getLocalName());
        assertEquals("Bioseq", model("/1/1").getLocalName());
        // The linkbase contributes exactly one link, which points at gbseq.xml on the same server.
        LinkSet links = canvas().getAbstractLinearGraphics().getLinkSet();
        assertEquals(1, links.size());
        assertEquals(new URL(http + "gbseq.xml"), links.firstLink().getToNode().getURL());

        // Fetches one element of another document through the canvas's parser; the next check
        // shows the page's model root is still the same object.
        Node fragment = XPointerResolver.getNodeFromXPointer(new URL(http + "bioml.xml"), "/1/2/2/1",
                canvas().getBluejayParser());
        assertEquals("gene", fragment.getLocalName());
        assertTrue(root == model("/1"));
    }

    /** Document > View Raw Data shows the page's source text. */
    @Test
    public void windowShowsRawData() throws Exception {
        open(http + "bioml.xml");
        click(menuItem("Document", "View Raw Data"));
        JDialog source = dialog("Document source for");
        JTextArea text = (JTextArea) find(source.getContentPane(), JTextArea.class, null);
        String expected = new String(Files.readAllBytes(new File("examples/bioml.xml").toPath()), "UTF-8");
        // Line endings in the file are normalized to "\n" to match the text area's contents.
        assertEquals(expected.replaceAll("\\r?\\n", "\n"), text.getText());
        source.dispose();
    }

    /** Unticking a box of the context tree hides its elements and repaints the page. */
    @Test
    public void windowContextTreeHidesElements() throws Exception {
        open(fileUrl("agave.xml"));
        DTDElementInstance contig = (DTDElementInstance) model("/1/1");
        assertTrue(contig.isModelVisible());
        // Kept by reference; a repaint is detected by the canvas holding a different SVG document
        // object.
        Object svg = canvas().getSVGDocument();
        int row = 0;
        final BluejayCheckTree tree = this.tree;
        // Scans rows for the one labelled contig; the loop stops at the row count if none matches.
        while (row < tree.getRowCount() && !"contig".equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
            row++;
        }
        final Rectangle box = tree.getRowBounds(row);
        // A click five pixels into the row, at half its height, is dispatched on the event thread
        // as a user click would be.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        box.x + 5, box.y + box.height / 2, 1, false));
            }
        });
        flush();
        assertTrue(!contig.isModelVisible());
        assertTrue(!((CheckNode) tree.getPathForRow(row).getLastPathComponent()).isSelected());
        assertTrue("repainted", svg != canvas().getSVGDocument());
    }

    /**
     * Program > Disk Cache keeps http pages; a cached plain text page
     * is read back as XML. Program > Proxy sets and clears the HTTP proxy.
     */
    @Test
    public void windowCachesPagesAndSetsProxy() throws Exception {
        // Turns the disk cache on through its dialog before loading anything over http.
        click(menuItem("Program", "Disk Cache..."));
        JDialog cache = dialog("Disk Cache");
        ((JCheckBox) find(cache.getContentPane(), JCheckBox.class, "Keep pages on disk")).setSelected(true);
        click((AbstractButton) find(cache.getContentPane(), AbstractButton.class, "OK"));

        String fasta = http + "sample-sequence.fasta?cached";
        // The first open fetches the FASTA page from the server and converts it to Bioseq-set.
        assertEquals("Bioseq-set", open(fasta).getLocalName());
        // Opening another document in between makes the next FASTA open a fresh load, not a no-op.
        assertEquals("sciobj", open(fileUrl("agave.xml")).getLocalName());
        int before = requests;
        assertEquals("Bioseq-set", open(fasta).getLocalName());
        // An unchanged request count shows the second load came from the disk cache, still read as
        // XML.
        assertEquals("read from the cache", before, requests);

        click(menuItem("Program", "Proxy..."));
        JDialog proxy = dialog("HTTP Proxy");
        ((JTextField) find(proxy.getContentPane(), JTextField.class, null)).setText("127.0.0.1");
        click((AbstractButton) find(proxy.getContentPane(), AbstractButton.class, "OK"));
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals("8080", System.getProperty("http.proxyPort"));
        click(menuItem("Program", "Proxy..."));
        proxy = dialog("HTTP Proxy");
        ((JTextField) find(proxy.getContentPane(), JTextField.class, null)).setText("");
        click((AbstractButton) find(proxy.getContentPane(), AbstractButton.class, "OK"));
        assertNull(System.getProperty("http.proxyHost"));
    }

    /**
     * Canonical, absolute file: URL of an example, as a user could type it.
     */
    private static String fileUrl(String example) throws IOException {
        return new File("examples/" + example).getCanonicalFile().toURI().toString();
    }

    /**
     * Looked up in the frame on each call rather than cached.
     */
    private static BluejayDObjectList canvas() {
        return (BluejayDObjectList) find(frame, BluejayDObjectList.class, null);
    }

    private static Node model(String xpointer) {
        return XPointerResolver.getNodeFromXPointer(canvas().getDocument(), xpointer);
    }

    /** Types the URL into the location box and waits for the parse; returns the model's document element. */
    private static DTDElementInstance open(final String url) throws Exception {
        // The first JComboBox in the frame is taken to be the location box; selecting an item on
        // the event thread starts the load.
        final JComboBox tf = (JComboBox) find(frame, JComboBox.class, null);
        org.w3c.dom.Document before = canvas().getDocument();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tf.setSelectedItem(url);
            }
        });
        // the parse has begun once the model document is a new one
        for (int i = 0; i < 200 && canvas().getDocument() == before; i++) {
            Thread.sleep(50);
        }
        waitForParse();
        return (DTDElementInstance) model("/1");
    }

    /** Waits until the parse task has given the context tree back (it is disabled while parsing). */
    private static void waitForParse() throws Exception {
        BluejayCheckTree tree = (BluejayCheckTree) find(frame, BluejayCheckTree.class, null);
        // Flushes pending events first, so a parse just started has had time to disable the tree.
        flush();
        // Polls up to 200 times at 50 ms, about ten seconds, for the tree to be enabled again.
        for (int i = 0; i < 200 && !tree.isEnabled(); i++) {
            Thread.sleep(50);
        }
        flush();
    }

    private static void flush() throws Exception {
        // Three empty invokeAndWait rounds with 50 ms pauses let events queued by earlier events
        // run as well.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            Thread.sleep(50);
        }
    }

    private static void click(final AbstractButton button) throws Exception {
        // invokeLater, so a modal dialog opened by the click does not hold the test thread inside
        // doClick.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        flush();
    }

    /**
     * Matches menu and item by their text; getItem gives null for separators, which are skipped. A
     * missing item fails the test with an AssertionError.
     */
    private static AbstractButton menuItem(String menu, String item) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            if (m != null && menu.equals(m.getText())) {
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
                        return m.getItem(j);
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    private static JDialog dialog(String titleStart) throws Exception {
        // Polls up to 100 times at 50 ms for a showing JDialog whose title begins with the given
        // text.
        for (int n = 0; n < 100; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i].isShowing() && windows[i] instanceof JDialog
                        && ((JDialog) windows[i]).getTitle().startsWith(titleStart)) {
                    return (JDialog) windows[i];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + titleStart);
    }
}
