/*
 * Stand-in for the end-point class of com.simonstl.sax.xlink (SAX XLink filter
 * library, no registry serves it): what Link.getFromNode()/getToNode() return.
 */
package com.simonstl.sax.xlink;

import java.net.URL;

/**
 * One end of a link: the resource's URL, with the XPointer as its fragment
 * for local resources.
 */
public class LinkNode {

    private URL url;

    public LinkNode(URL url) {
        this.url = url;
    }

    public URL getURL() {
        return url;
    }

    public String toString() {
        return String.valueOf(url);
    }
}
