/*
 * Stand-in for TIGR MeV's slide data class: the ISlideData the file loaders return.
 */
package org.tigr.microarray.mev;

import java.util.Vector;

public class SlideData implements ISlideData {

    private String name;
    private Vector geneIDs = new Vector();
    private Vector ratios = new Vector();

    public SlideData(String name) {
        this.name = name;
    }

    /** Appends one gene's ratio to the slide. */
    public void add(String geneID, float ratio) {
        geneIDs.addElement(geneID);
        ratios.addElement(new Float(ratio));
    }

    public String getSlideDataName() {
        return name;
    }

    public int getSize() {
        return geneIDs.size();
    }

    public String getGeneID(int index) {
        return (String) geneIDs.elementAt(index);
    }

    public float getRatio(int index) {
        return ((Float) ratios.elementAt(index)).floatValue();
    }
}
