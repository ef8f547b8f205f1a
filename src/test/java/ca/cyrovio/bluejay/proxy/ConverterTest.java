/*
 * Feeds sequence text to Converter, either directly or as an HTML page read from a temporary file
 * through ProxyServer.getHUC. It parses the Bioseq-set XML that comes back and checks names,
 * titles, residues, lengths and feature items. All three tests share the helpers parse and text.
 */
package ca.cyrovio.bluejay.proxy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Plain sequence text becomes the Bioseq-set XML that the Bioseq markup reads.
 */
public class ConverterTest {

    private static Document parse(InputSource in) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // the Bioseq DTD is not needed to read the result
        db.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return db.parse(in);
    }

    private static String text(Element parent, String name) {
        // Returns the text of the first descendant with that name anywhere below parent. If the
        // tag is missing, item(0) is null and the call throws.
        return parent.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    public void fastaBecomesOneBioseqPerSequence() throws Exception {
        // Only the first header word becomes the name. The two sequence lines join to
        // ACGTACGTGGCC, 8 + 4 = 12 residues, and the space inside MKV LLA is dropped.
        String fasta = ">seq1 first test sequence\nACGTACGT\nGGCC\n>seq2\nMKV LLA\n";
        Document doc = parse(new InputSource(new StringReader(new Converter().convert(fasta))));

        assertEquals("Bioseq-set", doc.getDocumentElement().getNodeName());
        NodeList seqs = doc.getElementsByTagName("Bioseq");
        assertEquals(2, seqs.getLength());
        Element first = (Element) seqs.item(0);
        assertEquals("seq1", text(first, "name"));
        assertEquals("ACGTACGTGGCC", text(first, "seq-data"));
        assertEquals("12", text(first, "length"));
        Element second = (Element) seqs.item(1);
        assertEquals("seq2", text(second, "name"));
        assertEquals("MKVLLA", text(second, "seq-data"));
    }

    @Test
    public void genBankInHtmlPreBecomesBioseqWithFeatures() throws Exception {
        String page = "<html><body>\n<pre>LOCUS       TESTSEQ       20 bp    DNA     linear   PLN 01-JAN-2000\n"
            + "DEFINITION  Test sequence,\n"
            + "            two lines.\n"
            + "FEATURES             Location/Qualifiers\n"
            + "     gene            complement(3..12)\n"
            + "                     /gene=\"abc\"\n"
            + "     CDS             join(2..5,\n"
            + "                     9..15)\n"
            + "                     /note=\"a note that goes on\n"
            + "                     to a second line\"\n"
            + "ORIGIN\n"
            + "        1 gatcctccat atacaacggt\n"
            + "//\n"
            + "</pre>\n</body></html>\n";
        // The page is written to a temporary file so getHUC can fetch it through a file URL;
        // deleteOnExit removes the file when the JVM ends.
        File html = File.createTempFile("genbank", ".html");
        html.deleteOnExit();
        FileWriter w = new FileWriter(html);
        w.write(page);
        w.close();

        InputStream in = new ProxyServer().getHUC(html.toURI().toURL().toString()).getInputStream();
        Document doc = parse(new InputSource(in));

        NodeList seqs = doc.getElementsByTagName("Bioseq");
        assertEquals(1, seqs.getLength());
        Element seq = (Element) seqs.item(0);
        assertEquals("TESTSEQ", text(seq, "name"));
        // The DEFINITION continuation line is joined to the first line with one space.
        assertEquals("Test sequence, two lines.", text(seq, "title"));
        // The position number and the spaces between blocks of ten bases are stripped from the
        // ORIGIN line.
        assertEquals("gatcctccatatacaacggt", text(seq, "seq-data"));

        NodeList features = seq.getElementsByTagName("fitem");
        assertEquals(2, features.getLength());
        Element gene = (Element) features.item(0);
        assertEquals("gene", gene.getAttribute("key"));
        assertEquals("3", gene.getAttribute("start"));
        assertEquals("12", gene.getAttribute("end"));
        // complement(3..12) gives start 3, end 12 and the minus strand.
        assertEquals("-", gene.getAttribute("strand"));
        assertEquals("abc", text(gene, "qualifier"));
        Element cds = (Element) features.item(1);
        // The join location continues on the next line and is rejoined without the indent. Its
        // end, 15, is the end of the last range.
        assertEquals("join(2..5,9..15)", text(cds, "location"));
        assertEquals("15", cds.getAttribute("end"));
        // A qualifier value that spans two lines is joined with one space.
        assertEquals("a note that goes on to a second line", text(cds, "qualifier"));
    }

    @Test
    public void fastaInHtmlPreKeepsTheLineOfTheClosingTag() throws Exception {
        File html = File.createTempFile("fasta", ".html");
        html.deleteOnExit();
        FileWriter w = new FileWriter(html);
        // The last sequence line ends with the closing pre tag on that same line, and the TTTT in
        // the paragraph after it lies outside the pre block.
        w.write("<html><body>\n<pre>>seq1\nACGT\nGGCC</pre>\n<p>TTTT</p>\n</body></html>\n");
        w.close();

        InputStream in = new ProxyServer().getHUC(html.toURI().toURL().toString()).getInputStream();
        Element seq = (Element) parse(new InputSource(in)).getElementsByTagName("Bioseq").item(0);
        // GGCC is kept and TTTT is left out.
        assertEquals("ACGTGGCC", text(seq, "seq-data"));
    }
}
