package ca.cyrovio.bluejay.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The view state of one page: for every target its reverse, cut, shape and
 * rotation, the legend tables, the rating the user gave the page, and the
 * list of changes for undo/redo.
 *
 * A setter (setReverse, setCut, setShape, setRotation) keeps the new value
 * until setTarget names the target it belongs to. Then the change is stored
 * and sent as a PropertyChangeEvent to the change listener (the HistoryTable),
 * which passes it back through propertyChange(evt, ignore) to be recorded.
 *
 * getCacheAppearance writes the state as an XSL stylesheet, which the server
 * keeps next to the cached page.
 */
public class StateCollection implements Serializable {

	private static Logger logger = Logger.getLogger(StateCollection.class);

	/** The URL the page was requested by */
	private String url;
	/** The URL the page was loaded from */
	private String actualURL;
	/** Key is the target number (Integer), value a Hashtable property name to value */
	private Hashtable targets = new Hashtable();
	/** A change waiting for its target */
	private String pendingName;
	private Object pendingValue;
	private Hashtable legendItems;
	private Hashtable legendCounts;
	/** Recorded changes (PropertyChangeEvents) */
	private Vector undo = new Vector();
	private Vector redo = new Vector();
	private int cur_Pos = 0;
	/** The rating of the page, 0 to 5 */
	private int rating = 0;
	private transient PropertyChangeListener changeListener;

	public StateCollection() {
	}

	public StateCollection(String url, String actualURL) {
		this.url = url;
		this.actualURL = actualURL;
	}

	public void setChangeListener(PropertyChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Records a change unless ignore is set. A new change empties the redo list.
	 * A "rating" change sets the rating of the page.
	 */
	public void propertyChange(PropertyChangeEvent evt, boolean ignore) {
		if (ignore)
			return;
		if ("rating".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Integer)
			rating = ((Integer)evt.getNewValue()).intValue();
		undo.addElement(evt);
		redo.removeAllElements();
		cur_Pos = undo.size();
		logger.debug("recorded " + evt.getPropertyName() + " for " + url + ", cur_Pos " + cur_Pos);
	}

	public int getCur_Pos() {
		return cur_Pos;
	}

	public int getUndoSize() {
		return undo.size();
	}

	public int getRedoSize() {
		return redo.size();
	}

	public void setReverse(boolean reverse) {
		pendingName = "reverse";
		pendingValue = new Boolean(reverse);
	}

	public void setCut(int cut) {
		pendingName = "cut";
		pendingValue = new Integer(cut);
	}

	public void setShape(int shape) {
		pendingName = "shape";
		pendingValue = new Integer(shape);
	}

	public void setRotation(int rotation) {
		pendingName = "rotation";
		pendingValue = new Integer(rotation);
	}

	/**
	 * Stores the change set last for the given target and reports it.
	 */
	public void setTarget(int target) {
		if (pendingName == null)
			return;
		Integer key = new Integer(target);
		Hashtable state = (Hashtable)targets.get(key);
		if (state == null) {
			state = new Hashtable();
			targets.put(key, state);
		}
		Object old = state.put(pendingName, pendingValue);
		PropertyChangeEvent evt = new PropertyChangeEvent(this, pendingName + " " + target, old, pendingValue);
		pendingName = null;
		pendingValue = null;
		if (changeListener != null)
			changeListener.propertyChange(evt);
		else
			propertyChange(evt, false);
	}

	public void resetLegendHashtables(Hashtable items, Hashtable counts) {
		legendItems = items;
		legendCounts = counts;
	}

	public int getRating() {
		return rating;
	}

	/**
	 * The state as an XSL stylesheet: an identity transform whose parameters
	 * hold the state of each target and the legend items.
	 */
	public String getCacheAppearance() {
		StringBuffer xsl = new StringBuffer();
		xsl.append("<?xml version=\"1.0\"?>\n");
		xsl.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n");
		if (url != null)
			xsl.append("<xsl:param name=\"url\" select=\"'" + quote(url) + "'\"/>\n");
		if (actualURL != null)
			xsl.append("<xsl:param name=\"actualURL\" select=\"'" + quote(actualURL) + "'\"/>\n");
		xsl.append("<xsl:param name=\"rating\" select=\"" + rating + "\"/>\n");
		for (Enumeration t = targets.keys(); t.hasMoreElements();) {
			Integer target = (Integer)t.nextElement();
			Hashtable state = (Hashtable)targets.get(target);
			for (Enumeration p = state.keys(); p.hasMoreElements();) {
				String name = (String)p.nextElement();
				xsl.append("<xsl:param name=\"" + name + "_" + target + "\" select=\"'" + state.get(name) + "'\"/>\n");
			}
		}
		if (legendItems != null)
			for (Enumeration e = legendItems.keys(); e.hasMoreElements();) {
				Object item = e.nextElement();
				Object count = (legendCounts == null) ? null : legendCounts.get(item);
				xsl.append("<!-- legend: " + quote(item.toString()) + " = " + quote(String.valueOf(legendItems.get(item)))
						+ (count == null ? "" : ", count " + count) + " -->\n");
			}
		xsl.append("<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>\n");
		xsl.append("</xsl:stylesheet>\n");
		return xsl.toString();
	}

	/** Escapes text for an attribute value or comment */
	private String quote(String s) {
		s = s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
		return s.replaceAll("'", "%27").replaceAll("--", "- -");
	}
}
