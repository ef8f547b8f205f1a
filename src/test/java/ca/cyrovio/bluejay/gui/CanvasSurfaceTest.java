package ca.cyrovio.bluejay.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.apache.batik.gvt.ShapeNode;
import org.junit.Test;
import org.w3c.dom.svg.SVGDocument;

/** Tests of the graphics surface, node data, legend and expression range. */
public class CanvasSurfaceTest {

    /** Job 4: a ghosted node is drawn translucent, a hidden one not at all. */
    @Test
    public void dataVisibilityGhostsAndHides() {
        ShapeNode node = new ShapeNode();
        GraphicsNodeData.setDataVisibility(node, 113);
        assertEquals(113, GraphicsNodeData.getDataVisibility(node));
        assertTrue(node.isVisible());
        assertTrue(((AlphaComposite) node.getComposite()).getAlpha() < 1f);
        GraphicsNodeData.setDataVisibility(node, 114);
        assertFalse(node.isVisible());
        GraphicsNodeData.setDataVisibility(node, 112);
        assertTrue(node.isVisible());
        assertEquals(null, node.getComposite());
    }

    /** Job 1: text flows over the page and wraps at the page width. */
    @Test
    public void textFlowWrapsAndGrowsPage() {
        BluejayAbstractLinearGraphics alg = new BluejayAbstractLinearGraphics(null);
        alg.setBreakable(true);
        alg.setBreakablePageWidth(100);
        alg.beginPaint();
        alg.drawString("one two three four five six seven eight nine ten", " ", null);
        int height = alg.getPageHeight();
        SVGDocument doc = alg.endPaint(null);
        assertNotNull(doc);
        assertTrue("several lines", height > 30);
        assertTrue(alg.getPageWidth() <= 130);
    }

    /** Job 7: an export paint goes to the window, not to the canvas. */
    @Test
    public void exportPaintWritesWindowAndLeavesMode() {
        BluejayAbstractLinearGraphics alg = new BluejayAbstractLinearGraphics(null);
        BluejayUObjectWindow window = new BluejayUObjectWindow("t") {
            public void flush() { }
        };
        alg.setSVGExportGraphicsMode(window, (Rectangle) null);
        alg.beginPaint();
        assertTrue(alg.isSVGExportGraphicsMode());
        alg.drawString("hello");
        assertEquals(null, alg.endPaint(new java.awt.Dimension(200, 100)));
        assertFalse(alg.isSVGExportGraphicsMode());
        assertTrue(window.getText().indexOf("<svg") >= 0);
    }

    /** Job 4: select-all passes the state to the listeners with no item (= all). */
    @Test
    public void legendCountsPerXPointerAndSelectsAll() {
        Legend legend = new Legend(null, Legend.SIDE_RIGHT);
        legend.setAddingItems(true);
        BufferedImage img = (BufferedImage) legend.createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
        legend.addItem(img, "exon", null, "/1/2", java.awt.Color.red);
        legend.addItem(img, "exon", null, "/1/2", java.awt.Color.red);
        legend.addItem(img, "exon", null, "/1/3", java.awt.Color.red);
        legend.setAddingItems(false);
        legend.addItem(img, "gene", null, "/1/4", java.awt.Color.red);
        assertEquals(2, legend.getXPointers("exon").size());
        assertEquals(0, legend.getXPointers("gene").size());
        final Vector events = new Vector();
        legend.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                events.add(e);
            }
        });
        legend.selectAllAction(114);
        assertEquals(1, events.size());
        assertEquals(114, ((ItemEvent) events.elementAt(0)).getID());
        assertEquals(null, ((ItemEvent) events.elementAt(0)).getItem());
    }

    /** Slip: a negative minimum is rounded down, not toward zero. */
    @Test
    public void expressionRangeRoundsNegativeMinimumDown() {
        ExpressionSliderWidget w = new ExpressionSliderWidget();
        w.updateExtremeValues(2.3f, -2.7f);
        assertEquals(-3, ExpressionSliderWidget.min.intValue());
        assertEquals(3, ExpressionSliderWidget.max.intValue());
    }
}
