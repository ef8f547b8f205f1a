package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.client.impl.BluejayParser;
import ca.cyrovio.bluejay.gui.comparison.Genome;

import com.simonstl.sax.xlink.Link;
import com.simonstl.sax.xlink.LinkSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class providing various ways of resolving XPointers.  Some methods return
 * a DOM node given a XPointer, document, and an optional reference to a URL.
 * Some methods return a node below a given document node.
 */
public class XPointerResolver {


    /** The URL of the fragment retriever script */
    public static final String FRAGMENT_RETRIEVER_SCRIPT = "http://fragments.example/cgi-bin/idFetcher3";


    /**
     * A BluejayParser used to parse requested fragments
     */
    private static BluejayParser bluejayParser;


    /**
     * Sets the instance of ca.cyrovio.bluejay.client.BluejayParser to be used
     * by this class to extract requested fragments.
     *
     * @param bp the document parser (BluejayParser) to use
     */
    public static void setBluejayParser(BluejayParser bp) {
	// This is static and shared by every caller. embedLinkSetEndPoints uses it directly, so it
	// must be set before that method runs.
	bluejayParser = bp;
    }


    /**
     * Returns the instance of ca.cyrovio.bluejay.client.BluejayParser to be
     * used by this class to extract requested fragments.
     *
     * @return the document parser to use
     */
    public static BluejayParser getBluejayParser() {
	return bluejayParser;
    }


    /**
     * Retrieves a node ("fragment") from the document of a given Genome
     * (genomeptr), using the given XPointer (fragment identifier).
     *
     * @param gptr the Genome who's document the fragment is for
     * @param fragptr the fragment identifier of the fragment to retrieve
     *
     * @return the node if found, or null if it was not found
     */
    public static Node getNodeFromXPointer(Genome gptr, String fragptr) {
        // A null pointer yields null instead of throwing, so callers can pass an absent fragment
        // identifier straight through.
        if (fragptr == null) {
            return null;
        }

        //strip off fragment id and leading slash...
        StringTokenizer st = new StringTokenizer(fragptr, "/", false);
        // An empty string or one made only of slashes has no tokens and yields null. A first token
        // with no indices after it yields the root node.
        if (st.countTokens() == 0) {
            return null;
        }

        // Walking starts at the Genome's root node. The first token is a fragment label and is not
        // used as an index.
        Node node = gptr.getRootNode();

        // get rid of fragment id
        st.nextToken();

        // keep going until all indes removed...
        while (st.hasMoreTokens()) {
            // Each later token is a 1-based index among element children. For "frag/1/3" the walk
            // takes the root's first element child, then that node's third element child. A
            // non-numeric token throws NumberFormatException.
            int index = Integer.parseInt(st.nextToken());
            NodeList nl = node.getChildNodes();
            int ncount = nl.getLength();
            Node parent = node;

	    // Only element children are counted, as in XPath
	    int current_child_count = 0;
            for (int i=0; i<ncount; i++) {
                Node child = nl.item(i);
                // Text, comment and other non-element children are not counted, so whitespace
                // between tags does not shift the indices.
                if (!(child instanceof org.w3c.dom.Element)) {
                    continue;
                }
		
		if (++current_child_count == index) {
		    node = child;
		    break;
		}
            }
            if (node == parent) {
                return null;
            }
        }
	
        return node;
	
    }


    /**
     * Retrieves a node ("fragment") from a given document (docptr), using
     * the given XPointer (fragment identifier).
     *
     * @param docptr the document the fragment is for
     * @param fragptr the fragment identifier of the fragment to retrieve
     *
     * @return the node if found, or null if it was not found
     */
    public static Node getNodeFromXPointer(Document docptr, String fragptr) {
        if (fragptr == null) {
            return null;
        }

        //strip off fragment id and leading slash...
        StringTokenizer st = new StringTokenizer(fragptr, "/", false);
        // An empty string or one made only of slashes yields null. Every token here is an index,
        // so "/2/1" means the second element child of the document element, then its first element
        // child.
        if (st.countTokens() == 0) {
            return null;
        }

        Node node = docptr.getDocumentElement();
        // A document with no root element has nothing to walk.
        if (node == null) {
           return null; 
        }
	
        // Unlike for Genomes, the first token is not a fragment label here,
	// so nothing is skipped; the document element is the starting point
	
        // keep going until all indes removed...
        while (st.hasMoreTokens()) {
            int index = Integer.parseInt(st.nextToken());
            NodeList nl = node.getChildNodes();
            int ncount = nl.getLength();
            Node parent = node;
	    // Only element children are counted, as in XPath
	    int current_child_count = 0;
            for (int i=0; i<ncount; i++) {
                Node child = nl.item(i);
                if (!(child instanceof org.w3c.dom.Element)) {
                    continue;
                }
		if (++current_child_count == index) {
		    node = child;
		    break;
		}
            }
            if (node == parent) {
                return null;
            }
        }
	
        return node;
	
    }


    /**
     * Retrieves a node ("fragment") by parsing a document, retrieved from url,
     * and extracting the node specified by the given XPointer (fragPtr).
     * Requires an instance of BluejayParser, parser, to specify how the
     * document should be parsed.
     *
     * @param url the URL of a document to retrieve/extract a fragment from
     * @param fragPtr the XPointer, found at url, to retrieve/extract
     * @param parser the parser used to retrieve the document
     *
     * @return the node at fragPtr, within the document at url
     */
    public static Node getNodeFromXPointer(URL url, String fragPtr, BluejayParser parser){
	// A null url returns null silently. An empty pointer is reported on stderr before returning
	// null.
	if (url == null) { return null; }

	if ((fragPtr == null) || (fragPtr.length() == 0)) {
	    System.err.println("Cannot extract document node, requested XPointer was null or empty");
	    return null;
	}

	Node node = null;
	if (url != null && fragPtr != null) {
	    // The pointer becomes the URL's fragment, so the parser receives the whole address as one
	    // URL. For "doc.xml" and "/1/2" it gets "doc.xml#/1/2".
	    String pstr = url.toString()+"#"+fragPtr;
	    try {
		URL purl = new URL(pstr);
		parser.parse(purl, true, false, false);
		// The result is whatever node the parser extracted from that fragment.
		node = parser.getExtractedNode();
	    } catch (MalformedURLException me) {
		System.err.println("Cannot parse URL "+url+" with fragment "+fragPtr+", "+me.getMessage());
		me.printStackTrace();
	    }
	}

	return node;

    }



    /**
     * Fetches the ID-referenced end points of the given link set and puts
     * each fetched node in place of the matching loaded link node.
     *
     * @return a map from each replaced link node to the node substituted for it
     */
    public static Map embedLinkSetEndPoints(Document genomeDoc, LinkSet extractedLS, Set loadedLinkNodes) {
	List links = extractedLS.toList();
	HashMap substitutedLinkNodeTable = new HashMap();

	Link link = null;
	String ids = "";
	// Only ID pointers are collected. Their refs are joined with "+", so the refs "g1" and "g2"
	// become "g1+g2".
	for (Iterator linkIterator = links.iterator(); linkIterator.hasNext(); ) {
	    link = (Link) linkIterator.next();
	    URL toURL = link.getToNode().getURL();
	    String xps = toURL.getRef();
	    if (xps == null) {
		continue;
	    }
	    // A ref containing "/" is a child-sequence pointer and is skipped.
	    if (xps.indexOf("/") != -1) {
		System.err.println("Not retrieving what seems to be a canonical Xpointer ("+xps+"), can only embed ID Xpointers for now");
		continue;
	    }
	    if (ids.equals("")) {
		ids = xps;
	    } else {
		ids += "+"+xps;
	    }
	}

	// When no ID pointers remain, no request is made and an empty map is returned.
	if (ids.equals("")) {
	    return substitutedLinkNodeTable;
	}

	try {
	    // All requested IDs are fetched in one request; the #/1 fragment
	    // extracts the root element of the returned document
	    URL fetchURL = new URL(FRAGMENT_RETRIEVER_SCRIPT+"?"+link.getFromNode().getURL().getPath()+"+"+ids+"#/1");
	    bluejayParser.parse(fetchURL, true, false, false);
	    Node node = bluejayParser.getExtractedNode();
	    if (node == null) {
		System.err.println("The returned document has no root element (malformed request, or server malfunction)! Aborting xlink embedding.");
		return substitutedLinkNodeTable;
	    }

	    // Any root other than "fragments" is treated as a failed request, and the empty map is
	    // returned.
	    if (!node.getNodeName().equals("fragments")) {
		System.err.println("The returned document did not have root element 'fragments', but rather "+node.getNodeName()+
				   "(malformed request, or server malfunction)! Aborting xlink embedding.");
		return substitutedLinkNodeTable;
	    }

	    // replaceChild below moves each fragment out of the live list, so walk a copy
	    NodeList childList = node.getChildNodes();
	    Node[] children = new Node[childList.getLength()];
	    for (int k = 0; k < children.length; k++) children[k] = childList.item(k);
	    for (int nodeCount=0; nodeCount < children.length; nodeCount++) {
		Node cnode = children[nodeCount];
		// Only DTDElementInstance children are candidates, because the model object and pointer
		// are copied onto them below.
		if (cnode instanceof DTDElementInstance == false) {
		    continue;
		}
		String idValue = ((Element) cnode).getAttribute("id");
		for (Iterator linkNodeIterator = loadedLinkNodes.iterator(); linkNodeIterator.hasNext(); ) {
		    DTDElementInstance linkNode = (DTDElementInstance) linkNodeIterator.next();
		    String toHREF = linkNode.getAttributeNS("http://www.w3.org/1999/xlink", "href");
		    // A link node matches when its xlink href ends with "#" and the fragment's id, so
		    // "x.xml#g1" matches the id "g1".
		    if ((toHREF != null) && (idValue.length() > 0) && toHREF.endsWith("#"+idValue)) {
			Node parentNode = linkNode.getParentNode();
			// A link node without a parent cannot be replaced in place, so it is skipped.
			if (parentNode == null) {
			    continue;
			}

			// Copy over the model object reference and the xpointer
			((DTDElementInstance)cnode).setModelObject(linkNode.getModelObject());
			((DTDElementInstance)cnode).setXPointer(linkNode.getXPointer());

			// The map keeps the replaced link node as its key, so callers can find what took its
			// place.
			parentNode.replaceChild(cnode, linkNode);
			substitutedLinkNodeTable.put(linkNode, cnode);
		    }
		}
	    }
	} catch (Exception e) {
	    // Any failure stops the loop. Replacements already made stay in the document and are still
	    // in the returned map.
	    System.err.println("Unable to retrieve fragments by ID: "+e);
	    e.printStackTrace();
	}

	return substitutedLinkNodeTable;

    }

}// XPointerResolver
