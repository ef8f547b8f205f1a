/*
 * Stand-in for com.jhlabs.awt.BasicGridLayout (JH Labs layout managers, no
 * registry serves them). Written from its callers in this project.
 */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid of equal cells, one column wide by default: the components are
 * stacked from top to bottom, each cell as large as the largest preferred
 * size among the visible components.
 */
public class BasicGridLayout implements LayoutManager {

    private int rows;
    private int cols;
    private int hGap;
    private int vGap;

    /** One column, as many rows as there are components. */
    public BasicGridLayout() {
        this(0, 1, 0, 0);
    }

    /** A zero rows or cols count means "as many as needed". */
    public BasicGridLayout(int rows, int cols, int hGap, int vGap) {
        this.rows = rows;
        this.cols = cols;
        this.hGap = hGap;
        this.vGap = vGap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int n = countVisible(parent);
            if (n == 0) return;
            int[] grid = gridSize(n);
            int cellW = (parent.getWidth() - insets.left - insets.right - (grid[1] - 1) * hGap) / grid[1];
            int cellH = (parent.getHeight() - insets.top - insets.bottom - (grid[0] - 1) * vGap) / grid[0];
            int i = 0;
            for (int k = 0; k < parent.getComponentCount(); k++) {
                Component c = parent.getComponent(k);
                if (!c.isVisible()) continue;
                int row = i / grid[1];
                int col = i % grid[1];
                c.setBounds(insets.left + col * (cellW + hGap), insets.top + row * (cellH + vGap), cellW, cellH);
                i++;
            }
        }
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int n = countVisible(parent);
            int cellW = 0;
            int cellH = 0;
            for (int k = 0; k < parent.getComponentCount(); k++) {
                Component c = parent.getComponent(k);
                if (!c.isVisible()) continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                cellW = Math.max(cellW, d.width);
                cellH = Math.max(cellH, d.height);
            }
            if (n == 0) {
                return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
            }
            int[] grid = gridSize(n);
            return new Dimension(insets.left + insets.right + grid[1] * cellW + (grid[1] - 1) * hGap,
                insets.top + insets.bottom + grid[0] * cellH + (grid[0] - 1) * vGap);
        }
    }

    /** @return {rows, cols} for n components */
    private int[] gridSize(int n) {
        int r = rows;
        int c = cols;
        if (c > 0) {
            r = (n + c - 1) / c;
        } else if (r > 0) {
            c = (n + r - 1) / r;
        } else {
            c = 1;
            r = n;
        }
        return new int[] { Math.max(r, 1), Math.max(c, 1) };
    }

    private static int countVisible(Container parent) {
        int n = 0;
        for (int k = 0; k < parent.getComponentCount(); k++) {
            if (parent.getComponent(k).isVisible()) n++;
        }
        return n;
    }
}
