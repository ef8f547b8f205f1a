/*
 * Parses an XML document from a URL into the data list, building a fresh Xerces SAX parser and
 * content handler for every parse. Callers first supply the IO controller, MIME types and event
 * coordinator through setParsingTools, and may set a link set, link-only mode and a context
 * element instance. parse reads the content (from the OSCache store or through the IO controller),
 * sets up the handler, then the parser chain, optionally wrapped in an XLink filter, and runs it.
 * Failures are logged and, when errors are to be reported, sent to the event coordinator. The
 * check tree, handler, parsers and link set are static, so every instance shares them.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.CheckNode;
import ca.cyrovio.bluejay.gui.util.DataObject;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.util.OSCacheUtil;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.simonstl.sax.xlink.LinkSet;
import com.simonstl.sax.xlink.XLinkFilter;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URL;

import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.SAXParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

//////2. XML Parser Utilities ////////////////////////////////////////////////////

public class BluejayParser {
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BluejayParser.class);

    // protected fields ===========================

  // Parser feature ids
  protected static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";

  /**
   * Xerces feature: validate only when the document names a grammar, which softens the plain
   * validation feature turned on beside it.
   */
  protected static final String XERCES_DYNAMIC_VALIDATION_FEATURE = "http://apache.org/xml/features/validation/dynamic";

  protected static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";

  protected static final String NS_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";

  protected static final String EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";

  protected static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";

  // Default max length allowed for character content in a non-text elem
  protected static final int MAX_CHAR_CONTENT_LENGTH_FOR_NON_TEXT = 6000000;



  //////////////////////////////////////////////
  //  Fields for data management components  //
  //////////////////////////////////////////////

  protected static BluejayCheckTree checkTree = null;

  /**
   * Rebuilt by initializeContentHandler on every parse and cleared by releaseParsers; being
   * static, the latest parse by any instance owns it.
   */
  protected static BluejayContentHandler mainContentHandler;

  protected BluejayIOController io;

  protected static String[] mimetypes = null;

  protected BluejayEventCoordinator bec;

  /**
   * The last parse with no URL fragment, kept so that reparse can repeat it.
   */
  protected URL currentParsing_CacheUrl;

  protected URL currentParsing_ActualUrl;

  protected boolean currentParsing_CatchErrors;



  //////////////////////////////////////////////////////
  //  Fields for XLink-related parsing and processing //
  //////////////////////////////////////////////////////

  protected boolean isCollectingLinksOnly;

  protected boolean usingXLinkFilter;

  protected DTDElementInstance contextDEI = null;



  ////////////////////////
  //  Various Parsers   //
  ////////////////////////

  protected BluejayEntityResolver entityResolver;

  /**
   * The raw Xerces parser, kept apart from mainParser so that releaseParsers can reset it even
   * when mainParser is the XLink filter.
   */
  protected static SAXParser saxParser = null;

  protected static XMLReader initialParser = null;

  /**
   * Either initialParser itself or the XLink filter wrapping it; parse always runs through this
   * one.
   */
  protected static XMLReader mainParser = null;

  protected static XLinkFilter linkFilter = null;

  /**
   * Created lazily by initializeParsers and then reused by later parses until setLinkSet replaces
   * it, so links gather across documents.
   */
  protected static LinkSet mainLinkSet = null;

  protected BluejayDObjectList dlist;

  protected DTDMarkupSpecifier[] languages;

/** fragment (ref) of the URL being parsed, if any */
    protected String extractFragment;

    /**
     * Held for callers of getExtractedNode; it is written only through setExtractedNode.
     */
    protected Node extractedNode;
//////////////////////////////  PUBLIC METHODS  ////////////////////////////////


  public BluejayParser (BluejayDObjectList dlist, DTDMarkupSpecifier[] languages) {
    // The entity resolver gets the same languages, and setDTDMarkupSpecifiers keeps the two in
    // step.
    this.dlist = dlist;
    this.languages = languages;
    this.entityResolver = new BluejayEntityResolver(languages);
    // Hands this instance to XPointerResolver through a static setter.
    XPointerResolver.setBluejayParser(this);
  }// end constructor


  public void setDTDMarkupSpecifiers (DTDMarkupSpecifier[] languages) {
    this.languages = languages;
    this.entityResolver.setDTDMarkupSpecifiers(languages);
  }


  public BluejayCheckTree getCheckTree () {
      // Only logs the root's local name when the root is a CheckNode holding a DataObject; the
      // returned tree is the shared static one and may be null.
      Object rootNode = checkTree == null ? null : checkTree.getModel().getRoot();
      logger.debug("### BParser.getCheckTree() rootNode = " + rootNode );
      if (rootNode != null && rootNode instanceof CheckNode){
          CheckNode checkNode = (CheckNode)checkTree.getModel().getRoot();
          logger.debug("### BParser.getCheckTree() checkNode = " + checkNode );
          if ( checkNode != null ) {
              Object obj = checkNode.getUserObject();
              logger.debug("### BParser.getCheckTree() obj = " + obj );
              if ( obj != null && obj instanceof DataObject ) {
                  DataObject dobj = (DataObject)obj;
                  logger.debug("### BParser.getCheckTree() root name = " +
                                  dobj.getLocalName() );
              }
          }
      }
    return checkTree;
  }


  public void setCheckTree (BluejayCheckTree tree) {
    checkTree = tree;
  }

  public LinkSet getLinkSet(){
      return this.mainLinkSet;
  }

  public void setLinkSet(LinkSet ls) {
    mainLinkSet = ls;
  } 

    public void setCollectingLinksOnly (boolean value) {
    this.isCollectingLinksOnly = value;
  }


  public void setParsingTools (BluejayIOController io, String[] mimetypes, BluejayEventCoordinator bec, boolean usingXFilter) {
    this.io = io;
    // mimetypes is static, so this call changes the MIME types for every instance.
    this.mimetypes = mimetypes;
    this.bec = bec;
    this.usingXLinkFilter = usingXFilter;
  }


  public void setContextDTDElementInstance (DTDElementInstance dei) {
    this.contextDEI = dei;
    // The handler is missing before the first parse and after releaseParsers; parse passes the
    // stored value to the new handler itself.
    if (mainContentHandler != null) {
      mainContentHandler.setContextDTDElementInstance(this.contextDEI);
    }
  }


    public DTDElementInstance getContextDTDElementInstance() {
      return contextDEI;
  }


  //////////////////////////// Main Methods ///////////////////////////////////////


  protected void initializeContentHandler (boolean newData) {
      logger.debug("### BParser.initializeContentHandler( isNewDataFile="+newData+")" );
    // With no check tree set, the handler gets an empty tree model whose root is null instead of a
    // shared one.
    mainContentHandler = new BluejayContentHandler(dlist, bec, languages, checkTree == null ? new DefaultTreeModel(null) : (DefaultTreeModel) checkTree.getModel(), newData);
    
    // A non-empty fragment from the parsed URL makes the handler extract that part, and it
    // receives this parser as well.
    if (extractFragment != null && !"".equals(extractFragment)) {
            mainContentHandler.setExtractionFragment(extractFragment);
            mainContentHandler.setExtractionParser(this);
    }
    mainContentHandler.preserveWhitespace(false);
    mainContentHandler.setMaxCharContentLength(MAX_CHAR_CONTENT_LENGTH_FOR_NON_TEXT);
  }


  protected void initializeParsers () {
      logger.debug("### BParser.initializeParsers()" );
      // A new Xerces parser is made on every call; the static fields only hold the parser of the
      // latest parse.
      saxParser = new SAXParser();
      initialParser = (XMLReader) saxParser;
      
      if (usingXLinkFilter) {
          linkFilter = new XLinkFilter(initialParser);
          // An existing link set is kept, so links found by earlier parses stay in it.
          if ( mainLinkSet == null ) {
              mainLinkSet = new LinkSet();
          }
          linkFilter.setLinkSet(mainLinkSet);
          linkFilter.setCollectingLinksOnly(isCollectingLinksOnly);
          mainParser = linkFilter;
      }
      else {
          mainParser = initialParser;
      }
      
      logger.debug("### BParser.initializeParsers() mainParser=" + mainParser );
      
      // Must follow initializeContentHandler, otherwise the parser is bound to a stale or null
      // handler.
      mainParser.setContentHandler(mainContentHandler);
      mainParser.setErrorHandler(mainContentHandler);
      mainParser.setEntityResolver(entityResolver);
      
      // Set parser properties
      boolean validating = false;
      boolean nsFeature = false;
      boolean ns_prefix_Feature = false;
      
      // Set validation feature on:
      try {
          // Each feature is set in its own try block, so a parser that rejects one feature still
          // gets the others.
          mainParser.setFeature(VALIDATION_FEATURE, true);
          // Get the current state of the validation feature
          validating = mainParser.getFeature(VALIDATION_FEATURE);
          logger.debug("Parser is set to be " + (validating ? "" : "non-") +
                          "validating.");
      } catch (SAXNotRecognizedException e) {
          logger.warn("Unrecognized feature " + VALIDATION_FEATURE);
      } catch (SAXNotSupportedException e) {
          logger.warn("Unsupported or unmodifiable feature " + VALIDATION_FEATURE);
      }
      
      // Do not resolve external general or parameter entities
      try {
          // Together with the parameter-entity setting below, external entities are not fetched
          // while parsing.
          mainParser.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
      } catch (SAXNotRecognizedException e) {
          logger.warn("Unrecognized feature " + EXTERNAL_GENERAL_ENTITIES_FEATURE);
      } catch (SAXNotSupportedException e) {
          logger.warn("Unsupported or unmodifiable feature " + EXTERNAL_GENERAL_ENTITIES_FEATURE);
      }
      try {
          mainParser.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
      } catch (SAXNotRecognizedException e) {
          logger.warn("Unrecognized feature " + EXTERNAL_PARAMETER_ENTITIES_FEATURE);
      } catch (SAXNotSupportedException e) {
          logger.warn("Unsupported or unmodifiable feature " + EXTERNAL_PARAMETER_ENTITIES_FEATURE);
      }
      
      // Apache Xerces
      // [validation-dynamic]
      try {
          mainParser.setFeature(XERCES_DYNAMIC_VALIDATION_FEATURE, true);
      } catch (SAXNotRecognizedException e) {
          logger.warn("Unrecognized feature " +
                          XERCES_DYNAMIC_VALIDATION_FEATURE);
      } catch (SAXNotSupportedException e) {
          logger.warn("Unsupported or unmodifiable feature " +
                          XERCES_DYNAMIC_VALIDATION_FEATURE);
      }
      
      // Set namespace feature parameters:
      // Default SAX parameters are:
      //   http://xml.org/sax/features/namespaces        == TRUE
      //   http://xml.org/sax/features/namespace-prefixes == FALSE
      try {
          // Here the calls share one try block: if the prefixes feature is refused, namespaces are
          // not set and the values are not logged.
          mainParser.setFeature(NS_PREFIXES_FEATURE, false);
          nsFeature = true;
          mainParser.setFeature(NAMESPACES_FEATURE, true);
          ns_prefix_Feature = false;  // reset for warning message below
          nsFeature = mainParser.getFeature(NAMESPACES_FEATURE);
          ns_prefix_Feature = mainParser.getFeature(NS_PREFIXES_FEATURE);
          logger.debug("Namespace features settings:\n   namespaces  == " +
                          nsFeature +
                          "\n   ns-prefixes == " + ns_prefix_Feature +
                          "\n(Note that SAX default is: ns=true, " +
                          "prefixes=false)");
      } catch (SAXNotRecognizedException e) {
          logger.warn("Unrecognized feature " + e);
      } catch (SAXNotSupportedException e) {
          logger.warn("Unsupported or unmodifiable feature " + e);
      }
      logger.debug("### BParser.initializeParsers() DONE" );
  }


  public void releaseParsers () {
        // After this, setContextDTDElementInstance only stores the value until the next parse
        // builds a handler.
        mainContentHandler = null;
    
    try {
      if (saxParser != null) {
        saxParser.reset();
      }
    } catch (Exception e) {
        logger.warn(e.getMessage());
        e.printStackTrace();
    }

    saxParser = null;
    initialParser = null;
    linkFilter = null;
    mainParser = null;
    logger.debug("### BParser.releaseParsers() RELEASED " );
  }


  public void reparse () {
    // Repeats the last fragment-free parse as not-new data with clearing on; before any such parse
    // both URLs are null and parse fails on them.
    parse(currentParsing_CacheUrl, currentParsing_ActualUrl,
                  currentParsing_CatchErrors, false, true);
  }


  public void parse (URL fileUrl, boolean errFlag, boolean newDataFile) {
    parse(fileUrl, fileUrl, errFlag, newDataFile, true);
  }


  public void parse (URL fileUrl, boolean errFlag, boolean newDataFile, boolean clearFlag) {
    parse(fileUrl, fileUrl, errFlag, newDataFile, clearFlag);
  }


  public void parse (URL cacheUrl, URL actualUrl, boolean errFlag, boolean newDataFile) {
    parse(cacheUrl, actualUrl, errFlag, newDataFile, true);
  }

  public void parse (URL cacheUrl, URL actualUrl, boolean errFlag, boolean newDataFile, boolean clearFlag) {
      logger.debug("### BParser.parse( cacheUrl="+cacheUrl+"\n"+
                "                 actualUrl="+actualUrl+"\n"+
                "                 catchErrors="+errFlag+"\n"+
                "                 isNewDataFile="+newDataFile+")" );
    // Clearing happens before the content is read, so the data manager is emptied even when
    // reading or parsing then fails.
    if (clearFlag) {
      dlist.getDataManager().clearAllBeforeParsing(newDataFile);
    }

    try {
        logger.debug("### BParser.parse() START InputSource source = new InputSource(io.getCharContents("+cacheUrl+", mimetypes))" );
        
        InputSource source = null;
        try {
            // The cache store is read only when Debug.localCache and disk caching are both on and
            // the cache URL starts with "http"; other URLs go through io.getCharContents.
            if ( Debug.localCache && this.io.isDiskCaching() && cacheUrl.toString().startsWith("http")) {
                // use cached URL content
                source = new InputSource(new StringReader(
                        (String)this.io.getCacheAdmin().getFromCache(cacheUrl.toString()) ) );
            }
            else {        
                source = new InputSource(this.io.getCharContents(cacheUrl, mimetypes));
            }
        }
        catch ( NeedsRefreshException exp  ) {
            // OSCacheUtil refreshes the missing or stale entry, then the content is read again
            // through the IO controller; failures here leave source null.
            logger.warn( "Caching file: " + Runtime.getRuntime().maxMemory() + " " + cacheUrl.toString() );
            
            // cache entry is missing or stale: refresh it, then read the content again
            OSCacheUtil oscUtil = new OSCacheUtil( cacheUrl.toString(), this.io.getCacheAdmin() );
            
            
            try {
                oscUtil.start();
                source = new InputSource( this.io.getCharContents( cacheUrl, mimetypes ) );
            }
            catch ( NullPointerException nexp ) {            
                logger.warn( nexp.getMessage() );
                nexp.printStackTrace();
            }
            catch ( Exception e) {
                logger.warn( e.getMessage() );
                e.printStackTrace();
            }
        }
        // A null source is turned into an IOException, so it reaches the IOException handler below
        // and is reported as "File not found".
        if (source == null) {
            throw new IOException("Unable to read content of " + cacheUrl);
        }
        // The system id is the actual URL rather than the cache URL, so relative references in the
        // document resolve against where it really lives.
        source.setSystemId(actualUrl.toString());
      
      logger.debug("Parsing " + (( errFlag) ? "" : "linkbase ") + actualUrl);
      dlist.getEventCoordinator().notify(EventCoordinator.GENERAL_MESSAGE, "Parsing " + ((errFlag) ? "" : "linkbase ") + actualUrl);

      if (dlist.getProgressBar() != null) {
        dlist.getProgressBar().setMinimum(0);
        // The file size is cast to int, so the progress maximum holds only for sizes up to
        // Integer.MAX_VALUE.
        dlist.getProgressBar().setMaximum((int) io.getFileSize());
        dlist.getProgressBar().setValue(0);
      }

        // The fragment comes from the cache URL; for "doc.xml#part" it is "part" and the handler
        // extracts that part, while for "doc.xml" it is null and this call becomes the one reparse
        // repeats.
        extractFragment = cacheUrl.getRef();
        if (extractFragment == null || "".equals(extractFragment)) {
            this.currentParsing_CacheUrl = cacheUrl;
            this.currentParsing_ActualUrl = actualUrl;
            this.currentParsing_CatchErrors = errFlag;
        }
      
      // The handler must exist before the context instance is given to it and before
      // initializeParsers binds it to the parser.
      initializeContentHandler(newDataFile);
      
      mainContentHandler.setContextDTDElementInstance(contextDEI);
      initializeParsers();
      mainParser.parse(source);
      // The finally block below clears the context as well, so a failed parse does not leave it
      // set for the next one.
      setContextDTDElementInstance(null);
    
    }// end try
    catch (ConnectException ce) {
      logger.warn("Data or DTD connection Exception: " + ce);
      
      // With errFlag false, as for a linkbase parse, failures are only logged and no error event
      // is sent.
      if (errFlag) {
          if (bec != null) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING,
                               "Data or DTD connection Exception: " + ce);
          }
          ce.printStackTrace();
          if (bec != null) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING, "Connection Error in Parsing");
          }
      }
    }// end catch
    catch (IOException ioe) {
      logger.warn("I/O Exception: " + ioe);
      
      if (errFlag) {
          if (bec != null) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING, "File not found");
          }
          ioe.printStackTrace();
      }
    }// end catch
    catch (SAXException sxe) {
      logger.warn("Parsing exception: " + sxe);
      
      if (errFlag) {
          if (bec != null) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING,
                               "Parsing exception: " + sxe);
          }
          sxe.printStackTrace();
          if (bec != null) {
            bec.notify(EventCoordinator.ERROR_URL_LOADING, "Parsing exception: " + sxe.toString());
          }
      }
    }// end catch
    finally {
      setContextDTDElementInstance(null);
    }
  }// end public void parse


    
    public void setExtractedNode(Node extractedNode) {
        this.extractedNode = extractedNode;
    }
    
    
    public Node getExtractedNode() {
        return extractedNode;
    }
    

    
}// end public class BluejayParser
