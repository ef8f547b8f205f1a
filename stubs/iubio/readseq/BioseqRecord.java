/*
 * Part of the stand-in for Readseq (iubio.readseq, no registry serves it):
 * one sequence as read from a FASTA or GenBank entry.
 */
package iubio.readseq;

import java.util.Vector;

/**
 * A sequence: its name, title (description), residues and, from GenBank, its
 * features.
 */
public class BioseqRecord {

    String name = "";
    String title = "";
    StringBuffer residues = new StringBuffer();
    // of Feature
    Vector features = new Vector();

    /** A GenBank feature: its key, location text and qualifiers ({name, value} pairs). */
    static class Feature {
        String key;
        String location;
        Vector qualifiers = new Vector();

        Feature(String key, String location) {
            this.key = key;
            this.location = location;
        }
    }
}
