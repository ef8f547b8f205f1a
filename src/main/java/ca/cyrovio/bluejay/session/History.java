package ca.cyrovio.bluejay.session;

import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Three parallel vectors, where index i in each is the same visit. addHistoryElement keeps them
 * aligned; the setters replace one vector alone.
 */
public class History implements Serializable {

	// Declare fields
	
	// Vector of Strings storing each visited site's original URL
	private Vector internetURLs;
	
	// Vector of Strings storing each visited site's corresponding local URL
	private Vector cacheURLs;
	
	// Vector of Integers storing each visited site's corresponding vID from the VISITS table
	private Vector vIDs;
	
	private long arrived = 0;
	
	private StateCollection collection;
	
	private static Logger logger = Logger.getLogger(History.class);
	
	// Constructor
	public History () {
		internetURLs = new Vector();
		cacheURLs = new Vector();
		vIDs = new Vector();
		
	}
	
	
	// Return the vector of original URLs
	public Vector getInternetURLs () {
		return this.internetURLs;
	}
	
	// Return the vector of corresponding local URLs
	public Vector getCacheURLs () {
		return this.cacheURLs;
	}
	
	// Return the vector of corresponding vID's
	public Vector getvIDs () {
		return this.vIDs;
	}

	public void addHistoryElement(String internetURL, String cacheURL, Integer vID) {
		logger.debug("addhistoryElement(): internetURL is:" + internetURL +", cacheURL" + cacheURL+ ", and vID" + vID);
		// Reset on every add, so getTimeSpent measures time since the latest page.
		this.arrived = System.currentTimeMillis();
		this.internetURLs.addElement(internetURL);
		this.cacheURLs.addElement(cacheURL);	
		this.vIDs.addElement(vID);

	}
	
	public void setInternetURLs(Vector internetURLs) {
		this.internetURLs = internetURLs;
	}

	public void setCacheURLs(Vector cacheURLs) {
		this.cacheURLs = cacheURLs;
	}

	public void setvIDs(Vector vIDs) {
		this.vIDs = vIDs;
	}

	// Milliseconds since the last history element was added
	public int getTimeSpent() {
		// Nothing measured before the first add (a resumed history). The int overflows after
		// about 24.8 days.
		if (this.arrived == 0) return 0;
		Long lDifference = new Long(System.currentTimeMillis() - this.arrived);
		return lDifference.intValue();
	}

}
