package ca.cyrovio.bluejay.gui.util;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A context tree node with a check box. Ticking or unticking a node does the
 * same to its whole subtree and shows or hides the elements of its
 * DataObject.
 */
public class CheckNode extends DefaultMutableTreeNode {

    /** The root of a tree with no document. */
    public static final CheckNode EMPTY_XML_CHECK_NODE = new CheckNode(null);

    protected boolean isSelected;

    public CheckNode(Object userObject) {
        super(userObject);
        isSelected = false;
    }

    /**
     * Ticks or unticks this node and all nodes below it, and sets the
     * visibility of their DataObjects.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (userObject instanceof DataObject) {
            ((DataObject) userObject).setModelVisible(isSelected);
        }
        if (children != null) {
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
                ((CheckNode) e.nextElement()).setSelected(isSelected);
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }
}
