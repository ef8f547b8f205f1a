package ca.cyrovio.bluejay.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.log4j.Logger;
import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;
import org.w3c.dom.Document;

/**
 * The legend: one LegendItem per feature type (label), with its swatch,
 * count and the xpointers of the elements drawn with it, and a three-state
 * box that selects all items. Item changes are passed on as ItemEvents with
 * this legend as source and the LegendItem (or null for all) as item.
 */
public class Legend extends JPanel implements ItemSelectable {

    public static final int SWATCH_WIDTH = 12;
    public static final int SWATCH_HEIGHT = 12;
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    /** Id of an event that cycles the state (as XCheckBox.IS_UNDO). */
    public static final int DEFAULT_EVENT = 100;

    /** The last state chosen for all items. */
    public int selectAllState = GraphicsNodeData.VISIBLE;

    private BluejayDObjectList dlist;
    private int side;
    private PrefixResolver prefixResolver = null;
    private boolean addingItems = false;
    private boolean extendedItemContent = false;
    private boolean ignoringRedraw = false;
    private boolean wholeLegendPrinted = true;

    /** label -> Object[] {Image, xpath query, Vector xpointers, Color} */
    private Hashtable entries = new Hashtable();
    private Vector labels = new Vector();
    /** label -> LegendItem */
    private Hashtable items = new Hashtable();
    private Vector itemOrder = new Vector();
    private EventListenerList listeners = new EventListenerList();
    private XCheckBox selectAll;

    private ItemListener itemForwarder = new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
            LegendItem item = (LegendItem) ie.getSource();
            if (item.isVisibilityEvent(ie)) {
                fireItemEvent(new ItemEvent(Legend.this, ItemEvent.ITEM_STATE_CHANGED, item, ie.getStateChange()));
            }
        }
    };

    private static Logger logger = Logger.getLogger(Legend.class);

    public Legend(BluejayDObjectList dlist, int side) {
        this.dlist = dlist;
        this.side = side;
        setBackground(Color.white);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        selectAll = new XCheckBox("All", GraphicsNodeData.VISIBLE);
        selectAll.setBackground(Color.white);
        selectAll.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                selectAllAction(nextState(selectAllState));
            }
        });
        add(selectAll);
    }

    private static int nextState(int state) {
        if (state == GraphicsNodeData.VISIBLE) return GraphicsNodeData.HIDDEN;
        if (state == GraphicsNodeData.HIDDEN) return GraphicsNodeData.GHOST;
        return GraphicsNodeData.VISIBLE;
    }

    public void setPrefixResolver(PrefixResolver resolver) {
        prefixResolver = resolver;
    }

    public boolean isAddingItems() {
        return addingItems;
    }

    public void setAddingItems(boolean adding) {
        addingItems = adding;
    }

    public boolean isExtendedItemContent() {
        return extendedItemContent;
    }

    /**
     * A partial legend shows only the labels in view: drawn in the part of the canvas shown
     * and not hidden (114).
     */
    public void setWholeLegendPrinted(boolean whole) {
        wholeLegendPrinted = whole;
        showItems();
    }

    /** The part of the map shown changed (a scroll, a new drawing): a partial legend follows. */
    public void viewChanged() {
        if (!wholeLegendPrinted) showItems();
    }

    private void showItems() {
        for (int i = 0; i < itemOrder.size(); i++) {
            LegendItem item = (LegendItem) itemOrder.elementAt(i);
            item.setVisible(wholeLegendPrinted
                || (item.getItemSelectionState() != GraphicsNodeData.HIDDEN && isInView(item.getDescription())));
        }
        revalidate();
        repaint();
    }

    /** True when a node drawn for the label lies in the canvas area shown (or nothing is built yet). */
    private boolean isInView(String label) {
        if (dlist == null || dlist.getDataManager().getXPtrToGVTMap() == null) return true;
        AffineTransform shown = dlist.getRenderingTransform();
        Rectangle view = dlist.getVisibleRect();
        Vector xptrs = getXPointers(label);
        for (int i = 0; i < xptrs.size(); i++) {
            Vector nodes = (Vector) dlist.getDataManager().getXPtrToGVTMapValue((String) xptrs.elementAt(i));
            for (int n = 0; nodes != null && n < nodes.size(); n++) {
                GraphicsNode node = (GraphicsNode) nodes.elementAt(n);
                if (node.getBounds() == null) continue;
                Shape s = node.getGlobalTransform().createTransformedShape(node.getBounds());
                if (shown != null) s = shown.createTransformedShape(s);
                if (s.intersects(view)) return true;
            }
        }
        return false;
    }

    /** Legend swatches are drawn off screen, also before the legend is shown. */
    public Image createImage(int width, int height) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Records one drawn element under its label. Counted once per xpointer;
     * only while items are being added.
     */
    public void addItem(Image image, String label, String xpathQuery, String deiXPointer, Color color) {
        if (!addingItems || label == null) return;
        Object[] entry = (Object[]) entries.get(label);
        if (entry == null) {
            entry = new Object[] {image, xpathQuery, new Vector(), color};
            entries.put(label, entry);
            labels.add(label);
            extendedItemContent = true;
        }
        Vector xptrs = (Vector) entry[2];
        if (deiXPointer != null && !xptrs.contains(deiXPointer)) {
            xptrs.add(deiXPointer);
            LegendItem item = (LegendItem) items.get(label);
            if (item == null) {
                extendedItemContent = true;
            } else {
                item.setTotalCount(xptrs.size());
            }
        }
    }

    public Vector getXPointers(String label) {
        Object[] entry = (Object[]) entries.get(label);
        return (entry == null) ? new Vector() : (Vector) entry[2];
    }

    /** The labels recorded since the last clear, in the order found. */
    public Vector getLabels() {
        return labels;
    }

    public Color getColor(String label) {
        Object[] entry = (Object[]) entries.get(label);
        return (entry == null) ? null : (Color) entry[3];
    }

    public Object[] getLegendItems() {
        return itemOrder.toArray();
    }

    /** Builds a LegendItem for every recorded label; items already shown keep their state. */
    public void init(Document document, Object context) {
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.elementAt(i);
            if (items.containsKey(label)) continue;
            Object[] entry = (Object[]) entries.get(label);
            XPath xpath = null;
            if (entry[1] != null) {
                try {
                    xpath = new XPath((String) entry[1], null, prefixResolver, XPath.SELECT);
                } catch (TransformerException e) {
                    logger.warn("Bad legend query " + entry[1] + ": " + e.getMessage());
                }
            }
            Vector xptrs = (Vector) entry[2];
            LegendItem item = new LegendItem(entry[0] == null ? null : new ImageIcon((Image) entry[0]),
                LegendItem.GENERIC, label, xptrs.size(), xpath, GraphicsNodeData.VISIBLE, false, xptrs, (Color) entry[3]);
            item.addItemListener(itemForwarder);
            items.put(label, item);
            itemOrder.add(item);
            add(item);
        }
        extendedItemContent = false;
        showItems();
    }

    /** Forgets the recorded labels too: a new document is painted. */
    public void clearEntries() {
        clear();
        entries.clear();
        labels.removeAllElements();
    }

    /** Removes the shown items; the labels recorded by the paint stay for init. */
    public void clear() {
        for (int i = 0; i < itemOrder.size(); i++) {
            LegendItem item = (LegendItem) itemOrder.elementAt(i);
            item.removeItemListener(itemForwarder);
            remove(item);
        }
        items.clear();
        itemOrder.removeAllElements();
        extendedItemContent = false;
        revalidate();
        repaint();
    }

    /** Orders the items by count (most frequent first when descending). */
    public void sortAndReviseContent(boolean descending) {
        Object[] sorted = itemOrder.toArray();
        Arrays.sort(sorted);
        itemOrder.removeAllElements();
        for (int i = 0; i < sorted.length; i++) {
            itemOrder.add(sorted[descending ? sorted.length - 1 - i : i]);
        }
        for (int i = 0; i < itemOrder.size(); i++) {
            remove((LegendItem) itemOrder.elementAt(i));
        }
        for (int i = 0; i < itemOrder.size(); i++) {
            add((LegendItem) itemOrder.elementAt(i));
        }
        revalidate();
    }

    public void sortSynchronous() {
        if (SwingUtilities.isEventDispatchThread()) {
            sortAndReviseContent(true);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    sortAndReviseContent(true);
                }
            });
        } catch (Exception e) {
            logger.warn("Could not sort the legend: " + e.getMessage());
        }
    }

    public void ignoreRedraw(boolean ignore) {
        ignoringRedraw = ignore;
    }

    public void repaint() {
        if (!ignoringRedraw) super.repaint();
    }

    /** Sets every item to the state and tells the listeners (item null = all). */
    public void selectAllAction(int state) {
        selectAllState = state;
        for (int i = 0; i < itemOrder.size(); i++) {
            ((LegendItem) itemOrder.elementAt(i)).itemStateChanged(
                new ItemEvent(this, state, null, ItemEvent.SELECTED));
        }
        fireItemEvent(new ItemEvent(this, state, null, ItemEvent.SELECTED));
    }

    /** Restores saved items: label -> Integer state, label -> Integer count. */
    public void setLegendItems(Hashtable savedItems, Hashtable itemCounts) {
        Enumeration keys = savedItems.keys();
        while (keys.hasMoreElements()) {
            Object label = keys.nextElement();
            LegendItem item = (LegendItem) items.get(label);
            Object state = savedItems.get(label);
            if (item != null && state instanceof Integer) item.setSelectionState(((Integer) state).intValue());
            Object count = itemCounts.get(label);
            if (item != null && count instanceof Integer) item.setTotalCount(((Integer) count).intValue());
        }
    }

    /** Applies saved states to the drawing: one event per item. */
    public void changeVisibility(Hashtable savedItems, Hashtable itemCounts) {
        Enumeration keys = savedItems.keys();
        while (keys.hasMoreElements()) {
            Object label = keys.nextElement();
            LegendItem item = (LegendItem) items.get(label);
            Object state = savedItems.get(label);
            if (item == null || !(state instanceof Integer)) continue;
            item.updateVisualState(((Integer) state).intValue());
            fireItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        }
    }

    public void changeVisibility(Hashtable savedItems, Hashtable itemCounts,
                                 Hashtable visibleItems, Hashtable visibleCounts) {
        changeVisibility(savedItems, itemCounts);
        Enumeration keys = visibleCounts.keys();
        while (keys.hasMoreElements()) {
            Object label = keys.nextElement();
            LegendItem item = (LegendItem) items.get(label);
            Object count = visibleCounts.get(label);
            if (item != null && count instanceof Integer) item.setVisibleCount(((Integer) count).intValue());
        }
    }

    /* ItemSelectable */

    public void addItemListener(ItemListener l) {
        listeners.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listeners.remove(ItemListener.class, l);
    }

    public Object[] getSelectedObjects() {
        Vector selected = new Vector();
        for (int i = 0; i < itemOrder.size(); i++) {
            LegendItem item = (LegendItem) itemOrder.elementAt(i);
            if (item.getVisibility() == GraphicsNodeData.VISIBLE) selected.add(item);
        }
        return selected.toArray();
    }

    protected void fireItemEvent(ItemEvent e) {
        ItemListener[] ls = listeners.getListeners(ItemListener.class);
        for (int i = 0; i < ls.length; i++) {
            ls[i].itemStateChanged(e);
        }
    }
}
