package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.client.URLLoader;
import ca.cyrovio.bluejay.client.impl.BluejayEntityResolver;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.client.impl.XbelMarkupSpecifier;
import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds menus from XBEL documents and maps each menu item title to a URL; choosing an item loads
 * that URL.
 */
public class XbelBookmarksGUI implements ActionListener {
  protected DocumentBuilder docBuilder = null;
  URLLoader browser = null;
  private Hashtable bmhashtable = null;
  private static Logger logger = Logger.getLogger(XbelBookmarksGUI.class);
  private URL u;
  private ComparisonMenuManager comparisonMenuMgr;
  private ViewMenuManager viewMenuMgr;
  private BluejayDObjectList dlist;

  public XbelBookmarksGUI() {
    DocumentBuilderFactory factory;

    // Create the builder
    try {
      // If the parser cannot be configured, the catch only logs, leaving docBuilder and
      // bmhashtable null.
      factory = DocumentBuilderFactory.newInstance();

      // Must be namespace aware in order to set the entity resolver
      factory.setNamespaceAware(true);

      // Do not resolve external general entities from loaded documents
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

      // Create the builder
      docBuilder = factory.newDocumentBuilder();

      // Set the entity resolver.
      DTDMarkupSpecifier[] specifiers = {
        new XbelMarkupSpecifier()
      };

      docBuilder.setEntityResolver(new BluejayEntityResolver(specifiers));

      bmhashtable = new Hashtable();
      u = null;
    }
    catch (ParserConfigurationException e) {
      logger.error("Yikes! No parser available! " + e);
    }
  }
  /**
   * Only element children of the root become menu entries; text and whitespace are skipped. The
   * menu passed in is the one returned.
   */
  public JMenu readFile(Object source, JMenu menu) throws SAXException, IOException  {
    Document document = getDocument( source );
    if (document != null) {
      Element root = document.getDocumentElement();
      for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          menu = createMenuItems( (Element) node, menu);
        }
      }
    }
    return menu;
  }

  /**
   * Return the DOM document that either loads from the URL or from the given
   * XBEL string.
   */
  public Document getDocument(Object u) throws SAXException, IOException {
    // Parse the URL or the string with the document builder.
    Document document = null;
    if ( u instanceof URL ) {
      InputStream istream = ( (URL) u ).openConnection().getInputStream();

      document = docBuilder.parse( istream );
    }
    else {
       // Anything that is not a URL is cast to String, read as characters.
       document = docBuilder.parse( new InputSource( new StringReader( (String) u ) ) );
    }

    return document;
  }

  private JMenu createMenuItems(Element element, JMenu menu) {

    // A folder takes its title from its title child; an untitled folder is still added.
    if (element.getTagName().equals("folder")) {
      JMenu subMenu = new JMenu();
      menu.add(subMenu);
      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node.getNodeName().equals("title") && node.getFirstChild() instanceof Text) {
          subMenu.setText(((Text) node.getFirstChild()).getData());
          break;
        }
      }

      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          subMenu = createMenuItems( (Element) node, subMenu);
        }
      }
    }
    else if (element.getTagName().equals("bookmark")) {
      // The title comes from the title child, or is empty if there is none.
      // A missing href gives an empty string.
      String title = new String();
      String url = element.getAttribute("href");

      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node.getNodeName().equals("title") && node.getFirstChild() instanceof Text) {
          title = ( (Text) node.getFirstChild()).getData();
        }
      }
      JMenuItem item = new JMenuItem(title);
      // The item keeps its own href, so duplicate titles open their own URLs.
      item.putClientProperty("href", url);
      bmhashtable.put(title, url);

      item.setActionCommand("Bookmark");
      item.addActionListener(this);
      menu.add(item);

    }
    return menu;
  }

  public void addBookmark(JMenu menu, String title, String url) {
    JMenuItem item = new JMenuItem(title);
    item.putClientProperty("href", url);
    item.setActionCommand("Bookmark");
    item.addActionListener(this);
    menu.add(item);
    // Hashtable rejects null, so a null title or url throws here after the item is already in the
    // menu.
    bmhashtable.put(title, url);
  }

  public void setURLLoader(URLLoader v) {
    browser = v;
  }

  public String getURL(String key) {
    Object value = bmhashtable.get(key);
    return ( (value != null) ? value.toString() : null);
  }

  public void actionPerformed(ActionEvent e) {
    try {
      logger.debug("In XBEL Bookmarks");
      if (e.getActionCommand().equals("Bookmark")) {
        if (e.getSource() instanceof JMenuItem) {
          // Clear out any previous genome that has been loaded before
          // loading a new bookmarked genome.
          String key = ( (JMenuItem) e.getSource()).getText();
          // An empty href raises MalformedURLException here. The catch below only logs it, so u
          // and the loaded page stay unchanged.
          u = new URL((String) ( (JMenuItem) e.getSource()).getClientProperty("href"));

          // Clear out waypoints if any were set in the previously loaded genome.

          if (dlist.getWaypointsWidget().getNumWaypoints() > 0)
          {
              // dlist, viewMenuMgr and comparisonMenuMgr must be set before any bookmark is
              // chosen.
              dlist.getWaypointsWidget().selectAllWaypoints(true);
              dlist.getWaypointsWidget().removeSelectedWaypoints(false); //don't prompt to save
              if (dlist.getWaypointsTab()!=null)
                viewMenuMgr.getTabbedPane().remove(dlist.getWaypointsTab());
              dlist.setWaypointsTab(null);
          }

          if(dlist.getAbstractLinearGraphics().isInTextMode()){
             viewMenuMgr.setDefaultView();
          }
          viewMenuMgr.enableInitiallyDisabledViewMenus();

          // Load the new genome and clear out the current comparison.
          if (ComparisonMenuManager.isComparison) {
            comparisonMenuMgr.clearGenomePool(true);
          }
          // The pool is cleared before the new master URL is set and before the page is loaded.
          comparisonMenuMgr.setMasterURL(u);
          comparisonMenuMgr.enableAddMenu();
          if (!comparisonMenuMgr.getComparisonPool().isPoolEmpty())
          {
              comparisonMenuMgr.getComparisonPool().emptyPool();
              comparisonMenuMgr.disableUnloadAndSpecifyMenus();
          }

          logger.debug("Bookmark URL = " + u);
          ( (BluejayURLLoader) browser).leavingPage();
          browser.gotoURL(u, true);
        }

      }
      else {
        logger.debug("For some reason, we're in XbelBookmarks.");
      }
    } catch (MalformedURLException ex) {
      logger.error(ex.getMessage());
      ex.printStackTrace();
    }
  }

  public Hashtable getBookmarkHashTable(){
	// Returns the table itself, so changes made through it affect getURL.
	return bmhashtable;
  }

  public void setComparisonMenuMgr(ComparisonMenuManager comparisonMenuMgr) {
    this.comparisonMenuMgr = comparisonMenuMgr;
  }

  public ComparisonMenuManager getComparisonMenuMgr() {
    return comparisonMenuMgr;
  }

  public void setViewMenuMgr(ViewMenuManager viewMenuMgr) {
    this.viewMenuMgr = viewMenuMgr;
  }

  public ViewMenuManager getViewMenuMgr() {
    return viewMenuMgr;
  }

  public URL getURL() {
    return u;
  }

  public BluejayURLLoader getURLLoader() {
    return (BluejayURLLoader) browser;
  }

  public void setDList(BluejayDObjectList dlist){
   this.dlist = dlist;
  }

}
