/*
 * Stand-in for iubio.readseq.Readseq (no registry serves it). Written from its
 * caller in this project (proxy/Converter): reads FASTA and GenBank flat-file
 * text (names, descriptions, residues, GenBank features).
 */
package iubio.readseq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads sequence text of a format it recognises from the first line: ">"
 * starts FASTA, "LOCUS" starts a GenBank entry.
 */
public class Readseq {

    private static Logger logger = Logger.getLogger(Readseq.class);

    private String text;
    private int format = BioseqFormats.UNKNOWN;
    private Vector records = new Vector();

    public Readseq() {
    }

    /**
     * Reads the whole input (a Reader or an InputStream) and recognises its format.
     * @return a title for the input: its format and the name of its first sequence
     */
    public String setInputObject(Object input) throws IOException {
        Reader in;
        if (input instanceof Reader) {
            in = (Reader) input;
        } else if (input instanceof InputStream) {
            in = new InputStreamReader((InputStream) input);
        } else {
            throw new IllegalArgumentException("Readseq cannot read from " + input);
        }
        StringBuffer b = new StringBuffer();
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            b.append(buf, 0, n);
        }
        in.close();
        text = b.toString();

        String first = "";
        BufferedReader lines = new BufferedReader(new StringReader(text));
        String line;
        while ((line = lines.readLine()) != null) {
            if (line.trim().length() > 0) {
                first = line.trim();
                break;
            }
        }
        String name = "";
        // Only FASTA and GenBank are recognised in this stub, and only from the first non-blank
        // line; any other input stays UNKNOWN. Readseq itself detects many more sequence formats,
        // such as EMBL.
        if (first.startsWith(">")) {
            format = BioseqFormats.FASTA;
            name = firstWord(first.substring(1));
        } else if (first.startsWith("LOCUS")) {
            format = BioseqFormats.GENBANK;
            name = firstWord(first.substring(5));
        }
        logger.debug("Readseq input format " + BioseqFormats.nameOf(format));
        return BioseqFormats.nameOf(format) + " " + name;
    }

    public boolean isKnownFormat() {
        return format != BioseqFormats.UNKNOWN;
    }

    /**
     * Reads the sequences.
     * @return true when there is at least one
     */
    public boolean readInit() throws IOException {
        records.clear();
        BufferedReader lines = new BufferedReader(new StringReader(text));
        if (format == BioseqFormats.FASTA) {
            readFasta(lines);
        } else if (format == BioseqFormats.GENBANK) {
            readGenBank(lines);
        }
        return !records.isEmpty();
    }

    /** Hands every sequence read to the writer. */
    public void readTo(BioseqWriterIface writer) throws IOException {
        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            writer.writeSeqRecord((BioseqRecord) e.nextElement());
        }
    }

    private void readFasta(BufferedReader lines) throws IOException {
        BioseqRecord seq = null;
        String line;
        while ((line = lines.readLine()) != null) {
            if (line.startsWith(">")) {
                seq = new BioseqRecord();
                String header = line.substring(1).trim();
                seq.name = firstWord(header);
                seq.title = header.substring(seq.name.length()).trim();
                records.add(seq);
            } else if (seq != null && !line.startsWith(";")) {
                appendResidues(seq, line);
            }
        }
    }

    private void readGenBank(BufferedReader lines) throws IOException {
        BioseqRecord seq = null;
        BioseqRecord.Feature feature = null;
        String[] qualifier = null;
        // the section being read: DEFINITION, FEATURES, ORIGIN or another keyword
        String section = "";
        String line;
        while ((line = lines.readLine()) != null) {
            if (line.trim().length() == 0) continue;
            if (line.startsWith("//")) {
                endQualifier(qualifier);
                qualifier = null;
                feature = null;
                seq = null;
                section = "";
                continue;
            }
            if (!Character.isWhitespace(line.charAt(0))) {
                endQualifier(qualifier);
                qualifier = null;
                feature = null;
                section = firstWord(line);
                String rest = line.substring(section.length()).trim();
                if (section.equals("LOCUS")) {
                    seq = new BioseqRecord();
                    seq.name = firstWord(rest);
                    records.add(seq);
                } else if (seq != null && section.equals("DEFINITION")) {
                    seq.title = rest;
                }
                continue;
            }
            if (seq == null) continue;
            if (section.equals("DEFINITION")) {
                seq.title = seq.title + " " + line.trim();
            } else if (section.equals("ORIGIN")) {
                appendResidues(seq, line);
            } else if (section.equals("FEATURES")) {
                String content = line.trim();
                if (line.length() > 5 && !line.startsWith("      ")) {
                    // a new feature: key, then location
                    endQualifier(qualifier);
                    qualifier = null;
                    String key = firstWord(content);
                    feature = new BioseqRecord.Feature(key, content.substring(key.length()).trim());
                    seq.features.add(feature);
                } else if (feature == null) {
                    continue;
                } else if (qualifier != null && isOpenQuote(qualifier[1])) {
                    qualifier[1] = qualifier[1] + ("translation".equals(qualifier[0]) ? "" : " ") + content;
                } else if (content.startsWith("/")) {
                    endQualifier(qualifier);
                    int eq = content.indexOf('=');
                    qualifier = (eq < 0) ? new String[] { content.substring(1), "" }
                        : new String[] { content.substring(1, eq), content.substring(eq + 1) };
                    feature.qualifiers.add(qualifier);
                } else if (qualifier == null) {
                    feature.location = feature.location + content;
                } else {
                    qualifier[1] = qualifier[1] + " " + content;
                }
            }
        }
        endQualifier(qualifier);
    }

    private static boolean isOpenQuote(String value) {
        return value.startsWith("\"") && (value.length() == 1 || !value.endsWith("\""));
    }

    /** Takes the quotes off a finished qualifier value. */
    private static void endQualifier(String[] qualifier) {
        if (qualifier != null && qualifier[1].length() >= 2 && qualifier[1].startsWith("\"")
            && qualifier[1].endsWith("\"")) {
            qualifier[1] = qualifier[1].substring(1, qualifier[1].length() - 1).replaceAll("\"\"", "\"");
        }
    }

    /** Appends the residues on a line, leaving out spaces and position numbers. */
    private static void appendResidues(BioseqRecord seq, String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isDigit(c)) {
                seq.residues.append(c);
            }
        }
    }

    private static String firstWord(String text) {
        text = text.trim();
        int i = 0;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
        return text.substring(0, i);
    }
}
