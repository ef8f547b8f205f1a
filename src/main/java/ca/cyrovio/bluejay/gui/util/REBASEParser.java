/*
 * Loads the REBASE enzyme file from the classpath the first time getEnzymes is called. The result
 * is kept in two static tables: one from enzyme name to the field tagged 5, and one from enzyme
 * name to the company field tagged 7. getCommonEnzymes calls getEnzymes first, so the company
 * table is filled before it is read. It then keeps only the enzymes whose company text reaches a
 * minimum length.
 */
package ca.cyrovio.bluejay.gui.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class REBASEParser {

	public static final String REBASE_PATH = "docs/allenz.txt";
	
	public static final int COMMON_THRESHOLD = 10;

	public static final int ALL_ENZYMES = 278;
	
	public static final int COMMON_ENZYMES = 1705;

	public static final int COMMERCIAL_ENZYMES = 46487;

	/** The enzymes parsed on the first access. */
	private static Hashtable enzymes;
	private static Hashtable enzymeCompanies;

	/**
	 * Returns an input stream for the REBASE enzymes data.
	 */
	private static InputStream getREBASEData() throws IOException {
		URL u = new REBASEParser().getClass().getClassLoader().getResource(REBASEParser.REBASE_PATH);
		if (u == null)
		    throw new IOException("Could not find " +
					  REBASE_PATH +
					  " using ClassLoader.getResource(), " +
					  "your Bluejay install seems to be incomplete.");
		return u.openStream();
	}

	/**
	 * Stores parsed information about the enzymes to the
	 * <code>enzymes</code> and the <code>enzymeCompanies</code>
	 * hashtables.
	 */
	private static void parseREBASE(InputStream is)
	    throws IOException, ParseException {

		// The tables are created before parsing starts, so a parse that throws part way leaves
		// them partly filled, and getEnzymes will not parse again.
		enzymes = new Hashtable(4000);
		enzymeCompanies = new Hashtable(4000);

		byte buffer[] = new byte[4096];
		String fileData = "";
		
		// The whole stream is read into one string, and each chunk is decoded with the platform
		// default charset.
		while (true) {
			int read = is.read(buffer);
			if (read <= 0) 
				break;
		    fileData += new String(buffer, 0, read);
		}

		// With the angle brackets as delimiters, "<1>ABC\n<5>XYZ\n" yields the tokens "1",
		// "ABC\n", "5" and "XYZ\n", so each tag token is followed by its value.
		StringTokenizer st =
		    new StringTokenizer(fileData, "<>", false);
		
		// Fields that come before any tag 1 record are stored under this key; a repeated enzyme
		// name overwrites the earlier values.
		String currentEnzyme = "N/A";
		
		try {
			// Parse enzyme records
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ("1".equals(token)) {
					currentEnzyme = restOfLine(st, currentEnzyme);
				} else if ("5".equals(token)) {
					enzymes.put(currentEnzyme, restOfLine(st, currentEnzyme));
				} else if ("7".equals(token)) {
					String company = restOfLine(st, currentEnzyme);
					// An empty company is not stored, so getCommonEnzymes treats that enzyme as
					// having no company.
					if (company == null || company.length()==0)
						continue;
					enzymeCompanies.put(currentEnzyme, company);
				}
			}
		} catch (NoSuchElementException e) {
			// Reached when a tag is the last token; the error offset is the full length of the
			// data.
			throw new ParseException("Unexpected end of file", fileData.length());
		}
	}

	/**
	 * Returns Hashtable with common enzymes, i. e. the enzymes that
	 * have a commercial name that is at least
	 * <code>minCompanyLength</code> characters long (e. g. 2 letters).
	 */
	public static Hashtable getCommonEnzymes(int minCompanyLength)
	    throws Exception {
		Hashtable ret = new Hashtable();
		Hashtable allEnzymes = getEnzymes();
		String nextEnzyme;
		String company;
		for (Enumeration e = allEnzymes.keys();
			e.hasMoreElements();) {
			nextEnzyme = (String)e.nextElement();
			company =
			    (String)enzymeCompanies.get(nextEnzyme);
			if (company != null &&
			    company.length() >= minCompanyLength)
				ret.put(nextEnzyme,
					allEnzymes.get(nextEnzyme));
		}
		return ret;

	}

    /**
     * Returns the next token up to its first newline, so "ABC\nmore" gives "ABC"; a token with no
     * newline fails with offset 0.
     */
    private static String restOfLine(StringTokenizer st, String currentEnzyme)
		throws NoSuchElementException, ParseException {
		String remainder = st.nextToken();
		if (remainder.indexOf("\n") == -1)
			throw new ParseException("Unexpected end of file while parsing enzyme record " + currentEnzyme, 0);
		return remainder.substring(0, remainder.indexOf("\n")).replaceAll("^", "");
	}
	/*****************
	 *** PUBLIC API ***
	 *****************/

	public static Hashtable getEnzymes()
	    throws IOException, ParseException {
		// Only the first successful call reads the file; if the resource is missing, the table
		// stays null and the next call tries again.
		if (enzymes == null) {
		    InputStream is = getREBASEData();
		    try {
		    	parseREBASE(is);
		    } finally {
		    	is.close();
		    }
		}
		return enzymes;
    }
}
