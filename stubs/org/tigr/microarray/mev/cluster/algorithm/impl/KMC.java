/*
 * Stand-in for TIGR MeV's k-means clustering (KMC) of genes: rows are assigned to the nearest
 * centroid under ExperimentUtil.geneDistance, centroids are the column means of their rows,
 * until no row moves or the iteration limit is reached.
 */
package org.tigr.microarray.mev.cluster.algorithm.impl;

import java.util.Vector;

import org.tigr.util.FloatMatrix;

public class KMC {

    private int[][] clusters;
    private float[][] means;

    /**
     * Rows without any value join no cluster; clusters left empty are dropped.
     */
    public void execute(FloatMatrix matrix, int k, int maxIterations, int function, boolean absolute) {
        int rows = matrix.getRowDimension();
        int columns = matrix.getColumnDimension();
        if (k > rows) {
            k = rows;
        }
        FloatMatrix centroids = new FloatMatrix(k, columns);
        // farthest-first seeds: row 0, then each time the row farthest from its nearest seed
        int[] seeds = new int[k];
        for (int c = 1; c < k; c++) {
            int farthest = -1;
            float farthestDistance = -1f;
            for (int r = 0; r < rows; r++) {
                float nearest = Float.MAX_VALUE;
                for (int s = 0; s < c; s++) {
                    float d = ExperimentUtil.geneDistance(matrix, null, r, seeds[s], function, 1f, absolute);
                    if (Float.isNaN(d)) d = 0f;
                    if (d < nearest) nearest = d;
                }
                if (nearest > farthestDistance) {
                    farthestDistance = nearest;
                    farthest = r;
                }
            }
            seeds[c] = farthest;
        }
        // The seeds are chosen the same way on every run, so repeated runs on the same data give
        // the same clusters, while TIGR MeV starts k-means from a random placement of the genes.
        for (int c = 0; c < k; c++) {
            for (int j = 0; j < columns; j++) {
                centroids.set(c, j, matrix.get(seeds[c], j));
            }
        }
        int[] assignment = new int[rows];
        for (int r = 0; r < rows; r++) {
            assignment[r] = -2;
        }
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            boolean moved = false;
            for (int r = 0; r < rows; r++) {
                int best = -1;
                float bestDistance = Float.MAX_VALUE;
                for (int c = 0; c < k; c++) {
                    float d = ExperimentUtil.geneDistance(matrix, centroids, r, c, function, 1f, absolute);
                    if (!Float.isNaN(d) && d < bestDistance) {
                        bestDistance = d;
                        best = c;
                    }
                }
                if (best != assignment[r]) {
                    assignment[r] = best;
                    moved = true;
                }
            }
            // This stub always uses column means for the centroids, while TIGR MeV's KMC can be
            // set to use medians instead.
            computeMeans(matrix, assignment, centroids);
            if (!moved) {
                break;
            }
        }
        Vector kept = new Vector();
        Vector keptMeans = new Vector();
        for (int c = 0; c < k; c++) {
            int size = 0;
            for (int r = 0; r < rows; r++) {
                if (assignment[r] == c) size++;
            }
            if (size == 0) continue;
            int[] members = new int[size];
            int i = 0;
            for (int r = 0; r < rows; r++) {
                if (assignment[r] == c) members[i++] = r;
            }
            kept.addElement(members);
            keptMeans.addElement(centroids.A[c]);
        }
        clusters = new int[kept.size()][];
        means = new float[kept.size()][];
        for (int c = 0; c < clusters.length; c++) {
            clusters[c] = (int[]) kept.elementAt(c);
            means[c] = (float[]) keptMeans.elementAt(c);
        }
    }

    /** Column means over the non-missing values of each cluster; an empty cluster keeps its centroid. */
    private void computeMeans(FloatMatrix matrix, int[] assignment, FloatMatrix centroids) {
        int columns = matrix.getColumnDimension();
        for (int c = 0; c < centroids.getRowDimension(); c++) {
            boolean empty = true;
            float[] sum = new float[columns];
            int[] count = new int[columns];
            for (int r = 0; r < assignment.length; r++) {
                if (assignment[r] != c) continue;
                empty = false;
                for (int j = 0; j < columns; j++) {
                    float v = matrix.get(r, j);
                    if (!Float.isNaN(v)) {
                        sum[j] += v;
                        count[j]++;
                    }
                }
            }
            if (empty) continue;
            for (int j = 0; j < columns; j++) {
                centroids.set(c, j, count[j] == 0 ? Float.NaN : sum[j] / count[j]);
            }
        }
    }

    public int[][] getClusters() {
        return clusters;
    }

    public float[][] getMeans() {
        return means;
    }
}
