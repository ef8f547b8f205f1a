/*
 * Parses a document but keeps only the subtree at a given XPointer: settings are copied from an
 * existing parser, its own content handler builds the matching elements, and at end of document
 * that handler calls setExtractedNode, so getExtractedNode returns the subtree's first node only
 * after parse has finished.
 */
package ca.cyrovio.bluejay.client.impl;

import java.net.URL;

import org.w3c.dom.Node;

public class BluejayExtractionParser extends BluejayParser {

  private String extractXPtr;
  private Node extractedNode;

  public BluejayExtractionParser(BluejayParser copyFrom, String xPtr) {
    super(copyFrom.dlist, copyFrom.languages);

    io = copyFrom.io;
    mimetypes = BluejayParser.mimetypes;
    bec = copyFrom.bec;
    usingXLinkFilter = false;
    this.extractXPtr = xPtr;
  }

  @Override
  protected void initializeContentHandler(boolean doPostFilter) {
    System.err.println("### BParser.BluejayExtractionContentHandler()");
    // The handler is given this parser so it can report the extracted node back; doPostFilter is
    // not consulted.
    mainContentHandler = new BluejayExtractionContentHandler(dlist,
                             bec,
                             languages,
                             extractXPtr,
                             this);
    mainContentHandler.preserveWhitespace(false);
    mainContentHandler.setMaxCharContentLength(MAX_CHAR_CONTENT_LENGTH_FOR_NON_TEXT);
  }

  // not implemented here:
  @Override
  public void reparse() {
    System.err.println("ERROR: reparse() not implemented in BluejayExtractionHandler");
  }

  public void parse(URL in) {
    super.parse(in, true, false, false);
  }

  @Override
  public void setExtractedNode(Node n) {
    extractedNode=n;
  }

  @Override
  public Node getExtractedNode() {
    return extractedNode;
  }

}
