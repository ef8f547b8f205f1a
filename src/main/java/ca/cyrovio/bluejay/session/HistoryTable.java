package ca.cyrovio.bluejay.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

/** A class representing a history table. The history table is contains a mapping from 
 * a URL to it's StateCollection. The HistoryTable listens to propertyChanges of any of 
 * it's StateCollection in the table.
 * See StateCollection.
 *
 * The key is a URL, the value is a StateCollection.
 * 
 */
public class HistoryTable implements PropertyChangeListener {

	/** Key is the URL, value is the stateCollection. */
	private static Hashtable history;

	/** The listener that every StateCollection put in the table is given. */
	private static PropertyChangeListener changeListener;
	
	/**
	 * The current/most recent URL.
	 */
	private static URL url;
	
	/** 
	 * A flag passed on to the current StateCollection with each PropertyChangeEvent.
	 * In some cases, it is needed to disregard changes to the StateCollection.
	 * After each handled event, it is set to false once more.
	 */
	private boolean ignore = false;	
	
	/**
	 * history, url and changeListener are static, so each constructor replaces the table shared by
	 * all instances.
	 */
	public HistoryTable() {
		this.history = new Hashtable();
		this.url = null;
	}
	
	/**
	 * Leaves url as it was.
	 */
	public HistoryTable(PropertyChangeListener changeListener) {
		this.history = new Hashtable();
		this.changeListener = changeListener;
	}

/* Listens to changes in the state collection of some url.
 * Passes the event to the current StateCollection. */
public void propertyChange(PropertyChangeEvent evt){
	
	get(url).propertyChange(evt, ignore);

	// restore the flag.
	ignore(false);
	
}
	
	/** Stores the StateCollection for the url, unless the url already has one.
	 */
	public void put(URL key, StateCollection value) {
		
		// For each URL, we should have only one description.
		// So, we cannot overwrite the value of the previous description in the history.
		if (history.containsKey(key))
			return;
		
		// Register the changeListener to the new collection.
		value.setChangeListener(changeListener);
		// ...and add it to the table.
		history.put(key, value);
	}
	
	/**
	 * To get the collection associated with url.
	 * @param url the url 
	 * @return the stateCollection associated with it, or null if there is none.
	 */
	public StateCollection get(URL url) {
		// Returns null for a URL that was never put.
		return (StateCollection)history.get(url);
	}
	
	/**
	 *  Returns the corresponding URL for the history table.
	 * @return the url corresponding to the history table.
	 */
	public URL getCurrentURL(){
		return url;
	}

	/** To set the url corresponding to the history Table.
	 * @param url the url to set.
	 */
	public void setCurrentURL(URL url) {
		this.url = url;
	}	
	
	/** Set the property change listener passed.
	 * @param pcl The listener to set the global listener to.
	 */
	public void setChangeListener(PropertyChangeListener pcl) {
		// Applies only to collections put afterwards; ones already stored keep their listener.
		changeListener = pcl;
	}

	/** Get the change listener 
	 * @return listener  The listener to return.
	 */
	public PropertyChangeListener getChangeListener() {
		return changeListener;
	}
	
	public StateCollection getCurrentCollection() {
		// Needs setCurrentURL first, because Hashtable throws on a null key.
		return get(url);
	}

	/**
	 * ignore is per instance, unlike the static fields. propertyChange resets it after each event.
	 */
	public void ignore(boolean flag) {
		this.ignore = flag;	
	}

}
