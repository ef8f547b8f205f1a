/*
 * Stand-in for TIGR MeV's org.tigr.util.FloatMatrix (no registry serves MeV): a dense
 * genes x samples matrix of floats, NaN marking a missing value. Only what the host program
 * and the other stand-in classes use.
 */
package org.tigr.util;

public class FloatMatrix {

    /** The values, [row][column]. */
    public float[][] A;
    private int m;
    private int n;

    public FloatMatrix(int m, int n) {
        this.m = m;
        this.n = n;
        A = new float[m][n];
    }

    public FloatMatrix(float[][] values) {
        A = values;
        m = values.length;
        n = (m == 0) ? 0 : values[0].length;
    }

    public float get(int row, int column) {
        return A[row][column];
    }

    public void set(int row, int column, float value) {
        A[row][column] = value;
    }

    public int getRowDimension() {
        return m;
    }

    public int getColumnDimension() {
        return n;
    }
}
