package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayTreeModelListener;
import ca.cyrovio.bluejay.gui.BookmarkInfo;
import ca.cyrovio.bluejay.gui.BookmarkNode;
import ca.cyrovio.bluejay.gui.DnDJTree;
import ca.cyrovio.bluejay.gui.XbelBookmarksGUI;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.session.SessionManager;
import ca.cyrovio.bluejay.util.XMLSerializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/** Loads bookmarks from a file called bookmarks.xml into a menu.  
 *  Allows one to manage bookmarks.  
 *  If a bookmark has been added to the menu, generate an XBEL document
 *  to store these bookmarks.
 *
 */
public class BookmarksMenuManager implements BluejayMenuManager, ActionListener, TreeSelectionListener {

    //A new bookmark list
    public static final String NEW_BOOKMARKS = new String("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>" +
			  "<!DOCTYPE xbel SYSTEM \"http://dtd.example/dtd/xbel-1.0.dtd\">" +
			  "<xbel version=\"1.0\" xml:lang=\"en\" xmlns:html=\"http://www.w3.org/1999/xhtml\">" +
			  "<folder><title>Bookmark Examples</title><bookmark href=\"http://genomes.example/data/Sulfolobus_tokodaii.xml.gz\"><title>Sulfolobus tokodaii</title>" +
			  "</bookmark><bookmark href=\"http://genomes.example/data/Mycoplasma_penetrans.xml.gz\"><title>Mycoplasma penetrans</title>" +
			  "</bookmark><bookmark href=\"http://genomes.example/data/Pyrococcus_furiosus.xml.gz\"><title>Pyrococcus furiosus</title>" +
			  "</bookmark></folder></xbel>");

	// Location of the XML file containing the bookmarks
	private URL bookmarksfile;
	
	//used to get the various resources
	//of the bookmarkedURLs
	private BluejayURLLoader urlLoader;
	
	private JFrame  main_frame;
    private DefaultTreeModel treeModel;
    private DnDJTree tree;
    
    private JButton addButton;
    private JButton removeButton;
    
    //List of inbuilt MAGPIE bookmarks
    private JMenu magpieBookmarks;
  
    //Separator after the Add and Manage menu items
    private JSeparator separator1;
    
    //Separator which goes between bookmarks and session shutdown menu items
    private JSeparator separator2;
    
    private JTextArea bookmarkInfoBox;
    
    //Display a status message
    private JLabel statusLabel;
    
    //Root node of the bookmarks tree
    private BookmarkNode root;
    
    private JPanel bookmarks;   
	
    //The main bookmarks menu
    private JMenu menu;
    
    private JMenuItem add;
    private JMenuItem manage;
      
    private JMenu menu2;
    private JMenuItem add2;
    private JMenuItem manage2;
    
    private JComboBox tf;
    
    private Document doc;
    
    //Class to create the menu from the bookmark text file.
    private XbelBookmarksGUI xbelBM;
    
    private SessionManager sessionManager;
    
    //shows what menu to display
    private boolean loggedIn = false;
    
    public JMenu getMenu() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.getMenu()");
    	if(loggedIn) {
    		menu = createMenu();
    	}
    	else {
        	menu = createMagpieMenu("Bookmarks", menu);
        	menu.setMnemonic(KeyEvent.VK_B);
    	}
    	return menu;
    }
    
    /** The menu shown when logged in */
    public JMenu createMenu() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createMenu()");
    	
    	//If the menu is already created clear it, else create it
    	if(menu != null) {
    		menu.removeAll();
    	}
    	else {
    		menu = new JMenu("Bookmarks");
    		menu.setMnemonic(KeyEvent.VK_B);
    	}

    	//the menu -- Bookmarks
    	//Add bookmark feature,
    	//Manage bookmark feature
    	 
    	//the bookmark loader
    	xbelBM.setURLLoader(urlLoader);
    	
        //Add bookmark menu item
        add = new JMenuItem("Add Bookmark");
        add.setActionCommand("Add");
        add.addActionListener(this);
        add.setEnabled(true);
        add.setToolTipText("Bookmark a remote or local file");
    	menu.add(add);
		
    	//Manage Bookmarks 
        manage = new JMenuItem("Manage Bookmarks...");
        manage.setEnabled(true);
        manage.addActionListener(this);
	    manage.setActionCommand("Manage");
        manage.setToolTipText("Organize your bookmarks");
        menu.add(manage);
 
	    //Separator after Add Bookmarks and Manage Bookmarks
	    separator1 = new JSeparator();
	    menu.add(separator1);

	    //Inbuilt MAGPIE bookmarks
	    magpieBookmarks = createMagpieMenu("MAGPIE Bookmarks", magpieBookmarks);
	    magpieBookmarks.setEnabled(true);
	    magpieBookmarks.setToolTipText("Bookmarks from MAGPIE");
	    menu.add(magpieBookmarks);
	    
	    
	    //Separator which goes between bookmarks and session shutdown menu items
 	    separator2 = new JSeparator();
	    menu.add(separator2);
		
    	return menu;
    }
    
    /** The menu displayed if loggedIn or not.
     *  @return menu, menu to be displayed
     */
    public JMenu getMenu2() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.getMenu2()");
    	if(loggedIn)menu2 = createMenu2();
    	else menu2 = createMagpieMenu("Bookmarks", menu2);
    	return menu2;
    }   
    
    /** A menu if logged in */
    private JMenu createMenu2() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createMenu2()");
    	JMenu menu = null;
    	menu = new JMenu("Bookmarks");
    	 
    	//the bookmark loader
    	xbelBM.setURLLoader(urlLoader);
    	
        //Add bookmark menu item
        add2 = new JMenuItem("Add Bookmark");
        add2.setActionCommand("Add");
        add2.addActionListener(this);
        add2.setEnabled(true);
        add2.setToolTipText("Bookmark a remote or local file");
    	menu.add(add2);
		
    	//Manage Bookmarks 
        manage2 = new JMenuItem("Manage Bookmarks...");
        manage2.setEnabled(true);
        manage2.addActionListener(this);
	    manage2.setActionCommand("Manage");
        manage2.setToolTipText("Organize your bookmarks");
        menu.add(manage2);
	
	    //Separator after Add Bookmarks and Manage Bookmarks
	    menu.add(new JSeparator());

	    //Inbuilt MAGPIE bookmarks
	    
	    menu.add(createMagpieMenu("MAGPIE Bookmarks", new JMenu()));
	    menu.add(new JSeparator());

        try {
			menu = xbelBM.readFile(getStringBookmarksXMLFormat(), menu);
		} catch (SAXException e) {
			System.err.println("Sax Exception in bookmarksmenumanager:createmenu2");
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("IO Exception in bookmarksmenumanager:createmenu2");
			e.printStackTrace();
		}

    	return menu;
    }
    
    /** Retrieve the menu for the inbuilt Magpie bookmarks. Reads the data 
	    from an XML file to the JMenu*/
    private JMenu createMagpieMenu(String title, JMenu menu) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createMagpieMenu(string, jmenu)");
    	if(menu != null)menu.removeAll();
    	else menu = new JMenu(title);
    	//set the menu's title.
    	menu.setText(title);
	    
	    /* Read bookmarks into a jmenu from an xml file */
	    try {
	        bookmarksfile = getClass().getClassLoader().getResource("docs/bookmarks.xml");
	        
	        //load the content of the bookmarks.xml file into the jmenu
	        xbelBM.readFile(bookmarksfile, menu);
	        
	        //set the url loader for the bookmarks.  This allows the URL
	        //reader to jump to the resource.  
	        xbelBM.setURLLoader(urlLoader);
	        
	    } catch(SAXException e){
	        System.out.println(e.getMessage());
	    } catch(IOException e){
	        System.out.println(e.getMessage());
	    }
	    return menu;
    }
    
    /** Create the gui menu popped up when a user clicks
        manage bookmarks. The menu is a JPanel which includes 
        the tree, buttons and a jtextarea
     */
    private JPanel createBookmarksPane() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createBookmarksPane()");
    	JPanel bookmarks = new JPanel(false);
        
        bookmarks.setLayout(new GridBagLayout());
         
        //Place the Jtree into a scrollpane,
        //then into a main Jpanel, then add buttons
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        JScrollPane s = new JScrollPane(tree);
        
        s.setPreferredSize(new Dimension(270, 200));
        
        //controls where the JScrollPane is placed.
        c.gridx = 0;
        c.gridy = 0;
        //put a label on the Jtree that says "Bookmarks"
        bookmarks.add(new JLabel("Bookmarks"));
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 4;
        bookmarks.add(s, c);
        
        //place infobox buttons next to tree
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 0;
        bookmarks.add(new JLabel(""));
        //place info about a node next to bookmarks under add
        bookmarkInfoBox = new JTextArea(10,20); 
        bookmarkInfoBox.setEditable(false);
        bookmarkInfoBox.setLineWrap(true);
        JScrollPane bInfoBoxPane = new JScrollPane(bookmarkInfoBox);
        
        //place information box beside the tree
        c.insets = new Insets(0,10,0,0);
        c.gridx = 1;
        c.gridy = 1;
        bookmarks.add(bInfoBoxPane, c);
        

        //place addFolder, remove below informationText Area
        addButton = new JButton("Add Folder");
        addButton.addActionListener(this);
        addButton.setActionCommand("Add Folder Button");
        addButton.setEnabled(false);
        c.insets = new Insets(10,10,0,0);
        c.gridx = 1;
        c.gridy = 2;
    
        bookmarks.add(addButton, c);
     
        removeButton = new JButton("Remove");
        removeButton.addActionListener(this);
        removeButton.setActionCommand("Remove Button");
        removeButton.setEnabled(false);
        c.gridx = 1;
        c.gridy = 3;
    
        bookmarks.add(removeButton, c);
        
        //put space between remove button and status message
        c.insets = new Insets(0,0,0,0);
        JLabel padding = new JLabel("");
        c.gridx = 1;
        c.gridy = 4;
        bookmarks.add(padding, c);
        
        //A label which prompts a user if he can perform a function
        //while on a specific node
        statusLabel = new JLabel("");
        c.insets = new Insets(10,0,0,0);
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        bookmarks.add(statusLabel, c);

    	return bookmarks;
    }
    
    /** Create a jtree with the node items equal to those of the 
	    bookmarks menu */
    private void createTree() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createTree()");
    	
    	//initialize the root node to Bookmarks
        BookmarkInfo rootInfo = new BookmarkInfo("Bookmarks");
        root = new BookmarkNode(rootInfo);
        
        //the menu holds all menu items, need to remove the non bookmark ones
        removeNonBookmarks(menu);
        
        createNodes(root, menu);
        
        //add the non bookmark objects
        addNonBookmarks(menu);

        treeModel = new DefaultTreeModel(root);
    
        treeModel.addTreeModelListener(new BluejayTreeModelListener());
        tree = new DnDJTree(treeModel, main_frame);
        tree.addTreeSelectionListener(this);
        tree.setEditable(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        tree.addTreeSelectionListener(this);

    }
    
    /** Create a node tree from the given jmenu item of bookmarks and folders and list of items.  
     *         @param top BookmarkNode for the bookmark node we will add the children onto.
     *         @param jmenu JMenuItem for the bookmark folder we are creating the nodes for.
     */
    private void createNodes(DefaultMutableTreeNode top, JMenuItem jmenu) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createNodes(defaultmutabletreenode, jmenuitem");
    	
       	String titleName;
    	String UrlName;
		for(int i=0; i <((JMenu)jmenu).getItemCount(); i++) {			
			Component menuItem = ((JMenu)jmenu).getMenuComponent(i);
			if(!(menuItem instanceof JSeparator)) {
				titleName = ((JMenuItem)menuItem).getText();
		    	UrlName = (String) ((JMenuItem)menuItem).getClientProperty("href");
		    	//if a folder is found, create a new folder with child bookmarks
				if((menuItem instanceof JMenu)){
					BookmarkInfo folderName = new BookmarkInfo(titleName);
					BookmarkNode name = new BookmarkNode(folderName);				
					createNodes(name, (JMenu)menuItem);
					top.add(name);
				} else if(menuItem instanceof JMenuItem) {
					
					addItem(top, titleName, UrlName);
				}
			}
		}
    }
    
    /** Create an XML document from the set of bookmarks 
     */
    private void createXbelDOM() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.createXbelDOM()");
    	try {
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		doc = db.newDocument();
    		
    		Element root = doc.createElement("xbel");
    		Attr attrXMLHTML = doc.createAttribute("xmlns:html");
    		attrXMLHTML.setValue("http://www.w3.org/1999/xhtml");

    		Attr attrVersion = doc.createAttribute("version");
    		attrVersion.setValue("1.0");
    		
    		Attr attrLang = doc.createAttribute("xml:lang");
    		attrLang.setValue("en");
    		
    		root.setAttributeNode(attrXMLHTML);
    		root.setAttributeNode(attrVersion);
    		root.setAttributeNode(attrLang);
    		
    		for(int i = 0; i < this.root.getChildCount(); i++) {
    			//get the node out and convert it
    			addToDOM((BookmarkNode)this.root.getChildAt(i), doc, root);
    		}
    		
    		doc.appendChild(root);   		
    		
    	} catch(ParserConfigurationException pce) {
    		pce.printStackTrace();
    	} catch (Exception e) {
    		System.err.println("Strange Exception in BookmarksMenuManager.createXbelDOM()");
    		e.printStackTrace();
    	}
    	

    }

    /** Add the given node and its children to the xbel xml document
     * @param node
     * @param doc
     * @param element
     */
    private void addToDOM(BookmarkNode node, Document doc, Element element) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addToDOM(bookmarknode, document, element)");
    	if(node.isLeaf()) {
    		//we are at a leaf node create book, url and description

    		Element book = doc.createElement("bookmark");
    		Element title = doc.createElement("title");
    		    		
    		Attr urlVal = doc.createAttribute("href");
    		    		
    		title.appendChild(doc.createTextNode(node.getDescription()));
    		urlVal.setValue(node.getURL());

    		book.setAttributeNode(urlVal);

    		book.appendChild(title);

    		element.appendChild(book);
    		
    	} else {
    		Element folder = doc.createElement("folder");
    		Element title = doc.createElement("title");
    		
    		title.appendChild(doc.createTextNode(node.getDescription()));
    		
    		folder.appendChild(title);
    		
    		element.appendChild(folder);
    		for(int i=0; i<node.getChildCount(); i++) {
    			addToDOM((BookmarkNode)node.getChildAt(i), doc, folder);
    		}
    	}
    }
    
    /** Remove a bookmark on the JTree.  Take no action if nothing is
     *  selected or the selected node has no parent.
     */
    private void removeCurrentNode() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.removeCurrentNode()");
    	 TreePath currentSelection = tree.getSelectionPath();
         if (currentSelection != null) {
             BookmarkNode currentNode = (BookmarkNode)
                  	(currentSelection.getLastPathComponent());
             BookmarkNode parent = (BookmarkNode)(currentNode.getParent());
             if (parent != null) {
                 treeModel.removeNodeFromParent(currentNode);
                 return;
             }
         } 
    }
    
    /** Add a new object to the jtree, adds to the end of a branch
     */
    public BookmarkNode addObject(BookmarkInfo book) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addObject(bookmarkinfo)");
    	BookmarkNode parent = null;
        TreePath parentPath = tree.getSelectionPath();
        
        if (parentPath == null) {
            // no node selected
        	parent = root;
        } else {
            //One already selected, use its node
            parent = (BookmarkNode)
                         (parentPath.getLastPathComponent());
        }
        return addObject(parent, book, true);

    }
    
    /** Add a new child to an existing childNode
     */
    public BookmarkNode addObject(BookmarkNode parent, BookmarkInfo book, boolean shouldBeVisible) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addObject(bookmarknode, bookmarkinfo, boolean)");
    	BookmarkNode childNode = new BookmarkNode(book);

        treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

        //Make sure the user can see the lovely new node.
        if (shouldBeVisible) {
            tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        return childNode;
    }
    
    /** Bookmark the currently shown URL under the root node and in the menu
     */
    public void addObject() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addObject()");
    	String title = main_frame.getTitle();
    	
    	//substring the url from the title
    	String sURL = title.substring(title.indexOf("/")+1);
    	String cururl = sURL.trim();

    	String urlToBM = tf.getSelectedItem().toString();
    		
    	String name = cururl;
		if(name.trim().equals("")) {
			name = new String(urlToBM);
		}

		BookmarkInfo book = new BookmarkInfo(name, urlToBM);
    	addObject(root, book, true);
        xbelBM.addBookmark(menu, name, urlToBM);
    }
    
    /** Add a bookmark under the given title string and on a
     *  given parent node
     */
    private void addItem(DefaultMutableTreeNode parent, String title, String url) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addItem(defaultmutabletreenode, string, string)");
        BookmarkInfo book = new BookmarkInfo(title, url);
        parent.add(new BookmarkNode(book));
    }
    
    /** Return the XML representation of the bookmark tree
     *  @return xmlBookmarks string of the bookmarks in XML format
     */
    public String getStringBookmarksXMLFormat() {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.getStringBookmarksXMLFormat()");
    	String xmlBookmarks = null;
    	
    	if(loggedIn) {
	    	if(menu.getItemCount()>=1)removeNonBookmarks(menu);
	    	createXbelDOM();
	    	try {
	    		XMLSerializer xmlOut = new XMLSerializer();
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    		DataOutputStream out = new DataOutputStream(baos);
	    		xmlOut.save(doc, out, null);
	    		xmlBookmarks = baos.toString("ISO-8859-1");
	    		baos.close();
	    	} catch(IOException ie) {
	    		System.err.println("BookmarksMenuManager: Exception in ByteArrayOutputStream. I/O Exception");
	    	} catch(NullPointerException ne) {
	    		System.err.println("BookmarksMenuManager: Null Pointer Exception in getStringBookmarksXMLFormat -no bookmarks to save");
	    	} catch (Exception e) {
	    		System.err.println("BookmarksMenuManager: Exception in XMLSerializer. Can't write to the specified output stream.");
	    		e.printStackTrace();
	    	} 
	
	    	addNonBookmarks(menu);
    	}
    	else {
    		xmlBookmarks = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n" +
					   "<!DOCTYPE xbel SYSTEM \"http://dtd.example/dtd/xbel-1.0.dtd\">\n" +
					   "<xbel version=\"1.0\" xml:lang=\"en\" xmlns:html=\"http://www.w3.org/1999/xhtml\">" +
					   "</xbel>";
    	}

    	return xmlBookmarks;
    }
    
    /** User selects either a bookmark node or a folder node and can choose to either add or remove.
     *  If a bookmark, set the textbox to information about the bookmark.
     *  @param e the selection event of the tree.
     */
    public void valueChanged(TreeSelectionEvent e) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.valueChanged(treeselectionevent)");
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)
        	 		tree.getLastSelectedPathComponent();
    	
    	if (node == null) return;
    	
    	Object nodeInfo = node.getUserObject();
    	if (node.isLeaf()) { //Book is selected
    		removeButton.setEnabled(true);
    		addButton.setEnabled(false);
    		bookmarkInfoBox.setText("Title: \n" + ((BookmarkNode)node).getDescription() + "\n\nURL: \n"  
    				+ ((BookmarkNode)node).getURL());
    	} else { //Folder is selected
    		addButton.setEnabled(true);
    		removeButton.setEnabled(true);
    		
    		//leaf is not selected
    		statusLabel.setText("");
    		bookmarkInfoBox.setText("");
    	}
    }
    
    /** Make a new button panel (JOptionPane) with bookmarks in a tree shape (JTree)
     *  and buttons for adding or removing a folder (JButton) 
     *  @param e event which notifies if an add, remove or manage bookmark button is pressed.
     */
    public void actionPerformed(ActionEvent e) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.actionPerformed(actionevent)");
    	if (e.getActionCommand().equals("Add")) {
    		System.err.println("Adding bookmark");
    		addObject();
    	} else if (e.getActionCommand().equals("Manage")) {
            System.err.println("Managing Bookmarks");
            bookmarks = createBookmarksPane();
            //create an option dialog box with ok and cancel buttons
            String[] options = {"OK","Cancel"};
            //Copy the root node into temproot in case of user cancels
            BookmarkNode tmproot = (BookmarkNode)root.clone();
            int option = JOptionPane.showOptionDialog(main_frame, bookmarks, "Manage Bookmarks", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, 
            											null, options, null);
	        if(option == JOptionPane.OK_OPTION) {
	        	//Remove the menu and create a new menu with the loaded data
	        	menu.removeAll();
        	     //read in the xml information from the string, display in menu
            	try {
	        		 xbelBM.readFile(getStringBookmarksXMLFormat(), menu);
	        		 addNonBookmarks(menu);
	        	} catch(SAXException se) {
	        		System.err.println("SAX Exception in BookmarksMenuManager:actionPerformed");
	        	}catch(IOException ie) {
			    	System.err.println("I/O Exception in BookmarksMenuManager: actionPerformed");
		        }
	        }
	        else {
	        	//Else undo the tree from the one copied earlier
	        	root = tmproot;
	        	//the copy shares the BookmarkInfos, which take back the names it kept
	        	for(Enumeration nodes = root.depthFirstEnumeration(); nodes.hasMoreElements();) {
	        		BookmarkNode node = (BookmarkNode)nodes.nextElement();
	        		node.setName(node.getDescription());
	        	}
	        	
	        	treeModel = new DefaultTreeModel(root);
	            
	            treeModel.addTreeModelListener(new BluejayTreeModelListener());
	            tree = new DnDJTree(treeModel, main_frame);
	            tree.addTreeSelectionListener(this);
	            tree.setEditable(true);
	            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	            tree.setShowsRootHandles(true);
	            tree.addTreeSelectionListener(this);
	        }
    	} else if (e.getActionCommand().equals("Add Folder Button")) {
    			//Add folder function, name new node newFolder
    			addObject(new BookmarkInfo("New Folder"));
    	} else if (e.getActionCommand().equals("Remove Button")) {
    		//remove the folder node and any children
    		removeCurrentNode(); 		
    	}
    	else {
    		System.err.println("BookmarksMenuManager.actionPerformed:else:Messed up");
    	}
    }
    
    /** Remove the menu items that are not bookmarks from the given menu
     */
    private void removeNonBookmarks(JMenu menu) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.removeNonBookmarks(jmenu)");
    	menu.remove(add);
        menu.remove(manage);
	    menu.remove(separator1);
	    menu.remove(magpieBookmarks);
	    menu.add(separator2);
    }
    
    /** Add back the menu items that are not bookmarks at the top of the given menu
     */
    private void addNonBookmarks(JMenu menu) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.addNonBookmarks(jmenu)");
    	menu.add(add,0);
        menu.add(manage,1);
	    menu.add(separator1,2);
	    menu.add(magpieBookmarks,3);
	    menu.add(separator2, 4);
    }
    
    /** We are loading a set of bookmarks associated with our session
     *  @param stringXML bookmarks in their xml format
     */
    public void loadBookmarks(String stringXML) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.loadBookmarks(string)");
    	try {
    		menu.removeAll();
            menu = createMenu();
    		menu = xbelBM.readFile(stringXML, menu);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		createTree();
    }
    
    /** Set the login state and rebuild the menu */
    public void setLoggedIn(boolean loggedIn) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.setLoggedIn(boolean)");
    	this.loggedIn = loggedIn;
    	menu = getMenu();
    }
    
    //must set this
    public void setURLLoader(BluejayURLLoader urlLoader) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.setURLLoader(bluejayurlloader)");
    	this.urlLoader = urlLoader;
    }
    
    public void setMainFrame(JFrame main_frame) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.setMainFrame(Jframe)");
    	this.main_frame = main_frame;
    }
    
    public void setTF(JComboBox tf) {
    	if(Debug.DEBUG)System.err.println("BookmarksMenuManager.setTF(jcombobox)");
    	this.tf = tf;
    }
    
    public Hashtable getBookmarkHashTable() {
    	return xbelBM.getBookmarkHashTable();
    }

    public XbelBookmarksGUI getXbelBM() {
        return xbelBM;
    }

    public void setXbelBMGUI(XbelBookmarksGUI xbelBM) {
        this.xbelBM = xbelBM;
    }
}
