/*
 * Lets the user reorder the lanes of the painter's shared lane map. The list is filled once,
 * highest order first, and can be rearranged with Up, Down or drag and drop through
 * ListTransferHandler. Nothing changes until OK, which hands the orders already in the map to the
 * lanes in the listed sequence, repaints and closes the window. Cancel closes it without touching
 * the map.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.painter.AGAVEPainter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * Dialog for reordering the lanes of the shared lane map: the lanes are
 * listed from the top of the display to the bottom; dragging them or
 * moving them up and down and pressing OK hands the existing lane orders
 * out again in the new sequence, then repaints.
 */
public class LaneLayoutPanel extends JPanel implements ActionListener {

    private static final String okString = "OK";
    private static final String cancelString = "Cancel";
    private static final String upString = "Up";
    private static final String downString = "Down";

    /**
     * Static, so OK and Cancel close the window most recently opened by createAndShowGUI.
     */
    private static JFrame frame;

    private BluejayDObjectList dlist;

    private DefaultListModel listModel;

    private JList list;

    private static Logger logger = Logger.getLogger(LaneLayoutPanel.class);

    public LaneLayoutPanel(BluejayDObjectList dlist) {
        super(new BorderLayout());
        this.dlist = dlist;
        listModel = new DefaultListModel();
        String[] names = getLaneNamesByOrder(AGAVEPainter.getInstance().getLaneMap());
        for (int i = 0; i < names.length; i++) {
            listModel.addElement(names[i]);
        }
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(15);
        // Drag and drop moves names within the list through the handler, whose casts need the
        // model to stay a DefaultListModel.
        list.setDragEnabled(true);
        list.setTransferHandler(new ListTransferHandler());

        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
        String[] labels = {upString, downString, okString, cancelString};
        for (int i = 0; i < labels.length; i++) {
            JButton button = new JButton(labels[i]);
            button.setActionCommand(labels[i]);
            button.addActionListener(this);
            buttons.add(button);
        }
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(new JLabel("Lanes from top to bottom:"), BorderLayout.PAGE_START);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
    }

    /** Lane names from the top of the display (highest order) to the bottom. */
    static String[] getLaneNamesByOrder(final SortedMap laneMap) {
        String[] names = (String[]) laneMap.keySet().toArray(new String[0]);
        Arrays.sort(names, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                // Each map value is an int array whose first element is the lane's order.
                int oa = ((int[]) laneMap.get(a))[0];
                int ob = ((int[]) laneMap.get(b))[0];
                // Descending: for orders a=1, b=3, c=2 the result is b, c, a. Arrays.sort on
                // objects is stable, so lanes with equal orders keep their key order.
                return (oa > ob) ? -1 : ((oa < ob) ? 1 : 0);
            }
        });
        return names;
    }

    /**
     * Gives the lanes, in the listed sequence, the orders the map held
     * (highest first), so a lane moved up takes the place of the lane it
     * passed.
     */
    static void applyLaneOrder(SortedMap laneMap, Vector names) {
        // Only the orders of listed lanes are collected, so lanes of the map that are missing from
        // the list keep their own order.
        int[] orders = new int[names.size()];
        int count = 0;
        for (Iterator it = laneMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (names.contains(entry.getKey())) {
                orders[count++] = ((int[]) entry.getValue())[0];
            }
        }
        // Sorting ascending and reading from the end hands out the largest order first. Example:
        // listed a, b, c held 1, 3, 2; sorted 1, 2, 3 gives a 3, b 2 and c 1, so a is now drawn at
        // the top.
        Arrays.sort(orders, 0, count);
        for (int i = 0; i < names.size() && i < count; i++) {
            int[] spec = (int[]) laneMap.get(names.elementAt(i));
            // changed in place, so lane managers holding the spec see the new order
            spec[0] = orders[count - 1 - i];
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        int index = list.getSelectedIndex();
        // getSelectedIndex is -1 when nothing is selected, so both moves need a selection; Up also
        // stops at the first row and Down at the last.
        if (upString.equals(command) && index > 0) {
            Object item = listModel.remove(index);
            listModel.add(index - 1, item);
            // Reselecting the moved entry lets repeated presses keep moving the same lane.
            list.setSelectedIndex(index - 1);
        } else if (downString.equals(command) && index >= 0 && index < listModel.getSize() - 1) {
            Object item = listModel.remove(index);
            listModel.add(index + 1, item);
            list.setSelectedIndex(index + 1);
        } else if (okString.equals(command)) {
            // The names are read from the model at OK time, so every move and drag made so far
            // counts.
            Vector names = new Vector();
            for (int i = 0; i < listModel.getSize(); i++) {
                names.addElement(listModel.getElementAt(i));
            }
            applyLaneOrder(AGAVEPainter.getInstance().getLaneMap(), names);
            logger.debug("Lane layout changed, repainting");
            // The repaint comes after the orders are changed, so the display is drawn with the new
            // layout.
            dlist.repaint(true);
            frame.dispose();
        } else if (cancelString.equals(command)) {
            frame.dispose();
        }
    }

    public static void createAndShowGUI(BluejayDObjectList dlist) {
        frame = new JFrame("Lane Layout");
        LaneLayoutPanel panel = new LaneLayoutPanel(dlist);
        panel.setOpaque(true);
        frame.setContentPane(panel);
        frame.pack();
        frame.setVisible(true);
    }
}
