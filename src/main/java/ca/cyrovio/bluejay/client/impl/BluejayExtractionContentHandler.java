package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;

import com.simonstl.sax.xlink.XPointerLocator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

//
//This document deals with the ContentHandler between SAX and DOM 
//as described in the SAX package documentation. http://www.saxproject.org/
//

/**
 * Content handler that only keeps the subtree addressed by an XPointer
 * and hands its first node to the extracting parser.
 *
 * Please check out the parent class for more info.
 *
 * @see BluejayContentHandler
 */
public class BluejayExtractionContentHandler extends BluejayContentHandler {
 
  private String extractXPtr;
  private BluejayParser extractorParser;

  private static Logger logger =
          Logger.getLogger(BluejayExtractionContentHandler.class);
                                                
  public BluejayExtractionContentHandler(
        BluejayDObjectList dlist,
        EventCoordinator ecoord,
        DTDMarkupSpecifier[] languages,
        String xPtr,
    BluejayParser parser) {

    super(dlist, ecoord, languages, null, false);
    this.extractXPtr = xPtr;
    this.extractorParser = parser;
  }

  @Override
  public void clear() {
    comment = false;
  }

  // only characters inside the extracted subtree are kept
  @Override
  public void characters(char[] ch, int start, int length)
  {
    if (currentDEI != null) { 
      super.characters(ch, start, length);
    }
  }

  /** endDocument ends the work done inside ContentHandler.
      It also sends an appropriate notice to ecoord that 
      the document is finished being parsed.

    @see org.xml.sax.ContentHandler ContentHandler interface
  */

  @Override
  public void endDocument()
  {
    extractorParser.setExtractedNode(rootDEI.getFirstChild());
    
    rootDEI = null;
    currentDEI = null;
    xpLoc.endDocument();

    logger.debug("end of document HOOOORAYYYYY!!!!");
    System.err.println("BluejayExtractionContentHandler");

    ecoord.notify(EventCoordinator.END_DOC_INSTANTIATION);
  }
  
  @Override
  public void endElement (String namespaceURI, 
        String localName,
        String qName) {
    String name = qName;
    if (localName != null && !localName.equals("")) {
      name = localName;
    }
    if (name.indexOf("!--") == 0) {
      // comments are skipped
      comment = false;
    } else {
      if (currentDEI != null)
        currentDEI.endContent();
      
      ecoord.notify(EventCoordinator.END_DOC_ELEMENT_INSTANTIATION);
      logger.debug("discofever .. END_DOC_ELEMENT_INSTANTIATION");
      if (!comment) {
        if (currentDEI != null) {
          currentDEI = (DTDElementInstance)currentDEI.getParentNode();
        } else {
          comment = false;
        }
      }
    }
    xpLoc.endElement();
  }

  /** Sets the whether or not to keep track of whitespace. 

      @param preserve_whitespace whether or not to keep 
      track of whitespace
  */

  @Override
  public void preserveWhitespace
      (boolean preserve_whitespace) {this.preserve_whitespace =
      preserve_whitespace; }


  @Override
  public void ignorableWhitespace(char[] ch, int start, int length) {
    if (currentDEI != null)  {
      super.ignorableWhitespace(ch, start, length);
    }
  }

  @Override
  public void initTree()
  {
    // Modify the All-Holder (is really pretty much just the root)
    BluejayContainerElementPainter painter = new BluejayContainerElementPainter();
    rootDEI = new BluejayDTDElementInstance("", "All", dlist.getDocument(),
        painter, false, 0, 1.0);
  }

  @Override
  public void startDocument()
  {
    ecoord.notify(EventCoordinator.START_DOC_INSTANTIATION);
    initTree();
    new_doc = true;

    xpLoc = new XPointerLocator();
  }

  /** startElement sends an appropriate notice to ecoord about which
      element is being parsed and appends the element to the tree if
      its XPointer lies within the extracted subtree.

    @see org.xml.sax.ContentHandler ContentHandler interface
  */

  @Override
  public void startElement (String namespaceURI,
          String localName,
          String qName,
          Attributes attributes){

    String name = qName;
    if (localName != null && !localName.equals("")) {
      name = localName;
    }
    logger.debug("startElement fired... "+name);

    xpLoc.startElement();

    if (name.indexOf("!--") == 0) { // comment
      comment = true;
      return;
    } else if (name.indexOf("!DOCTYPE") == 0) { // document type
      initTree();
      return;
    }
    
    if (new_doc) {
      new_doc = false;
      default_markup_name = name;
    }
    
    ecoord.notify(EventCoordinator.START_DOC_ELEMENT_INSTANTIATION);

    String xPtr = xpLoc.getXPointer();
    if (xPtr.equals(extractXPtr) || xPtr.startsWith(extractXPtr+"/")) {
      DTDElementInstance current = createDTDElementInstance(namespaceURI,
                                                            name, attributes);
      current.setXPointer(xPtr);

      if (currentDEI == null) {
        currentDEI = rootDEI;
      }
      currentDEI.appendChild(current);
      currentDEI = current;
    } else {
      currentDEI = null;
    }
  }
}
