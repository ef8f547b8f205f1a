package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 *Provides an interface to write various html files for the program. 
 *Two methods create an html file, one in the CircleLayout
 *Mode and one in cluster mode.
 */
public interface HTMLWriter{
	
	/**
	 * @param s the name of the file to be moved
	 */
   public void moveTemporaryFile(String s, URL u) throws IOException;
   /**
    * This form serves circle layout mode; the int[] overload below serves cluster mode.
    */
   public URI createHTMLFile(); //for normal circle layout mode
   public void setClusterImage(URI i);
   public URI createHTMLFile(int[] rows);
   public void setDList(BluejayDObjectList dlist);
}
