/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.ISlideData: one sample (slide) of an
 * expression file, its name, the gene IDs and one log2 ratio per gene (NaN when missing).
 */
package org.tigr.microarray.mev;

public interface ISlideData {

    public String getSlideDataName();

    public int getSize();

    public String getGeneID(int index);

    public float getRatio(int index);
}
