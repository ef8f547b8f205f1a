package ca.cyrovio.bluejay.gui.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Three parallel vectors indexed by history position hold the internet URL, the cached URL and the
 * visit ID. They must stay the same length. cur_pos is -1 when empty.
 */
public class History {

	private Vector internetURLs = new Vector();
	private Vector cacheURLs = new Vector();
	
	private Vector visitIDs = new Vector();
	private Vector comparisonURLs = new Vector(10); // Format:
													// @history-position:
													// 0-index is the
													// original url, all
													// other comparisons
													// run from index1 to n.
	public int cur_pos = -1;
	
	private ca.cyrovio.bluejay.session.History trueHistory;
	
	private ca.cyrovio.bluejay.session.History h;

	private static Logger logger = Logger.getLogger(History.class);

	/**
	 * Discards all local state, comparisons included, and rebuilds it from h. cur_pos ends on the
	 * last entry, or -1 if nothing was loaded.
	 */
	private void initHistory() {
		if(h!=null) {
			trueHistory = h;
		}
		internetURLs = new Vector();
		cacheURLs = new Vector();
		visitIDs = new Vector();
		comparisonURLs = new Vector(10);
		
		if(h==null || h.getInternetURLs().isEmpty()) {
			logger.debug("JS: Remote History is empty!");
		}
		else {
			logger.debug("JS: Remote History has content, so parse and load");
			loadHistory(h);
		}
		internetURLs.trimToSize();
		cacheURLs.trimToSize();
		visitIDs.trimToSize();
		if(internetURLs.size()==0) {
			logger.debug("JS: NewBrowser - load a start page please!");
			cur_pos = -1;
		}
		//Else the session loaded will take us to the last page in this history thread
		else {
			logger.debug("JS: Loading Session's last page");
			cur_pos = internetURLs.size() - 1;
		}
	}

	private void loadHistory(ca.cyrovio.bluejay.session.History h) {
		// The cache and visit-ID lists are read in parallel with the URL list and must be at least
		// as long, or elementAt throws.
		Vector hstLst = new Vector(h.getInternetURLs());
		Vector cachedLst = new Vector(h.getCacheURLs());
		Vector visitIDLst = new Vector(h.getvIDs());

		// Entry 0 is copied without a duplicate check; initHistory only calls here with a
		// non-empty list.
		int counter = 0;
		
		//You always want the first URLs to match
		internetURLs.add(hstLst.elementAt(counter));
		cacheURLs.add(cachedLst.elementAt(counter));
		visitIDs.add(visitIDLst.elementAt(counter));
		++counter;
		for (int pageCounter = 1; pageCounter < hstLst.size(); ++pageCounter) {
			//This is solving the inconsistency problem by checking for the presence of the
			//page in the local history when we load a version of a remote history.
			String page = hstLst.elementAt(pageCounter).toString();
			int pageAlreadyExistsIndex = -1;
			// A revisit drops everything after the earlier occurrence. Example with string
			// entries: the remote list A,B,C,B,D loads as A,B,D.
			if ((pageAlreadyExistsIndex = internetURLs.indexOf(page)) != -1) {
				//Just update the visit ID and cached URL with the new info, and then move on!
				visitIDs.set(pageAlreadyExistsIndex, visitIDLst.elementAt(pageCounter).toString());
				cacheURLs.set(pageAlreadyExistsIndex, cachedLst.elementAt(pageCounter).toString());
				//Set this variable appropriately:
				counter = pageAlreadyExistsIndex;
				//And trim the size of the local history vectors down to size (pageAlreadyExistsIndex + 1)
				internetURLs.setSize(pageAlreadyExistsIndex + 1);
				cacheURLs.setSize(pageAlreadyExistsIndex + 1);
				visitIDs.setSize(pageAlreadyExistsIndex + 1);
			}
			else {
				//If it isn't already in the local history, add it.
				internetURLs.add(hstLst.elementAt(pageCounter));
				cacheURLs.add(cachedLst.elementAt(pageCounter));
				visitIDs.add(visitIDLst.elementAt(pageCounter));
			}
			++counter;
		}
		logger.debug("\n\nJS: Done loading history properly in gui.util.History");
		logger.debug("JS: Remote History was: " + hstLst.toString());
		logger.debug("JS: Local History is: " + internetURLs.toString());
		logger.debug("JS: Remote Cache is:  " + cacheURLs.toString());
		logger.debug("JS: Remote Cache was:   " + cachedLst.toString());
	}

	/**
	 * Away from the end, inserts at cur_pos+1 and drops every forward entry. Example: A,B,C with
	 * cur_pos 0, then adding D gives A,D.
	 */
	public void addLocation(URL u, URL c_u, Integer vId) {
		if(cur_pos==(internetURLs.size()-1)) {
			logger.debug("JS:  Adding URL to END of local history");
			addURLToHistory(u, c_u, vId, ++cur_pos);
		}
		else {
			logger.debug("JS:  Adding URL to SOMEWHERE in local history");
			addURLToHistory(u, c_u, vId, ++cur_pos);
			internetURLs.setSize(cur_pos + 1);
			cacheURLs.setSize(cur_pos + 1);
			visitIDs.setSize(cur_pos + 1);
			comparisonURLs.setSize(cur_pos);
		}
	}

	/**
	 * At the end this appends like addLocation. Elsewhere it inserts at cur_pos without trimming:
	 * A,B,C with cur_pos 1, then updating with D gives A,D,B,C and cur_pos stays 1.
	 */
	public void updateLocation(URL u, URL c_u, Integer vId) {
		if (cur_pos == (internetURLs.size() - 1)) {
			logger.debug("JS:  Adding URL to END of local history");
			addURLToHistory(u, c_u, vId, ++cur_pos);
			logger.debug("Updated " + u + " to local history");
		} else {
			logger.debug("JS:  Updating URL to SOMEWHERE in local history");
			addURLToHistory(u, c_u, vId, cur_pos);
		}
	}
	
	/**
	 * Returns null for a null entry, an unparsable string or an out-of-range pos. For the
	 * cacheURLs vector itself, it returns the URL of the cached file (a bare cache URL with ".xml"
	 * appended), or null when that file cannot be opened.
	 * Exceptions are logged, never thrown.
	 */
	private URL retrieveLocation(Vector historyVector, int pos) {
		URL pg = null;
		try{
			logger.debug("JS: Loading a version of the page at position " + pos);
			Object temp = historyVector.elementAt(pos);
			if(temp!=null) {
				String s = temp.toString();
				logger.debug("JS: String version of the page is : " + s);
				pg = new URL(s);
				logger.debug("JS: page is: " + pg);
				//Check if the cached URL was deleted, if the cache and local history v. are equal
				if(pg!=null && (historyVector==cacheURLs)) {
					//The file the cache holds, or null for a file that no longer exists
					pg = cachedFileURL(pg);
				}
			}
		} catch(Exception e) {
			logger.warn("Caught some exception in gui.util.History.currentLocation " + e.getMessage());
			System.out.println("Caught some exception in gui.util.History.currentLocation " + e.getMessage());
		}
		return pg;
	}

	/**
	 * Returns the cached copy; getRealURL gives the internet URL.
	 */
	public URL currentLocation() {
		URL pg = null;
		if (cur_pos >= 0) {
			pg = retrieveLocation(cacheURLs, cur_pos);
		}
		else {
			logger.debug("JS: We don't have a history to load");
		}
		return pg;
	}

	public URL nextLocation() {
		URL pg = null;
		logger.debug("JS: gui.History.nextLocation loading");
		// cur_pos advances before retrieval, so a null result does not mean the position is
		// unchanged.
		if (cur_pos >= 0 && cur_pos != internetURLs.size() - 1) {
			++cur_pos;
			logger.debug("Forwarding to " + cur_pos + " in internetURLs");
			pg = retrieveLocation(cacheURLs, cur_pos);
		}
		return pg;
	}

	public URL previousLocation() {
		URL pg = null;
		logger.debug("JS: gui.History.previousLocation loading");
		// As in nextLocation, cur_pos has already moved back even if the page resolves to null.
		if (cur_pos > 0) {
			--cur_pos;
			logger.debug("Backwarding to " + cur_pos + " in internetURLs");
			pg = retrieveLocation(cacheURLs, cur_pos);
		}
		return pg;
	}

	/**
	 * Replaces only internetURLs; the cache and visit-ID vectors are left as they are.
	 */
	public void setHistory(Vector v) {
		internetURLs = v;
		cur_pos = internetURLs.size() - 1;
	}

	public Integer getCurrentVId() {
		// loadHistory stores visit IDs as strings, so the value is re-parsed through toString.
		// This throws while cur_pos is -1.
		return (new Integer(visitIDs.elementAt(cur_pos).toString()));
	}

	public void setCurrentVId(Integer vID) {
		visitIDs.set(cur_pos, vID);
	}

	/**
	 * With an empty cache the index is -1, and the caught exception yields null.
	 */
	public URL lastLocation() {
		logger.debug("JS: History is about to repeat itself... loading the last page of loaded session");
		return retrieveLocation(cacheURLs, cacheURLs.size()-1);
	}

	/**
	 * Throws while cur_pos is -1.
	 */
	public String getRealURL() {
		return internetURLs.elementAt(cur_pos).toString();
	}

	public int historySize() {
		return internetURLs.size();
	}

	public String getInternetURLs() {
		return internetURLs.toString();
	}

	/**
	 * Inserts at pos in all three vectors together, shifting later entries; pos may be at most the
	 * current size.
	 */
	private void addURLToHistory(URL realURL, URL cachedURL, Integer vID,
			int pos) {
		logger.debug("JS: Explicitly Adding URL to local History");
		internetURLs.add(pos, realURL);
		cacheURLs.add(pos, cachedURL);
		visitIDs.add(pos, vID);
	}

	// Called with the reference to the History object stored in the session;
	// the local history is rebuilt from it.
	public void setRemoteHistory(ca.cyrovio.bluejay.session.History h) {
		this.h = h;
		initHistory();
	}

	/**
	 * The URL of the file the cache holds for url, or null if it cannot be opened.
	 */
	private URL cachedFileURL(URL url) {
		logger.debug("JS: Checking the validity of this cachedURL");
		URL cached = null;
		try {
			// Cached pages are probed as .xml or .xml.gz files; any other URL gets ".xml" appended
			// first, e.g. file:/c/page becomes file:/c/page.xml.
			if(url.toString().endsWith(".xml") || url.toString().endsWith(".xml.gz")) {
				// Nothing needs to be done to this URL
			}
			else {
				String temp = url.toString() + ".xml";
				url = new URL(temp);
			}
			//This exception will only be thrown when the file doesn't exist, and we need that
			url.openStream().close();
			cached = url;
		} catch (MalformedURLException e) {
			logger.warn("isValidCachedURL in LocalHistory " + e.getMessage());
			System.out.println("isValidCachedURL in LocalHistory " + e.getMessage());
		} catch (IOException e1) {
			// url.openStream() has just got angry at a URL that doesn't exist!
			logger.warn("JS: This cached file doesn't exist anymore!" + e1.getMessage());
			System.out.println("JS: This cached file doesn't exist anymore!");
		}
		return cached;
	}
	
	/**
	 * Append a comparison to the list of comparisons at the current
	 * history position.
	 * 
	 * @param kid
	 */
	public void appendComparison(URL kid) {
		// Requires cur_pos >= 0. The vector grows lazily to reach cur_pos, and new slots stay null
		// until something is appended there.
		if (comparisonURLs.size() <= cur_pos)
			comparisonURLs.setSize(cur_pos + 1); // Just in case comparisonURLs is short of current_position index
		// Slot 0 of a new list gets currentLocation(), which is null if the cached file is gone.
		if (comparisonURLs.elementAt(cur_pos) == null) {
			Vector comparisons = new Vector();
			// When there is no associated comparison for this position, then
			// put a reference to this position's URL in its place, so that
			// when we ask for the URLs, we can grab the first one right away if we need to.
			comparisons.add(0, currentLocation());
			comparisons.add(kid);
			comparisonURLs.set(cur_pos, comparisons);
		} else {
			Vector comparisons = (Vector) comparisonURLs.elementAt(cur_pos);
			comparisons.add(kid);
			comparisonURLs.set(cur_pos, comparisons);
		}
	}
	
	/**
	 * Retrieves the comparable URLs of the vector at the pos position:
	 * 
	 * @param pos
	 * @return registered comparisons (at the given history position)
	 */
	public Vector getComparisonURLs(int pos) {
		// Null means nothing was ever appended that far; a slot within range can also be null.
		if (pos >= comparisonURLs.size())
			return null;
		else
			return (Vector) comparisonURLs.elementAt(pos);
	}
	
	/**
	 * Returns the live vector; changes through it do not touch the cache and visit-ID vectors.
	 */
	public Vector getinternetURLVector() {
		return this.internetURLs;
	}
}
