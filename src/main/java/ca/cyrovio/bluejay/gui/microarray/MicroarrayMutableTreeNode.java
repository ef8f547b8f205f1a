package ca.cyrovio.bluejay.gui.microarray;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Marks an experiment directory of the project tree: all of its files can be loaded together.
 */
public class MicroarrayMutableTreeNode extends DefaultMutableTreeNode {

    public MicroarrayMutableTreeNode(String name) {
        super(name);
    }
}
