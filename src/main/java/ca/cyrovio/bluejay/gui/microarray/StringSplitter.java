package ca.cyrovio.bluejay.gui.microarray;

import java.util.NoSuchElementException;

/**
 * Splits a line at every delimiter. Unlike StringTokenizer, empty fields are kept, so
 * "a\t\tb" gives three tokens and "a\t" gives two; the columns of a row stay aligned.
 */
public class StringSplitter {

    private char delimiter;
    private String line;
    /** Start of the next token, or -1 when none is left. */
    private int position;

    public StringSplitter(char delimiter) {
        this.delimiter = delimiter;
    }

    public void init(String line) {
        this.line = line;
        this.position = 0;
    }

    /** @return the number of tokens not yet returned */
    public int countTokens() {
        if (position < 0) {
            return 0;
        }
        int count = 1;
        for (int i = position; i < line.length(); i++) {
            if (line.charAt(i) == delimiter) {
                count++;
            }
        }
        return count;
    }

    public boolean hasMoreTokens() {
        return position >= 0;
    }

    public String nextToken() {
        if (position < 0) {
            throw new NoSuchElementException();
        }
        int end = line.indexOf(delimiter, position);
        String token;
        if (end < 0) {
            token = line.substring(position);
            position = -1;
        } else {
            token = line.substring(position, end);
            position = end + 1;
        }
        return token;
    }
}
