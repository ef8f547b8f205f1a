/*
 * Stand-in for iubio.readseq.BioseqWriterIface of Readseq (no registry serves
 * it). Written from its caller in this project (proxy/Converter).
 */
package iubio.readseq;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes sequences in one format: the header, each sequence that
 * {@link Readseq#readTo(BioseqWriterIface)} hands over, then the trailer.
 */
public interface BioseqWriterIface {

    void setOutput(Writer out);

    void writeHeader() throws IOException;

    void writeSeqRecord(BioseqRecord seq) throws IOException;

    void writeTrailer() throws IOException;

    void close() throws IOException;
}
