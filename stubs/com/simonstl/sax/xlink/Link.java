/*
 * Stand-in for com.simonstl.sax.xlink.Link of the SAX XLink filter library
 * (no registry serves it). Written from its callers in this project.
 */
package com.simonstl.sax.xlink;

/**
 * One traversal recorded by {@link XLinkFilter}: from a starting resource to
 * an ending resource, with the link's description and its arc.
 */
public class Link {

    private LinkNode from;
    private LinkNode to;
    private LinkInfo info;
    private LinkArc arc;

    public Link(LinkNode from, LinkNode to, LinkInfo info, LinkArc arc) {
        this.from = from;
        this.to = to;
        this.info = info;
        this.arc = arc;
    }

    public LinkNode getFromNode() {
        return from;
    }

    public LinkNode getToNode() {
        return to;
    }

    public LinkInfo getInfo() {
        return info;
    }

    public LinkArc getArc() {
        return arc;
    }

    public String toString() {
        return from + " -> " + to + " [" + info + "; " + arc + "]";
    }
}
