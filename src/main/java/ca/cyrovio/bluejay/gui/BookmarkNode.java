package ca.cyrovio.bluejay.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * A BookmarkNode is a JTree node wrapping a BookmarkInfo user object.
 */
public class BookmarkNode
extends DefaultMutableTreeNode {

	/**
	 * True if this node corresponds to a leaf node, false if it does not.
	 */
	private boolean isMale;

	/**
	 * Name / label to be associated to the user object.
	 */
	private String description;

	/**
	 * Web page address if this object corresponds to a leaf node,
	 * empty if it corresponds to a branch (no web page address).
	 */
	private String url;

	/**
	 * BookmarkInfo user object representing the node content.
	 */
	private BookmarkInfo bmInfo;

	/**
	 * Used for logging purposes.
	 */
	private static Logger logger = Logger.getLogger(BookmarkNode.class);

	/**
	 *
	 * Creates a new BookmarkNode by copying name, URL and leaf state from
	 * the given BookmarkInfo and using it as the user object.
	 * @param bmInfo User object in the JTree node.
	 */
	public BookmarkNode(BookmarkInfo bmInfo) {
		super(bmInfo);
		description = bmInfo.getName();
		url = bmInfo.getURL();
		isMale = bmInfo.isMale();
		this.bmInfo = bmInfo;
	} // /BookmarkNode(BookmarkInfo)

// JTree specific
	/**
	 * Tests to see if this node is a leaf node.
	 * @return True if this is a leaf node (no children), false if not.
	 */
	public boolean isLeaf() {
		return isMale;
	} // /isLeaf()

	/**
	 * Tests to see if this node allows children to be associated to it.
	 * @return True if it allows children nodes, false if not.
	 */
	public boolean getAllowsChildren() {
		return !( isMale );
	} // /getAllowsChildren()

	/**
	 * Associates a BookmarkNode as a child node to the current node,
	 * and adds its BookmarkInfo to this node's BookmarkInfo.
	 * @param newChildNode New child to be associated to current node.
	 */
	public void add(DefaultMutableTreeNode newChildNode) {
		super.add(newChildNode);
		BookmarkInfo newBMInfo =
		( ( BookmarkNode )newChildNode).getBookmarkInfo();
		BookmarkInfo myParentBMInfo =
		newBMInfo.getParent();

		this.getBookmarkInfo().add(newBMInfo);
	} // /add(
	  //            DefaultMutableTreeNode)

	/**
	 * Removes a child node. Its BookmarkInfo is removed from this node's
	 * BookmarkInfo only if this node has a parent node.
	 * @param oldChildNode Old child that used to be associated.
	 */
	public void remove(DefaultMutableTreeNode oldChildNode) {
		super.remove(oldChildNode);
		BookmarkInfo oldBMInfo =
		( ( BookmarkNode )oldChildNode).getBookmarkInfo();
		BookmarkInfo myBMInfo = this.getBookmarkInfo();
		if( super.parent != null ) {
			myBMInfo.remove(oldBMInfo);
		}
	} // /remove(DefaultMutableTreeNode)

	/**
	 * Gets the label corresponding to the JTree node name / label.
	 * If the user object is a String, it becomes the description.
	 * @return Copy of the label corresponding to this node.
	 */
	public String getDescription() {
		if (getUserObject() instanceof String) {
			description = new String( ( String )getUserObject());
		}
		return new String(description);
	} // /getDescription()

	/**
	 * Gets URL address which the web browser needs to navigate to.
	 * @return Address which the web browser needs to navigate to.
	 */
	public String getURL() {
		return new String(url);
	} // /getURL()

	/**
	 * Gets the BookmarkInfo object corresponding to this "gui" wrapper.
	 * The object itself is returned, not a copy.
	 * @see BookmarkInfo
	 * @return BookmarkInfo associated to this node.
	 */
	public BookmarkInfo getBookmarkInfo() {
		logger.info("BookmarkNode.getBookmarkInfo()");
		return bmInfo;
	} // /getBookmarkInfo()

	/**
	 * Sets the descriptor name for the node and assigns it to the
	 * BookmarkInfo as well.
	 * @param newDescriptor User specified name to be associated to the
	 * JTree node.
	 */
	public void setName(String newDescriptor) {
		description = newDescriptor;
		bmInfo.setName(newDescriptor);
	} // /setName(String)

	/**
	 * Creates a copy of this node and, recursively, of its child nodes.
	 * The BookmarkInfo objects are shared, not copied.
	 * @return Copy of this node.
	 */
	public Object clone() {
		logger.info("BookmarkNode:clone()");
// don't clone bmInfo here
		BookmarkNode clone = new BookmarkNode(bmInfo);
		if( isLeaf() || children == null ) {
			return clone;
		}
		BookmarkNode subclone;
		int i;
		for( i = 0; i < children.size(); i++ ) {
			subclone = (
			          ( BookmarkNode )((BookmarkNode)children.get(i)).clone());
			clone.insert(subclone, clone.getChildCount());
		}
		return clone;
	} // /clone()
} // /class
