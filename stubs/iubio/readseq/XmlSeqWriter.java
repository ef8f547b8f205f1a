/*
 * Part of the stand-in for Readseq (iubio.readseq, no registry serves it):
 * the writer BioseqFormats.newWriter(XML) gives.
 */
package iubio.readseq;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Writes sequences as the Bioseq-set XML that the browser's Bioseq markup
 * reads:
 * <pre>
 * &lt;Bioseq-set&gt;
 *  &lt;Bioseq&gt;
 *   &lt;name&gt;U49845&lt;/name&gt;
 *   &lt;title&gt;description line&lt;/title&gt;
 *   &lt;length&gt;5028&lt;/length&gt;
 *   &lt;seq-data&gt;GATCC...&lt;/seq-data&gt;
 *   &lt;fitem key="CDS" start="3300" end="4037" strand="-"&gt;
 *    &lt;location&gt;complement(3300..4037)&lt;/location&gt;
 *    &lt;qualifier name="gene"&gt;REV7&lt;/qualifier&gt;
 *   &lt;/fitem&gt;
 *  &lt;/Bioseq&gt;
 * &lt;/Bioseq-set&gt;
 * </pre>
 * start and end are the lowest and highest base positions of the location;
 * strand is "-" for a complement location, else "+".
 */
class XmlSeqWriter implements BioseqWriterIface {

    public static final String DTD_SYSTEM_ID = "http://www.bioxml.info/dtd/Bioseq.dtd";

    private Writer out;

    public void setOutput(Writer out) {
        this.out = out;
    }

    public void writeHeader() throws IOException {
        out.write("<?xml version=\"1.0\"?>\n");
        out.write("<!DOCTYPE Bioseq-set SYSTEM \"" + DTD_SYSTEM_ID + "\">\n");
        out.write("<Bioseq-set>\n");
    }

    public void writeSeqRecord(BioseqRecord seq) throws IOException {
        out.write(" <Bioseq>\n");
        out.write("  <name>" + escape(seq.name) + "</name>\n");
        if (seq.title.length() > 0) {
            out.write("  <title>" + escape(seq.title) + "</title>\n");
        }
        out.write("  <length>" + seq.residues.length() + "</length>\n");
        out.write("  <seq-data>" + escape(seq.residues.toString()) + "</seq-data>\n");
        for (Enumeration e = seq.features.elements(); e.hasMoreElements();) {
            BioseqRecord.Feature f = (BioseqRecord.Feature) e.nextElement();
            int[] range = range(f.location);
            out.write("  <fitem key=\"" + escape(f.key) + "\"");
            if (range != null) {
                out.write(" start=\"" + range[0] + "\" end=\"" + range[1] + "\"");
            }
            out.write(" strand=\"" + (f.location.indexOf("complement(") >= 0 ? "-" : "+") + "\">\n");
            out.write("   <location>" + escape(f.location) + "</location>\n");
            for (Enumeration q = f.qualifiers.elements(); q.hasMoreElements();) {
                String[] nv = (String[]) q.nextElement();
                out.write("   <qualifier name=\"" + escape(nv[0]) + "\">" + escape(nv[1]) + "</qualifier>\n");
            }
            out.write("  </fitem>\n");
        }
        out.write(" </Bioseq>\n");
    }

    public void writeTrailer() throws IOException {
        out.write("</Bioseq-set>\n");
    }

    public void close() throws IOException {
        out.flush();
        out.close();
    }

    /**
     * @return the lowest and highest position in a GenBank location, such as
     * "join(12..78,134..202)", leaving out positions in other entries
     * ("J00194.1:100..202"); null when it has none
     */
    static int[] range(String location) {
        String local = location.replaceAll("[A-Za-z0-9_.]+:[<>]?\\d+(\\.\\.[<>]?\\d+)?", "");
        int[] range = null;
        int i = 0;
        while (i < local.length()) {
            if (Character.isDigit(local.charAt(i))) {
                int j = i;
                while (j < local.length() && Character.isDigit(local.charAt(j))) j++;
                int pos = Integer.parseInt(local.substring(i, j));
                if (range == null) {
                    range = new int[] { pos, pos };
                } else {
                    range[0] = Math.min(range[0], pos);
                    range[1] = Math.max(range[1], pos);
                }
                i = j;
            } else {
                i++;
            }
        }
        return range;
    }

    private static String escape(String text) {
        StringBuffer b = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }
}
