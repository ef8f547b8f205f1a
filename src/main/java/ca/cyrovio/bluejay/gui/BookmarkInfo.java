package ca.cyrovio.bluejay.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * BookmarkInfo is a Transferable object.
 * BookmarkInfo can represent the information for leaf nodes or branch nodes.
 * Leaf nodes correspond to BookmarkInfo objects which contain a URL
 * (address which the actual web browser can navigate to). Leaf nodes have a
 * gender value of true. Branch nodes correspond to BookmarkInfo
 * objects which contain children BookmarkInfo objects. Branch nodes have a
 * gender value of false.
 */
public class BookmarkInfo
implements Transferable, Serializable {

	/**
	 * If a BookmarkInfo object supports this DataFlavor type, then it will
	 * support BookmarkInfo (transfer of java objects from this particular
	 * software application).
	 */
	public static final DataFlavor INFO_FLAVOR =
		new DataFlavor(BookmarkInfo.class,
		                                   "Bookmark Information");

	/**
	 * Holds the supported data flavors of this particular Transferable type
	 * which is BookmarkInfo.
	 */
	static DataFlavor[] flavors = { INFO_FLAVOR };

	/**
	 * MALE corresponds to a BookmarkInfo object representing a leaf node.
	 */
	public static final boolean MALE = true;

	/**
	 * FEMALE corresponds to a BookmarkInfo object representing a branch node.
	 */
	public static final boolean FEMALE = false;

	/**
	 * Describes what the content at the URL represents - or describes a group
	 * of bookmarks.
	 * @see #getName()
	 * @see #setName(String)
	 */
	private String Name = null;

	/**
	 * Address which the web browser can navigate to.
	 * @see #getURL()
	 * @see #setURL(String)
	 */
	private String Url = null;

	/**
	 * True if this object corresponds to a leaf node, false if to a branch
	 * node.
	 * @see #isMale()
	 */
	private boolean Gender = true;

	/**
	 * Parent of this BookmarkInfo.
	 * @see #getParent()
	 */
	private BookmarkInfo Parent = null;

	/**
	 * Vector holding zero to many children BookmarkInfo elements.
	 * @see #getChildren()
	 */
	private Vector Children = null;

	/**
	 * Used for logging purposes.
	 */
	private static Logger logger = Logger.getLogger(BookmarkInfo.class);

	/**
	 * Creates a new BookmarkInfo by back-ending a new branch node, containing
	 * a name label describing what the branch node contains or represents.
	 * @param name Name to be associated with the branch node. This is not the
	 * user object which the JTree uses as the label on the JTree node.
	 */
	public BookmarkInfo(String name) {
		super();
		Children = new Vector();
		Name = name;
		this.Gender = FEMALE;
		this.Url = "";
	}

	/**
	 * Creates a new BookmarkInfo by back-ending a new leaf node, containing
	 * a URL address which the web browser can navigate to, and a name label
	 * describing what the web page at the URL contains or represents.
	 * @param name Name to be associated with the leaf node. This is not the
	 * user object which the JTree uses as the label on the JTree node.
	 * @param url Address which the web browser can navigate to.
	 */
	public BookmarkInfo(String name, String url) {
		super();
		Children = new Vector();
		Name = name;
		Gender = MALE;
		Url = url;
	}

	/**
	 * Checks to see if this BookmarkInfo is a leaf node or a branch node.
	 * @see #MALE
	 * @see #FEMALE
	 * @return True if this BookmarkInfo is a leaf node, false if it is a branch
	 * node.
	 */
	public boolean isMale() {
		return this.Gender;
	}

	/**
	 * Gets the name which is associated with this BookmarkInfo object (this
	 * is not necessarily the name which the JTree displays to the user).
	 * @see #setName(String)
	 * @return The name of this BookmarkInfo object.
	 */
	public String getName() {
		return this.Name;
	}

	/**
	 * Sets the name associated with this BookmarkInfo.
	 * @see #getName()
	 * @param name The name to be associated with the BookmarkInfo object.
	 */
	public void setName(String name) {
		this.Name = name;
	}

	/**
	 * Gets the address of this bookmark (address which the web browser can
	 * navigate to).
	 * @see #setURL(String)
	 * @return Address of this bookmark (empty if this was created as a
	 * branch node).
	 */
	public String getURL() {
		return this.Url;
	}

	/**
	 * Sets the address of this bookmark (address which the web browser can
	 * navigate to).
	 * @see #getURL()
	 * @param url Address of this bookmark.
	 */
	public void setURL(String url) {
		this.Url = url;
	}

	/**
	 * A BookmarkInfo added to another BookmarkInfo represents
	 * the child in a hierarchical tree structure.
	 * @param bmInfo BookmarkInfo object to be added to
	 * this BookmarkInfo.
	 */
	public void add(BookmarkInfo bmInfo) {
		bmInfo.setParent(this);
		this.Children.add(bmInfo);
	}

	/**
	 * Removes a child BookmarkInfo from this BookmarkInfo and clears
	 * the child's parent.
	 * @param bmInfo BookmarkInfo object to be removed from
	 * this BookmarkInfo.
	 */
	public void remove(BookmarkInfo bmInfo) {
		bmInfo.setParent(null);
		this.Children.remove(bmInfo);
	}

	/**
	 * Gets the parent BookmarkInfo.
	 * @return The BookmarkInfo this object is being coupled to
	 * (this could also include a null if this object is the root
	 * node).
	 */
	public BookmarkInfo getParent() {
		return this.Parent;
	}

	/**
	 * Sets the parent, an organizational mechanism for keeping track
	 * of the tree structure.
	 * @param bmInfo Associates this object as a child to parent bmInfo.
	 */
	public void setParent( BookmarkInfo bmInfo) {
		this.Parent = bmInfo;
	}

	/**
	 * Gets a list of child objects contained in this BookmarkInfo
	 * object, or an empty Vector if none.
	 * @see #remove(BookmarkInfo)
	 * @see #add(BookmarkInfo)
	 * @return Vector containing zero to many children
	 */
	public Vector getChildren() {
		return this.Children;
	}

	/**
	 * Creates a new BookmarkInfo with the same name and, for a leaf node,
	 * the same URL. Children and parent are not copied.
	 * @return A copy of this object.
	 */
	public Object clone() {
		if (this.Gender == FEMALE) {
			return new BookmarkInfo(this.Name);
		}
		return new BookmarkInfo(this.Name,this.Url);
	}

	/**
	 * Gets the tree node label which needs to be rendered onto
	 * the JTree.
	 * @return User object which the label needs to correspond to.
	 */
	public String toString() {
		return this.Name;
	}

	/**
	 * Tests to see if the DataFlavor is supported by this BookmarkInfo.
	 * The only supported flavor is INFO_FLAVOR (a transfer of java objects
	 * from this particular software application).
	 * @param flavor DataFlavor to be checked here.
	 * @see #INFO_FLAVOR
	 * @return True if the dataFlavor is supported, false if not.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ( flavor.equals(INFO_FLAVOR) );		
	}

	/**
	 * Gets the data corresponding to the DataFlavor type (INFO_FLAVOR, which
	 * is a java object).
	 * @param flavor The DataFlavor which must be BookmarkInfo.INFO_FLAVOR.
	 * @exception UnsupportedFlavorException Thrown if flavor is not
	 * BookmarkInfo.INFO_FLAVOR.
	 * @exception IOException Declared by Transferable.
	 * @return Returns a reference to this transferable object which is a
	 * BookmarkInfo.
	 */
	public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException {
		if (flavor.equals(INFO_FLAVOR)) {
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Gets the data flavors which are supported - that is, the
	 * DataFlavor object specifies the format in which this
	 * BookmarkInfo transferable can be transferred.
	 * @return Array of DataFlavor objects supported by this class. 
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Writes this object using the default serialization mechanism.
	 * @see #readObject(ObjectInputStream)
	 * @param stream Output stream to write this object to.
	 * @exception IOException Output stream threw an IOException
	 */
	private void writeObject(ObjectOutputStream stream)
	throws IOException {
		stream.defaultWriteObject();
	}

	/**
	 * Reads this object using the default serialization mechanism.
	 * @see #writeObject(ObjectOutputStream)
	 * @param stream Input stream to read this object from.
	 * @exception IOException Input stream threw an IOException
	 * @exception ClassNotFoundException Class of a serialized object
	 * could not be found.
	 */
	private void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
	}
} // /class
