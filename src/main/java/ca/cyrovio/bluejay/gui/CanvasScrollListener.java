/*
 * Scrolls the drawing of a display list: the constructor registers this listener on one scroll
 * bar, and each adjustment reads both of the data navigator's bars and moves the drawing by their
 * negated values. While the ignore flag is set, adjustments change nothing.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.AffineTransform;

import javax.swing.JScrollBar;

import org.apache.log4j.Logger;

/**
 * Scrolls the canvas when its scroll bar moves: the drawing is translated by
 * the negated values of both bars.
 */
public class CanvasScrollListener implements AdjustmentListener {

    private JScrollBar scrollBar;
    private BluejayDObjectList dlist;
    private boolean ignoringAdjustment = false;

    private static Logger logger = Logger.getLogger(CanvasScrollListener.class);

    public CanvasScrollListener(JScrollBar scrollBar, BluejayDObjectList dlist) {
        this.scrollBar = scrollBar;
        this.dlist = dlist;
        scrollBar.addAdjustmentListener(this);
    }

    public boolean isIgnoringAdjustment() {
        return ignoringAdjustment;
    }

    public void setIgnoreAdjustment(boolean ignore) {
        ignoringAdjustment = ignore;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Checked first, so no bar value is read while the flag is set.
        if (ignoringAdjustment) return;
        DataNavigator nav = dlist.getDataNavigator();
        JScrollBar hor = nav.getHorizontalScrollBar();
        JScrollBar ver = nav.getVerticalScrollBar();
        // A missing bar counts as zero, e.g. horizontal at 30 with no vertical bar gives an offset
        // of (-30, 0).
        int x = (hor == null) ? 0 : hor.getValue();
        int y = (ver == null) ? 0 : ver.getValue();
        // A pure translation matrix; the same offset also goes to setTranslation below.
        dlist.setRenderingTransform(new AffineTransform(1, 0, 0, 1, -x, -y));
        dlist.setTranslation(-x, -y);
    }
}
