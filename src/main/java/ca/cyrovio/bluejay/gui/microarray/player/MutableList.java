package ca.cyrovio.bluejay.gui.microarray.player;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * A list whose entries can be changed through its model.
 */
public class MutableList extends JList {

    public MutableList() {
        super(new DefaultListModel());
    }

    public DefaultListModel getContents() {
        return (DefaultListModel) getModel();
    }
}
