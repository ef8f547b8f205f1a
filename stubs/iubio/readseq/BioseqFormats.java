/*
 * Stand-in for iubio.readseq.BioseqFormats of Readseq (no registry serves it).
 * Written from its caller in this project (proxy/Converter): knows the FASTA
 * and GenBank flat-file formats for reading and Bioseq-set XML for writing.
 */
package iubio.readseq;

/**
 * The sequence formats this Readseq knows, by number.
 */
public class BioseqFormats {

    public static final int UNKNOWN = -1;
    public static final int FASTA = 1;
    public static final int GENBANK = 2;
    public static final int XML = 3;

    private static final String[] NAMES = { "fasta", "genbank", "xml" };

    /**
     * @param name a format name, e.g. "xml", "fasta", "genbank" (case ignored)
     * @return the format's number, or {@link #UNKNOWN}
     */
    public static int formatFromName(String name) {
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name.trim())) {
                return i + 1;
            }
        }
        return UNKNOWN;
    }

    static String nameOf(int format) {
        return (format >= 1 && format <= NAMES.length) ? NAMES[format - 1] : "unknown";
    }

    /**
     * @return a writer for the format, or null when the format cannot be
     * written (only {@link #XML}, Bioseq-set XML, can)
     */
    public static BioseqWriterIface newWriter(int format) {
        if (format == XML) {
            return new XmlSeqWriter();
        }
        return null;
    }
}
