package ca.cyrovio.bluejay.gui.util;

/**
 * Sequence text conversions.
 */
public class Conversion {

    /**
     * Returns the base-wise complement of a nucleotide sequence (A-T, C-G,
     * U-A), in the same order, so that it can be written under the given
     * strand at the same positions. Other characters are kept; case is kept.
     *
     * @param seq the sequence of the positive strand
     * @return the sequence of the negative strand
     */
    public static String convertToNegative(String seq) {
        if (seq == null) {
            return null;
        }
        StringBuffer negative = new StringBuffer(seq.length());
        for (int i = 0; i < seq.length(); i++) {
            char c = seq.charAt(i);
            switch (c) {
                case 'A': negative.append('T'); break;
                case 'T': negative.append('A'); break;
                case 'U': negative.append('A'); break;
                case 'C': negative.append('G'); break;
                case 'G': negative.append('C'); break;
                case 'a': negative.append('t'); break;
                case 't': negative.append('a'); break;
                case 'u': negative.append('a'); break;
                case 'c': negative.append('g'); break;
                case 'g': negative.append('c'); break;
                default: negative.append(c);
            }
        }
        return negative.toString();
    }
}
