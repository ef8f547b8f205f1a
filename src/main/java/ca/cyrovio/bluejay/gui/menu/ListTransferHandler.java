package ca.cyrovio.bluejay.gui.menu;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Moves or copies the selected entries of a JList backed by a
 * DefaultListModel, one entry per line; dropping into the dragged range
 * is refused.
 */
public class ListTransferHandler extends StringTransferHandler {

    /** Indices of the dragged entries, kept from export until cleanup. */
    private int[] indices = null;
    private int addIndex = -1; //Location where items were added
    private int addCount = 0;  //Number of items added.

    @Override
    protected String exportString(JComponent c) {
        JList list = (JList)c;
        indices = list.getSelectedIndices();
        Object[] values = list.getSelectedValues();

        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            buff.append(values[i] == null ? "" : values[i].toString());
            if (i != values.length - 1) {
                buff.append("\n");
            }
        }
        return buff.toString();
    }

    @Override
    protected void importString(JComponent c, String str) {
        JList target = (JList)c;
        DefaultListModel listModel = (DefaultListModel)target.getModel();
        int index = target.getSelectedIndex();

        //Prevent the user from dropping data back on itself.
        if (indices != null && index >= indices[0] - 1 &&
            index <= indices[indices.length - 1]) {
            indices = null;
            return;
        }

        int max = listModel.getSize();
        if (index < 0) {
            index = max;
        } else {
            index++;
            if (index > max) {
                index = max;
            }
        }
        addIndex = index;
        String[] values = str.split("\n");
        addCount = values.length;
        for (int i = 0; i < values.length; i++) {
            listModel.add(index++, values[i]);
        }
    }

    @Override
    protected void cleanup(JComponent c, boolean remove) {
        if (remove && indices != null) {
            DefaultListModel model = (DefaultListModel)((JList)c).getModel();
            //Originals after the insertion point moved down.
            if (addCount > 0) {
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] > addIndex) {
                        indices[i] += addCount;
                    }
                }
            }
            for (int i = indices.length - 1; i >= 0; i--) {
                model.remove(indices[i]);
            }
        }
        indices = null;
        addCount = 0;
        addIndex = -1;
    }
}
