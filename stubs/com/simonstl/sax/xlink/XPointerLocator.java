/*
 * Stand-in for com.simonstl.sax.xlink.XPointerLocator of the SAX XLink filter
 * library (no registry serves it). Written from its callers in this project.
 */
package com.simonstl.sax.xlink;

import java.util.Vector;

/**
 * Follows SAX element events and gives the child-sequence XPointer of the
 * element last started: "/1" for the root element, "/1/3" for the third
 * element child of the root. Only elements are counted.
 */
public class XPointerLocator {

    // One counter per open level: the number of element children seen so far.
    private Vector counts = new Vector();

    public XPointerLocator() {
        counts.add(new Integer(0));
    }

    /** Call at every start tag. */
    public void startElement() {
        int last = counts.size() - 1;
        counts.set(last, new Integer(((Integer) counts.get(last)).intValue() + 1));
        counts.add(new Integer(0));
    }

    /** Call at every end tag. */
    public void endElement() {
        if (counts.size() > 1) {
            counts.remove(counts.size() - 1);
        }
    }

    /** Resets the locator for the next document. */
    public void endDocument() {
        counts.clear();
        counts.add(new Integer(0));
    }

    /**
     * @return the child sequence of the current element, or "" outside the root element
     */
    public String getXPointer() {
        StringBuffer xp = new StringBuffer();
        for (int i = 0; i < counts.size() - 1; i++) {
            xp.append('/').append(counts.get(i));
        }
        return xp.toString();
    }
}
