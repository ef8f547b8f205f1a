/*
 * Stand-in for com.jhlabs.awt.ParagraphLayout (JH Labs layout managers, no
 * registry serves them). Written from its callers in this project.
 */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * A form layout of two columns. A component added with
 * {@link #NEW_PARAGRAPH} starts a new row in the label column; a component
 * added with {@link #NEW_LINE} starts a new row in the field column; any
 * other component follows the previous one on the same row. The label column
 * is as wide as the widest paragraph label.
 */
public class ParagraphLayout implements LayoutManager2 {

    public static final Integer NEW_PARAGRAPH = new Integer(1);
    public static final Integer NEW_LINE = new Integer(2);

    private int hGap;
    private int vGap;
    private Hashtable constraints = new Hashtable();

    public ParagraphLayout(int hGap, int vGap) {
        this.hGap = hGap;
        this.vGap = vGap;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint != null) {
            constraints.put(comp, constraint);
        } else {
            constraints.remove(comp);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout(parent, true, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout(parent, false, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    public void layoutContainer(Container parent) {
        layout(parent, true, true);
    }

    /**
     * Works out the rows; when place is true the components are also given
     * their bounds.
     * @return the size that the rows take
     */
    private Dimension layout(Container parent, boolean preferred, boolean place) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int n = parent.getComponentCount();
            Dimension[] sizes = new Dimension[n];
            int labelWidth = 0;
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                sizes[i] = preferred ? c.getPreferredSize() : c.getMinimumSize();
                if (c.isVisible() && NEW_PARAGRAPH.equals(constraints.get(c))) {
                    labelWidth = Math.max(labelWidth, sizes[i].width);
                }
            }
            int fieldX = insets.left + labelWidth + hGap;
            int width = insets.left;
            int y = insets.top;
            int rowStart = 0;
            while (rowStart < n) {
                // the row runs up to the next component that starts a row
                int rowEnd = rowStart + 1;
                while (rowEnd < n && constraints.get(parent.getComponent(rowEnd)) == null) {
                    rowEnd++;
                }
                int rowHeight = 0;
                for (int i = rowStart; i < rowEnd; i++) {
                    if (parent.getComponent(i).isVisible()) rowHeight = Math.max(rowHeight, sizes[i].height);
                }
                int x = fieldX;
                for (int i = rowStart; i < rowEnd; i++) {
                    Component c = parent.getComponent(i);
                    if (!c.isVisible()) continue;
                    int cx = x;
                    if (i == rowStart && NEW_PARAGRAPH.equals(constraints.get(c))) {
                        cx = insets.left;
                    } else {
                        x += sizes[i].width + hGap;
                    }
                    if (place) {
                        c.setBounds(cx, y + (rowHeight - sizes[i].height) / 2, sizes[i].width, sizes[i].height);
                    }
                    width = Math.max(width, Math.max(cx + sizes[i].width, x - hGap));
                }
                if (rowHeight > 0) {
                    y += rowHeight + vGap;
                }
                rowStart = rowEnd;
            }
            if (y > insets.top) {
                y -= vGap;
            }
            return new Dimension(width + insets.right, y + insets.bottom);
        }
    }
}
