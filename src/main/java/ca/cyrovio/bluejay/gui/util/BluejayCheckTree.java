package ca.cyrovio.bluejay.gui.util;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The context tree: one check box per element path of the document.
 * Unticking a box hides the elements of that path (and of the paths below
 * it) and repaints the document.
 */
public class BluejayCheckTree extends JTree {

    private static Logger logger = Logger.getLogger(BluejayCheckTree.class);

    private BluejayDObjectList dlist;

    public BluejayCheckTree() {
        super(new DefaultTreeModel(CheckNode.EMPTY_XML_CHECK_NODE));
        setCellRenderer(new CheckRenderer());
        setRootVisible(true);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!isEnabled()) {
                    return;
                }
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                Object last = path.getLastPathComponent();
                if (last instanceof CheckNode && ((CheckNode) last).getUserObject() != null) {
                    toggle((CheckNode) last);
                }
            }
        });
    }

    /**
     * Sets the document canvas repainted after a box is ticked or unticked.
     */
    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
    }

    /**
     * Flips the node's box (and the boxes below it) and repaints the document.
     */
    protected void toggle(CheckNode node) {
        node.setSelected(!node.isSelected());
        ((DefaultTreeModel) getModel()).nodeChanged(node);
        repaint();
        logger.debug("Context tree: " + node + " is now " + (node.isSelected() ? "shown" : "hidden"));
        if (dlist != null) {
            dlist.reconPaint();
        }
    }

    /**
     * Expands every row of the tree.
     */
    public void expandAll() {
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    /**
     * Draws each node as a check box with the node's label.
     */
    class CheckRenderer extends JCheckBox implements TreeCellRenderer {

        public CheckRenderer() {
            setBackground(UIManager.getColor("Tree.textBackground"));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            setText(tree.convertValueToText(value, isSelected, expanded, leaf, row, hasFocus));
            setEnabled(tree.isEnabled());
            if (value instanceof CheckNode) {
                setSelected(((CheckNode) value).isSelected());
            }
            setForeground(UIManager.getColor(isSelected ? "Tree.selectionForeground" : "Tree.textForeground"));
            return this;
        }
    }
}
