/*
 * Shows a window with a table of features and their ranges, and writes the edited ranges back to
 * the feature elements. Ticking the menu item calls showWindow, which empties the table and asks
 * vizMgr.addFeatures to fill it through addFeature. The Apply button sends its action back to this
 * same listener, and that action runs applyRanges. applyRanges checks each row against its bounds
 * and writes it through setRange, then repaints dlist. Table row i, features element i and bounds
 * element i describe the same feature.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * View > Show Feature Editor: a window listing the visible features with
 * their ranges; edited ranges are applied to the features and repainted.
 */
public class FeatureRangeGUI implements ActionListener {

    private VisibilityManager vizMgr;
    private BluejayDObjectList dlist;
    private JCheckBoxMenuItem menuItem;
    private JFrame window = null;
    private DefaultTableModel model;
    private Vector features = new Vector();
    /**
     * Each entry is int[] {min, max, start, end}. The last two hold the range as last applied, so
     * applyRanges can skip rows that were not edited.
     */
    private Vector bounds = new Vector();

    private static Logger logger = Logger.getLogger(FeatureRangeGUI.class);

    public FeatureRangeGUI(VisibilityManager vizMgr, BluejayDObjectList dlist, JCheckBoxMenuItem menuItem) {
        this.vizMgr = vizMgr;
        this.dlist = dlist;
        this.menuItem = menuItem;
        model = new DefaultTableModel(new Object[] {"Feature", "Start", "End"}, 0) {
            public boolean isCellEditable(int row, int column) {
                // Only the Start and End columns are editable; the feature name in column 0 is
                // fixed.
                return column > 0;
            }
        };
    }

    /** Toggles the window with the menu item. */
    public void actionPerformed(ActionEvent e) {
        // Apply shares this listener with the menu item and is checked first. Otherwise, while the
        // menu item is ticked, an Apply click would run showWindow and refill the table, which
        // discards the edits.
        if ("Apply".equals(e.getActionCommand())) {
            applyRanges();
            return;
        }
        // Without a menu item, every non-Apply action shows the window.
        boolean show = (menuItem == null) || menuItem.isSelected();
        if (show) {
            showWindow();
        } else if (window != null) {
            window.setVisible(false);
        }
    }

    private void showWindow() {
        // All three lists are cleared together so they stay in step; otherwise the features of an
        // earlier showing would appear twice.
        model.setRowCount(0);
        features.removeAllElements();
        bounds.removeAllElements();
        // A negative focus target is replaced by 0.
        vizMgr.addFeatures(this, vizMgr.getFocusTarget() < 0 ? 0 : vizMgr.getFocusTarget());
        // The frame is built once and then reused; its JTable shares model, so later showings only
        // refill the rows.
        if (window == null) {
            window = new JFrame("Feature Editor");
            window.getContentPane().setLayout(new BorderLayout());
            window.getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton apply = new JButton("Apply");
            apply.setActionCommand("Apply");
            apply.addActionListener(this);
            buttons.add(apply);
            window.getContentPane().add(buttons, BorderLayout.SOUTH);
            window.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the frame unticks the menu item so the tick matches what is on
                    // screen.
                    if (menuItem != null) menuItem.setSelected(false);
                }
            });
            window.setSize(400, 300);
        }
        window.setVisible(true);
    }

    /** Called for each visible feature, with the bounds its range must keep to. */
    public void addFeature(DTDElementInstance dei, String tip, int start, int end, int min, int max) {
        features.add(dei);
        bounds.add(new int[] {min, max, start, end});
        // A null tip falls back to the element's local name.
        model.addRow(new Object[] {tip == null ? dei.getLocalName() : tip, Integer.valueOf(start), Integer.valueOf(end)});
    }

    public int getFeatureCount() {
        return features.size();
    }

    /**
     * Writes the edited ranges back. A range outside its bounds
     * (either way round) is refused with a message; returns the number of features changed.
     */
    public int applyRanges() {
        int changed = 0;
        for (int row = 0; row < features.size(); row++) {
            int start, end;
            try {
                // Cells hold Integers when added and Strings after editing; toString and parse
                // handle both.
                start = Integer.parseInt(model.getValueAt(row, 1).toString().trim());
                end = Integer.parseInt(model.getValueAt(row, 2).toString().trim());
            } catch (NumberFormatException e) {
                // A row that does not parse is reported in its own dialog and skipped; the
                // remaining rows are still applied.
                JOptionPane.showMessageDialog(window, "Row " + (row + 1) + ": the range must be numbers.");
                continue;
            }
            // b[0] and b[1] are the bounds. With bounds 100..500, start 400 and end 150 pass (low
            // 150, high 400), while start 50 is refused.
            int[] b = (int[]) bounds.elementAt(row);
            // a feature on the reverse strand runs from the higher position to the lower
            if (Math.min(start, end) < b[0] || Math.max(start, end) > b[1]) {
                JOptionPane.showMessageDialog(window, "Row " + (row + 1) + ": the range must lie within "
                    + b[0] + ".." + b[1] + ".");
                continue;
            }
            // The stored range is updated only when the write succeeded, so a row whose write
            // fails is tried again on the next Apply.
            if ((b[2] != start || b[3] != end) && setRange((DTDElementInstance) features.elementAt(row), start, end)) {
                b[2] = start;
                b[3] = end;
                changed++;
            }
        }
        // The canvas is repainted only when at least one feature changed.
        if (changed > 0) dlist.repaint(true);
        return changed;
    }

    /**
     * Writes the range where the painters read it: the start/end attributes, else the
     * least_start and greatest_end of the seq_location child (the strand stays).
     */
    private boolean setRange(DTDElementInstance dei, int start, int end) {
        // A DOM getAttribute returns an empty string for an absent attribute, so this branch needs
        // both start and end to be present. It keeps the order as entered, so start may be larger
        // than end.
        if (dei.getAttribute("start").length() != 0 && dei.getAttribute("end").length() != 0) {
            dei.setAttribute("start", "" + start);
            dei.setAttribute("end", "" + end);
            return true;
        }
        // Only the first seq_location child is written. Its least_start and greatest_end take the
        // low and high ends, so a reversed range such as 400..150 is stored as 150 and 400.
        for (Node child = dei.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof DTDElementInstance && "seq_location".equals(child.getLocalName())) {
                ((DTDElementInstance) child).setAttribute("least_start", "" + Math.min(start, end));
                ((DTDElementInstance) child).setAttribute("greatest_end", "" + Math.max(start, end));
                return true;
            }
        }
        // An element with neither form is left unchanged and is not counted.
        return false;
    }
}
