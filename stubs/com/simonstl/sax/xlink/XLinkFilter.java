/*
 * Stand-in for com.simonstl.sax.xlink.XLinkFilter of the SAX XLink filter
 * library (no registry serves it). Written from its callers in this project.
 */
package com.simonstl.sax.xlink;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XMLReader that passes every SAX event on unchanged and records each
 * XLink it sees in its {@link LinkSet}. A simple link goes from its element
 * ("systemId#/1/3", the child sequence counted as {@link XPointerLocator}
 * does) to its href resolved against the system id. An extended link gives
 * one link for each pair of resources its arcs join; a locator stands for its
 * resolved href, a local resource for its own element.
 * <p>
 * In collect-only mode no content events are passed on: the links are
 * recorded and the content handler sees nothing.
 */
public class XLinkFilter extends XMLFilterImpl {

    public static final String XLINK_NS = "http://www.w3.org/1999/xlink";

    private static Logger logger = Logger.getLogger(XLinkFilter.class);

    private LinkSet linkSet = new LinkSet();
    private boolean collectingLinksOnly;

    private XPointerLocator xpLoc = new XPointerLocator();
    private String systemId;
    private Locator locator;
    private int depth;

    // the extended link being read, if any
    private int extendedDepth = -1;
    private String extendedRole;
    private String extendedTitle;
    private Vector ends;
    private Vector arcs;

    public XLinkFilter(XMLReader parent) {
        super(parent);
    }

    public void setLinkSet(LinkSet linkSet) {
        this.linkSet = linkSet;
    }

    public LinkSet getLinkSet() {
        return linkSet;
    }

    public void setCollectingLinksOnly(boolean collectingLinksOnly) {
        this.collectingLinksOnly = collectingLinksOnly;
    }

    public void parse(InputSource input) throws SAXException, IOException {
        systemId = input.getSystemId();
        super.parse(input);
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
        if (!collectingLinksOnly) super.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        xpLoc = new XPointerLocator();
        depth = 0;
        extendedDepth = -1;
        if (!collectingLinksOnly) super.startDocument();
    }

    public void endDocument() throws SAXException {
        xpLoc.endDocument();
        if (!collectingLinksOnly) super.endDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        xpLoc.startElement();
        depth++;
        readXLink(atts);
        if (!collectingLinksOnly) super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth == extendedDepth) {
            endExtendedLink();
        }
        depth--;
        xpLoc.endElement();
        if (!collectingLinksOnly) super.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!collectingLinksOnly) super.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if (!collectingLinksOnly) super.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        if (!collectingLinksOnly) super.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        if (!collectingLinksOnly) super.skippedEntity(name);
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (!collectingLinksOnly) super.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        if (!collectingLinksOnly) super.endPrefixMapping(prefix);
    }

    private void readXLink(Attributes atts) {
        String type = atts.getValue(XLINK_NS, "type");
        if (type == null) {
            return;
        }
        String href = atts.getValue(XLINK_NS, "href");
        String role = atts.getValue(XLINK_NS, "role");
        String title = atts.getValue(XLINK_NS, "title");

        if ("simple".equals(type)) {
            URL from = resolve("#" + xpLoc.getXPointer());
            URL to = (href == null) ? null : resolve(href);
            if (from != null && to != null) {
                linkSet.addLink(new Link(new LinkNode(from), new LinkNode(to),
                    new LinkInfo(type, role, title),
                    new LinkArc(atts.getValue(XLINK_NS, "arcrole"), atts.getValue(XLINK_NS, "show"),
                        atts.getValue(XLINK_NS, "actuate"))));
            }
        } else if ("extended".equals(type)) {
            if (extendedDepth < 0) {
                extendedDepth = depth;
                extendedRole = role;
                extendedTitle = title;
                ends = new Vector();
                arcs = new Vector();
            }
        } else if (depth == extendedDepth + 1) {
            String label = atts.getValue(XLINK_NS, "label");
            if ("locator".equals(type) && href != null) {
                addEnd(label, resolve(href), role);
            } else if ("resource".equals(type)) {
                addEnd(label, resolve("#" + xpLoc.getXPointer()), role);
            } else if ("arc".equals(type)) {
                arcs.add(new String[] { atts.getValue(XLINK_NS, "from"), atts.getValue(XLINK_NS, "to"),
                    atts.getValue(XLINK_NS, "arcrole"), atts.getValue(XLINK_NS, "show"),
                    atts.getValue(XLINK_NS, "actuate"), title });
            }
        }
    }

    private void addEnd(String label, URL url, String role) {
        if (url != null) {
            ends.add(new Object[] { label, new LinkNode(url), role });
        }
    }

    /** Makes the links of each arc: every end labelled "from" to every end labelled "to"; no label means all ends. */
    private void endExtendedLink() {
        for (Enumeration e = arcs.elements(); e.hasMoreElements();) {
            String[] arc = (String[]) e.nextElement();
            for (Enumeration f = ends.elements(); f.hasMoreElements();) {
                Object[] from = (Object[]) f.nextElement();
                if (arc[0] != null && !arc[0].equals(from[0])) continue;
                for (Enumeration t = ends.elements(); t.hasMoreElements();) {
                    Object[] to = (Object[]) t.nextElement();
                    if (arc[1] != null && !arc[1].equals(to[0])) continue;
                    String role = (to[2] != null) ? (String) to[2] : extendedRole;
                    String title = (arc[5] != null) ? arc[5] : extendedTitle;
                    linkSet.addLink(new Link((LinkNode) from[1], (LinkNode) to[1],
                        new LinkInfo("extended", role, title), new LinkArc(arc[2], arc[3], arc[4])));
                }
            }
        }
        extendedDepth = -1;
        ends = null;
        arcs = null;
    }

    /** Resolves a reference against the document's system id; null (and a warning) when it cannot. */
    private URL resolve(String ref) {
        String base = systemId;
        if (base == null && locator != null) {
            base = locator.getSystemId();
        }
        try {
            return (base == null) ? new URL(ref) : new URL(new URL(base), ref);
        } catch (MalformedURLException e) {
            logger.warn("XLink reference " + ref + " cannot be resolved against " + base + ": " + e);
            return null;
        }
    }
}
