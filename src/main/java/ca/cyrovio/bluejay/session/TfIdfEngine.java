package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Term frequency / inverse document frequency of a search word over the
 * elements of a document. Each element (its description and ids, see Entry)
 * counts as one document of the collection.
 *
 * getTfIdfsForWord computes the weights of one word over a collection;
 * getIdf then answers for that word and collection without counting again.
 */
public class TfIdfEngine {

	/** Prints the descriptions and word tables of the entries when true */
	public static final boolean DEBUG = false;

	private static Logger logger = Logger.getLogger(TfIdfEngine.class);

	/** The collection of the last count and the idf of its word */
	private static Vector lastItems = null;
	private static double lastIdf = 0;

	public TfIdfEngine() {
	}

	/**
	 * Computes the tf-idf of the word for every element of the collection.
	 *
	 * @param word the search word
	 * @param items the DTDElementInstances of the collection
	 */
	public static synchronized void getTfIdfsForWord(String word, Vector items) {
		Vector entries = new Vector(items.size());
		int documentFrequency = 0;
		for (int i = 0; i < items.size(); i++) {
			Entry entry = new Entry((DTDElementInstance) items.elementAt(i), -1);
			entries.addElement(entry);
			if (entry.occursWord(word)) {
				documentFrequency++;
			}
		}
		lastItems = items;
		lastIdf = idf(items.size(), documentFrequency);
		for (int i = 0; DEBUG && i < entries.size(); i++) {
			Entry entry = (Entry) entries.elementAt(i);
			System.err.println("tf-idf of " + word + " in " + entry.getID() + " = "
					+ getTfIdfForEntry(word, entry, lastIdf));
		}
		logger.debug("'" + word + "' occurs in " + documentFrequency + " of " + items.size()
				+ " elements, idf " + lastIdf);
	}

	/**
	 * The idf of the word last given to getTfIdfsForWord in this collection.
	 * A collection that word was not counted in yields 0.
	 */
	public synchronized double getIdf(Vector items) {
		synchronized (TfIdfEngine.class) {
			if (items != lastItems) {
				return 0;
			}
			return lastIdf;
		}
	}

	/**
	 * @return the term frequency of the word in the entry times idf
	 */
	public static double getTfIdfForEntry(String word, Entry entry, double idf) {
		return entry.getTf(word) * idf;
	}

	/**
	 * Smoothed inverse document frequency: log(1 + n / df), 0 when no
	 * element holds the word.
	 */
	private static double idf(int n, int documentFrequency) {
		if (documentFrequency == 0) {
			return 0;
		}
		return Math.log(1.0 + (double) n / documentFrequency);
	}
}
