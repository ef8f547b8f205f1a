package ca.cyrovio.bluejay.gui;

import java.util.Map;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * Keeps the state of the microarray analyses shown on the map (expression
 * range, distance analysis, cluster display) and decides which microarray
 * elements may be painted.
 */
public class AnalysisMonitor {

    private AbstractLinearGraphics alg;
    private boolean distanceAnalysisShown = false;
    private boolean clusterDataShown = false;
    /** The expression range (log2 ratios) inside which elements are painted. */
    private float minRatio = Float.NEGATIVE_INFINITY;
    private float maxRatio = Float.POSITIVE_INFINITY;

    private static Logger logger = Logger.getLogger(AnalysisMonitor.class);

    public AnalysisMonitor(AbstractLinearGraphics alg) {
        this.alg = alg;
    }

    public void setDistanceAnalysisShown(boolean shown) {
        distanceAnalysisShown = shown;
    }

    public boolean isDistanceAnalysisShown() {
        return distanceAnalysisShown;
    }

    public void setClusterDataShown(boolean shown) {
        clusterDataShown = shown;
    }

    public boolean isClusterDataShown() {
        return clusterDataShown;
    }

    public void setExpressionRange(float min, float max) {
        minRatio = Math.min(min, max);
        maxRatio = Math.max(min, max);
    }

    public float getMinRatio() {
        return minRatio;
    }

    public float getMaxRatio() {
        return maxRatio;
    }

    /** Paintable on the current slide. */
    public boolean isMicroArrayElementPaintable(String xptr) {
        MultipleArrayViewer viewer = alg.getArrayViewer();
        if (viewer == null) return false;
        return isMicroArrayElementPaintable(xptr, viewer.getCurrentSlide());
    }

    /**
     * An element is paintable on a slide when it maps to a gene that has a
     * ratio on that slide inside the expression range.
     */
    public boolean isMicroArrayElementPaintable(String xptr, int slide) {
        Map slideMap = (Map) alg.getSlideToXPtrMap().get(Integer.valueOf(slide));
        if (slideMap == null || xptr == null) return false;
        Object ratio = slideMap.get(xptr);
        if (!(ratio instanceof Number)) return false;
        float r = ((Number) ratio).floatValue();
        if (Float.isNaN(r)) return false;
        return r >= minRatio && r <= maxRatio;
    }
}
