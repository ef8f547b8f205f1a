package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.client.impl.BluejayEventCoordinator;
import ca.cyrovio.bluejay.client.impl.BluejayIOController;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.DataManager;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.gui.util.BluejayCheckTree;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.gui.util.SwingWorkerVariant;
import ca.cyrovio.bluejay.session.WaypointsGUI;

import com.simonstl.sax.xlink.Link;
import com.simonstl.sax.xlink.LinkSet;

import java.net.URL;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ParseTask {
    public final boolean CATCH_PARSING_ERRORS = true;

    public final boolean IGNORE_PARSING_ERRORS = false;

    private static BluejayDObjectList dlist;
    
    private static BluejayCheckTree tree;
    
    private static BluejayIOController io;
    
    private static BluejayEventCoordinator bec;
    
    private static String[] mimetypes;
    
    private static URL nowAtURL;
    
    private static URL actualURLName;
    
    private static JButton refresh;
    
    private static int maxNumOnLoadReads = 5;
    
    private static int maxNumLinkbaseJumps = 3;
    
    private static boolean usingXLinkFilter;
    
    private boolean synchronous = false;
    
    public ParseTask() {
    }
    
    public ParseTask(BluejayDObjectList dlist, BluejayIOController io, 
                boolean synchronous) {
        this.setDList(dlist);
        this.setIO(io);
        this.setSynchronous(synchronous);
    }
    
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }
    
    public boolean isSynchronous() {
        return this.synchronous;
    }
    
    public synchronized  void go(final URL u) {
        go(u, null);
    }
    
    /**
     * Actually does the work of parsing XML.
     * @param u the URL to parse
     * @param contextXPointer the XPointer of the context element for embedded
     *        parsing, or null to replace the current document
     */

    public synchronized void go(final URL u, final String contextXPointer) {
        if (refresh != null) {
            refresh.setEnabled(false);
        }
        if (tree != null) {
            tree.setEnabled(false);
        }

        SwingWorkerVariant gotoer = new SwingWorkerVariant() {
            public void doThings() {
                    doNonUILogic();
            }
            
            protected void doNonUILogic() {               
                if (contextXPointer == null) {
                	doReplacementParsing();
                } else {
                	doEmbeddedParsing();
                }
            }
            
            private void doReplacementParsing() {
                
                /*
                 * The following try catches an OutOfMemoryError if
                 * a very large doc was attempted
                 */
                
                try {

                    LinkSet indexOfLinks = null;

                    dlist.setScale(VisibilityManager.SCALE_UNAVAILABLE);

                    nowAtURL = u;
                    
                    /* clear all my parser's links */
                    if (dlist.getBluejayParser().getLinkSet() != null) dlist.getBluejayParser().getLinkSet().removeAllLinks();
                    
                    /*clear all my document's DetailedLinks */
                    dlist.getDataManager().removeAllHyperlinks();
                    
                    dlist.getDataManager().clearXPointerDOMMap();

                    /*
                     * A loop of at most maxNumOnLoadReads iterations for
                     * onload-induced parses.
                     */
                    for (int i = 0; i < maxNumOnLoadReads; i++) {

                        parse(nowAtURL, actualURLName, true);
                        /* Stop pressed: the load ends without painting */
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        /* BluejayParser gets its LinkSet from document. */
                        processLinkbaseLinks(actualURLName);

                        /*
                         * The BluejayParser has now built a LinkSet of
                         * outgoing links from the local document
                         */
                        LinkSet onloadLinks = null;
                        if (dlist.getBluejayParser().getLinkSet() != null) {
                            indexOfLinks = dlist.getBluejayParser().getLinkSet()
                                    .getByFromURLFile(actualURLName);
                            /*
                             * Does the most recent linkbase contain
                             * onload-requests?
                             */
                            onloadLinks = indexOfLinks.getByActuate("onLoad");
                        }

                        /* is this document doing an auto transclusion reload? */
                        if ((onloadLinks != null && onloadLinks.size() > 0)) {
                            /*
                             * Yes - update nowAtURL (and actual naming in event
                             * a redirection occurs) and loop
                             */

                            /* set the new name */
                            nowAtURL = onloadLinks.firstLink()
                                    .getToNode().getURL();
                            actualURLName = nowAtURL;
                            System.out.println("###SHALL PARSE "
                                    + onloadLinks.firstLink());

                            /* end of if we are doing onload-based transclusions */
                        } else {
                            /*
                             * This document is NOT doing an onload-based
                             * transclusion
                             */
                            break;
                        }
                    }

                    if (Debug.SHOW_XLINKS) {
                        /* print out what was parsed. */
                        System.out.println("\nXLinks():\n\n"
                                + dlist.getBluejayParser().getLinkSet());
                        System.out.println("\nOutgoing XLinks():\n\n"
                                + indexOfLinks);
                    }

                    /* set the LinkSet of ALG to indexOfLinks. */
                    dlist.getAbstractLinearGraphics().setLinkSet(indexOfLinks);


                    dlist.getDataManager().buildXPointerDOMMap();

                    dlist.reconPaint(); // Paints Document
                } catch (OutOfMemoryError oom) {
                    URL goHereURL = null;
                    System.gc();
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Bluejay has run out of memory "
                                            + "(parsing a large document) due to applet restrictions."
                                            + "  Please refer to the \"Out of Memory\" instructions on the applet's Web page.",
                                    "Bluejay is Out of Memory",
                                    JOptionPane.ERROR_MESSAGE);
                }
                
                /*
                 * END OF BIG TRY TO CATCH OOM
                 */
            	
            }
            
            private void doEmbeddedParsing() {
                try {
                    URL goHereURL = null;
                    DataManager source = dlist.getDataManager();
                	URL nowAtURL = u;
                	
                	if(dlist.isMemorySavingMode()) {
                		/* drop the cached trees and reparse */
                		source.clearSVGTreesIfPossible();
                		source.clearRenderingTrees();
                		dlist.getBluejayParser().reparse();
                	}
                	
                	DTDElementInstance instance = null;
                	
                	//build a DOM map of the outgoing transclusion
                	source.buildXPointerDOMMap();
                	
                	// Get an elem to be the general context
                	if (contextXPointer != null) {
                		instance = dlist.getDTDElementInstance(contextXPointer);
                	}
                	
                	source.clearXPointerDOMMap();
                	
                    parse(nowAtURL, nowAtURL, true, instance);
                	
                	/* Paint the component using this DTD */
                    dlist.repaint(true);
                } catch (Exception e) {
                	e.printStackTrace();
                    JOptionPane.showMessageDialog(null,
                            "The embedded document could not be loaded: " + e,
                            "Bluejay Parsing Error",
                            JOptionPane.ERROR_MESSAGE);
            	} catch (OutOfMemoryError oom) {
                    URL goHereURL = null;
                    System.gc();
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Bluejay has run out of memory "
                                            + "(parsing a large document) due to applet restrictions."
                                            + "  Please refer to the \"Out of Memory\" instructions on the applet's Web page.",
                                    "Bluejay is Out of Memory",
                                    JOptionPane.ERROR_MESSAGE);
                }
            	
            	
            }
            
            private void processLinkbaseLinks(URL linkbaseURL) {
                LinkSet linkbaseExtractedOnLoadLinks = extractLinkbaseOnLoadLinks(
                        dlist.getBluejayParser().getLinkSet(), linkbaseURL);

                if (linkbaseExtractedOnLoadLinks == null
                        || linkbaseExtractedOnLoadLinks.size() == 0)
                    return;

                LinkSet oldParserLinkSet = dlist.getBluejayParser()
                        .getLinkSet();

                LinkSet parserLinkSet = new LinkSet();

                /* set the parser to *only* collect links */
                dlist.getBluejayParser().setLinkSet(parserLinkSet);
                dlist.getBluejayParser().setCollectingLinksOnly(true);

                /* collect links from the extracted links. */
                int numLinkbaseJumps = 0;
                while (numLinkbaseJumps < maxNumLinkbaseJumps) {
                    // linkbase-extracted contains links
                    int numExtractedLinks = (linkbaseExtractedOnLoadLinks == null) ? 0
                            : linkbaseExtractedOnLoadLinks.size();

                    if (numExtractedLinks == 0) break; //no jumps to do

                    /* ok, to get here jumps to do, or more jumps to do */
                    for (int i = 0; i < numExtractedLinks; i++) {
                        Link link = linkbaseExtractedOnLoadLinks.firstLink();
                        URL fromURL = link.getToNode().getURL();

                        // jump to it
                        linkbaseExtractedOnLoadLinks.removeLink(link);
                        System.out.println("we get here using the ..linkbaseURL parse line");
                		parse(fromURL, fromURL, false);                        

                        // now parser's linkSet contains links; collect them into
                        // linkbase-extracted
                        linkbaseExtractedOnLoadLinks
                                .addLinkSet(extractLinkbaseOnLoadLinks(
                                        parserLinkSet, fromURL));
                        // update the oldparserLinkSet with these new links
                        oldParserLinkSet.addLinkSet(parserLinkSet);
                        // free up the array
                        parserLinkSet.removeAllLinks();

                    }
                    numLinkbaseJumps++;
                }

                /* unset the parser ots collecting mode */
                dlist.getBluejayParser().setCollectingLinksOnly(false);

                /* need to reset the old link set */
                dlist.getBluejayParser().setLinkSet(oldParserLinkSet);
            }
            
            private LinkSet extractLinkbaseOnLoadLinks(LinkSet links, URL fromURL) {
                LinkSet linkbaseExtractedLinks;

                if (links == null || links.getByFromURLFile(fromURL) == null)
                    return null;

                linkbaseExtractedLinks = links.getByFromURLFile(fromURL)
                        .getLinkbaseLinksByActuate("onLoad");

                /*
                 * ALL the ACTUATE_ON_LOAD links have been extracted FROM the
                 * local LinkSet and are in the returned LinkSet
                 */
                links.removeLinkSet(linkbaseExtractedLinks);
                return linkbaseExtractedLinks;
            }
            
            private void parse(URL url, URL fileLocation, boolean linksWanted) {
                parse(url, fileLocation, linksWanted, null);
            }
            
            private void parse(URL url, URL fileLocation, boolean linksWanted, DTDElementInstance cdei) {
                boolean readwholethang = ((cdei == null)? true : false);
                
                dlist.getBluejayParser().setParsingTools(io, mimetypes, bec,
                        usingXLinkFilter);
            	              	
                dlist.getBluejayParser().setContextDTDElementInstance(cdei);
            	
                // a linkbase (linksWanted false) is read for its links only: keep the document
                dlist.getBluejayParser().parse(url, fileLocation, linksWanted, true, readwholethang && linksWanted);
            }
            
            public void finished() {
                try {
                    doUIUpdateLogic();
                } catch (RuntimeException e) {
                	e.printStackTrace();
                    System.out.println("SwingWorker error" + e);
                } finally {
                    if (getAComponent() != null) {
                        /*
                         * forces focus back onto the component
                         */
                        getAComponent().requestFocus();
                    }
                }

            }

            protected void doUIUpdateLogic() {
                if (tree != null) {
                    tree.expandAll();
                    tree.setEnabled(true);
                }
                if (refresh != null) {
                    refresh.setEnabled(true);
                }
                // the rows of the waypoints the server keeps for the page drawn
                WaypointsGUI.restoreWaypoints(dlist);
            }
        };
        
        if(synchronous) {
            gotoer.doThings();
            gotoer.finished();
        } else {
            gotoer.start();
        }
        
    }
    
    public void setDList(BluejayDObjectList d) {
        dlist =  d;
    }
    
    public void setTree(BluejayCheckTree t) {
        tree =  t;
    }
    
    public void setUsingXLinkFilter(boolean filter) {
        usingXLinkFilter = filter;
    }
    
    public void setActualURLName(URL url) {
        actualURLName = url;
    }
    
    public void setRefresh(JButton refreshButton) {
        refresh = refreshButton; 
    }
    
    public void setMimeTypes(String[] t) {
        mimetypes = t;
    }
    
    public void setBec(BluejayEventCoordinator b) {
        bec = b;
    }
    
    public void setIO(BluejayIOController i) {
        io = i;
    }
}
