package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.Legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

/**
 * Painter of features coloured by a data class (e.g. a GO function): each
 * class gets its own colour from a palette, features without a class get
 * the no-type colour.  Subclasses draw the glyph and name the class.
 */
public abstract class ClassifiedPainter extends BasicPainter {

    private Color[] palette;

    private Color colorNoType;

    private String defaultLabel;

    /** Class name to palette index, in the order classes were met. */
    private Hashtable classIndex = new Hashtable();

    public ClassifiedPainter(int numColors, Color colorNoType, String defaultLabel) {
        this.colorNoType = colorNoType;
        this.defaultLabel = defaultLabel;
        palette = new Color[numColors];
        // hues spread by the golden ratio so that neighbouring classes differ
        for (int i = 0; i < numColors; i++) {
            float hue = (float) ((i * 0.618033988749895) % 1.0);
            float brightness = 0.95f - 0.3f * ((i / 8) % 3) / 2f;
            palette[i] = Color.getHSBColor(hue, 0.8f, brightness);
        }
    }

    /** Draws the feature in the current colour. */
    public abstract void drawGlyph(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception;

    /** The class of the feature, or null if it has none. */
    public abstract String getDataClass(DTDElementInstance dei) throws Exception;

    /** XPath selecting the features of the feature's class. */
    public abstract String getClassXPath(DTDElementInstance dei) throws Exception;

    /** XPath selecting the features without a class. */
    public abstract String getNullXPath(DTDElementInstance dei) throws Exception;

    public void paint(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        Color oldColor = alg.getColor();
        alg.setColor(getClassColor(getCachedClass(dei)));
        drawGlyph(alg, dei);
        alg.setColor(oldColor);
    }

    /** Adds a swatch of the feature's class colour to the legend. */
    public void updateLegendItem(AbstractLinearGraphics alg, DTDElementInstance dei) throws Exception {
        Legend legend = alg.getLegend();
        if (legend == null || !legend.isAddingItems()) {
            return;
        }
        String dataClass = getCachedClass(dei);
        Color color = getClassColor(dataClass);
        Image swatch = legend.createImage(Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
        Graphics g = swatch.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, Legend.SWATCH_WIDTH, Legend.SWATCH_HEIGHT);
        String label = (dataClass == null) ? defaultLabel : dataClass;
        String xpath = (dataClass == null) ? getNullXPath(dei) : getClassXPath(dei);
        legend.addItem(swatch, label, xpath, dei.getXPointer(), color);
    }

    /** The class, kept on the element once found. */
    private String getCachedClass(DTDElementInstance dei) throws Exception {
        if (dei instanceof BluejayDTDElementInstance) {
            BluejayDTDElementInstance bdei = (BluejayDTDElementInstance) dei;
            if (bdei.getGoClass() == null) {
                bdei.setGoClass(getDataClass(dei));
            }
            return bdei.getGoClass();
        }
        return getDataClass(dei);
    }

    private Color getClassColor(String dataClass) {
        if (dataClass == null) {
            return colorNoType;
        }
        Integer index = (Integer) classIndex.get(dataClass);
        if (index == null) {
            index = new Integer(classIndex.size() % palette.length);
            classIndex.put(dataClass, index);
        }
        return palette[index.intValue()];
    }
}
