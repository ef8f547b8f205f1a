package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.util.CheckNode;
import ca.cyrovio.bluejay.gui.util.DataObject;

import com.simonstl.sax.xlink.XPointerLocator;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>Handles SAX events and constructs the ViewPort custom XML
 * DOM data model.
 */
public class BluejayContentHandler
    implements ContentHandler, ErrorHandler, DeclHandler
{
    private static Logger logger = Logger.getLogger(BluejayContentHandler.class);

    // this is not set in stone, and really, it can be anything greater than 0
    protected int approxLocInFile=0;

    // The drawing surface that buffers the current SVG DOM
    protected BluejayDObjectList dlist;
    // The document locator for SAX (so we can figure out where in the
    // document we are during parsing)
    protected Locator docLocator;
    // The event coordinator that's passed from the Bluejay app
    // for synchronization
    protected EventCoordinator ecoord;
    // The list of all supported DTDMarkupSpecifiers
    protected DTDMarkupSpecifier[] markups;
    // Whether or not to preserve whitespace
    protected boolean preserve_whitespace;
    // Whether or not we just started a new document
    protected boolean new_doc;
    // The default markup's name
    protected String default_markup_name;
    // The XPointerLocator used to get the current XPointer as we parse the data
    protected XPointerLocator xpLoc;
    // The DOM implementation being used to generate the custom XML DOM structure
    protected DOMImplementation domImpl;
    // The model data tree that is being edited if changes occur
    protected DefaultTreeModel contextTree;

    // The root DTD Element Instance
    protected DTDElementInstance rootDEI;
    // The most recently parsed DTD Element Instance (may have new attributes)
    protected DTDElementInstance currentDEI;


    // Where this parsed content is being placed
    protected DTDElementInstance contextDEI;

    // If comment we do not process comment
    protected boolean comment;

    // The XPointer fragment to extract
    protected String extractFragment;

    // The parser that receives the extracted fragment
    protected BluejayParser extractorParser;

    // Full document parsing or just a fragment
    protected boolean isParsingFullDoc;

    // The currently-processing node when doing fragment extraction.
    // It is either "BEFORE_BEFORE" when the search has not found
    // the fragment (may also be set by other code to indicate that
    // search should resume with the next node), "AFTER_AFTER" if the
    // searched top-level node has finished, or the fragment of the
    // top-level node while within it
    protected String topFragmentElementXPtr;

    // Whether or not the parsed data is new data (thus tree hasn't been touched yet)
    // or re-using old (previous document parse) data
    protected boolean parsingNewData;

    // Whether to embed by replacing the context node (true) or
    // appending a top-level node inside the context node (false)
    protected boolean isEmbedByReplacing;

    // a rough estimate of the maximum number of characters used to "decide" if its a leaf
    // usually it is not greater though
    protected int maxCharContentLength;
    
    // The XPointer which the parsed document overwrite.
    protected String embedContext;

    // ***
    // *** START: Main constants
    // ***
    // The namespace for elements currently supported by the view
    protected static final String NO_NAMESPACE = "";

    // A constant to notify the BluejayDTDElementInstance not to draw this instance
    protected static final boolean DO_NOT_DRAW = false;
    // A constnat to notify the BluejayDTDElementInstance to draw this instance
    protected static final boolean PLEASE_DRAW = true;

    // Which type of embedding policy used
    protected static final boolean EMBED_BY_REPLACING = true;
    protected static final boolean EMBED_BY_APPENDING = false;

    // The following two reserved XPointers mark the beginning and end of
    // parsing a fragment
    private static final String XPTR_BEFORE_FRAGMENT = "BEFORE_BEFORE";
    private static final String XPTR_AFTER_FRAGMENT = "AFTER_AFTER";
    //***
    //*** END: Main constants
    //***

	private double lenRatio;

    /**
     * Instantiates and initializes the DOM implementation to work with the
     * given documentType.
     * @param dlist the drawing surface that will have the DOM structure added to.
     * @param ecoord The event coordinator notified when parsing begins and ends
     * @param markups the list of supported DTDMarkupSpecifiers
     * @param contextTree The data tree that is being edited if operation dictates it
     * @param parsingNewData Whether or not the data tree associated with the parsed data has yet to used
     */
    public BluejayContentHandler(BluejayDObjectList dlist,
                                 EventCoordinator ecoord,
                                 DTDMarkupSpecifier[] markups,
                                 DefaultTreeModel contextTree,
                                 boolean parsingNewData)
    {
        this.dlist = dlist;
        this.ecoord = ecoord;
        this.markups = markups;
        // Spaces around data are preserved
        preserve_whitespace = true;
        this.contextTree = contextTree;
        this.parsingNewData = parsingNewData;
        
        // Default is to parse the whole document
        isParsingFullDoc = true;
        comment = false;
        // We are currently before the beginning of the fragment
        topFragmentElementXPtr = XPTR_BEFORE_FRAGMENT;

        // Default is to embed by replacing
        isEmbedByReplacing = EMBED_BY_REPLACING;

        // No limit on the character content by default
        maxCharContentLength = Integer.MAX_VALUE;

        // default ratio for firstGenome - reference to itself
        lenRatio = 1;
        
        try{
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            fact.setNamespaceAware(true);

            DocumentBuilder parser = fact.newDocumentBuilder();
            // Use the markups to resolve entities
            parser.setEntityResolver(new BluejayEntityResolver(markups));
            // A namespace-aware builder supplies the DOM implementation. If
            // ParserConfigurationException is thrown, domImpl stays null, and startDocument needs
            // it for full parses.
            domImpl = (parser == null) 
                        ? GenericDOMImplementation.getDOMImplementation()
                        : parser.getDOMImplementation();
        } catch (ParserConfigurationException pce) {
            logger.warn("No default XML parser available: "+pce);
        }
    }

    /**
     * Sets the XPointer fragment and switches to fragment-only
     * parsing mode.
     */
    public void setExtractionFragment(String extractFragment)
    {
        this.extractFragment = extractFragment;
        // A null or empty fragment leaves the current mode unchanged rather than switching back to
        // full parsing.
        if (this.extractFragment != null && !"".equals(this.extractFragment))
        {
            isParsingFullDoc = false;
        }
    }

    /**
     * Sets a back-pointer to allow the parser to get the extracted node.
     */
    public void setExtractionParser(BluejayParser extractorParser)
    {
        this.extractorParser = extractorParser;
    }
    
    /**
     * Clears the content handler of any existing DTD Element Instances.
     */
    public void clear()
    {
        comment = false;
        // Clearing applies only to full parses. The tree root is reset only for new data that is
        // not being embedded into a context.
        if(isParsingFullDoc){
            if(parsingNewData && contextDEI == null){
                contextTree.setRoot(CheckNode.EMPTY_XML_CHECK_NODE);
            }
            dlist.setClear(true);
        }
    }

    /**
     * Sets the DTDElementInstance under which to embed the parsed data.
     */
    public void setContextDTDElementInstance(DTDElementInstance contextDEI)
    {
        this.contextDEI = contextDEI;
    }

    /**
     * Returns the context under which the parser places its data.
     */
    public DTDElementInstance getContextDTDElementInstance()
    {
        return contextDEI;
    }

    /**
     * Request the drawing surface associated with this content handler.
     *
     * @return   the drawing surface - BluejayDObjectList
     */
    public BluejayDObjectList getDrawingSurface()
    {
        return dlist;
    }

    /**
     * <p>Processes character data and pastes it in the current DTDElementInstance.
     * @param ch character array containing data
     * @param start the location where the character data begins in ch
     * @param length the length of the data after start in ch
     */
    public void characters(char[] ch,
                           int start,
                           int length)
    {
        if (currentDEI == null) {
            // current deo might be null because we are doing extractor fragmentation
            return;
        }
        DTDElementInstance deo = currentDEI;
        
        // Remove old nodes if the length is too large (decide when to stick with it)
        int numOldChars = deo.getCharContentLength();
        // Once a node's count passes maxCharContentLength it stays above it, because the new total
        // is stored before the check, so every later text chunk for this node is ignored. For
        // example, with a maximum of 10, 8 stored characters and a 5-character chunk, the count
        // becomes 13, all existing Text children are removed, and nothing more is added.
        if (numOldChars <= maxCharContentLength)
        {
            Text txt = dlist.getDocument().createTextNode(new String(ch, start,
                                               length));
            int charContentLength = numOldChars + txt.getData().length();
            deo.setCharContentLength(charContentLength);
            if (charContentLength <= maxCharContentLength)
            {
                deo.appendChild(txt);
            }
            else
            {
                // remove old text nodes
                // if charContentLength > maxCharContentLength,
                // we know that the for dei, the number of total chars exceeds max value,
                // in which case could remove all text nodes at this point
                Node n = deo.getFirstChild();
                // Only Text children are removed; element children stay, so the node keeps its
                // structure but loses its text.
                while (n != null)
                {
                    if (n instanceof Text)
                    {
                        Text t = (Text)n;
                        n = t.getNextSibling();
                        deo.removeChild(t);
                    }
                    else
                    {
                        n = n.getNextSibling();
                    }
                }
            }
        }
    }

    /**
     * <p>Processes the whitespace around real content
     * @param ch character array containing data
     * @param start the location where the character data begins in ch
     * @param length the length of the data after start in ch
     */
    public void ignorableWhitespace(char[] ch,
                                    int start,
                                    int length)
    {
        // if we're preserving whitespace then paste it in as a text node
        if (preserve_whitespace) {
            characters(ch, start, length);
        }
    }

    /**
     * <p>Cleans up the data after parsing the document.
     */
    public void endDocument()
    {
        if (contextDEI == null)
        {
            if (isParsingFullDoc)
            {
                dlist.setRoot(rootDEI);
            }
            else
            {
                // The extracted node is the first child of the fake root. extractorParser must
                // have been set before parsing in this mode.
                extractorParser.setExtractedNode(rootDEI.getFirstChild());
            }
        }
        else
        {
            // embedded the parsed in the middle of the tree
            // there are two options: *replacing* the old context, or *appending* into the old context
            try
            {
                // Only the first top-level parsed element is placed into the tree. The fake root
                // "All" itself is never attached.
                if (isEmbedByReplacing) {
                    // replacing the old context
                    contextDEI.getParentNode().replaceChild(rootDEI.getFirstChild(), contextDEI);
                }
                else {
                    // appending a top-level element inside the context
                    contextDEI.appendChild(rootDEI.getFirstChild());
                }
             } catch(Exception e) {
                logger.warn(e.getMessage());
                e.printStackTrace();
            }

        }

        // finish initializing contextTree if need be
        if ((isParsingFullDoc && parsingNewData) || contextDEI != null)
        {
            // Setting the same root again makes DefaultTreeModel fire a structure-changed event,
            // so views pick up the nodes added during parsing.
            contextTree.setRoot((CheckNode) contextTree.getRoot());
        }

        // Set these back in preparation for a new document
        rootDEI=null;
        // The fields are cleared only after embedding, which needs contextDEI and rootDEI, so that
        // a reused handler starts from scratch.
        currentDEI=null;
        contextDEI=null;

        // clean up after ourselves
        xpLoc.endDocument();

        // Let anyone who cares that we're done parsing
        if (ecoord != null) {
            logger.info("Finishing BluejayContentHandler");
            // This pairs with notify(START_DOC_INSTANTIATION) in startDocument, marking the end of parsing.
            ecoord.notify(EventCoordinator.END_DOC_INSTANTIATION);
        }
    }

    /**
     * <p>Cleans up after a DTD EO has been parsed.
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName  The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
     */
    public void endElement(String uri,
                           String localName,
                           String qName)
    {
        // this works both for extractor and fws
        if(isParsingFullDoc || contextDEI != null ){
            // Progress is counted only for full parses and embedding, not extraction. Each end tag
            // adds 100, so the bar updates every 50th end tag, when the count is a multiple of
            // 5000.
            approxLocInFile += 100;
            // as it's an approximation, just make sure it's an integer greater than zero
            if(approxLocInFile%5000 == 0 && dlist.getProgressBar()!=null){
                dlist.getProgressBar().setValue(approxLocInFile);
         }
        }

        String eltName = (localName == null ||
                          localName.equals("")) ? qName : localName;



        // A comment end tag only clears the comment flag and does not move currentDEI up, because
        // its start tag never created an instance.
        if(localName.indexOf("!--") != 0){
            if (currentDEI != null)
            {
                // endDocument, might be null, if we're looking for a specific fragment
                currentDEI.endContent();
            }
            if(comment){
                comment = false; //endElement, comment finish end comment again
            }
            else if (currentDEI != null)
            {
                // currentDEI is null if we encounter end elements without corresponding begin elements.
                // currentDEI is also null if parsing looking for a node that has not been discovered yet

                // take us back up the chain one more step
                currentDEI = (DTDElementInstance)currentDEI.getParentNode();
            }
        }
        xpLoc.endElement();
    }

    /**
     * <p>Will preserve all whitespace around data in the document.
     * @param preserve_whitespace if true, whitespace will be preserved.
     */
    public void preserveWhitespace(boolean preserve_whitespace)
    {
        this.preserve_whitespace = preserve_whitespace;
    }

    /**
     * <p>Processes processing instructions.
     */
    public void processingInstruction(String target,
                                      String data)
    {
    }

    /**
     * <p>Remembers the locator so that positions in the document can be reported.
     */
    public void setDocumentLocator(Locator locator)
    {
        docLocator = locator;
    }

    /**
     * <p>Writes out a warning.
     */
    public void warning(SAXParseException ex) throws SAXException
    {
        logger.warn("Parsing warning at " + whereInDoc() +
                            " in document - " + ex.getMessage());
    }

    /**
     * <p>Writes out a non-fatal error.
     */
    public void error(SAXParseException ex) throws SAXException
    {
        logger.warn("Parsing error at " + whereInDoc() +
                            " in document - " + ex.getMessage());
    }

    /**
     * <p>Writes out a fatal error.
     */
    public void fatalError(SAXParseException ex) throws SAXException
    {
        logger.fatal("Fatal parsing error at " + whereInDoc() +
                             " in document - " + ex.getMessage());
    }

    /**
     * <p>Returns the line number from the point of parsing, if the locator exists, else
     * a blank string is returned.
     */
    protected String whereInDoc()
    {
        // The result ends with a space so that it fits in front of the following message text.
        return (docLocator == null) ?
            "" :
                "[" + docLocator.getLineNumber() + "," +
                      docLocator.getColumnNumber() + "] ";
    }

    /**
     * <p>Initializes the tree data model for the new document.
     * Also creates fake root node to make tree nodes mapping easier
     */
    protected void initTree()
    {
        // Create the fake root UI representation
        BluejayContainerElementPainter bcep = new BluejayContainerElementPainter();
        rootDEI = new BluejayDTDElementInstance(NO_NAMESPACE, "All", dlist.getDocument(),
                                                bcep, DO_NOT_DRAW,0, 1.0);
        // In extraction mode currentDEI is not set to the fake root, so nothing is attached until
        // the fragment matches.
        if(isParsingFullDoc){
            if (contextDEI == null)
            {
                CheckNode rootNode = null;
                DataObject dobj = null;
                // New data gets a fresh tree root bound to the fake root. Reused data takes its
                // DataObject from the existing tree root so that paths keep matching.
                if(parsingNewData){
                    dobj = new DataObject(rootDEI);
                    rootNode = new CheckNode(dobj);
                    rootNode.setSelected(true);
                    contextTree.setRoot(rootNode);
                }
                else{
                    rootNode = (CheckNode) contextTree.getRoot();
                    dobj = (DataObject) rootNode.getUserObject();
                }
                rootDEI.setModelObject(dobj);
            }
            currentDEI = rootDEI;
        }
    }

    /**
     * <p>Sets up initial conditions for the parsing of a new document.
     */
    public void startDocument()
    {
		if(dlist.getProgressBar()!=null)
		{
			JProgressBar progress = dlist.getProgressBar();
			// The counter resets only when there is a progress bar to show it.
			approxLocInFile=0;
			progress.setValue(0);
		}
        // Send an event saying that the development is beginning
        if (ecoord != null) {
            ecoord.notify(EventCoordinator.START_DOC_INSTANTIATION);
        }

        // Create a new DOM branch if we're parsing from the root
        if (isParsingFullDoc && contextDEI == null)
        {
            // A fresh DOM Document is created only for a full parse without a context. Embedding
            // and extraction reuse dlist's document, so the new nodes belong to the same document
            // as the nodes they are inserted next to.
            Document doc = domImpl.createDocument(null, "bluejay_document", null);
            dlist.setDocument(doc);
        }
        initTree();
        new_doc=true;
        // reset xpointer
        xpLoc = new XPointerLocator();
        logger.debug("### BluejayContentHandler.startDocument(), contextDEI="
                     + ((contextDEI == null)? "null" : contextDEI.getLabelName() + "@" + contextDEI.getXPointer())
                     + ", isParsingFullDoc="+this.isParsingFullDoc);
    }

    /**
     * <p>Processes prefixes in namespaces.
     */
    public void startPrefixMapping(String prefix,
                                   String uri)
    {
    }

    /**
     * <p>Ends processing prefixes in namespaces.
     */
    public void endPrefixMapping(String prefix)
    {
    }

    /**
     * <p>Not needed -- use the XML Schema or DTD to make sure entities are resolved.
     */
    public void skippedEntity(String name)
    {
    }

    /**
     * <p>If necessary, initializes the current DOM branch, then generates and sends SVG
     * to the current drawing surface.
     */
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attrs) throws SAXException
    {
        // Stop interrupts the parsing thread: the parse ends here
        if (Thread.currentThread().isInterrupted()) {
            throw new SAXException("Stopped");
        }

        String eltName = (localName == null ||
                          localName.equals("")) ? qName : localName;

        AttributesImpl attrListTemp = new AttributesImpl(attrs);
		if(ComparisonMenuManager.isComparison && dlist.getComparisonPool().getPoolSize()>1){
           if(eltName.equals("contig")) {
        	   ComparisonPool genomeList= dlist.getComparisonPool();
        	   // The last genome in the pool is the one receiving this document's lengths, and the
        	   // first is the reference every ratio is measured against.
        	   Genome lastGenome = (Genome) genomeList.getSeqsFromPool().lastElement();
           	   Genome firstGenome = (Genome) genomeList.getSeqsFromPool().firstElement();
           	   // The "length" attribute must be present and numeric, or the Integer constructor
           	   // throws NumberFormatException. A negative value marks the last genome as
           	   // incomplete, and its absolute value is used as the length.
           	   int genomeLen= new Integer(attrs.getValue("length")).intValue();
        	   if(genomeLen<0){
        		   lastGenome.setCompleteSequence(false);
        		   genomeLen=Math.abs(genomeLen);
        	   }
           	   // This is the ratio of this contig's length to the first genome in the pool. For
           	   // example, 1,000,000 against 2,000,000 gives 0.5. The value stays in the field and
           	   // is passed to every element created afterwards in comparison mode, until the next
           	   // "contig" changes it.
           	   lenRatio=((double)genomeLen)/((double) firstGenome.getGenomeLen());
        	   lastGenome.setGenomeLen(genomeLen);
        	   lastGenome.setLenRatio(lenRatio);
           }
		}
        // This is called before the comment and DOCTYPE returns, and endElement always calls
        // xpLoc.endElement. Together they keep the locator's start and end calls paired for every
        // tag.
        xpLoc.startElement();

        String currentXPtr;
        DTDElementInstance maybeDEI;

        // comments are not processed
        if(eltName.indexOf("!--") == 0){
            comment = true;
            return;
        }
        else if (eltName.indexOf("!DOCTYPE") == 0)
        {
            logger.debug("Root element of DOCTYPE is " + eltName);
            return;
        }
        if (new_doc)
        {
            // The first element name becomes default_markup_name. createDTDElementInstance uses it
            // to choose the markup for elements without a namespace.
            new_doc = false;  // But only the first time
            // If the namespace is no namespace, set the default
            // markup to the first element seen.
            default_markup_name = eltName;
        }

        currentXPtr = xpLoc.getXPointer();
        if (isParsingFullDoc || isWithinFragment(currentXPtr, attrs))
        {
            maybeDEI = createDTDElementInstance(uri, eltName, attrListTemp);

            // Set its XPointer
            maybeDEI.setXPointer((contextDEI == null) ? currentXPtr : getXPointerInContext(currentXPtr));

            // without a current instance, attach to the fake root node
            if(currentDEI == null){
                // In extraction mode currentDEI stays null until the fragment is found, so the
                // fragment's top element attaches to the fake root here.
                currentDEI = rootDEI; //set to the rootDEI ie. current = fake node to
                // make tree ops eailer
            }
            currentDEI.appendChild(maybeDEI);

            currentDEI = maybeDEI;  // Remember for when we do adds

            // outside of comparison mode, place the new instance in the context tree
            if ((isParsingFullDoc || contextDEI != null) & !ComparisonMenuManager.isComparison){
                    setContextTreeElement(maybeDEI);
            }
        }
        else
            currentDEI = null;
    }

    /**
     * Translates an XPointer of the parsed document to the XPointer in the
     * context document by prefixing it with the context's XPointer.
     * When embedding by replacing, the top-level step of the given
     * XPointer is dropped first.
     * @param currentXPtr The XPointer in the parsed document
     * @return The new XPointer.
     */
    protected String getXPointerInContext(String currentXPtr)
    {
        if (isEmbedByReplacing)
        {
            int enclosingElementIndex;
            // The search starts at index 1 to skip the leading slash. For example, "/1/3/2"
            // becomes "/3/2" and is appended to the context pointer, so with context "/1/4" the
            // result is "/1/4/3/2". A one-step pointer such as "/1" becomes "", so the top element
            // takes over the context's own XPointer, which matches it replacing the context node.
            enclosingElementIndex = currentXPtr.indexOf("/", 1);
            currentXPtr = (enclosingElementIndex < 0) ? "" : currentXPtr.substring(enclosingElementIndex);
        }
        // When appending, the whole pointer is kept. For example, "/1/3/2" under "/1/4" gives
        // "/1/4/1/3/2".
        return contextDEI.getXPointer() + currentXPtr;
    }

    /**
     * <p>Part of the DeclHandler interface; declarations are ignored.
     */
    public void attributeDecl(String eName, String aName, String type, String valueDefault, String value)
            throws SAXException
    {
    }

    /**
     * <p>Part of the DeclHandler interface; declarations are ignored.
     */
    public void elementDecl(String name, String model)
            throws SAXException
    {
    }

    /**
     * <p>Part of the DeclHandler interface; declarations are ignored.
     */
    public void externalEntityDecl(String name, String publicId, String systemId)
            throws SAXException
    {
    }

    /**
     * <p>Part of the DeclHandler interface; declarations are ignored.
     */
    public void internalEntityDecl(String name, String value)
            throws SAXException
    {
    }

    /**
     * Checks to see whether this is the fragment which is to be extracted
     * or we are within the fragment.  Has a "revolver" logic (replaces the
     * previously currently-processing element as we find new ones), which
     * is useful if a fragment needs to be found and there are multiple top-
     * level elements.
     *
     * If the fragment has been found and the current element is currently
     * within it, then we need to start appending new elements (hence the
     * function name).
     *
     * This function can be overridden to do more complex matching, e.g. to
     * compare on some attribute of the top-level fragment element, such as on
     * the item's type for a user who wishes to extract all elements of a single
     * type.
     *
     * @param currentXPtr The XPointer of the element which just started
     * @param attrs The attributes that were passed in
     * @return Whether or not the item is in the fragment or parsing should continue
     */
    protected boolean isWithinFragment(String currentXPtr, Attributes attrs)
    {
        boolean isAppending=false;
        // Runs as a three-state machine: BEFORE_BEFORE while searching, the matched element's
        // XPointer while inside it, and AFTER_AFTER once a start tag falls outside it. A match is
        // either an exact XPointer or an unnamespaced "id" attribute equal to the fragment.
        if (XPTR_BEFORE_FRAGMENT.equals(topFragmentElementXPtr))
        {
            // we are before beginning the fragment, so still looking
            if (currentXPtr.equals(extractFragment) || isMatchingFragmentID(attrs))
            {
                // we found the XPointer, so begin appending
                topFragmentElementXPtr = currentXPtr;
                isAppending = true;
            }
            else
            {
                // continue the search
                isAppending = false;
            }
        }
        else if (XPTR_AFTER_FRAGMENT.equals(topFragmentElementXPtr))
        {
            // we already found the fragment and we are past that now
            isAppending = false;
        }
        else if (currentXPtr.startsWith(topFragmentElementXPtr + "/"))
        {
            // we are currently in the fragment
            isAppending = true;
        }
        else
        {
            // we are outside the fragment! stop appending
            topFragmentElementXPtr = XPTR_AFTER_FRAGMENT;
            // Reached only for the first start tag outside the matched element. The "/" appended
            // in the prefix test keeps "/1/10" from counting as inside "/1/1". Nothing is accepted
            // after AFTER_AFTER is set, so only the first match is extracted unless the state is
            // set back to BEFORE_BEFORE.
            isAppending = false;
        }
        return isAppending;

    }

    /**
     * <p>Sees if an element id attribute is the same as an attribute's
     * value.
     * @param attrs Attributes of the element
     * @return true if if the fragment to extract is the same as the
     * id of the element.
     */
    protected boolean isMatchingFragmentID(Attributes attrs)
    {
        boolean returnValue=false;
        if(attrs!=null)
        {
            int numAttrs = attrs.getLength();
            for (int i=0; i<numAttrs; i++)
            {
                // The name check ignores case, so "ID" and "Id" match too. Only attributes without
                // a namespace count.
                if ("id".equals(attrs.getLocalName(i).toLowerCase()) &&
                    attrs.getValue(i).equals(extractFragment) &&
                    (attrs.getURI(i) == null || "".equals(attrs.getURI(i))))
                {
                    return true;
                }
            }
        }
        return returnValue;
    }

    /**
     * Attempts to create a DTDElementInstance within a namespace and of this localName type.
     * If we don't find a DTDElementInstanceFactory that will do this then a plain container instance is created.
     * @param namespaceURI the URI of the DTD (can be empty if the element is allowed to be in the default namespace.
     * @param localName the name of the DTD Element Type.
     * @param attrs the list of attributes that are parsed off of the element.
     * @return A DTDElementInstance who's namespace is the name and instance of the factory (unless markup declares for wildcard/generic "*")
     * if search succeeds.
     */
    protected DTDElementInstance createDTDElementInstance(String namespaceURI, String localName, Attributes attrs)
    {
        int x;
        int z;
        DTDElementInstance retVal=null;

        // check each of the markups until we find something that works (or run out of markups)
        for(x=0;x<markups.length && retVal == null;x++){
            // check to see if that the namespace is the default xml namespace for the markup, then
            // it grabs the markup corresponding to default namespace. Otherwise, it gets it from
            // the markup corresponding to the actual namespace
            if (((namespaceURI == null || namespaceURI.length() == 0) &&
                 markups[x].getMarkupName().equals(default_markup_name)) ||
                markups[x].getNamespaceURI().equals(namespaceURI)) {
                // if that works, then see if there's a factory that can produce one
                DTDElementInstanceFactory[] deiFactories = markups[x].getDTDElementInstanceFactories();

                // check each of the factories until we find something that works (or run out)
                for(z=0;z<deiFactories.length;z++){
                    // The first factory whose local name matches wins. The outer loop also stops
                    // at the first markup that produces an instance.
                    if(deiFactories[z].getLocalName().equals(localName)){
                        // genNum is the 0-based index of the last genome in the pool. For example,
                        // a pool of 3 gives 2.
                        if(ComparisonMenuManager.isComparison && dlist.getComparisonPool().getPoolSize()>1 ){
                            //pool size - 1
                            int genNum= dlist.getComparisonPool().getPoolSize()-1;
                            retVal = deiFactories[z].createDTDElementInstance(attrs,
                                                        dlist.getDocument(), genNum, lenRatio);
                        }
                    	else{
                            retVal = deiFactories[z].createDTDElementInstance(attrs,
                                    dlist.getDocument(), 0, 1.0);
                        }
                        break;
                    }
                }

                // if nothing found yet and the markup declares a wildcard, use the wildcard
                // factory for it
                if ((retVal == null) ){
           		    // The generic factory is used only when no named factory matched within this
           		    // markup.
           		    if(ComparisonMenuManager.isComparison && dlist.getComparisonPool().getPoolSize()>1){
           		    	// pool size - 1
                        int genNum= dlist.getComparisonPool().getPoolSize()-1;
           		    	retVal = markups[x].getGenericDTDElementInstanceFactory().createDTDElementInstance(namespaceURI,
                                                                                                  localName,
                                                                                                  attrs,
                                                                                                  dlist.getDocument(), genNum, lenRatio);
           		    } 
           		    else{
  	                   retVal = markups[x].getGenericDTDElementInstanceFactory().createDTDElementInstance(namespaceURI,
	                                                                                                  localName,
	                                                                                                  attrs,
	                                                                                                  dlist.getDocument(), 0, 1.0);
           		    }
                }
            }
        }

        // if nothing works so far then just make one of our own
        if(retVal == null){
            // Unknown elements still get a container instance, created with drawing off, so the
            // tree never has gaps.
            logger.warn("Found element with unknown namespace \"" + namespaceURI + "\", name=\"" + localName + "\"");

             BluejayContainerElementPainter bcep = new BluejayContainerElementPainter();
             retVal = new BluejayDTDElementInstance(namespaceURI, localName, attrs, dlist.getDocument(), bcep, false, 0, 1.0);
        }
        return retVal;
    }

    /**
     * Sets the basic tree as a line hanging off of the root node.
     */
    protected void setContextTreeElement(DTDElementInstance dei)
    {
        try
        {
            Vector deis = new Vector();
            Node currentNode = currentDEI;
            // Builds the path from the outermost instance down to currentDEI, which is dei here
            // because startElement sets it just before the call. The path includes the fake root.
            // When embedding, the jump from the fake root leads into the existing document (the
            // context's parent when replacing, the context when appending), so the path matches
            // the already-built tree.
            while (currentNode instanceof DTDElementInstance)
            {
                deis.add(0, currentNode);
                currentNode = currentNode.getParentNode();
                if (contextDEI != null && currentNode == rootDEI)
                {
                    currentNode = ((isEmbedByReplacing) ? contextDEI.getParentNode() : contextDEI);
                }
            }
            CheckNode treeParent = (CheckNode) contextTree.getRoot();
            CheckNode treeChild = null;
            DataObject dobj = null;
            int i;
            // A root with no children means an empty model. In that case dei hangs directly under
            // the root and the rest of its path is ignored.
            if (treeParent.isLeaf())
            {
                if (!parsingNewData)
                {
                    // Given tree has empty tree model, but user is attempting to draw outside context
                    Exception e = new Exception("Cannot re-use an empty model tree");
                    e.printStackTrace();
                    logger.warn("Cannot re-use an empty model tree");
                }
                else
                {
                    // clean, empty tree - will not have to deal with matching paths
                    dobj = new DataObject(dei);
                    dei.setModelObject(dobj);
                    treeChild = new CheckNode(dobj);
                    treeChild.setSelected(true);
                    treeParent.add(treeChild);
                }
            } // end case: leaf-root
            else
            {
                // nonempty tree, check for matched path
                // skip first node because we know it matches;
                // the index only advances when a matching child is found
                for (i = 1; i < deis.size(); )
                {
                    DataObject tempDO = null;
                    DTDElementInstance testDEI = (DTDElementInstance) deis.elementAt(i);

                    // try to match each sibling with child at index i of deis
                    boolean matchFound = false;
                    treeChild = null;
                    Enumeration siblings = treeParent.children();
                    // Find the matching sibling node
                    while(siblings.hasMoreElements())
                    {
                        // This temp treeChild will either be the correct match or else not
                        treeChild = (CheckNode) siblings.nextElement();

                        // But first, check namespaces and local names to catch namespace collisions
                        tempDO = (DataObject) treeChild.getUserObject();
                        String testNamespace = testDEI.getNamespaceURI();
                        String tempNamespace = tempDO.getNamespaceURI();
                        // Matching uses only label name and namespace, and the first matching
                        // sibling wins. Elements on the same named path therefore share one tree
                        // node instead of getting one each.
                        boolean isEquivLocalName = testDEI.getLabelName().equals(tempDO.getLabelName());
                        if (isEquivLocalName &&
                            ((testNamespace == null && tempNamespace == null) ||
                             (testNamespace != null && testNamespace.equals(tempNamespace))))
                        {
                            matchFound = true;
                            treeParent = treeChild;
                            i = i+1;
                            break;
                        } // end: found match
                    } // end: while there are more children to search

                    if (!matchFound)
                    {
                        // should only have matched up to the first added node anymore, adding back to a drawn node
                        if (!parsingNewData)
                        {
                            Exception e = new Exception("Cannot match element " + testDEI.getLocalName() + " to existing model tree");
                            e.printStackTrace();
                            logger.warn("Cannot match element " + testDEI.getLocalName() + " to existing model tree");
                            return;
                        }
                        else if(i == deis.size() - 1)
                        {
                            // end node, can draw
                            dobj = new DataObject(dei);
                            dei.setModelObject(dobj);
                            treeChild = new CheckNode(dobj);
                            treeChild.setSelected(true);
                            treeParent.add(treeChild);
                            return;
                        }
                        else // a node in the middle of the path could not be matched
                        {
                            logger.error("ATTEMPTED TO DRAW AN UNDRAWABLE - stuck in the middle of the tree");
                            return;
                        }
                    }
                    else if (i == deis.size())
                    {
                        // Every step matched, so dei shares the existing node's DataObject instead
                        // of adding a duplicate.
                        dei.setModelObject((DataObject) treeChild.getUserObject());
                    }
                } // end: drawing/matching line
            } // end tree case
        } // try
        catch (NullPointerException npe)
        {
            logger.warn("setContextTreeElement: NULL ( " + "dei=" + dei +")");
            npe.printStackTrace();
            // Rethrown after logging, so the parse still fails at this element.
            throw npe;
        }
    }

    /**
     * Set the maximum value of the number of charachers that a node
     * is allowed to have and still be considered a leaf.
     * Node size  are too expensive and a rough estimate of "character count"
     * is kept when characters are added to the node.  This function should
     * be used appropriately.
     */
    public void setMaxCharContentLength(int maxCharContentLength)
    {
        this.maxCharContentLength = maxCharContentLength;
    }

}
