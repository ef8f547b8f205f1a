/*
 * Writes one cluster's genes as a temporary HTML table. createHTMLFile(int[]) orders the rows,
 * reads the slide and names from the viewer reached through dlist, and writes one row per gene.
 * Each row holds the gene's number, ID, ratio at the current slide, distance when a map was set,
 * and gene card links taken from the data manager's hyperlinks for the gene's parent element.
 * setDList must come before writing, because dlist is used without a check. setDistanceMap, if
 * called before writing, decides both the order and the Distance column. Text taken from the data
 * passes through escapeHtml. moveTemporaryFile copies a written page to a path the user picks.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import com.simonstl.sax.xlink.Link;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.tigr.microarray.mev.MultipleArrayViewer;

/**
 * Writes the genes of one cluster as a temporary HTML list (cluster mode of HTMLWriter): number,
 * gene ID, ratio at the current slide and the gene card links of the gene's element. The gene
 * the list was asked for is marked. With a distance map the rows are ordered by their distance
 * from that gene and the distance is listed too.
 */
public class MicroArrayClusterHTMLWriter implements HTMLWriter {

    private static Logger logger = Logger.getLogger(MicroArrayClusterHTMLWriter.class);

    private BluejayDObjectList dlist;
    private String geneID;
    /** Row index as a String -> Float distance from the gene. */
    private TreeMap distanceMap;

    /**
     * The gene whose row is marked; each row's ID is compared with it using equals.
     */
    public MicroArrayClusterHTMLWriter(String geneID) {
        this.geneID = geneID;
    }

    public void setDList(BluejayDObjectList dlist) {
        this.dlist = dlist;
    }

    public void setDistanceMap(TreeMap distanceMap) {
        this.distanceMap = distanceMap;
    }

    public void setClusterImage(URI i) {
    }

    /** The list always needs the rows of a cluster. */
    public URI createHTMLFile() {
        return null;
    }

    /**
     * @return the URI of the temporary page, or null if it could not be written
     */
    public URI createHTMLFile(int[] rows) {
        // A null row array gives null, the same value a failed write gives.
        if (rows == null) {
            return null;
        }
        FileWriter out = null;
        // Any exception from reading the viewer or writing the file is logged, the writer closed,
        // and null returned, so callers check a single failure value.
        try {
            MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
            int[] ordered = orderRows(rows);
            // The file is deleted when the JVM exits, so Save has to copy it before then.
            File page = File.createTempFile("cluster", ".tmp");
            page.deleteOnExit();
            out = new FileWriter(page);
            // The slide is read once, so the header name and every ratio refer to the same slide.
            int slide = viewer.getCurrentSlide();
            out.write("<html>\n<head><title>Microarray Cluster List</title></head>\n<body>");
            out.write("\n<FONT FACE=\"Arial\"><b><u>Microarray Cluster List</u></b></FONT><br><br>");
            out.write("\n<FONT FACE=\"Arial\">Experiment name : " + escapeHtml(viewer.getExperimentName()) + " - "
                      + escapeHtml(viewer.getData().getFullSampleName(slide)) + "<br>Genes of the cluster of "
                      + escapeHtml(geneID) + " (" + ordered.length + ")</FONT><br>");
            // The Distance header appears only with a map, matching the extra cell each row adds
            // when a map is set.
            out.write("\n<table border=\"1\" width=\"800\">\n   <tr bgcolor=\"#E0DFE3\"><td><b>#</b></td>"
                      + "<td><b>Gene ID</b></td><td><b>Ratio</b></td>"
                      + (distanceMap != null ? "<td><b>Distance</b></td>" : "")
                      + "<td><b>Magpie Gene Card</b></td></tr>");
            for (int i = 0; i < ordered.length; i++) {
                String id = (String) viewer.getLocToGbMap().get(new Integer(ordered[i]));
                // A missing value is printed as NaN, since the float is concatenated as it stands.
                float ratio = viewer.getData().getExperiment().getMatrix().get(ordered[i], slide);
                String color = id.equals(geneID) ? "#FFFF99" : "#FFFFFF";
                StringBuffer row = new StringBuffer();
                row.append("\n   <tr bgcolor=\"" + color + "\"><td>" + (i + 1) + "</td><td>");
                if (id.equals(geneID)) {
                    row.append("<b>" + escapeHtml(id) + "</b>");
                } else {
                    row.append(escapeHtml(id));
                }
                row.append("</td><td>" + ratio + "</td>");
                if (distanceMap != null) {
                    // Prints the stored Float, or the text null for a row that has no entry.
                    row.append("<td>" + distanceMap.get(Integer.toString(ordered[i])) + "</td>");
                }
                row.append("<td>" + geneCardLinks(id) + "</td></tr>");
                out.write(row.toString());
            }
            out.write("\n</table>\n</body>\n</html>");
            // Closed before the URI is returned, so the content is flushed when the editor pane
            // loads it.
            out.close();
            return page.toURI();
        } catch (Exception e) {
            logger.error("Could not write the cluster list: " + e);
            closeQuietly(out);
            return null;
        }
    }

    /** Nearest first when distances are known; otherwise the cluster's order. */
    private int[] orderRows(int[] rows) {
        // Sorts a copy, so the caller's array keeps its order.
        int[] ordered = rows.clone();
        if (distanceMap == null) {
            return ordered;
        }
        // An insertion sort whose strict comparison keeps equal distances in cluster order.
        // Example: rows 5, 8, 2 at distances 0, 1.5, 0.7 come out as 5, 2, 8.
        for (int i = 1; i < ordered.length; i++) {
            int row = ordered[i];
            float d = distanceOf(row);
            int j = i - 1;
            while (j >= 0 && distanceOf(ordered[j]) > d) {
                ordered[j + 1] = ordered[j];
                j--;
            }
            ordered[j + 1] = row;
        }
        return ordered;
    }

    private float distanceOf(int row) {
        Float d = (Float) distanceMap.get(Integer.toString(row));
        // A missing or NaN distance counts as the largest float, so such rows go last.
        return (d == null || d.isNaN()) ? Float.MAX_VALUE : d.floatValue();
    }

    /** Links of the gene's element, except "embed" links, which are read, not shown. */
    private String geneCardLinks(String id) {
        // A gene with no element pointer gets an empty cell.
        String xptr = (String) dlist.getAbstractLinearGraphics().getGBToXPtrMap().get(id);
        if (xptr == null) {
            return "&nbsp;";
        }
        StringBuffer cells = new StringBuffer();
        // Links are looked up for the pointer with its last step removed. Example: a/b/c looks up
        // a/b.
        List links = dlist.getDataManager().getHyperlinks(xptr.substring(0, xptr.lastIndexOf('/')));
        for (int j = 0; links != null && j < links.size(); j++) {
            Link link = (Link) links.get(j);
            // The show value is compared case-insensitively, so Embed is skipped as well.
            if ("embed".equals(link.getArc().getShow().toLowerCase())) {
                continue;
            }
            String url = link.getToNode().getURL().toString();
            String title = link.getInfo().getLinkTitle();
            // An empty or missing title falls back to the URL as the link text.
            String text = (title == null || "".equals(title)) ? url : title;
            cells.append("<a href=\"" + escapeHtml(url) + "\">" + escapeHtml(text) + "</a> ");
        }
        return cells.length() == 0 ? "&nbsp;" : cells.toString();
    }

    /**
     * Copies the bytes of the file at the URL's path to s; the temporary file itself stays in
     * place.
     */
    public void moveTemporaryFile(String s, URL u) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(u.getFile()));
            out = new FileOutputStream(new File(s));
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Explicit closes let a failing close of the output reach the caller; the finally
            // block's quiet closes only tidy up after an earlier exception.
            in.close();
            out.close();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Accepts null and swallows close errors, so the first exception remains the one reported.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * String.valueOf turns null into the text null. Each character is escaped once, so an existing
     * &amp; becomes &amp;amp;. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }
}
