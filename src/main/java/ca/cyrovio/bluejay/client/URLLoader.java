/*
 * Loads URLs for display and exposes the ParseTask doing the parsing.
 */
package ca.cyrovio.bluejay.client;

import java.net.URL;

public interface URLLoader {

	ParseTask getTask();

	void gotoURL(URL url, boolean reverseDisplay);

	public URL getActualURLName();

}
