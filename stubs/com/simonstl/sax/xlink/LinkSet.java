/*
 * Stand-in for com.simonstl.sax.xlink.LinkSet of the SAX XLink filter library
 * (no registry serves it). Written from its callers in this project.
 */
package com.simonstl.sax.xlink;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An ordered set of {@link Link}s. The selectors return a new set, empty
 * when nothing matches, never null.
 */
public class LinkSet {

    /** The arcrole of a link that points to a linkbase. */
    public static final String LINKBASE_ARCROLE = "http://www.w3.org/1999/xlink/properties/linkbase";

    private static final int FROM_FILE = 0;
    private static final int FROM_FRAGMENT = 1;
    private static final int FROM_FILE_FRAGMENT = 2;
    private static final int FROM_FILE_FRAGMENT_STARTS_WITH = 3;
    private static final int ACTUATE = 4;
    private static final int LINKBASE_ACTUATE = 5;
    private static final int ROLE = 6;

    private Vector links = new Vector();
    // the same links, for a quick membership test
    private HashSet members = new HashSet();

    public LinkSet() {
    }

    public void addLink(Link link) {
        if (link != null && members.add(link)) {
            links.add(link);
        }
    }

    public void removeLink(Link link) {
        if (members.remove(link)) {
            links.remove(link);
        }
    }

    /** Adds every link of the given set; a null set adds nothing. */
    public void addLinkSet(LinkSet set) {
        if (set == null || set == this) {
            return;
        }
        for (Iterator i = set.links.iterator(); i.hasNext();) {
            addLink((Link) i.next());
        }
    }

    /** Removes every link of the given set; a null set removes nothing. */
    public void removeLinkSet(LinkSet set) {
        if (set == null) {
            return;
        }
        if (set == this) {
            removeAllLinks();
            return;
        }
        for (Iterator i = set.links.iterator(); i.hasNext();) {
            removeLink((Link) i.next());
        }
    }

    public void removeAllLinks() {
        links.clear();
        members.clear();
    }

    public int size() {
        return links.size();
    }

    public boolean isEmpty() {
        return links.isEmpty();
    }

    /** @return the first link added, or null when the set is empty */
    public Link firstLink() {
        return links.isEmpty() ? null : (Link) links.get(0);
    }

    /** @return a copy of the links, in the order they were added */
    public List toList() {
        return new ArrayList(links);
    }

    /** Links starting in the given document (the URL's fragment is ignored). */
    public LinkSet getByFromURLFile(URL url) {
        return select(FROM_FILE, url == null ? null : withoutFragment(url.toString()));
    }

    /** Links starting at the given XPointer, in any document. */
    public LinkSet getByFromFragment(String fragment) {
        return select(FROM_FRAGMENT, fragment);
    }

    /** Links starting exactly at "file#xpointer". */
    public LinkSet getByFromURLFileFragment(String fileFragment) {
        return select(FROM_FILE_FRAGMENT, fileFragment);
    }

    /** Links whose start "file#xpointer" begins with the given text. */
    public LinkSet getByFromURLFileFragment_StartsWith(String prefix) {
        return select(FROM_FILE_FRAGMENT_STARTS_WITH, prefix);
    }

    /** Links with the given xlink:actuate value, e.g. "onLoad". */
    public LinkSet getByActuate(String actuate) {
        return select(ACTUATE, actuate);
    }

    /** Links to linkbases (arcrole {@link #LINKBASE_ARCROLE}) with the given xlink:actuate value. */
    public LinkSet getLinkbaseLinksByActuate(String actuate) {
        return select(LINKBASE_ACTUATE, actuate);
    }

    /** Links whose ending resource has the given role. */
    public LinkSet getByRole(String role) {
        return select(ROLE, role);
    }

    private LinkSet select(int kind, String value) {
        LinkSet result = new LinkSet();
        if (value == null) {
            return result;
        }
        for (Iterator i = links.iterator(); i.hasNext();) {
            Link link = (Link) i.next();
            String from = String.valueOf(link.getFromNode().getURL());
            boolean match = false;
            switch (kind) {
            case FROM_FILE:
                match = value.equals(withoutFragment(from));
                break;
            case FROM_FRAGMENT:
                match = value.equals(link.getFromNode().getURL().getRef());
                break;
            case FROM_FILE_FRAGMENT:
                match = value.equals(from);
                break;
            case FROM_FILE_FRAGMENT_STARTS_WITH:
                match = from.startsWith(value);
                break;
            case ACTUATE:
                match = value.equals(link.getArc().getActuate());
                break;
            case LINKBASE_ACTUATE:
                match = LINKBASE_ARCROLE.equals(link.getArc().getArcRole())
                    && value.equals(link.getArc().getActuate());
                break;
            case ROLE:
                match = value.equals(link.getInfo().getRole());
                break;
            }
            if (match) {
                result.addLink(link);
            }
        }
        return result;
    }

    private static String withoutFragment(String url) {
        int pound = url.indexOf('#');
        return pound < 0 ? url : url.substring(0, pound);
    }

    public String toString() {
        StringBuffer text = new StringBuffer();
        for (Iterator i = links.iterator(); i.hasNext();) {
            text.append(i.next()).append('\n');
        }
        return text.toString();
    }
}
