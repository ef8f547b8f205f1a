/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.file.StanfordFileLoader: reads a
 * tab-delimited ("Stanford") expression file. The header row names the samples from the first
 * data column on; every later row holds a gene ID in column 0 and one log2 ratio per sample.
 * Blank, non-numeric or absent cells become NaN.
 */
package org.tigr.microarray.mev.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.SlideData;

public class StanfordFileLoader extends ExpressionFileLoader {

    private static Logger logger = Logger.getLogger(StanfordFileLoader.class);

    /** Index of the first data column. */
    private int xColumns = 1;
    /** Number of the header row, counted from 1. */
    private int xRows = 1;

    public StanfordFileLoader(SuperExpressionFileLoader superLoader) {
        super(superLoader);
    }

    public void setXColumns(int xColumns) {
        this.xColumns = xColumns;
    }

    public void setXRows(int xRows) {
        this.xRows = xRows;
    }

    /**
     * @return one ISlideData per sample column, in file order
     */
    public Vector loadStanfordExpressionFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        Vector slides = new Vector();
        try {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (lineNumber < xRows) {
                    continue;
                }
                String[] fields = line.split("\t", -1);
                if (lineNumber == xRows) {
                    for (int i = xColumns; i < fields.length; i++) {
                        slides.addElement(new SlideData(fields[i].trim()));
                    }
                    continue;
                }
                String id = fields[0].trim();
                if (id.length() == 0) {
                    continue;
                }
                for (int s = 0; s < slides.size(); s++) {
                    int column = xColumns + s;
                    float ratio = Float.NaN;
                    if (column < fields.length) {
                        ratio = parseRatio(fields[column]);
                    }
                    ((SlideData) slides.elementAt(s)).add(id, ratio);
                }
            }
        } finally {
            reader.close();
        }
        logger.debug("Loaded " + slides.size() + " samples from " + file);
        return slides;
    }

    private float parseRatio(String cell) {
        try {
            return Float.parseFloat(cell.trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
