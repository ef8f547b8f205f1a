/*
 * Writes an HTML table of genes in descending expression-ratio order to a temporary file and
 * returns its URI. createHTMLFile walks the viewer's ratio-to-ID map from the largest key down,
 * skipping NaN. For each ID that has an XPointer it builds a row with addToBody, and findXLinks
 * appends the link cells. writeHeader and writeFooter wrap the rows. The row counter and row
 * buffer are static and reset after each run, and setDList must be called first because every step
 * reads dlist.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.client.DTDElementInstance;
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
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Vector;

public class MicroArrayHTMLWriter implements HTMLWriter {
  
  private static BluejayDObjectList dlist;

  /**
   * Row text being built; addToBody resets it and findXLinks appends link cells to it.
   */
  private static String bufferedBody;
  
  public static final String LINK_POINTING = "   >   ";
  
  /**
   * Number of the last row written; reset to 0 after each file so numbering starts at 1.
   */
  private static int currNumber = 0;
  
  private static int numberOfGenesWithoutInformation = 0;
  
  private static FileWriter outFileWriter;
  
  /**
   * Column widths used by both the header and the rows, so the columns line up.
   */
  private static int colOne = 25;
  
  private static int colTwo = 150;
  
  private static int colThree = 100;
  
  private static int colFour = 500;
  
  /**
   * Copies the file at the URL's path to a file named expName; the source file is not deleted
   * here.
   */
  public void moveTemporaryFile(String expName, URL url) throws IOException {
    copy(new File(url.getFile()), new File(expName));
    url = null;
    expName = null;
  }
  
  /**
   * Copies in 1024-byte chunks until read returns no more bytes; the nested finally blocks close
   * the output and then the input, even when a write fails.
   */
  private void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    try {
      OutputStream out = new FileOutputStream(dst);
      try {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /** Use the method that doesn't require a set of int genes for this implementation.*/
  public URI createHTMLFile(int[] clusterGenes) {
    return null;
  }
	/**
	 * Returns the temp file's URI, or null when any step throws.
	 */
	public URI createHTMLFile()
	{
      
      // Variable declaration
      
      int colLength = colOne+colTwo+colThree+colFour;
      
		try{
			File im = File.createTempFile("list",".tmp");
			// The list file is removed when the JVM exits.
			im.deleteOnExit();
			outFileWriter = new FileWriter(im); // open the tmp file for writing the html code to it.
			writeHeader(outFileWriter);
        
        	SortedMap ratioToGbMap = dlist.getAbstractLinearGraphics().getArrayViewer().getRatioToGbMap();
        	// Keys are collected first so they can be walked backwards below.
        	Iterator ratios = ratioToGbMap.keySet().iterator();
        	Vector dataVector = new Vector(10,1);
        	int index = 0;
        	while(ratios.hasNext()){
            	dataVector.addElement((Float)ratios.next());
        	}
        	// Walks keys from last to first, so rows come in descending ratio order, e.g. keys
        	// 0.5, 1.2, 3.0 give rows 3.0, 1.2, 0.5.
        	for(int i = dataVector.size() - 1; i >= 0; i--){
        		Float ratio = (Float)dataVector.elementAt(i);
        		// Don't create entries for NaN values, go directly to number values
            	if(!ratio.isNaN()){
            		// Each ratio maps to a vector of IDs, so genes that share a ratio each get a
            		// row.
            		Vector gbIDs = (Vector)ratioToGbMap.get(ratio);
                	int size = gbIDs.size();
            		for(int k = 0; k < size; k++){
                		String gbID = (String) gbIDs.elementAt(k);
                    	String tempKey = (String) dlist.getAbstractLinearGraphics().getGBToXPtrMap().get(gbID);
                        // IDs with no XPointer get no row and do not advance the row number.
                        if (tempKey != null){
                        	
                        	// Remove the trailing "/count" from the XPointer
                        	while(tempKey.charAt(tempKey.length() - 1) != '/')
                        		tempKey =  tempKey.substring(0, tempKey.length() - 1);
                        	tempKey = tempKey.substring(0, tempKey.length() - 1);
                        	DTDElementInstance elementInstance = dlist.getDTDElementInstance(tempKey);
                        	if(elementInstance != null){
                        		// The element's tooltip becomes the link text; without an element
                        		// the link reads "Click Here".
                        		String infoCardName = elementInstance.getPainter().getToolTip(elementInstance);
                        		outFileWriter.write(addToBody(gbID, ratio, infoCardName));
                        	} else
                        		outFileWriter.write(addToBody(gbID, ratio, null));
                        }
            		}
                
            	}
        	}
        
        	writeFooter(outFileWriter); // write the HTML footer
        
        	// clean up
        	outFileWriter.close();
	        ratios = null;
			dataVector = null;
			ratioToGbMap = null;
      
			// The counters are static, so they are reset here and on failure for the next list to
			// number from 1.
			currNumber = 0;
			numberOfGenesWithoutInformation = 0;
			return im.toURI();
		} catch (Exception e) {
       e.printStackTrace();
			currNumber = 0;
			numberOfGenesWithoutInformation = 0;
			try {
				if (outFileWriter != null) outFileWriter.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return null; 
	}
    
    /**
     * Errors are printed and not rethrown, so createHTMLFile goes on writing rows. The experiment
     * and sample names are escaped.
     */
    private void writeHeader(FileWriter fw){
       
        try{
            String header = "<html>\n<head><title>Microarray Expression List - generated by Bluejay</title></head>\n";

            String beg_tag = header + "<body>";
        
            beg_tag += "\n<FONT FACE=\"Arial\"><b><u>Microarray Expression List</u></b></FONT><br><br>";
            int slide = dlist.getAbstractLinearGraphics().getArrayViewer().getCurrentSlide();            
            String fullSampleName = dlist.getAbstractLinearGraphics().getArrayViewer().getData().getFullSampleName(slide);
            String expName = dlist.getAbstractLinearGraphics().getArrayViewer().getExperimentName();            
            beg_tag += "\n<FONT FACE=\"Arial\">Experiment name : " + escapeHtml(expName) + " - " + escapeHtml(fullSampleName)+"</FONT><br>";
            beg_tag += "\n<table border=\"1\" width=\"800\" >";
            beg_tag += "\n   <tr bordercolor=\"#999999\" bgcolor=\"#E0DFE3\">";
            beg_tag += "\n     <td width=\""+colOne +"\"><FONT FACE=\"Arial\"><b>" + "#" + "</b></td>";
            beg_tag += "\n     <td width=\""+colTwo +"\"><FONT FACE=\"Arial\"><b>" + "Gene ID" + "</b></td>";
            beg_tag += "\n     <td width=\""+colThree +"\"><FONT FACE=\"Arial\"><b>" + "Ratio" + "</b> </td>";
            beg_tag += "\n     <td width=\""+colFour +"\"><FONT FACE=\"Arial\"><b>" + "Magpie Gene Card" + "</b> </td>";
            beg_tag += "\n   </tr>";
            fw.write(beg_tag);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }

    /**
     * Increments the row number for every row. Only IDs whose element is paintable get link cells
     * from findXLinks; other rows have three cells. Link cells must be appended before the row is
     * closed.
     */
    private String addToBody(String gbID, Float ratio, String infoCardName){
        
          String temp = (String) dlist.getAbstractLinearGraphics().getGBToXPtrMap().get(gbID);
          
          currNumber++;
            	if(temp != null && dlist.getAnalysisMonitor().isMicroArrayElementPaintable(temp)){
            	// A loaded and visualized micro array element
                // There could be links to push the user in a different direction.
            	bufferedBody = "\n   <tr bordercolor=\"#999999\" bgcolor=\"#E0DFE3\">";
                bufferedBody += "\n     <td width=\""+colOne +"\"><FONT FACE=\"Arial\">" + currNumber + "  </td>";
                bufferedBody += "\n     <td width=\""+colTwo +"\"><FONT FACE=\"Arial\">" + escapeHtml(gbID) + "  </td>";
                bufferedBody += "\n     <td width=\""+colThree +"\"><FONT FACE=\"Arial\">" + ratio + "  </td>";
                // Drops the trailing "/count" so links are looked up on the element itself.
                String xPtrWithoutCounter = temp.substring(0,temp.lastIndexOf('/'));
                findXLinks(xPtrWithoutCounter, infoCardName);
                bufferedBody += "\n   </tr>";
            }else{
                bufferedBody = "\n   <tr bordercolor=\"#999999\" bgcolor=\"#E0DFE3\">";
                bufferedBody += "\n     <td width=\""+colOne +"\"><FONT FACE=\"Arial\">" + currNumber + "  </td>";
                bufferedBody += "\n     <td width=\""+colTwo +"\"><FONT FACE=\"Arial\">" + escapeHtml(gbID) + "  </td>";
                bufferedBody += "\n     <td width=\""+colThree +"\"><FONT FACE=\"Arial\">" + ratio + "  </td>";
            	
                bufferedBody += "\n   </tr>";
            }
            
        return bufferedBody;
    }
    private void writeFooter(FileWriter fw)
	{
		try{
			String end_tag = "";
            
			dlist.getAbstractLinearGraphics().getArrayViewer().getGbToRatioMap().size();

            end_tag += "</table> \n ";
            
			end_tag += "\n</body>";
            
			end_tag += "\n</html>";
            
			fw.write(end_tag);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
  /**
   * Adds one cell for each hyperlink whose show value is not "embed", compared ignoring case, so a
   * row may get several link cells or none.
   */
  private void findXLinks(String currKey, String infoCardName){
          
          try{
              List hyperLinks = dlist.getDataManager().getHyperlinks(currKey);
              int len = hyperLinks.size();
              for (int j = 0; j < len; ++j){
                  Link link = (Link)hyperLinks.get(j);
                  
                  String linkURL = link.getToNode().getURL().toString();
                  
                  // embedded links are read urls, not hyperlinks for us to display
                  if(!"embed".equals(link.getArc().getShow().toLowerCase())){
                	  if(infoCardName != null){
                		  bufferedBody +="\n     <td width=\""+colFour +"\"><a href= \""+ escapeHtml(linkURL)+"\">"+escapeHtml(infoCardName)+"</a></td>";
                	  }else{
                		  bufferedBody +="\n     <td width=\""+colFour +"\"><a href= \""+ escapeHtml(linkURL)+"\">"+"Click Here"+"</a></td>";
                	  }
                  }
              }
          }
          catch(Exception e){
              e.printStackTrace();
          }
      }

  /**
   * Escapes the five HTML-special characters, e.g. "a<b" gives "a&lt;b"; a null argument becomes
   * the text "null".
   */
  private static String escapeHtml(String s) {
      String text = String.valueOf(s);
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          switch (c) {
              case '&': sb.append("&amp;"); break;
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }

  /**
   * Sets the static list that all instances share.
   */
  public void setDList(BluejayDObjectList dlist) {
      this.dlist = dlist;
  }
public void setClusterImage(URI clusterImage) {
}
}
