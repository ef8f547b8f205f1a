/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.algorithm.impl.ExperimentUtil: the
 * distance between two gene rows, over the columns where both rows have a value.
 */
package org.tigr.microarray.mev.cluster.algorithm.impl;

import org.tigr.util.FloatMatrix;

public class ExperimentUtil {

    public static final int EUCLIDEAN = 1;
    public static final int MANHATTAN = 2;
    public static final int PEARSON = 3;
    public static final int COSINE = 4;

    /**
     * @param matrix the matrix of row g1
     * @param M the matrix of row g2, or null for matrix
     * @param function EUCLIDEAN, MANHATTAN, PEARSON or COSINE
     * @param factor the distance is multiplied by it
     * @param absolute for PEARSON and COSINE, anti-correlated rows count as near (1-|r|)
     * @return a distance of 0 or more, or NaN if the rows share no value (or a correlation is
     *         undefined)
     */
    public static float geneDistance(FloatMatrix matrix, FloatMatrix M, int g1, int g2,
                                     int function, float factor, boolean absolute) {
        if (M == null) {
            M = matrix;
        }
        int columns = Math.min(matrix.getColumnDimension(), M.getColumnDimension());
        float[] x = new float[columns];
        float[] y = new float[columns];
        int n = 0;
        for (int c = 0; c < columns; c++) {
            float a = matrix.get(g1, c);
            float b = M.get(g2, c);
            if (!Float.isNaN(a) && !Float.isNaN(b)) {
                x[n] = a;
                y[n] = b;
                n++;
            }
        }
        if (n == 0) {
            return Float.NaN;
        }
        if (M == matrix && g1 == g2) {
            return 0f;
        }
        double d;
        if (function == MANHATTAN) {
            d = 0;
            for (int i = 0; i < n; i++) {
                d += Math.abs(x[i] - y[i]);
            }
        } else if (function == PEARSON) {
            double mx = 0, my = 0;
            for (int i = 0; i < n; i++) {
                mx += x[i];
                my += y[i];
            }
            mx /= n;
            my /= n;
            double sxy = 0, sxx = 0, syy = 0;
            for (int i = 0; i < n; i++) {
                sxy += (x[i] - mx) * (y[i] - my);
                sxx += (x[i] - mx) * (x[i] - mx);
                syy += (y[i] - my) * (y[i] - my);
            }
            if (sxx == 0 || syy == 0) {
                return Float.NaN;
            }
            double r = sxy / Math.sqrt(sxx * syy);
            d = 1 - (absolute ? Math.abs(r) : r);
        } else if (function == COSINE) {
            double sxy = 0, sxx = 0, syy = 0;
            for (int i = 0; i < n; i++) {
                sxy += x[i] * y[i];
                sxx += x[i] * x[i];
                syy += y[i] * y[i];
            }
            if (sxx == 0 || syy == 0) {
                return Float.NaN;
            }
            double cos = sxy / Math.sqrt(sxx * syy);
            d = 1 - (absolute ? Math.abs(cos) : cos);
        } else {
            d = 0;
            for (int i = 0; i < n; i++) {
                d += (x[i] - y[i]) * (x[i] - y[i]);
            }
            d = Math.sqrt(d);
        }
        // rounding can leave a correlation a hair above 1
        if (d < 0) {
            d = 0;
        }
        return (float) (d * factor);
    }
}
